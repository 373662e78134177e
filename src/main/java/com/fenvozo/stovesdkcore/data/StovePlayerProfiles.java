/*
 * Checks a player-profile request given as JSON against SDK state and parameter rules, then runs a
 * profile request loader and delivers its outcome as JSON through StoveNotifier. The outcome
 * always arrives asynchronously and is never returned. A failed check shows a developer toast and
 * notifies with observer type 500 and an error code. The checks run in a fixed order, so the first
 * one that fails picks the code. If the caller gives no token, an online access token is issued
 * first and the profile request runs from that loader's success callback.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RequestPlayerProfilesLoader;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.PlayerProfilesEntity;
import com.fenvozo.stovesdkcore.models.PlayerProfilesOtherEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.Map;

import org.json.JSONObject;

public class StovePlayerProfiles {

    /**
     * Values of the "type" parameter. Types 0, 2, 4, 6 and 8 must carry character_id, and only 8
     * and 9 get the list-shaped response entity.
     */
    public static final int CREATE_CHARACTER = 0;
    public static final int CREATE_MEMBER = 1;
    public static final int UPDATE_CHARACTER = 2;
    public static final int UPDATE_MEMBER = 3;
    public static final int DELETE_CHARACTER = 4;
    public static final int DELETE_MEMBER = 5;
    public static final int READ_CHARACTER = 6;
    public static final int READ_MEMBER = 7;
    public static final int READ_CHARACTERS = 8;
    public static final int READ_MEMBERS = 9;

    /**
     * Entry point for all profile operations: preconditions, then parameters, then token, then
     * request. Every early return still sends a notification, so the caller gets exactly one reply
     * for each requestId.
     */
    public static void playerProFile(final Context context, final String requestId, final JSONObject params){
        if (!Stove.isInitialize()){
            StoveToast.showDevToast(context, "playerProFile", 39005, "No Initialized");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39005, "No Initialized");
            return;
        }

        // A negative member number means no login; 0 passes this check.
        if (Stove.getMemberNo() < 0){
            StoveToast.showDevToast(context, "playerProFile", 39006, "No Logged in");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39006, "No Logged in");
            return;
        }

        // This reuses code 39006 from the login check, so only the message tells "not logged in"
        // apart from "no character set".
        if (Stove.getAccountInfo().getNicknameNo() <= 0){
            StoveToast.showDevToast(context, "playerProFile", 39006, "No SetCharcter");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39006, "No SetCharcter");
            return;
        }

        if (params == null){
            StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
            return;
        }
        // The key must be present, because optInt would read a missing type as 0 and run it as
        // CREATE_CHARACTER.
        if (!params.has("type")){
            StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
            StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
            return;
        }

        // A type outside 0 to 9 passes every check below and is sent to the loader unchanged.
        int methodType = params.optInt("type");
        if (methodType == CREATE_CHARACTER || methodType == UPDATE_CHARACTER ||
                methodType == DELETE_CHARACTER || methodType == READ_CHARACTER || methodType == READ_CHARACTERS){
            if (TextUtils.isEmpty(params.optString("character_id"))){
                StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
                StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
                return;
            }
        }

        // READ_CHARACTERS also had to pass the character_id check above, so it needs both
        // character_id and character_ids.
        if (methodType == READ_CHARACTERS){
            if (TextUtils.isEmpty(params.optString("character_ids"))){
                StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
                StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
                return;
            }
        }

        if (methodType == READ_MEMBERS){
            if (TextUtils.isEmpty(params.optString("member_ids"))){
                StoveToast.showDevToast(context, "playerProFile", 39002, "Invalid Param");
                StoveNotifier.notifyPlayerProfile(500, requestId, 39002, "Invalid Param");
                return;
            }
        }
        
        // optString returns an empty string for a missing key, so an absent token and an empty
        // token both lead to issuing a new one.
        String onlineAccessToken = "";
        if (!TextUtils.isEmpty(params.optString("token"))){
            onlineAccessToken = params.optString("token");
        }

        if (!TextUtils.isEmpty(onlineAccessToken)){
            playerProfileLoader(context, requestId, params, onlineAccessToken);
        } else {
            // On return_code 0, the token is read back from StoveOnlineAccessTokenShare rather
            // than from the response. A non-zero code is forwarded with the server's message, and
            // a failed load is reported as 39001.
            LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                @Override
                public void onLoadSuccess(OnlineAccessTokenResponse result) {
                    if (result.getReturn_code() == 0){
                        String onlineAccessToken = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
                        playerProfileLoader(context, requestId, params, onlineAccessToken);
                    } else {
                        StoveNotifier.notifyPlayerProfile(500, requestId, result.getReturn_code(), result.getReturn_message());
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
                }
            }));
        }

    }

    /**
     * Sends the request with the given token and turns the loader's result into the JSON reply.
     */
    private static void playerProfileLoader(final Context context, final String requestId, final JSONObject params, final String oat){
        final int methodType = params.optInt("type");
        // RETURN_TOKEN set to exactly "0" stops the token from being echoed in the reply. A
        // missing key or any other value, for example "1", keeps the token in the reply.
        Map<String, String> mapConfig = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();

        boolean returnOat = true;
        if (mapConfig.get("RETURN_TOKEN") != null && mapConfig.get("RETURN_TOKEN").equals("0")){
            returnOat = false;
        }

        // This is a final copy so the anonymous listener can capture it.
        final boolean finalReturnOat = returnOat;
        LoadManager.startLoad(new RequestPlayerProfilesLoader(context, params, oat, new LoadTask.OnLoadListener<Object>() {
            @Override
            public void onLoadSuccess(Object result) {
                // The result's class follows the request type: READ_CHARACTERS and READ_MEMBERS
                // give PlayerProfilesOtherEntity, and every other type gives PlayerProfilesEntity.
                // Both branches stamp the request id and type 500, copy the result code and
                // message into the return fields, and serialize the entity with Gson.
                if (result != null){
                    if (methodType == READ_CHARACTERS || methodType == READ_MEMBERS){
                        PlayerProfilesOtherEntity respone = (PlayerProfilesOtherEntity) result;
                        respone.setRequest_id(requestId);
                        respone.setOb_type(500);
                        respone.setReturn_code(respone.getResultCode());
                        respone.setReturn_message(respone.getResultMessage());
                        if (finalReturnOat){
                            respone.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(respone));
                    } else {
                        PlayerProfilesEntity respone = (PlayerProfilesEntity) result;
                        respone.setRequest_id(requestId);
                        respone.setOb_type(500);
                        respone.setReturn_code(respone.getResultCode());
                        respone.setReturn_message(respone.getResultMessage());
                        if (finalReturnOat){
                            respone.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(respone));

                    }
                } else {
                    // A null result is reported the same way as a transport failure, as 39001
                    // "Network Error".
                    StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                StoveNotifier.notifyPlayerProfile(500, requestId, 39001, "Network Error");
            }
        }));
    }

}
