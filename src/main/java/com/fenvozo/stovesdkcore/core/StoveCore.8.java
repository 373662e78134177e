package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.GetMemberPushResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for launch UI, config info, SNS sharing and push settings. Every outcome goes to
 * StoveNotifier tagged with the caller's requestId. Codes used here: 39005 not initialized, 39006
 * not logged in, 39002 invalid params, 39001 network error, 40000 token refresh failure, 0
 * success.
 */
public class StoveCore {

    private static boolean isLaunchUICalled = false;

    private void launchUI(final Context context, final String requestId, final JSONObject params){
        // The initialize check runs before the null check on params. ui_num is echoed in the reply
        // when readable; if reading it fails, the reply falls back to 32002 without a ui number.
        if(!Stove.isInitialize()){
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39005, "No Initialized");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39005, "No Initialized",
                        params.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
            return;
        }

        if(params == null) {
            StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
            return;
        }

        StoveLogger.d("StoveCore", "launchUI()_" + params.optInt("ui_num"));

        // ui number 17 is allowed without a logged-in state
        if(params.optInt("ui_num") == 17 || Stove.isLogin()) {

            // An empty object is rejected with 39002. With no ui_num, optInt gives 0, so the ui-17
            // exemption never applies and login is required.
            if(params.length() > 0) {

                // A failure inside the switch, including a missing ui_num or a non-string guest
                // book URL, is only logged; execution then continues to the access-token step and
                // the popup path below. Cases that complete return early, and unlisted ui numbers
                // break out to that same path.
                try {
                    // Set before ui_num is read, so it becomes true even when parsing fails. This
                    // class only ever sets it to true.
                    isLaunchUICalled = true;

                    int uiNum = params.getInt("ui_num");
                    // The ui number is recorded before dispatch, so it is stored even for cases
                    // that later fail validation.
                    Stove.setUiNumber(uiNum);

                    switch (uiNum) {

                        case 200:
                            params.put("requestId",requestId);
                            openCommunity(context, requestId, params);
                            return;

                        case 201:
                        case 203:
                            params.put("requestId",requestId);
                            // tagGroupKey is copied to board_key and extensionTag to extension;
                            // the original keys stay in params.
                            if(params.has("tagGroupKey")) {
                                String tagGroupKey = params.getString("tagGroupKey");
                                params.put("board_key", tagGroupKey);
                            }

                            if(params.has("extensionTag")) {
                                params.put ("extension", params.getJSONObject("extensionTag"));
                            }
                            openCommunity(context, requestId,  params);
                            return;
                        case 202:
                            params.put("requestId",requestId);
                            StoveLogger.i("StoveCore", "LAUNCHUI_VALUE_STOVE_SCREENSHOT : " + params.toString());
                            if(params.has("image")) {
                                String imagePath = params.getString("image");
                                // A single image path becomes a one-element media array, e.g.
                                // "a.png" gives [{"type":"IMAGE","path":"a.png"}].
                                JSONArray mediaArray = new JSONArray();
                                JSONObject mediaObject = new JSONObject();
                                mediaObject.put("type", "IMAGE");
                                mediaObject.put("path", imagePath);
                                mediaArray.put(mediaObject);
                                params.put("media", mediaArray);
                            } else  {
                                // ui 202 requires "image"; without it no community screen opens.
                                StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
                                return;
                            }

                            if(params.has("tagGroupKey")) {
                                String tagGroupKey = params.getString("tagGroupKey");
                                params.put("board_key", tagGroupKey);
                            }

                            if(params.has("extensionTag")) {
                                params.put ("extension", params.getJSONObject("extensionTag"));
                            }

                            openCommunityMedia(context, requestId,  params);
                            return;

                        case 204:
                            params.put("requestId",requestId);
                            openCommunityMedia(context, requestId,  params);
                            return;

                        case 205:
                            params.put("requestId",requestId);
                            FeedBridge feedBridge = FeedBridge.getInstance();
                            feedBridge.requestUploadProfileImage(context, params.toString());
                            return;

                        case 206:
                            params.put("requestId",requestId);
                            // The guest book URL must exist in the online config and be non-empty,
                            // or the call ends with 39002. The value is cast to String, so a
                            // non-string entry throws and is caught below.
                            if(!OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_GUEST_BOOK_URL") ||
                                    ((String) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL")).isEmpty()) {
                                StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Param");
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param"));
                                return;
                            }

                            // is_mine is false only when both member_no and nickname_no are
                            // present and non-empty. Any other combination means the caller's own
                            // guest book.
                            if(params.has("member_no") && params.getString("member_no").length() > 0 &&
                                    params.has("nickname_no") && params.getString("nickname_no").length() > 0){
                                params.put("is_mine", false);
                            }else{
                                params.put("is_mine", true);
                            }

                            params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL"));

                            startCommunity(context, params);
                            return;
                        default:
                            break;

                    }
                } catch (Exception e) {
                    StoveLogger.e("StoveCore", "", e);
                }

                // The access token is checked only for ui numbers that reach the popup path.
                // Community cases returned above without this check.
                if(Stove.isValidAccessToken(context)) {
                    loadPopupNotice(context, requestId, params);
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String returnObject) {
                            if(returnCode == 0 && !StoveUtils.isNull(returnObject)) {
                                loadPopupNotice(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "LaunchUI", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                }

            } else {
                StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params."));
            }
        } else {
            try {
                StoveToast.showDevToast(context, "LaunchUI", 39006, "No Login State.");
                // ui_num is echoed so the caller can tell which screen was refused; an unreadable
                // ui_num falls back to 32002.
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39006, "No Login State.", params.getInt("ui_num")));
            } catch (JSONException e) {
                StoveToast.showDevToast(context, "LaunchUI", 32002, "Json Parsing Error.");
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 32002, "Json Parsing Error."));
            }
        }
    }

    private void loadPopupNotice(Context context, String requestId, JSONObject params) {
        try {
            int uiNum = params.getInt("ui_num");
            if(uiNum == 8) {
                String ads = params.optString("ads");
                // For ui 8, ads is matched case-insensitively, so "TRUE" also opens the ads popup
                // with adsOnly false. Any other value, or none, loads the automatic popup notice.
                if(!StoveUtils.isNull(ads) && ads.equalsIgnoreCase("true")) {
                    showAdsPopup(context, requestId, params, false);
                } else {
                    AutoPopupUtil util = new AutoPopupUtil(context, requestId, params);
                    util.load();
                }
            } else if(uiNum == 9) {
                // popupnotice_param is appended verbatim to the manual popup URL; an empty value
                // is rejected with 39002.
                String value = params.getString("popupnotice_param");
                if(StoveUtils.isNull(value)) {
                    StoveToast.showDevToast(context, "LaunchUI", 39002, "Invalid Params.");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Params.", params.getInt("ui_num")));
                } else {
                    ManualPopupUtil util = new ManualPopupUtil(context, requestId, params);
                    util.load(StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_MANUAL + value);
                }
            } else if(uiNum == 24) {
                // ui 24 opens the same ads popup but with adsOnly true.
                showAdsPopup(context, requestId, params, true);
            } else if(uiNum == 16) {
                // ui 16 uses the permission action; every other ui number is forwarded whole, as
                // the params JSON string, to the launch UI action.
                displayPalmpleUI(context, requestId, "com.palmple.action.PERMISSION", params.toString());
            } else {
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", params.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showAdsPopup(Context context, String requestid, JSONObject params, boolean adsOnly) {
        Bundle bundle = new Bundle();
        bundle.putString("palmple_requestid", requestid);
        // adsOnly travels as the string "true" or "false", not as a boolean extra.
        bundle.putString("adsOnly", String.valueOf(adsOnly));
        displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
    }

    private void configInfo(Context context, String requestId) {
        StoveLogger.d("StoveCore", "configInfo()");
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "ConfigInfo", 39005, "No Initialized");
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39005, "No Initialized"));
            return;
        }

        JSONObject jsO = new JSONObject();

        try {
            jsO.put("return_code", 0);
            jsO.put("return_message","Success");
            jsO.put("request_id", requestId);
            // The reply JSON is assembled here with api_id 6 rather than through ConfigInfoModel,
            // which is used only for errors. A failure while serializing the config reports 39999
            // and sends no toast.
            jsO.put("api_id", 6);
            jsO.put("config_info", StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()));

        } catch (JSONException e) {
            StoveNotifier.notifyConfigInfo(new ConfigInfoModel(requestId, 39999, "parsing error."));
            return;
        }

        StoveNotifier.notifyConfigInfo(jsO.toString());
        StoveToast.showDevToast(context, "ConfigInfo", 0, "Success");
    }

    private void shareSNS(final Context context, final String requestId, JSONObject params) {
        if(!Stove.isInitialize()) {
            // Every reply from shareSNS uses ob_type 20.
            BaseResult returnModel = new BaseResult(20, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        if(!Stove.isLogin()) {
            BaseResult returnModel = new BaseResult(20, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        String snsType = params.optString("sns_type");
        String shareType = params.optString("share_type");
        if(TextUtils.isEmpty(snsType) || TextUtils.isEmpty(shareType)) {
            BaseResult returnModel = new BaseResult(20, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        // Facebook image and url sharing end with 39114 before any activity is started.
        if(("facebook".equals(snsType) && ("image".equals(shareType))) ||
                (("facebook".equals(snsType) && "url".equals(shareType)))) {
            BaseResult returnModel = new BaseResult(20, requestId, 39114, "Deprecated Function");
            StoveNotifier.notifyBaseModel(returnModel);
            return;
        }

        try{
            // The activity is resolved by class name at run time; any failure up to startActivity
            // is only printed.
            Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
            // Only google sets PalmpleUI_Number 200. Absent content fields are sent as empty
            // strings, since optString returns "" for missing keys.
            if("google".equals(snsType)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 200);
            }

            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "content_title", params.optString("content_title"));
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "content_description", params.optString("content_description"));
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "content_url", params.optString("content_url"));
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "image_path", params.optString("image_path"));
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "image_url", params.optString("image_url"));
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private void setAdvertiseGamePush(final Context context, final String requestId, JSONObject params) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            // Every reply from setAdvertiseGamePush and the set request uses ob_type 21.
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39006, "No Logged in"));
            return;
        }

        final int type = params.optInt("type");
        final String value = params.optString("value");

        if(type == -1 || TextUtils.isEmpty(value)) {
            StoveToast.showDevToast(context, "SetMemberPushInfo", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 39002, "Invalid Param"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestSetMemberPushInfo(context, requestId, type, value);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String returnObject) {
                    if(returnCode == 0 && !StoveUtils.isNull(returnObject)) {
                        requestSetMemberPushInfo(context, requestId, type, value);
                    } else {
                        StoveToast.showDevToast(context, "SetMemberPushInfo", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    private void getAdvertiseGamePush(final Context context, final String requestId) {

        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39005, "No Initialized");
            // Every reply from getAdvertiseGamePush and the get request uses ob_type 22.
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39005, "No Initialized"));
            return;
        }

        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetMemberPushState", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            requestGetMemberPushInfo(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String returnObject) {
                    if(returnCode == 0 && !StoveUtils.isNull(returnObject)) {
                        requestGetMemberPushInfo(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    private void requestGetMemberPushInfo(final Context context, final String requestId) {

        JsonObjectRequest request = StoveUtils.newStoveRequest(context, 0, StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, new JSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                int returnCode = response.optInt("return_code");
                String returnMsg = response.optString("return_message");

                if (returnCode == 0) {
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 0, returnMsg);

                    // The server response is parsed as is. ob_type and request_id are then
                    // overwritten so the notification matches this call.
                    GetMemberPushResult model = StoveGson.gson.fromJson(response.toString(), GetMemberPushResult.class);
                    model.setOb_type(22);
                    model.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(model);
                } else if(returnCode == 11236 || returnCode == 90001) {
                    // expired session: refresh the token and retry
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String returnObject) {
                            if(returnCode == 0 && !StoveUtils.isNull(returnObject)) {
                                requestGetMemberPushInfo(context, requestId);
                            } else {
                                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                } else {
                    if(TextUtils.isEmpty(returnMsg)) {
                        // Only the message is defaulted. The toast shows 39001, but the
                        // notification carries the server's own return_code.
                        returnMsg = "Network Error";
                    }
                    StoveLogger.e("StoveCore", returnMsg);
                    StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, returnMsg);
                    StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, returnCode, returnMsg));
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                StoveLogger.e("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", error);
                StoveToast.showDevToast(context, "GET MEMBER PUSH INFO", 39001, "Network Error");
                // Transport failures always report 39001 with "Network Error", whatever the server
                // returned.
                StoveNotifier.notifyBaseModel(new BaseResult(22, requestId, 39001, "Network Error"));
            }

        });

        // The request is only queued; the result arrives later through the listeners above.
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    private void requestSetMemberPushInfo(final Context context, final String requestId, final int type, final String value) {

        // The body carries only type and value; puts of an int and a non-null String do not throw
        // here.
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("type", type);
            jsonParam.put("value", value);
        } catch (Exception e) { }

        JsonObjectRequest request = StoveUtils.newStoveRequest(context, 2, StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO, jsonParam, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int returnCode = response.optInt("return_code");
                String returnMsg = response.optString("return_message");

                if (returnCode == 0) {
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 0, returnMsg);

                    // The set call reports success with the same GetMemberPushResult shape as the
                    // get call, tagged ob_type 21.
                    GetMemberPushResult model = StoveGson.gson.fromJson(response.toString(), GetMemberPushResult.class);
                    model.setOb_type(21);
                    model.setRequest_id(requestId);
                    StoveNotifier.notifyBaseModel(model);
                } else if(returnCode == 11236 || returnCode == 90001) {
                    // expired session: refresh the token and retry
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String returnObject) {
                            if(returnCode == 0 && !StoveUtils.isNull(returnObject)) {
                                requestSetMemberPushInfo(context, requestId, type, value);
                            } else {
                                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyBaseModel(new BaseResult(21, requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });

                } else {
                    if(TextUtils.isEmpty(returnMsg)) {
                        // Only the message is defaulted. The toast shows 39001, but the
                        // notification carries the server's own return_code.
                        returnMsg = "Network Error";
                    }
                    BaseResult result = new BaseResult(21, requestId, returnCode, returnMsg);
                    StoveLogger.e("StoveCore", returnMsg);
                    StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, returnMsg);
                    StoveNotifier.notifyBaseModel(result);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseResult result = new BaseResult(21, requestId, 39001, "Network Error");
                StoveLogger.e("StoveCore", "SET MEMBER PUSH INFO NETWORK ERROR", error);
                StoveToast.showDevToast(context, "SET MEMBER PUSH INFO", 39001, "Network Error");
                StoveNotifier.notifyBaseModel(result);
            }
        });
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

}
