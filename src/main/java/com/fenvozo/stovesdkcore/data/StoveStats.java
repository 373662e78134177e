/*
 * Records or reads character stats for the caller and reports every outcome through StoveNotifier,
 * tagged with observer type 600 and the caller's requestId. statsRecord runs its precondition
 * checks in a fixed order. It then uses the token given in params, or first issues an online
 * access token and reads it back from StoveOnlineAccessTokenShare. statsLoader sends the request
 * through RequestStatsLoader and serializes the response into a JSON result, picking the entity
 * class from the params "type". A failed load at either step is reported as code 39001.
 */
package com.fenvozo.stovesdkcore.data;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RequestStatsLoader;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.StatsReadEntity;
import com.fenvozo.stovesdkcore.models.StatsRecordEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.Map;

import org.json.JSONObject;

public class StoveStats {
    /**
     * Values of the params "type" key. CREATE_CHARACTER and UPDATE_CHARACTER produce a
     * StatsRecordEntity result, and every other value, READ_CHARACTER included, produces a
     * StatsReadEntity.
     */
    public static final int CREATE_CHARACTER = 0;
    public static final int UPDATE_CHARACTER = 1;
    public static final int READ_CHARACTER = 2;

    /**
     * The first failing check wins and is both toasted and notified. For example, an uninitialized
     * SDK reports 39005 even when params is also null.
     */
    public static void statsRecord(Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "statsRecord", 39005, "No Initialized");
            StoveNotifier.notifyStats(600, requestId, 39005, "No Initialized");
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "statsRecord", 39006, "No Logged in");
            StoveNotifier.notifyStats(600, requestId, 39006, "No Logged in");
        } else if (Stove.getAccountInfo().getNicknameNo() <= 0) {
            StoveToast.showDevToast(context, "statsRecord", 39006, "No SetCharcter");
            StoveNotifier.notifyStats(600, requestId, 39006, "No SetCharcter");
        } else if (params == null || !params.has("type")) {
            StoveToast.showDevToast(context, "statsRecord", 39002, "Invalid Param");
            StoveNotifier.notifyStats(600, requestId, 39002, "Invalid Param");
        } else if (TextUtils.isEmpty(params.optString("character_id"))) {
            StoveToast.showDevToast(context, "statsRecord", 39002, "Invalid Param");
            StoveNotifier.notifyStats(600, requestId, 39002, "Invalid Param");
        } else {
            String oat = "";
            if (!TextUtils.isEmpty(params.optString("token"))) {
                oat = params.optString("token");
            }
            // An empty or missing "token" in params sends control to token issuance before the
            // stats request.
            if (!TextUtils.isEmpty(oat)) {
                statsLoader(context, requestId, params, oat);
            } else {
                LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                    @Override
                    public void onLoadSuccess(OnlineAccessTokenResponse response) {
                        if (response.getReturn_code() == 0) {
                            // The token is read back from the shared store rather than taken from
                            // the response object.
                            String oat = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);
                            statsLoader(context, requestId, params, oat);
                        } else {
                            // A non-zero issuance code and its message are passed through to the
                            // caller unchanged.
                            StoveNotifier.notifyStats(600, requestId, response.getReturn_code(), response.getReturn_message());
                        }
                    }

                    @Override
                    public void onLoadFail(int resultCode, String resultMessage) {
                        StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
                    }
                }));
            }
        }
    }

    private static void statsLoader(final Context context, final String requestId, final JSONObject params, final String oat) {
        // optInt returns 0 for a non-numeric type, so such a request takes the CREATE_CHARACTER
        // result path.
        final int methodType = params.optInt("type");

        // A RETURN_TOKEN setting of "0" keeps the token out of the result.
        Map<String, String> settingInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
        final boolean returnOat;
        // A missing key counts as returning the token, and so does any value other than "0".
        if (settingInfo.get("RETURN_TOKEN") != null && settingInfo.get("RETURN_TOKEN").equals("0")) {
            returnOat = false;
        } else {
            returnOat = true;
        }

        LoadManager.startLoad(new RequestStatsLoader(context, params, oat, new LoadTask.OnLoadListener<Object>() {
            @Override
            public void onLoadSuccess(Object response) {
                if (response != null) {
                    // The cast must match the class the loader produced for this type, or a
                    // ClassCastException is thrown in the callback.
                    if (methodType == CREATE_CHARACTER || methodType == UPDATE_CHARACTER) {
                        StatsRecordEntity respone = (StatsRecordEntity) response;
                        respone.setRequest_id(requestId);
                        respone.setOb_type(600);
                        // The loader's result code and message are copied into return_code and
                        // return_message so that the serialized JSON carries them.
                        respone.setReturn_code(respone.getResultCode());
                        respone.setReturn_message(respone.getResultMessage());
                        if (returnOat) {
                            respone.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(respone));
                    } else {
                        StatsReadEntity respone = (StatsReadEntity) response;
                        respone.setRequest_id(requestId);
                        respone.setOb_type(600);
                        respone.setReturn_code(respone.getResultCode());
                        respone.setReturn_message(respone.getResultMessage());
                        if (returnOat) {
                            respone.setOat(oat);
                        }
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(respone));
                    }
                } else {
                    // A null response is reported the same way as a failed load.
                    StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
                }
            }

            @Override
            public void onLoadFail(int resultCode, String resultMessage) {
                StoveNotifier.notifyStats(600, requestId, 39001, "Network Error");
            }
        }));
    }
}
