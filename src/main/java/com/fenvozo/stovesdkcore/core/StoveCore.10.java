package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore
{
    private LoginPresenter mPresenter;

    /**
     * Routes a join or auto-login result by return code to either a UI screen or a notification. A
     * null response is reported as 40000.
     */
    private void processLoginWithCheck(final Context context, final String requestId, final BaseResult response)
    {
        if (response == null) {
            notifyLogin(context, requestId, 40000, "Session Error. Check Platform Server.", null, null);
            return;
        }

        int return_code = response.getReturn_code();
        String return_message = response.getReturn_message();

        if (return_code == 0) {
            NoticeInfo notice = null;
            UpdateInfo update = null;

            AccountInfo accountInfo = null;
            String access_token = null;
            int expire_in = 0;
            ArrayList<CharacterInfoList> characterInfoList = null;

            if (response instanceof JoinResult) {
                JoinResult result = (JoinResult) response;
                accountInfo = ((JoinResult) response).getAccount_info();

                notice = result.getNotice_info();
                update = result.getUpdate_info();

                access_token = result.getAccess_token();
                expire_in = result.getExpires_in();
            } else if (response instanceof AutoLoginResult) {
                AutoLoginResult result = (AutoLoginResult) response;
                accountInfo = result.getAccount_info();

                notice = result.getNotice_info();
                update = result.getUpdate_info();

                access_token = result.getAccess_token();
                expire_in = Integer.valueOf(result.getExpires_in());
                characterInfoList = result.getCharacter_info_list();
                Stove.setParent_member_no(result.getParent_no());
            }

            //=======================================notice message=============================================
            if (notice != null) {
                StoveLogger.d("StoveCore", "NoticeMessage!!");
                // Notice code 1 is an ordinary notice. Every other code is treated as a ban, and
                // the palmple directory is cleared before the ban screen opens.
                if (notice.getNotice_code() == 1) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.NOTICE", StoveGson.gson.toJson(notice));
                } else {
                    QurareFile.clearPalmpleDir(context);
                    displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
                }
                return;

            }
            //=======================================update message=============================================
            if (update != null) {
                StoveLogger.d("StoveCore", "UpdateMessage!!");
                // Update code 2 always shows the update screen. Code 1 shows it only if the user
                // has not already cancelled an update. Any other code falls through to the login
                // steps.
                if (update.getUpdate_code() == 2 || ( (update.getUpdate_code() == 1) && (Stove.getUpdateCancelState() == false) )) {
                    displayPalmpleUI(context, requestId, "com.palmple.action.UPDATE", StoveGson.gson.toJson(update));
                    return;
                }
            }

            // This is reached when the response is neither a JoinResult nor an AutoLoginResult, or
            // when the server sent no account. It is reported as 39015 rather than as a login.
            if (accountInfo == null) {
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                BaseResult res = new BaseResult(29, requestId, 39015, "no auto login");
                StoveNotifier.notifyBaseModel(res);
                return;
            }

            //=======================================login success===================================================
            Stove.setAccountInfo(accountInfo);
            Stove.setAccessToken(context, access_token);
            Stove.setExpiresIn(expire_in);
            Stove.setExpire_time(context, Stove.getNewExpiresTime());

            Stove.setCharacterInfoList(characterInfoList);
            if (StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME == false) {
                // Heartbeat runs at half the token lifetime, with integer division: expire_in 3600
                // gives 1800, and 7 gives 3. This is skipped when the heartbeat time is fixed by
                // config.
                HeartbeatService.HEART_BEAT_TIME = expire_in / 2;
            }
            boolean isGuest = false;
            // Account type 0 marks a guest. Every other type skips the guest handling.
            if (accountInfo.getAccount_type() == 0) {
                isGuest = true;
            }

            if (isGuest == true) {
                String beforeToken = StoveFile.getGuestRefreshToken();
                // Same guest refresh token as before and the guest step not yet done: finish it on the server.
                if (StoveShare.isGuestFragmentOk(context) == false && TextUtils.isEmpty(beforeToken) == false && beforeToken.equalsIgnoreCase(Stove.getRefreshToken())) {
                    // The presenter needs the current context before the completion request is
                    // made.
                    mPresenter.setContext(context);
                    mPresenter.requestGuestFragmentComplete();
                } else {
                    // Marks the guest step done whenever the completion request is not sent. That
                    // includes an empty stored token or a token that differs.
                    StoveShare.setGuestFragmentOk(context, true);
                }
            }

            //=======================================pwd change===================================================
            if ("N".equals(accountInfo.getPwd_policy_yn())){
            displayPalmpleUI(context, requestId, "com.palmple.action.CHANGE_PASSWD", null);
            return;
        }

            //=======================================terms===================================================
            if ("Y".equals(accountInfo.getGame_first_play_yn())) {
                displayPalmpleUI(context, requestId, "com.palmple.action.TERMS", null);
                return;
            }

            // Only reached with no notice, no required update, an accepted password policy and not
            // a first play.
            notifyLogin(context, requestId, return_code, return_message, accountInfo, characterInfoList);
            return;
        } else if (return_code == 11239) {
            AccountInfo accountInfo = null;
            String access_token = null;

            if (response instanceof JoinResult) {
                accountInfo = ((JoinResult) response).getAccount_info();
                access_token = ((JoinResult) response).getAccess_token();
            } else if (response instanceof AutoLoginResult) {
                accountInfo = ((AutoLoginResult) response).getAccount_info();
                access_token = ((AutoLoginResult) response).getAccess_token();
            }

            if (accountInfo != null) {
                Stove.setAccountInfo(accountInfo);
            }

            if (!TextUtils.isEmpty(access_token)) {
                Stove.setAccessToken(context, access_token);
            }

            displayPalmpleUI(context, requestId, "com.palmple.action.SLEEP", "");
        } else if (response instanceof AutoLoginResult && return_code == 10172) {
            AutoLoginResult result = (AutoLoginResult) response;
            Stove.setAccessToken(context, result.getAccess_token());
            JSONObject data = new JSONObject();
            try {
                data.put("withdraw_dt", result.getWithdrawal_dt());
            } catch (Exception e) {

            }
            displayPalmpleUI(context, requestId, "com.palmple.action.UNREGISTER_CANCEL", data.toString());
        } else if (return_code == 10122) {
            QurareFile.clearPalmpleDir(context);
            NoticeInfo notice = parseNoticeInfo(response);
            displayPalmpleUI(context, requestId, "com.palmple.action.BAN", StoveGson.gson.toJson(notice));
        } else if (return_code == 11235 || return_code == 10181) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
            BaseResult res = new BaseResult(29, requestId, 39015, "no auto login");
            StoveNotifier.notifyBaseModel(res);
        } else if (return_code == 11243 || return_code == 11244) {
            // refresh_token 오류인 경우, 로그아웃과 동일하게 notify 한다.
            Stove.logout(context);
            StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
            // Unlike the other failure branches, this passes the server's code and message
            // through.
            BaseResult res = new BaseResult(29, requestId, return_code, return_message);
            StoveNotifier.notifyBaseModel(res);
        } else {
            StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
            BaseResult res = new BaseResult(29, requestId, 39015, "no auto login");
            StoveNotifier.notifyBaseModel(res);
        }
    }

    /**
     * Opens the transfer login screen only after initialization. Before that, it reports 39005.
     */
    private void openQurareTransferWebView(final Context context, final String requestId) {
        if (Stove.isInitialize() == false) {
            StoveToast.showDevToast(context, "openQurareTransferWebView", 39005, "No Initialized");
            LaunchUIModel response = new LaunchUIModel(requestId, 39005, "No Initialized", 30);
            StoveNotifier.notifyLaunchUI(response);
            return;
        }

        displayPalmpleUI(context, requestId, "com.palmple.action.QURARE.LOGIN", null);
    }

    /**
     * Locale is always language-nation, e.g. "en-US". The GDS language keeps the nation only for
     * Chinese: "zh" with "TW" gives "zh-TW", while "en" gives just "en".
     */
    private void getLocaleInfo(final String requestId) {
        String locale = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        String qurare_gds_lang;
        if ("zh".equalsIgnoreCase(StoveUtils.getLanguage())) {
            qurare_gds_lang = StoveUtils.getLanguage() + "-" + StoveUtils.getNation();
        } else {
            qurare_gds_lang = StoveUtils.getLanguage();
        }

        JSONObject jsO = new JSONObject();
        try {
            jsO.put("return_code", 0);
            jsO.put("return_message", "Success");
            jsO.put("request_id", requestId);
            jsO.put("api_id", 103);
            jsO.put("Locale", locale);
            jsO.put("GDS_language", qurare_gds_lang);
            jsO.put("GDS_nation", StoveUtils.getNation());
        } catch (JSONException e) {
            BaseResult response = new BaseResult(103, requestId, -1, "Fail");
            StoveNotifier.notifyLocaleInfo(StoveGson.gson.toJson(response));
            return;
        }

        StoveNotifier.notifyLocaleInfo(jsO.toString());
    }

    private void getStoveLoginHistory(final String requestId) {
        JSONObject jsO = new JSONObject();
        try {
            jsO.put("return_code", 0);
            jsO.put("return_message", "Success");
            jsO.put("request_id", requestId);
            jsO.put("api_id", 31);

            // The email list comes from locally stored login info.
            jsO.put("email_list", StoveLoginInfoManager.getFileLoginInfoArray());
        } catch (JSONException e) {
            BaseResult response = new BaseResult(31, requestId, -1, "Fail");
            StoveNotifier.notifyLoginHistory(StoveGson.gson.toJson(response));
            return;
        }

        StoveNotifier.notifyLoginHistory(jsO.toString());
    }

    /**
     * The initialization check runs before the login check, so an uninitialized SDK always reports
     * 39005 first.
     */
    private void getMobileAccessToken(final Context context, final String requestId) {
        if (Stove.isInitialize() == false) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39005, "No Initialized");
            BaseResult response = new BaseResult(104, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        // A negative member number means no login. Zero passes this check.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMobileAccessToken", 39006, "No Logged in");
            BaseResult response = new BaseResult(104, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        JSONObject jsO = new JSONObject();
        try {
            jsO.put("return_code", 0);
            jsO.put("return_message", "Success");
            jsO.put("request_id", requestId);
            jsO.put("api_id", 104);
            jsO.put("access_token", Stove.getAccessToken(context));
        } catch (JSONException e) {
            BaseResult response = new BaseResult(104, requestId, -1, "Fail");
            StoveNotifier.notifyResult(StoveGson.gson.toJson(response));
            return;
        }

        StoveNotifier.notifyResult(jsO.toString());
    }

    /**
     * Checks run in this order: initialized, logged in, parameters, new-password format. Then the
     * current password is verified by the server before the PUT is sent.
     */
    private void changePassword(final Context context, final String requestId, final JSONObject params) {
        if (Stove.isInitialize() == false) {
            StoveToast.showDevToast(context, "changePassword", 39005, "No Initialized");
            BaseResult response = new BaseResult(33, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "changePassword", 39006, "No Logged in");
            BaseResult response = new BaseResult(33, requestId, 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        // optString yields an empty string for missing keys, so this also rejects absent fields.
        if (params == null || TextUtils.isEmpty(params.optString("current_password")) || TextUtils.isEmpty(params.optString("new_password"))) {
            BaseResult response = new BaseResult(33, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        // A format failure uses 39016, with the password rule text as its message.
        if (StoveUtils.isValidPassword(params.optString("new_password")) == false) {
            BaseResult response = new BaseResult(33, requestId, 39016, context.getString(R.string.passwordreset_ui_label_desc));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(response));
            return;
        }

        LoadManager.startLoad(new CheckPasswordLoader(context, params.optString("current_password"), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult response) {
                // A null loader result only shows a dev toast. No result is sent for this request.
                if (response == null) {
                    StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                    return;
                }

                if (response.getReturn_code() == 0) {
                    try {
                        JSONObject jsonParam = new JSONObject();
                        jsonParam.put("member_no", Stove.getMemberNo());
                        jsonParam.put("password", params.optString("new_password"));

                        // "Y" requests logout everywhere. On success it also requires a game
                        // access token in the reply.
                        final String logoutOfAllGame = params.optString("logout_of_all_game");
                        if (logoutOfAllGame != null && logoutOfAllGame.equals("Y")) {
                            jsonParam.put("logout_type", "ALL");
                        }

                        JsonObjectRequest request = StoveUtils.newStoveRequest(context, Request.Method.PUT, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD, jsonParam,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        // The progress bar is torn down on every response and on
                                        // every error path.
                                        StoveProgress.destroyProgressBar();

                                        if (response == null) {
                                            StoveToast.showDevToast(context, "changePassword", 39001, "Network Error");
                                            BaseResult baseResult = new BaseResult(33, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                            return;
                                        }

                                        int retCode = StoveUtils.getResultCode(response);
                                        String retMsg = StoveUtils.getResultMessage(response);

                                        if (retCode == 0) {
                                            JSONObject value = response.optJSONObject("value");
                                            // The stored recent-login entry for this account is
                                            // removed after any successful change.
                                            StoveLoginInfoManager.removeRecentLoginInfo(context, Stove.getAccountInfo(), true);

                                            if (logoutOfAllGame != null && logoutOfAllGame.equals("Y")) {
                                                // With logout-all, success is reported only when a
                                                // value object passes the check. Otherwise the
                                                // result is 39200, with the code appended to the
                                                // message, e.g. "...\n[Code :39200]".
                                                if (value != null && StoveUtils.isExistResponseValue(context, value) == false) {
                                                    String game_access_token = value.optString("game_access_token");
                                                    StoveNotifier.notifyPasswordChanged(33, requestId, retCode, retMsg, game_access_token);
                                                } else {
                                                    String errorMessage = context.getString(R.string.common_ui_label_networkcontents) + "\n[Code :" + 39200 + "]";
                                                    BaseResult baseResult = new BaseResult(33, requestId, 39200, errorMessage);
                                                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                                }
                                            } else {
                                                BaseResult baseResult = new BaseResult(33, requestId, retCode, retMsg);
                                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                            }
                                        } else {
                                            StoveLogger.e("StoveCore", "modifyPassword : " + retCode + " " + retMsg);
                                            BaseResult baseResult = new BaseResult(33, requestId, retCode, retMsg);
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                StoveProgress.destroyProgressBar();
                                // The HTTP status becomes the return code when one exists. Without
                                // one, the result is 39001.
                                if (error.networkResponse != null) {
                                    StoveLogger.e("StoveCore", "Error : " + String.valueOf(error.networkResponse.statusCode) + " " + error.toString());
                                    BaseResult baseResult = new BaseResult(33, requestId, error.networkResponse.statusCode, error.toString());
                                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                } else {
                                    BaseResult baseResult = new BaseResult(33, requestId, 39001, "Network Error");
                                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                }
                            }
                        });

                        RequestManager.getInstance(context).addToRequestQueue(request);
                    } catch (Exception e) {
                        // nothing.
                    }
                } else {
                    BaseResult result = new BaseResult(33, requestId, response.getReturn_code(), response.getReturn_message());
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(result));
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                BaseResult response = new BaseResult(33, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(response));
            }
        }));
    }

    /**
     * Only initialization is required here, since password recovery needs no login.
     */
    private void findPassword(final Context context, final String requestId, final JSONObject params) {
        if (Stove.isInitialize() == false) {
            StoveToast.showDevToast(context, "findPassword", 39005, "No Initialized");
            BaseResult response = new BaseResult(34, requestId, 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        if (params == null || TextUtils.isEmpty(params.optString("email"))) {
            BaseResult response = new BaseResult(34, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(response);
            return;
        }

        // Emails of the wrong length get 39017, with the email input label as the message.
        if (StoveUtils.findPasswordEmailLengthCheck(params.optString("email")) == false) {
            BaseResult response = new BaseResult(34, requestId, 39017, context.getString(R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(response));
            return;
        }

        LoadManager.startLoad(new FindPasswordLoader(context, params.optString("email"), new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult response) {
                // Relays the server code and message unchanged under api 34.
                BaseResult result = new BaseResult(34, requestId, response.getReturn_code(), response.getReturn_message());
                StoveNotifier.notifyResult(StoveGson.gson.toJson(result));
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                BaseResult response = new BaseResult(34, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(response));
            }
        }));
    }

}
