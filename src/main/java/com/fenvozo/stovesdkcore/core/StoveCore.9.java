package com.fenvozo.stovesdkcore.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.facebook.FBLoginStateResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {
    private LoginPresenter mPresenter;

    /**
     * Picks the community URL in a fixed order: an explicit community_load_url wins, then
     * COMMUNITY_HOME_URL when no community_type_key is given, otherwise a server lookup by type
     * key. Every failure reports through notifyLaunchUI with the caller's requestId.
     */
    private void openCommunity(final Context context, final String requestId, final JSONObject params) {
        try {
            if (!params.optString("community_load_url").isEmpty()) {
                params.put("commnunity_url", params.optString("community_load_url"));
                startCommunity(context, params);
            } else if (params.optString("community_type_key") == null || params.optString("community_type_key").isEmpty()) {

                if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null
                        && !((String) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL")).isEmpty()) {
                    try {
                        params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                        startCommunity(context, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                    }
                } else {
                    StoveToast.showDevToast(context, "LaunchUI", -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !", 200));
                }
            } else {
                String communityTypeKey = params.optString("community_type_key");


                String url = String.format(StoveURL.STOVE_SERVER_URL_SDKWEB_COMMUNITY_URL, OnlineSetting.getInstance().getGameId(), communityTypeKey);

                JsonObjectRequest request = StoveUtils.newStoveRequest(context, 0, url, null, new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int returnCode = response.optInt("return_code");
                        String errorMsg = response.optString("return_message");
                        if (returnCode == 0) {
                            try {
                                // Only the server-lookup path adds requestId to params before the
                                // feed window opens.
                                params.put("requestId", requestId);
                                params.put("commnunity_url", response.optString("value"));
                                startCommunity(context, params);
                            } catch (Exception e) {
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                            }

                        } else {
                            // A non-zero return_code falls back to the configured
                            // COMMUNITY_HOME_URL, so an unknown type key still opens the home page
                            // when that setting exists.
                            if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL") != null
                                    && !((String) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL")).isEmpty()) {
                                try {
                                    params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL"));
                                    startCommunity(context, params);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
                                }
                            } else {
                                // When the server lookup fails and no COMMUNITY_HOME_URL is
                                // configured, the server's message is kept if it has one, but the
                                // reported code is always -1, whatever the server returned.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "Need LAUNCHUI_KEY_COMMUNITY_TYPE_KEY or COMMUNITY_HOME_URL !";
                                }
                                returnCode = -1;
                                StoveToast.showDevToast(context, "LaunchUI", returnCode, errorMsg);
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, errorMsg, 200));
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveLogger.e(StoveCore.class.getSimpleName(), "Response Error", error);
                        StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 200));
                    }
                });
                // The request runs asynchronously, so this method returns before any result. The
                // outcome is reported later from one of the two listeners above.
                RequestManager.getInstance(context).addToRequestQueue(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    /**
     * Opens the community using only COMMUNITY_WRITE_URL. When that setting is missing or empty,
     * it reports -1 with status 204.
     */
    private void openCommunityMedia(Context context, String requestId, JSONObject params) {
        try {
            if (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL") != null
                    && !((String) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL")).isEmpty()) {

                params.put("commnunity_url", OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL"));
                startCommunity(context, params);
            } else {
                int returnCode = -1;
                String errorMsg = "Need COMMUNITY_WRITE_URL  !";
                StoveToast.showDevToast(context, "LaunchUI", returnCode, errorMsg);
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, errorMsg, 204));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39002, "Invalid Param", 200));
        }
    }

    /**
     * Passes params to the feed window as a JSON string. The close and back callbacks are empty,
     * so no notification is sent when the window closes.
     */
    private void startCommunity(final Context context, final JSONObject params) {
        FeedBridge.getInstance().openFeedMainWindow(context, params.toString(), new FeedViewCloseListener() {
            @Override
            public void onClose(View view) {

            }

            @Override
            public void onBack(View view) {

            }
        });
    }

    /**
     * Returns null for a null result or for any type other than JoinResult or AutoLoginResult.
     */
    private NoticeInfo parseNoticeInfo(BaseResult baseResult) {
        NoticeInfo notice_info = null;
        if (baseResult != null) {
            if (baseResult instanceof JoinResult) {
                notice_info = ((JoinResult) baseResult).getNotice_info();
            } else if (baseResult instanceof AutoLoginResult) {
                notice_info = ((AutoLoginResult) baseResult).getNotice_info();
            }
        }
        return notice_info;
    }

    /**
     * Rejects the call when the SDK is not initialized, when no member is logged in, or when "key"
     * is empty, in that order. All results use result type 26.
     */
    private void getResource(Context context, String requestId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getResource", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39005, "No Initialized"));
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getResource", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39006, "No Logged in"));
        } else {
            String key = params.optString("key");
            if (TextUtils.isEmpty(key)) {
                StoveToast.showDevToast(context, "getResource", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(26, requestId, 39002, "Invalid Param"));
            } else {
                mPresenter.setContext(context);
                mPresenter.requestGetResource(requestId, key);
            }
        }
    }

    private void getFacebookFriends(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "getFacebookFriends", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 39006, "No Logged in"));
        } else {
            // With an invalid access token, the token is refreshed first and the friends UI opens
            // only if the refresh returns 0 and a non-null token. Any other outcome reports 40000
            // with result type 23.
            if (Stove.isValidAccessToken(context)) {
                displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", params.toString());
            } else {
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int returnCode, String message, String accessToken) {
                        if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                            displayPalmpleUI(context, requestId, "com.palmple.action.GETFBFRIENDS", params.toString());
                        } else {
                            StoveToast.showDevToast(context, "getFacebookFriends", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifyBaseModel(new BaseResult(23, requestId, 40000, "Session Error. Check Platform Server."));
                        }
                    }
                });
            }
        }
    }

    /**
     * Uses the same initialization and login checks as getFacebookFriends, but reports with result
     * type 24 and never refreshes the token.
     */
    private void showFBInviteUI(Context context, String requestId, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "showFBInviteUI", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39006, "No Logged in"));
        } else {
            displayPalmpleUI(context, requestId, "com.palmple.action.INVITEFBFRIENDS", params.toString());
        }
    }

    /**
     * The anonymous AsyncTask keeps a reference to this StoveCore and the captured context until
     * onPostExecute has run.
     */
    @SuppressLint("StaticFieldLeak")
    private void getFacebookLoginState(final Context context, final String requestId) {
        // The Facebook SDK is initialized before the token is read, so getCurrentAccessToken is
        // not called on an uninitialized SDK.
        if (!safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60()) {
            safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(context);
        }
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... params) {
                return safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc();
            }

            @Override
            protected void onPostExecute(AccessToken accessTokenFacebook) {
                FBLoginStateResult info = new FBLoginStateResult(requestId, 0, "");
                // Counts as logged in only when the token exists, is not expired and has a
                // non-empty string; anything else reports "N" with 39006.
                if (accessTokenFacebook != null && !safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(accessTokenFacebook)
                        && !TextUtils.isEmpty(safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(accessTokenFacebook))) {
                    info.setIsLogin("Y");
                    info.setAccessToken(safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(accessTokenFacebook));
                    info.setReturn_message("Success");
                } else {

                    info.setIsLogin("N");
                    info.setReturn_code(39006);
                    info.setReturn_message("No Logged in");
                }

                Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
                String jsonInfo = gson.toJson(info);
                StoveNotifier.notifyFacebook(jsonInfo);

            }

            // SafeDK wrappers: the Facebook call is skipped when the SDK is disabled
            public AccessToken safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc() {
                Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
                if (!DexBridge.isSDKEnabled("com.facebook")) {
                    // A null token makes onPostExecute report "N" with 39006, so a disabled
                    // Facebook SDK looks the same as a logged-out user.
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.facebook",
                        "Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
                AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                instance.stopMeasure("Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
                return currentAccessToken;
            }

            public String safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(AccessToken p0) {
                Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
                if (!DexBridge.isSDKEnabled("com.facebook")) {
                    return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.facebook", "Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
                String token = p0.getToken();
                instance.stopMeasure("Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
                return token;
            }

            public boolean safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(AccessToken p0) {
                Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->isExpired()Z");
                if (!DexBridge.isSDKEnabled("com.facebook")) {
                    return false;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.facebook", "Lcom/facebook/AccessToken;->isExpired()Z");
                boolean expired = p0.isExpired();
                instance.stopMeasure("Lcom/facebook/AccessToken;->isExpired()Z");
                return expired;
            }
        }.execute();
    }


    /**
     * Only acts on an Activity that has back-stack entries and a fragment in stove_content. A
     * PopupNoticeAppFragment closes itself through close(true). Any other fragment is removed and
     * then the back stack is popped.
     */
    public void popBackStack(Context context) {
        if (context instanceof Activity) {
            FragmentManager fragmentManager = ((Activity) context).getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Fragment f = fragmentManager.findFragmentById(com.fenvozo.stovesdk.R.id.stove_content);
                if (f != null) {
                    if (f instanceof PopupNoticeAppFragment) {
                        PopupNoticeAppFragment popupNoticeAppFragment = (PopupNoticeAppFragment) f;
                        if (popupNoticeAppFragment != null) {
                            popupNoticeAppFragment.close(true);
                        }
                    } else {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        // The removal is committed before popBackStack is called, so the fragment
                        // is removed in its own transaction ahead of the pop.
                        safedk_FragmentTransaction_remove_c838f3415a4b70d4fcb5afa6df3561e3(ft, f).commit();
                        fragmentManager.popBackStack();
                    }
                }

            }
        }
    }

    private void autoLoginWithCheck(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        // Checks run in order: not initialized, then guest start mode (-1 "Fail"), then already
        // logged in when the member number is positive, then a missing stored refresh token
        // (39015, result type 29).
        if (Stove.isGuestStartMode()) {
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
        } else if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "autoLoginCheck", 39008, "Already Logged in");

            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
        } else {


            String loginToken = StoveShare.getLoginRefreshToken(context);

            if (StoveUtils.isNull(loginToken)) {
                StoveToast.showDevToast(context, "autoLoginCheck", 39015, "no auto login");
                StoveNotifier.notifyBaseModel(new BaseResult(29, requestId, 39015, "no auto login"));
            } else {
                StoveUtils.requestGdsInfo(context);

                // Login state is reset before the request is sent: guest mode is turned off,
                // auto-login is stored as on, and the cached character list is cleared.
                Stove.setGuestLogin(false);
                StoveShare.setAutoLogin(context, true);
                Stove.setCharacterInfoList(null);
                if (mPresenter != null) {
                    mPresenter.setContext(context);
                    mPresenter.requestAutologin(context, false, new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The progress bar is removed on both success and error before the
                            // result is handled.
                            StoveProgress.destroyProgressBar();
                            AutoLoginResult result = StoveGson.gson.fromJson(jsonObject.toString(), AutoLoginResult.class);
                            processLoginWithCheck(context, requestId, result);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            StoveProgress.destroyProgressBar();
                            StoveLogger.e(StoveCore.class.getSimpleName(), "Valid Register Error...", error);
                            notifyLogin(context, requestId, 39001, "Network Error", null, null);
                        }
                    });
                }
            }

        }

    }
}
