/*
 * Sends a Volley POST whose body is a multipart/form-data payload built from FileBody and
 * StringBody parts queued with addFile and addString. getBody writes the parts in the order they
 * were added, then the closing delimiter. getBodyContentType announces the same static BOUNDARY,
 * so both depend on the one value set when the class is loaded. Headers come from the map passed
 * to the constructor or, if none was given, are built once from the Stove access token and game
 * number. The response body is decoded to a String and handed to the listener after the parts are
 * logged. Library calls go through static wrappers that log, time the call and skip it when the
 * Volley SDK is disabled.
 */
package com.fenvozo.stovesdk.feed.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipartRequest extends Request<String> {

    private static String TAG = null;

    /**
     * Public and static, so every request in one class load shares this boundary; FileBody and
     * StringBody read it when writing their part headers.
     */
    public static String BOUNDARY = null;

    /**
     * CRLF is the line ending that multipart headers and delimiters require.
     */
    public static final String LINE_END = "\r\n";

    public static final String IMAGE = "image";

    public static final String GAME_NO = "game_no";
    public static final String TEMP_CARD_NO = "temp_card_no";
    public static final String CARD_NO = "card_no";
    public static final String ACCESS_TOKEN = "access_token";

    public static final String IMAGE_PART_NAME = "image";

    private Response.Listener<String> mListener;

    private Context mContext = null;
    private Map<String, String> mHeader = null;
    /**
     * Holds the parts in insertion order; getBody and deliverResponse both walk this list.
     */
    private List<AbstractContentBody> mParams = new ArrayList<>();

    // TAG and BOUNDARY are only initialized while the Volley SDK is enabled
    static {
        Logger.d("Volley|SafeDK: Execution> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.android.volley")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.android.volley",
                    "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><clinit>()V");
            safedk_MultipartRequest_clinit_897af52c3fca26f30b32d1df02986b7b();
            instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><clinit>()V");
        }
    }

    static void safedk_MultipartRequest_clinit_897af52c3fca26f30b32d1df02986b7b() {
        TAG = MultipartRequest.class.getSimpleName();
        // The boundary is a fixed run of underscores followed by System.currentTimeMillis() at
        // class load, so it changes between process runs but not between requests.
        BOUNDARY = "___________________" + System.currentTimeMillis();
    }

    public MultipartRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mContext = context;
        mListener = listener;
    }

    /**
     * The given map is used as the headers as is, so getHeaders adds no Authorization or game_no
     * entry to it.
     */
    public MultipartRequest(Context context, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String,String> map) {
        super(Method.POST, url, errorListener);
        mContext = context;
        mListener = listener;
        mHeader = map;
    }

    @Override
    protected void deliverResponse(String response) {
        // Builds a log line such as "Request : comment : hello, image : /path/a.png" from each
        // part's toString before passing the response on.
        StringBuffer sb = new StringBuffer();
        for (AbstractContentBody body : mParams) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(body.toString());
        }
        sb.insert(0, "Request : ");
        StoveLogger.i(TAG, sb.toString());

        if (mListener != null) {
            // The listener is called only through the wrapper, which returns without calling it
            // when the Volley SDK is disabled.
            safedk_Response$Listener_onResponse_a67840f78c3fca58d824cf2fc531628c(mListener, response);
        }
    }

    @Override
    public String getBodyContentType() {
        // This boundary must match the one each part writes; it does because both read the static
        // BOUNDARY.
        return "multipart/form-data; boundary=" + BOUNDARY + "; charset=UTF-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // A FileBody failure leaves getBody as a RuntimeException, while a StringBody failure is
        // logged and the loop goes on.
        for (AbstractContentBody body : mParams) {
            body.writeTo(bos);
        }
        try {
            // The closing delimiter is the boundary followed by two hyphens; with no parts added,
            // the body is this line alone.
            String endChars = "--" + BOUNDARY + "--" + LINE_END;
            bos.write(endChars.getBytes());
            bos.flush();
        }catch (Exception e){
            //EMPTY
        }

        return bos.toByteArray();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Built on the first call and cached in mHeader, so later calls on the same request return
        // the same token even if the stored token changes.
        if (mHeader == null) {
            mHeader = new HashMap<>();
            mHeader.put("Authorization", QosFeedUtils.getStoveAccessToken(mContext));
            mHeader.put("game_no", QosFeedUtils.getGameNo());
        }
        return mHeader;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> retResponse;
        try {
            // The charset is taken from the response headers through
            // HttpHeaderParser.parseCharset, and the bytes are decoded with it.
            String jsonString =
                    new String(safedk_getField_ArrayB_data_dad6237b526a60426e493f83764eae4b(response),
                            safedk_HttpHeaderParser_parseCharset_474c10b18f18a67a728d4e97b6677773(safedk_getField_Map_headers_4c81249eafc6098f803b8ce3f5a8e189(response)));
            retResponse = safedk_Response_success_26912e6f3725605e7e326be64474c269(
                    jsonString,
                    safedk_HttpHeaderParser_parseCacheHeaders_263123a2a0915283ad1a28b3b7c4e60d(response));
        } catch (Exception e) {
            // Any exception during decoding, including an unsupported charset, becomes a
            // ParseError response.
            retResponse = safedk_Response_error_659b372ce4b56cdd7efe889c54af6f2b(new ParseError(e));
        }
        return retResponse;
    }

    /**
     * getBody reads mParams each time it is called, so only parts added before that call are sent.
     */
    public void addFile(String name, File file, String contentType) {
        mParams.add(new FileBody(name, file, contentType));
    }

    public void addString(String name, String contents) {
        mParams.add(new StringBody(name, contents));
    }

    /**
     * Returns null when the Volley SDK is disabled; otherwise it times
     * HttpHeaderParser.parseCacheHeaders, which builds the cache entry passed to Response.success.
     */
    public static Cache.Entry safedk_HttpHeaderParser_parseCacheHeaders_263123a2a0915283ad1a28b3b7c4e60d(NetworkResponse networkResponse) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/HttpHeaderParser;->parseCacheHeaders(Lcom/android/volley/NetworkResponse;)Lcom/android/volley/Cache$Entry;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/toolbox/HttpHeaderParser;->parseCacheHeaders(Lcom/android/volley/NetworkResponse;)Lcom/android/volley/Cache$Entry;");
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(networkResponse);
        instance.stopMeasure("Lcom/android/volley/toolbox/HttpHeaderParser;->parseCacheHeaders(Lcom/android/volley/NetworkResponse;)Lcom/android/volley/Cache$Entry;");
        return entry;
    }

    /**
     * When the SDK is disabled, the charset comes from DexBridge.generateEmptyObject instead of
     * from the headers.
     */
    public static String safedk_HttpHeaderParser_parseCharset_474c10b18f18a67a728d4e97b6677773(Map headers) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/HttpHeaderParser;->parseCharset(Ljava/util/Map;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/toolbox/HttpHeaderParser;->parseCharset(Ljava/util/Map;)Ljava/lang/String;");
        String charset = HttpHeaderParser.parseCharset(headers);
        instance.stopMeasure("Lcom/android/volley/toolbox/HttpHeaderParser;->parseCharset(Ljava/util/Map;)Ljava/lang/String;");
        return charset;
    }

    /**
     * Calls listener.onResponse only when the Volley SDK is enabled; otherwise the response is
     * dropped.
     */
    public static void safedk_Response$Listener_onResponse_a67840f78c3fca58d824cf2fc531628c(Response.Listener listener,
            Object response) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/Response$Listener;->onResponse(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/Response$Listener;->onResponse(Ljava/lang/Object;)V");
        listener.onResponse(response);
        instance.stopMeasure("Lcom/android/volley/Response$Listener;->onResponse(Ljava/lang/Object;)V");
    }

    /**
     * Returns null instead of an error Response when the Volley SDK is disabled.
     */
    public static Response safedk_Response_error_659b372ce4b56cdd7efe889c54af6f2b(VolleyError error) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/Response;->error(Lcom/android/volley/VolleyError;)Lcom/android/volley/Response;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/Response;->error(Lcom/android/volley/VolleyError;)Lcom/android/volley/Response;");
        Response response = Response.error(error);
        instance.stopMeasure("Lcom/android/volley/Response;->error(Lcom/android/volley/VolleyError;)Lcom/android/volley/Response;");
        return response;
    }

    /**
     * Wraps Response.success the same way and returns null when the SDK is disabled.
     */
    public static Response safedk_Response_success_26912e6f3725605e7e326be64474c269(Object result, Cache.Entry cacheEntry) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/Response;->success(Ljava/lang/Object;Lcom/android/volley/Cache$Entry;)Lcom/android/volley/Response;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/Response;->success(Ljava/lang/Object;Lcom/android/volley/Cache$Entry;)Lcom/android/volley/Response;");
        Response response = Response.success(result, cacheEntry);
        instance.stopMeasure("Lcom/android/volley/Response;->success(Ljava/lang/Object;Lcom/android/volley/Cache$Entry;)Lcom/android/volley/Response;");
        return response;
    }

    /**
     * Reads the raw body bytes; when the SDK is disabled it returns the object
     * DexBridge.generateEmptyObject gives for byte[].
     */
    public static byte[] safedk_getField_ArrayB_data_dad6237b526a60426e493f83764eae4b(NetworkResponse networkResponse) {
        Logger.d("Volley|SafeDK: Field> Lcom/android/volley/NetworkResponse;->data:[B");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return (byte[]) DexBridge.generateEmptyObject("[B");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/NetworkResponse;->data:[B");
        byte[] data = networkResponse.data;
        instance.stopMeasure("Lcom/android/volley/NetworkResponse;->data:[B");
        return data;
    }

    /**
     * Reads the response header map used to parse the charset, with the same fallback when the SDK
     * is disabled.
     */
    public static Map safedk_getField_Map_headers_4c81249eafc6098f803b8ce3f5a8e189(NetworkResponse networkResponse) {
        Logger.d("Volley|SafeDK: Field> Lcom/android/volley/NetworkResponse;->headers:Ljava/util/Map;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return (Map) DexBridge.generateEmptyObject("Ljava/util/Map;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/NetworkResponse;->headers:Ljava/util/Map;");
        Map<String, String> headers = networkResponse.headers;
        instance.stopMeasure("Lcom/android/volley/NetworkResponse;->headers:Ljava/util/Map;");
        return headers;
    }
}
