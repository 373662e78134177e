/*
 * Sends the community SDK's four calls: a JSON POST that issues an online access token, a JSON
 * POST that refreshes it, and multipart uploads for a feed media file and a character profile
 * image. Each public method first picks its URL: the default, built from CommunityServer
 * constants, is replaced by a non-empty OnlineSetting config entry. It then builds the headers
 * from getCommonHeader and sends the request through RequestManager's shared queue. Every
 * construction and queueing step goes through a static safedk_ wrapper that checks DexBridge
 * before it touches Volley. Token calls hand the caller a JSONObject, while uploads hand over the
 * raw String body, both typed as Object on CommunityNetworkManagerListener.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.network.App;
import com.fenvozo.stovesdk.feed.network.JsonRequest;
import com.fenvozo.stovesdk.feed.network.MultipartRequest;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues and refreshes the online access token and uploads feed media and character images through
 * Volley. All requests share one queue, and each reports back to the listener passed with it.
 */
public class CommunityNetworkManager extends CommunityServer {

    /**
     * Log tag passed to every StoveLogger call in this class.
     */
    private static final String TAG = "CommunityNetworkManager";
    /**
     * issue online access token
     * @param context context
     * @param communityListener response listener
     */
    public void issueOnlineAccessToken(Context context, final CommunityNetworkManagerListener communityListener) {
        // The base and the action name are joined with no separator, so any slash has to be part
        // of App.QOS_API itself.
        String url = App.QOS_API + API_GET_ONLINE_ACCESS_TOKEN;
        // The config value is used only when the key exists and holds a non-empty String.
        // Otherwise the default is the QOS_API base plus the action name.
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL")
                && !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_ONLINE_ACCESSTOKEN_URL");
        }
        StoveLogger.d(TAG, "getAccessToken url : " + url);

        // Runs on a successful parse and passes the JSONObject on unchanged; with a null listener
        // the response is only logged and then dropped.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveLogger.d(TAG, "getAccessToken onResponse : " + response.toString());
                if (communityListener != null) {
                    communityListener.onResponse(response);
                }
            }
        };

        // Errors from the token call are forwarded without being logged, unlike the two upload
        // methods.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (communityListener != null) {
                    communityListener.onErrorResponse(error);
                }
            }
        };

        // The body carries one field; in org.json, putting a null value removes the key, so a
        // missing mobile token sends {} instead of failing here.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("mobile_access_token", CommunityAccessTokenManager.getMobileAccessToken(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new header map is built for each call, so later put calls never leak between requests.
        HashMap<String, String> header = getCommonHeader(context);

        // If Volley is disabled, this wrapper returns null and the add wrapper returns before
        // queueing, so neither listener ever fires.
        JsonRequest request = safedk_JsonRequest_init_ad46666f40d0de02d443553101b11a30(Request.Method.POST, url, header, jsonRequest, listener, errorListener);
        // All calls share RequestManager's queue, built from the application context.
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(queue, request);
    }

    /**
     * refresh online access token
     * @param context context
     * @param refreshToken refresh token
     * @param communityListener response listener
     */
    void refreshOnlineAccessToken(Context context, String refreshToken, final CommunityNetworkManagerListener communityListener) {
        // Same URL selection as the issue call, but with its own action name and config key,
        // COMMUNITY_API_REONLINE_ACCESSTOKEN_URL.
        String url = App.QOS_API + API_GET_RE_ONLINE_ACCESS_TOKEN;

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL");
        }
        StoveLogger.d(TAG, "refreshOnlineAccessToken url : " + url);

        // The caller-supplied refresh token is the only body field; a null value leaves the body
        // empty, as in issueOnlineAccessToken.
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Like the issue call, this sends only the common headers with no Authorization entry;
        // only the upload methods add one.
        HashMap<String, String> header = getCommonHeader(context);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveLogger.d(TAG, "refreshOnlineAccessToken onResponse : " + response.toString());
                if(communityListener != null) {
                    communityListener.onResponse(response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (communityListener != null) {
                    communityListener.onErrorResponse(error);
                }
            }
        };

        JsonRequest request = safedk_JsonRequest_init_ad46666f40d0de02d443553101b11a30(Request.Method.POST, url, header, jsonRequest, listener, errorListener);
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(queue, request);
    }

    /**
     * Builds the headers shared by all four calls. For example, API level 30 under Locale ko_KR
     * yields OS-Version "30" and Accept-Language "ko-KR".
     */
    private HashMap<String, String> getCommonHeader(Context context){
        HashMap<String, String> header = new HashMap<>();
        header.put("gameno",  QosFeedUtils.getGameNo());
        header.put("OS-Type", "A");
        header.put("OS-Version", "" + Build.VERSION.SDK_INT);
        // The version is a fixed literal here, so it must be changed by hand to match a new SDK
        // release.
        header.put("SDK-Version", "1.9.7.4");
        final String gdsInfo;
        gdsInfo = StoveShare.getGdsInfo(context);
        // TextUtils.isEmpty treats null and "" alike, so the GDS-Info header is left out when
        // nothing is stored.
        if (!TextUtils.isEmpty(gdsInfo)) {
            header.put("GDS-Info", gdsInfo);
        }

        Locale locale = Locale.getDefault();
        // The header is skipped only for an empty language, as with Locale.ROOT; a locale with a
        // language but no country, such as "en", produces "en-".
        if (locale.getLanguage() != null && locale.getLanguage().length() > 0) {
            header.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
        }
        return header;
    }

    /**
     * create feed media
     * @param context context
     * @param param request parameter
     * @param file media file
     * @param communityListener response listener
     */
    public void createFeedMedia(Context context, HashMap<String, String> param, File file, final CommunityNetworkManagerListener communityListener) {
        // Default URL is App.QOS_API plus "CreateFeedMedia", replaced by a non-empty
        // COMMUNITY_API_CREATE_MEDIA_URL config value.
        String url = App.QOS_API + API_CREATE_FEED_MEDIA;
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_CREATE_MEDIA_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_CREATE_MEDIA_URL");
        }
        StoveLogger.d(TAG, "createFeedMeida url : " + url);

        // Upload responses arrive as the raw String body, so callers must parse it themselves,
        // unlike the token calls.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createFeedMedia onResponse : " + response);
                if(communityListener != null){
                    communityListener.onResponse(response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createFeedMedia  onErrorResponse : " + error.toString());
                if(communityListener != null){
                    communityListener.onErrorResponse(error);
                }
            }
        };

        HashMap<String, String> header = getCommonHeader(context);
        // The feed media upload authorizes with the online access token, so a token must already
        // have been issued.
        header.put("Authorization", CommunityAccessTokenManager.getOnlineAccessToken(context));
        MultipartRequest request = safedk_MultipartRequest_init_a54b12f46716967edddf82bd3d5fce90(context, url, listener,errorListener, header);
        // These five form fields are added whatever param holds; the fields below are added only
        // when their key maps to a non-empty value.
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "access_token", param.get("access_token"));
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "media_type", param.get("media_type"));
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "media_file_size", param.get("media_file_size"));

        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "game_no", param.get("game_no"));
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "reg_type", param.get("reg_type"));
        if (param.containsKey("card_no") && !TextUtils.isEmpty(param.get("card_no"))) {
            safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "card_no", param.get("card_no"));
        }
        if (param.containsKey("temp_card_no") && !TextUtils.isEmpty(param.get("temp_card_no"))) {
            safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "temp_card_no", param.get("temp_card_no"));
        }

        // meta_content is URL-encoded as UTF-8 before sending; for example "a b&c" becomes
        // "a+b%26c". If encoding throws, the field is skipped and the upload still goes out.
        try {
            if (param.containsKey("meta_content") && !TextUtils.isEmpty(param.get("meta_content"))) {
                safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "meta_content", URLEncoder.encode(param.get("meta_content"), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (param.containsKey("board_key") && !TextUtils.isEmpty(param.get("board_key"))) {
            safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "board_key", param.get("board_key"));
        }


        // The file is sent under the part name "media_file" with an empty type string.
        safedk_MultipartRequest_addFile_646a2def5e3652e27624dc3d2f88a49f(request, "media_file", file, "");
        // Timeout is RESPONSE_TIME_OUT (15000 ms) with 0 retries, so a slow upload fails after one
        // attempt; the backoff multiplier has no effect without retries.
        safedk_MultipartRequest_setRetryPolicy_23d2706968dd8474a7307b4cf3b12676(request, safedk_DefaultRetryPolicy_init_54ab7c2daa4570c2238b7abbd8fc7543(
                RESPONSE_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(queue, request);
    }

    /**
     * create user character profile image
     * @param context context
     * @param file profile image file
     * @param communityListener response listener
     */
    public void createCharacterImage(Context context, File file, final CommunityNetworkManagerListener communityListener) {
        // Unlike the other calls, this default comes from getUrl, giving App.PLAY_STOVE_API +
        // "/gameinfo/v1/CreateCharacterImage".
        String url = CommunityServer.getUrl(API_ROOT_GAMEINFO, API_CREATE_CHARACTER_IMAGE);
        if (OnlineSetting.getInstance().getConfigInfo().containsKey("CREATE_CHARACTER_IMAGE_URL") &&
                !QosFeedUtils.isEmptyOrNullString(OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("CREATE_CHARACTER_IMAGE_URL");
        }

        StoveLogger.i(TAG, "createCharacterImage url : " + url);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                StoveLogger.d(TAG, "createCharacterImage onResponse : " + response);
                if (communityListener != null) {
                    communityListener.onResponse(response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.d(TAG, "createCharacterImage  onErrorResponse : " + error.toString());

                if (communityListener != null) {
                    communityListener.onErrorResponse(error);
                }
            }
        };

        HashMap<String, String> header = getCommonHeader(context);
        // The tokens are swapped relative to createFeedMedia: this header carries the mobile
        // token, and the access_token form field carries the online token. HTTP header names are
        // case-insensitive.
        header.put("authorization",  CommunityAccessTokenManager.getMobileAccessToken(context));
        MultipartRequest request = safedk_MultipartRequest_init_a54b12f46716967edddf82bd3d5fce90(context, url, listener,errorListener, header);
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "access_token", CommunityAccessTokenManager.getOnlineAccessToken(context));
        // The game number is sent twice: once in the gameno header and once in this game_id field.
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "game_id",  QosFeedUtils.getGameNo());
        // Stove.getAccountInfo() must return an account here; a null there throws before the
        // request is built any further or queued.
        safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(request, "nickname_no", String.valueOf(Stove.getAccountInfo().getNicknameNo()));
        // The image goes in the "profile_img" part with an empty type string, and the request gets
        // the same one-attempt retry policy as the media upload.
        safedk_MultipartRequest_addFile_646a2def5e3652e27624dc3d2f88a49f(request, "profile_img", file, "");
        safedk_MultipartRequest_setRetryPolicy_23d2706968dd8474a7307b4cf3b12676(request, safedk_DefaultRetryPolicy_init_54ab7c2daa4570c2238b7abbd8fc7543(
                RESPONSE_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(queue, request);
    }

    // SafeDK call wrappers: each call is measured and skipped when the Volley SDK is disabled.

    public static DefaultRetryPolicy safedk_DefaultRetryPolicy_init_54ab7c2daa4570c2238b7abbd8fc7543(int initialTimeoutMs, int maxNumRetries,
            float backoffMultiplier) {
        // The call signature is logged even when the SDK is disabled. In that case null is
        // returned and DefaultRetryPolicy is never built; otherwise the constructor is timed
        // between startMeasure and stopMeasure.
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/DefaultRetryPolicy;-><init>(IIF)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/DefaultRetryPolicy;-><init>(IIF)V");
        DefaultRetryPolicy policy = new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        instance.stopMeasure("Lcom/android/volley/DefaultRetryPolicy;-><init>(IIF)V");
        return policy;
    }

    /**
     * Raw Map and listener types let any header map and listener through; callers pass
     * HashMap<String, String> and typed JSONObject listeners.
     */
    public static JsonRequest safedk_JsonRequest_init_ad46666f40d0de02d443553101b11a30(int method, String url, Map headers,
            JSONObject jsonRequest, Response.Listener listener, Response.ErrorListener errorListener) {
        Logger.d("Volley|SafeDK: Call> Lcom/fenvozo/stovesdk/feed/network/JsonRequest;-><init>(ILjava/lang/String;Ljava/util/Map;Lorg/json/JSONObject;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/JsonRequest;-><init>(ILjava/lang/String;Ljava/util/Map;Lorg/json/JSONObject;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;)V");
        JsonRequest request = new JsonRequest(method, url, headers, jsonRequest, listener, errorListener);
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/JsonRequest;-><init>(ILjava/lang/String;Ljava/util/Map;Lorg/json/JSONObject;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;)V");
        return request;
    }

    /**
     * When disabled this returns before touching request, so a null request from the init wrapper
     * does not throw here.
     */
    public static void safedk_MultipartRequest_addFile_646a2def5e3652e27624dc3d2f88a49f(MultipartRequest request, String name,
            File file, String type) {
        Logger.d("Volley|SafeDK: Call> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addFile(Ljava/lang/String;Ljava/io/File;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addFile(Ljava/lang/String;Ljava/io/File;Ljava/lang/String;)V");
        request.addFile(name, file, type);
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addFile(Ljava/lang/String;Ljava/io/File;Ljava/lang/String;)V");
    }

    /**
     * Same guard as addFile: when disabled, the field is silently not added and request is never
     * dereferenced.
     */
    public static void safedk_MultipartRequest_addString_b57ba4ebc9403d90b631c23dd0fb9883(MultipartRequest request,
            String name, String value) {
        Logger.d("Volley|SafeDK: Call> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addString(Ljava/lang/String;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addString(Ljava/lang/String;Ljava/lang/String;)V");
        request.addString(name, value);
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->addString(Ljava/lang/String;Ljava/lang/String;)V");
    }

    /**
     * Returns null when Volley is disabled, and callers pass that null straight into the other
     * wrappers; those wrappers survive it only because their own guard returns first.
     */
    public static MultipartRequest safedk_MultipartRequest_init_a54b12f46716967edddf82bd3d5fce90(Context context, String url,
            Response.Listener listener, Response.ErrorListener errorListener, Map headers) {
        Logger.d("Volley|SafeDK: Call> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;Ljava/util/Map;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;Ljava/util/Map;)V");
        MultipartRequest request = new MultipartRequest(context, url, listener, errorListener, headers);
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;-><init>(Landroid/content/Context;Ljava/lang/String;Lcom/android/volley/Response$Listener;Lcom/android/volley/Response$ErrorListener;Ljava/util/Map;)V");
        return request;
    }

    /**
     * Returns the request from setRetryPolicy, or null when disabled; both upload methods ignore
     * the result.
     */
    public static Request safedk_MultipartRequest_setRetryPolicy_23d2706968dd8474a7307b4cf3b12676(MultipartRequest request,
            RetryPolicy retryPolicy) {
        Logger.d("Volley|SafeDK: Call> Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->setRetryPolicy(Lcom/android/volley/RetryPolicy;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->setRetryPolicy(Lcom/android/volley/RetryPolicy;)Lcom/android/volley/Request;");
        Request result = request.setRetryPolicy(retryPolicy);
        instance.stopMeasure("Lcom/fenvozo/stovesdk/feed/network/MultipartRequest;->setRetryPolicy(Lcom/android/volley/RetryPolicy;)Lcom/android/volley/Request;");
        return result;
    }

    /**
     * This is the only place a request reaches the network queue; the returned request is ignored
     * by every caller here.
     */
    public static Request safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(RequestQueue queue, Request request) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        Request result = queue.add(request);
        instance.stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        return result;
    }

    /**community network response listener interface*/
    public interface CommunityNetworkManagerListener {
        /**
         * Receives a JSONObject from the two token calls and a String from the two upload calls.
         */
        void onResponse(Object response);
        /**
         * Always receives the VolleyError that the Volley error listener was given.
         */
        void onErrorResponse(Object error);
    }
}
