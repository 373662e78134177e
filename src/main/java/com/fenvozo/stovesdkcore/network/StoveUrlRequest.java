/*
 * Sends blocking HTTP POST, GET, PUT and DELETE requests through HttpURLConnection and hands back
 * the status code and UTF-8 body text. Each low-level send method builds the same shared header
 * set on every call: the access token, Accept-Language, OS type and version, SDK version, GDS info
 * and world id. It reads the token, GDS info and world id from Stove and StoveShare static state
 * at call time. The request methods sit on top of them: they serialize an entity with Gson, call
 * the matching send method, catch transport exceptions and parse the body into the requested
 * BaseResult subclass, returning null when there is no response or no body. The low-level send
 * methods throw IOException and return null when getResponseCode reports -1.
 */
package com.fenvozo.stovesdkcore.network;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds no state of its own, so the headers of each call follow whatever token, GDS info and world
 * id are stored when that call runs; a token saved between two calls changes only the second one.
 */
public class StoveUrlRequest {

	private static final String TAG = "StoveUrlRequest";

	public StoveUrlRequest() {
		super();
	}

    /**
     * Entity POST using the device's default Locale; it delegates to the language/locale overload,
     * which sends no caller header map. For a device set to Korean in Korea the Accept-Language
     * header becomes ko-KR.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object entity, Class<T> resultClass) {
        Locale systemLocale = Locale.getDefault();
        return requestPost(context, url, entity, resultClass,
                systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * Serializes entity with Gson, rebuilds it as a JSONObject and posts its text with the
     * caller's headers. Any serialization or transport exception is printed and leaves resultJson
     * null, so the method returns null and the caller cannot tell a network error from an empty
     * body.
     */
    public <T extends BaseResult> T requestPost(Context context, String url,
                                  Map<String, String> header, Object entity, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPost url : " + url);

        Locale systemLocale = Locale.getDefault();

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            // JSONObject accepts only an object at the top level, so an entity that Gson writes as
            // an array, a string or null makes this throw, and the catch turns that into a null
            // result.
            JSONObject jsonobj = new JSONObject(StoveGson.gson.toJson(entity));
            String str = jsonobj.toString();
            resultJson = sendPost(context, url, header, str,
                    "application/json", systemLocale.getLanguage(), systemLocale.getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A response whose body StoveUtils.isNull treats as missing, such as the code-only
        // response built after FileNotFoundException, yields null rather than an empty result
        // object.
        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            // A Gson parse error sits outside the try and reaches the caller.
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }

    /**
     * Same flow as the entity overload, but jsonStr is posted as given with no Gson or JSONObject
     * round trip, so its validity is up to the caller. A null jsonStr fails inside sendPost at
     * getBytes and ends as a null result.
     */
    public <T extends BaseResult> T requestPost(Context context, String url,
                                  Map<String, String> header, String jsonStr, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPost url : " + url);
        Locale systemLocale = Locale.getDefault();

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendPost(context, url, header, jsonStr,
                    "application/json", systemLocale.getLanguage(), systemLocale.getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }

    /**
     * Entity POST with an explicit language and locale but no header map; it goes through
     * sendJsonPost, so only the default headers are sent.
     */
    public <T extends BaseResult> T requestPost(Context context, String url, Object entity, Class<T> resultClass,
                                  String language, String locale) {
        StoveLogger.i(TAG, "requestPost url : " + url);

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            JSONObject jsonobj = new JSONObject(StoveGson.gson.toJson(entity));
            resultJson = sendJsonPost(context, url, jsonobj, language, locale);

        } catch(Exception e) {
            e.printStackTrace();
        }

        // As in the other POST helpers, a Gson parse exception is not caught here and propagates
        // to the caller.
        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }

	/**
	 * Posts an already serialized JSON string with the device language and country and no extra
	 * headers.
	 */
	public StoveHttpResponse sendJsonPost(Context context, String url, String jsonData) throws IOException {
        Locale systemLocale = Locale.getDefault();
        return sendPost(context, url, jsonData, "application/json", systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * data.toString() gives compact JSON; a null data throws NullPointerException before any
     * connection is opened.
     */
    public StoveHttpResponse sendJsonPost(Context context, String url, JSONObject data, String language, String locale) throws IOException {
        return sendPost(context, url, data.toString(), "application/json", language, locale);
    }

    /**
     * Core POST: it configures the connection, writes data as UTF-8, then reads the whole response
     * as text. It returns null when getResponseCode reports -1. Otherwise it returns a
     * StoveHttpResponse with the code, plus the body when the input stream could be read.
     * IOExceptions other than FileNotFoundException that occur while reading propagate once the
     * finally block has disconnected.
     */
    public StoveHttpResponse sendPost(Context context, String url, String data, String contentType, String language, String locale) throws IOException {
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("POST");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        // Both timeouts are 5000 ms. When either expires, the connection throws
        // SocketTimeoutException, an IOException that reaches the caller.
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.setRequestProperty("User-Agent", "StoveUrlRequest");
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        // Exact string comparison: only this exact initialize URL is sent without a token, and the
        // same URL with any extra query text would carry one.
        if (!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String auth = Stove.getAccessToken(context);
            if (!TextUtils.isEmpty(auth)) {
                huc.addRequestProperty("Authorization", Stove.getAccessToken(context));
            }
        }
        // The country is appended even when it is empty, so language en with an empty country
        // yields the header value en-.
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        // The SDK-Version literal is repeated in each of the eight request builders in this class,
        // so all of them must change together.
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }

        // A null contentType falls back to form encoding; every caller of sendPost in this class
        // passes application/json.
        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        // ServerID is added only when a world id is set; the world id is read without a Context,
        // unlike the token and GDS info.
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        // All request properties must be set before this point, because opening the output stream
        // connects, and setRequestProperty then throws IllegalStateException. data must be
        // non-null.
        OutputStream os = huc.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        // Completes the exchange and reads the status line; HttpURLConnection returns -1 when the
        // reply is not valid HTTP, and that case maps to a null result.
        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "post responseCode : " + reVal);
            try {
                ret.setReturnCode(reVal);
                // getInputStream throws on an error status; FileNotFoundException is the variant
                // handled below, and it leaves returnMessage unset so callers see only the code.
                // readLine drops line breaks and lines are joined with no separator, so a body
                // sent as the two lines { and } arrives as {}.
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());

            } catch (FileNotFoundException e) {
                // The code was already set at the top of the try; the early return also skips the
                // debug line that echoes url and data.
                ret.setReturnCode(reVal);
                return ret;
            } finally {
                // Runs on every exit from the try, including the early return and any propagating
                // exception, so the connection is released before the result or error leaves the
                // method.
                huc.disconnect();
            }

            // Logs the request body in query-string form only after the body was read
            // successfully.
            StoveLogger.d(TAG, url + "?" + data);
        }
        return ret;
    }

    /**
     * Same as the overload above, except that the caller's header map is applied after every
     * default.
     */
    public StoveHttpResponse sendPost(Context context, String url, Map<String, String> header,
                                      String data, String contentType, String language, String locale) throws IOException {
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("POST");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.setRequestProperty("User-Agent", "StoveUrlRequest");
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if (!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String auth = Stove.getAccessToken(context);
            if (!TextUtils.isEmpty(auth)) {
                huc.addRequestProperty("Authorization", Stove.getAccessToken(context));
            }
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }

        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        // setRequestProperty replaces any value already set for that name, so a map entry such as
        // Content-Type or Authorization overrides the default chosen above; an empty map adds
        // nothing.
        if (header != null && header.size() > 0) {
            for (String str : header.keySet()) {
                huc.setRequestProperty(str, header.get(str));
            }
        }

        OutputStream os = huc.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        // Response handling matches the plain sendPost: -1 gives null, and an error body that
        // throws FileNotFoundException gives a code-only response.
        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "post responseCode : " + reVal);

            try {
                ret.setReturnCode(reVal);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());

            } catch (FileNotFoundException e) {
                ret.setReturnCode(reVal);
                return ret;
            } finally {
                huc.disconnect();
            }

            StoveLogger.d(TAG, url + "?" + data);
        }

        return ret;

    }

    /**
     * Delegates to the language/locale overload with the device's default Locale and no extra
     * headers.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> resultClass) {
        Locale systemLocale = Locale.getDefault();
        return requestGet(context, url, resultClass, systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * Parses the GET body into resultClass. Failures are logged by message only and give null,
     * while a parse error still reaches the caller.
     */
    public <T extends BaseResult> T requestGet(Context context, String url, Class<T> resultClass,
                                  String language, String locale) {
        StoveLogger.i(TAG, "requestGet url : " + url);

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendGet(context, url, language, locale);
        } catch (Exception e) {
            StoveLogger.e(TAG, e.getMessage());
        }

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }

    /**
     * Header-map GET with the device locale. Unlike the overload above, transport failures are
     * printed as a stack trace rather than logged through StoveLogger.
     */
    public <T extends BaseResult> T requestGet(Context context, String url,
                                  Map<String, String> header, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestGet url : " + url);
        Locale systemLocale = Locale.getDefault();

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendGet(context, url, header, systemLocale.getLanguage(), systemLocale.getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }


	/**
	 * GET with the device language and country and no extra headers.
	 */
	public StoveHttpResponse sendGet(Context context, String url) throws IOException {
        Locale systemLocale = Locale.getDefault();
        return sendGet(context, url, systemLocale.getLanguage(), systemLocale.getCountry());
    }

    /**
     * Core GET: no body is written, so the connection opens at getResponseCode. Authorization is
     * attached whenever a token exists, with no exemption for the auth-initialize URL as in the
     * POST builders, and no User-Agent or Accept header is set.
     */
    public StoveHttpResponse sendGet(Context context, String url, String language, String locale) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + url);

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        huc.setRequestMethod("GET");
        huc.setDoInput(true);

        String auth = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(auth)) {
            huc.addRequestProperty("Authorization", auth);
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        // Setting the timeouts after the header calls still takes effect, because nothing connects
        // until getResponseCode.
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        // A value of -1 means no valid HTTP status line was received and is returned as null.
        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + reVal);

            try {
                ret.setReturnCode(reVal);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                // Unlike the POST builders, this catch falls through to the common return; the
                // caller still gets a response with the code and no message.
                ret.setReturnCode(reVal);
            } finally {
                huc.disconnect();
            }
        }
        return ret;
    }

    /**
     * Same as the GET above, plus a caller header map applied after the defaults.
     */
    public StoveHttpResponse sendGet(Context context, String url, Map<String, String> header,
                                     String language, String locale) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + url);

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        huc.setRequestMethod("GET");
        huc.setDoInput(true);

        String auth = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(auth)) {
            huc.addRequestProperty("Authorization", auth);
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }
        // Only null is checked here; an empty map simply adds nothing. Entries overwrite defaults
        // of the same name, including Authorization and Accept-Language.
        if (header != null) {
            for (String str : header.keySet()) {
                huc.setRequestProperty(str, header.get(str));
            }
        }

        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + reVal);

            try {
                ret.setReturnCode(reVal);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                ret.setReturnCode(reVal);
            } finally {
                huc.disconnect();
            }
        }
        return ret;
    }



	/**
	 * The content type is fixed to JSON and no extra headers are passed; iswas alone decides
	 * whether sendPut attaches the stored access token.
	 */
	public StoveHttpResponse sendJsonPut(Context context, String url, JSONObject data, boolean iswas) throws IOException {
		return sendPut(context, url, data.toString(), "application/json", null, iswas);
	}

	/**
	 * Unlike the POST and GET helpers, a serialization or transport failure returns null straight
	 * from the catch.
	 */
	public <T extends BaseResult> T requestPut(Context context, String url, Object entity, Class<T> resultClass, boolean isWas) {
        StoveLogger.i(TAG, "requestPut url : " + url);

        T resultObj = null;
        StoveHttpResponse resultJson;

        try {
            JSONObject jsonobj;
            // Throws for an entity that does not serialize to a JSON object, and the catch turns
            // that into null.
            jsonobj = new JSONObject(StoveGson.gson.toJson(entity));
            resultJson = sendJsonPut(context, url, jsonobj, isWas);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            try {
                // Unlike the POST, GET and DELETE helpers, a parse failure here is
                // swallowed and the method returns null.
                resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
            } catch (Exception e) {

            }
        }

        return resultObj;
	}

    /**
     * Passes isWas as false, so sendPut adds no stored token; an Authorization entry in the header
     * map is the only way to send one.
     */
    public <T extends BaseResult> T requestPut(Context context, String url, Map<String, String> header,
                                 String jsonData, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestPut url : " + url);

        T resultObj = null;
        StoveHttpResponse resultJson;

        try {
            resultJson = sendPut(context, url, jsonData, "application/json", header, false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            try {
                resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
            } catch (Exception e) {

            }
        }

        return resultObj;
    }

	/**
	 * Core PUT: the same write-then-read flow as sendPost, but with no Accept-Language header and
	 * no auth-initialize check. The token is attached only when isWas is true, and without the
	 * emptiness check the other builders apply.
	 */
	public StoveHttpResponse sendPut(Context context, String url, String data, String contentType, Map<String, String>
			header, boolean isWas) throws IOException {
        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("PUT");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.setRequestProperty("User-Agent", "StoveUrlRequest");
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if (isWas) {
            huc.setRequestProperty("Authorization", Stove.getAccessToken(context));
            StoveLogger.d(TAG, "AccessToken in Header");
        }

        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");

        // Caller headers are applied last, so they replace same-named defaults set above,
        // including the token set when isWas is true.
        if (header != null) {
            for (String str : header.keySet()) {
                huc.setRequestProperty(str, header.get(str));
            }
        }

        OutputStream os = huc.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        // -1 yields null; on FileNotFoundException the code-only response returns early and skips
        // the data log below.
        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + reVal);

            try {
                ret.setReturnCode(reVal);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());

            } catch (FileNotFoundException e) {
                ret.setReturnCode(reVal);
                return ret;
            } finally {
                huc.disconnect();
            }

            StoveLogger.d(TAG, url + "?" + data);
        }
        return ret;
    }

	/**
	 * DELETE with the device locale. Transport failures are printed and give null, while Gson
	 * parse errors reach the caller.
	 */
	public <T extends BaseResult> T requestDelete(Context context, String url, Map<String, String> header, Class<T> resultClass) {
        StoveLogger.i(TAG, "requestDelete url : " + url);
        Locale systemLocale = Locale.getDefault();

        T resultObj = null;
        StoveHttpResponse resultJson = null;
        try {
            resultJson = sendDelete(context, url, header, systemLocale.getLanguage(), systemLocale.getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultJson != null && !StoveUtils.isNull(resultJson.getReturnMessage())) {
            resultObj = StoveGson.gson.fromJson(resultJson.getReturnMessage(), resultClass);
        }

        return resultObj;
    }

    /**
     * Core DELETE: the headers match the header-map sendGet and only the method differs; no
     * request body is written.
     */
    public StoveHttpResponse sendDelete(Context context, String url, Map<String, String> header,
                                        String language, String locale) throws IOException {
        StoveLogger.d(TAG, "sendDelete url : " + url);

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        huc.setRequestMethod("DELETE");
        huc.setDoInput(true);

        String auth = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(auth)) {
            huc.addRequestProperty("Authorization", auth);
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }
        if (header != null) {
            for (String str : header.keySet()) {
                huc.setRequestProperty(str, header.get(str));
            }
        }

        // Connects here: -1 yields null, and an error body that throws FileNotFoundException gives
        // a response with the code and no message.
        int reVal = huc.getResponseCode();
        StoveHttpResponse ret = new StoveHttpResponse();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "responseCode : " + reVal);

            try {
                ret.setReturnCode(reVal);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setReturnMessage(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getReturnMessage());
            } catch (FileNotFoundException e) {
                ret.setReturnCode(reVal);
            } finally {
                huc.disconnect();
            }
        }
        return ret;
    }

    /**
     * Result type for the send methods: it keeps the HTTP reason phrase from getResponseMessage
     * beside the code and body, and responseBody stays null when the body could not be read.
     * Because it is a non-static inner class, each instance holds a reference to the
     * StoveUrlRequest that created it.
     */
    public class StoveHttpResponseWithMessage  {

        private int responseCode;
        private String responseMessage;
        private String responseBody;

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

    }

    /**
     * GET variant that also records the reason phrase and takes no header map. The message is read
     * and logged before the -1 check, so it appears in the log even when the method returns null.
     */
    public StoveHttpResponseWithMessage send(Context context, String url, String language, String locale) throws IOException {
        StoveLogger.d(TAG, "sendGet url : " + url);

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();

        huc.setRequestMethod("GET");
        huc.setDoInput(true);

        String auth = Stove.getAccessToken(context);
        if (!TextUtils.isEmpty(auth)) {
            huc.addRequestProperty("Authorization", auth);
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        int reVal = huc.getResponseCode();
        // getResponseMessage gives the reason phrase from the status line, such as OK for 200, or
        // null when none can be parsed.
        String responseMessage = huc.getResponseMessage();

        StoveLogger.d(TAG, "responseCode : " + reVal);
        StoveLogger.d(TAG, "responseMessage : " + responseMessage);

        StoveHttpResponseWithMessage ret = new StoveHttpResponseWithMessage();
        if (reVal == -1) {
            ret = null;
        } else {
            ret.setResponseCode(reVal);
            ret.setResponseMessage(responseMessage);

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setResponseBody(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getResponseBody());
            } catch (FileNotFoundException e) {
                // Code and message were already set before the try, so these calls store the same
                // values; the body stays null and callers can check for that.
                ret.setResponseCode(reVal);
                ret.setResponseMessage(responseMessage);
            } finally {
                huc.disconnect();
            }
        }
        return ret;
    }

    /**
     * POST variant that returns the reason phrase. Its headers, header-map override,
     * auth-initialize check and UTF-8 body write match the header-map sendPost.
     */
    public StoveHttpResponseWithMessage send(Context context, String url,
                                        Map<String, String> header, String data,
                                        String contentType, String language, String locale) throws IOException {

        URL urlSource = new URL(url);
        HttpURLConnection huc = (HttpURLConnection) urlSource.openConnection();
        huc.setRequestMethod("POST");
        huc.setDoInput(true);
        huc.setDoOutput(true);
        huc.setReadTimeout(5000);
        huc.setConnectTimeout(5000);
        huc.setRequestProperty("User-Agent", "StoveUrlRequest");
        huc.setRequestProperty("Accept",
                "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
        if (!StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE.equals(url)) {
            String auth = Stove.getAccessToken(context);
            if (!TextUtils.isEmpty(auth)) {
                huc.addRequestProperty("Authorization", Stove.getAccessToken(context));
            }
        }
        if (language != null && language.length() > 0) {
            huc.addRequestProperty("Accept-Language", language + "-" + locale);
        }
        huc.addRequestProperty("OS-Type", "A");                             // Android
        huc.addRequestProperty("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
        huc.addRequestProperty("SDK-Version", "1.9.7.6");
        String gdsinfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsinfo)) {
            huc.addRequestProperty("GDS-Info", gdsinfo);
        }

        if (contentType != null) {
            huc.setRequestProperty("Content-Type", contentType);
        } else {
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            huc.addRequestProperty("ServerID", Stove.getWorld_id());
        }

        if (header != null && header.size() > 0) {
            for (String str : header.keySet()) {
                huc.setRequestProperty(str, header.get(str));
            }
        }

        OutputStream os = huc.getOutputStream();
        os.write(data.getBytes("UTF-8"));
        os.flush();
        os.close();

        // Status and reason phrase are logged before the -1 check, and when the code is not -1 it
        // is logged a second time below.
        int reVal = huc.getResponseCode();
        String responseMessage = huc.getResponseMessage();

        StoveLogger.d(TAG, "responseCode : " + reVal);
        StoveLogger.d(TAG, "responseMessage : " + responseMessage);

        StoveHttpResponseWithMessage ret = new StoveHttpResponseWithMessage();
        if (reVal == -1) {
            ret = null;
        } else {
            StoveLogger.d(TAG, "post responseCode : " + reVal);

            try {
                ret.setResponseCode(reVal);
                ret.setResponseMessage(responseMessage);
                BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream(), "UTF-8"));
                String buf;
                StringBuilder response = new StringBuilder();
                while ((buf = br.readLine()) != null) {
                    response.append(buf);
                }
                br.close();
                ret.setResponseBody(response.toString());
                StoveLogger.d(TAG, "Return value:" + ret.getResponseBody());

            } catch (FileNotFoundException e) {
                ret.setResponseCode(reVal);
                ret.setResponseMessage(responseMessage);
                // This early return skips the data log after the finally block, as in sendPost.
                return ret;
            } finally {
                huc.disconnect();
            }

            StoveLogger.d(TAG, url + "?" + data);
        }

        return ret;
    }


}
