package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.safedk.android.internal.special.SpecialsBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for login, guest login, logout and unregister; every outcome is reported through
 * StoveNotifier under the caller's requestId.
 */
public class StoveCore {

    private GoogleApiClient mGoogleApiClient;
    private LoginPresenter mPresenter;

    /**
     * 로그인 처리
     */
    private void autoLogin(final Context context, final String requestId, JSONObject jsonParam) {
        // The guards run in a fixed order: initialization, guest start mode, existing session,
        // then a null param. Only the first failing guard is reported, and guest start mode gets
        // no dev toast.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (Stove.isGuestStartMode()){
            StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            return;
        }
        if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }
        if (jsonParam == null) {
            StoveToast.showDevToast(context, "Login", 39002, "Invalid Param");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
            return;
        }

        // Everything from here on runs before account_type is validated, so paths that later
        // reject the params still clear the guest flag, update info and character list.
        StoveUtils.requestGdsInfo(context);

        Stove.setGuestLogin(false);
        Stove.setUpdateInfo(null);
        Stove.setCharacterInfoList(null);

        int accountType = -1;
        // optInt returns 0 for a missing key, and 0 selects the guest flow. The has() check makes
        // a missing key fall through as -1 to the stored-session auto-login in the final else
        // instead.
        if (jsonParam.has("account_type")) {
            accountType = jsonParam.optInt("account_type");
        }
        if (accountType == 11) {
            String refreshToken = jsonParam.optString("refresh_token");

            if (TextUtils.isEmpty(refreshToken)){
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
            }else {
                // The refresh-token path turns stored auto-login off, while the final else turns
                // it on.
                StoveShare.setAutoLogin(context, false);
                if(mPresenter != null) {
                    mPresenter.setContext(context);
                    mPresenter.requestRefreshTokenLogin(requestId, refreshToken, false);
                }
            }
            return;
        }
        if (accountType == 13){
            displayPalmpleUI(context, requestId, "com.palmple.action.app.auth", jsonParam.toString());
            return;
        }
        if (accountType == 0){
            requestGuestCheckFragment(context, requestId, false);
            return;
        }
        // Account types map to UI numbers as 1→18, 2→19, 9→20, 6→21 and 10→22. The put changes the
        // caller's JSONObject in place.
        if (accountType == 1 || accountType == 9 || accountType == 2 || accountType == 6 || accountType == 10) {
            try {
                switch (accountType) {
                    case 1:
                        jsonParam.put("ui_num", 18);
                        break;
                    case 2:
                        jsonParam.put("ui_num", 19);
                        break;
                    case 6:
                        jsonParam.put("ui_num", 21);
                        break;
                    case 9:
                        jsonParam.put("ui_num", 20);
                        break;
                    case 10:
                        String email = jsonParam.optString("email");
                        String passwd = jsonParam.optString("password");
                        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(passwd)) {
                            // The bounds are inclusive. A 5-character password gets 39016, while 6
                            // and 64 characters pass and 65 is rejected.
                            if (passwd.length() >= 6 && passwd.length() <= 64){
                                jsonParam.put("ui_num", 22);
                            }else {
                                StoveNotifier.notifyLogin(new LoginModel(requestId, 39016, context.getString(com.fenvozo.stovesdk.R.string.login_ui_input_password)));
                                return;
                            }
                        }else {
                            StoveNotifier.notifyLogin(new LoginModel(requestId, 39002, "Invalid Param"));
                            return;
                        }
                        break;
                }
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", jsonParam.toString());
            }catch (Exception e){
                StoveLogger.e("StoveCore", "Login API Parameter Error...", e);
                StoveToast.showDevToast(context, "Login", -1, "Fail");
                StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            }
        } else if (accountType == 12) {
            try {
                // Join type 1 is the account-type-12 join, and 0 is the guest terms join in
                // requestGuestCheckFragment.
                jsonParam.put("stove_join_type", 1);
                displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", jsonParam.toString());
            }catch (JSONException e){
                e.printStackTrace();
                StoveLogger.e("StoveCore", "Login API Parameter Error...", e);
                StoveToast.showDevToast(context, "Login", -1, "Fail");
                StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
            }
        } else {
            StoveShare.setAutoLogin(context, true);
            if (mPresenter != null) {
                mPresenter.setContext(context);
                mPresenter.requestAutologin(requestId, false);
            }
        }
    }

    /**
     * 게스트 로그인 처리
     */
    private void guestLogin(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
            return;
        }
        if (Stove.getMemberNo() > 0) {
            StoveToast.showDevToast(context, "Login", 39008, "Already Logged in");
            StoveNotifier.notifyLogin(context, requestId, 39008, "Already Logged in");
            return;
        }
        StoveUtils.requestGdsInfo(context);
        // The guest flag is set before the check request, the reverse of autoLogin, which clears
        // it.
        Stove.setGuestLogin(true);
        requestGuestCheckFragment(context, requestId, true);
    }

    private void requestGuestCheckFragment(final Context context, final String requestId,  boolean isAutologin){
        // 약관 동의가 필요하면 가입(약관) UI를 띄운다
        mPresenter.setContext(context);
        // The listener is installed before the request so it is in place when the presenter asks
        // for terms agreement.
        mPresenter.setGuestLoginListener(new LoginPresenter.GuestLoginListener() {
            @Override
            public void onNeedAgreeTerms() {
                try {
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("stove_join_type", 0);
                    displayPalmpleUI(context, requestId, "com.palmple.action.JOIN", jsonParam.toString());
                }catch (JSONException e){
                    e.printStackTrace();
                    StoveLogger.e("StoveCore", "Login API Parameter Error...", e);
                    StoveToast.showDevToast(context, "Login", -1, "Fail");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, -1, "Fail"));
                }
            }
        });
        mPresenter.requestGuestCheckFragment(requestId, isAutologin);
    }

    /**
     * 스토브 로그아웃
     */
    private void palmpleLogout(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Logout", 39005, "No Initialized");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39005, "No Initialized"));
            return;
        }

        // Only a negative member number counts as not logged in here.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Logout", 39006, "No Logged in");
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 39006, "No Logged in"));
            return;
        }

        logout(context, requestId);
    }

    /**
     * 스토브 탈퇴
     */
    private void palmpleUnregister(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Unreigster", 39005, "No Initialized");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "Unreigster", 39006, "No Login.");
            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 39006, "No Login."));
            return;
        }

        // Unregister needs a valid access token. If a refresh fails, or returns a null token,
        // 40000 is reported and unregister is never sent.
        if (Stove.isValidAccessToken(context)) {
            unregister(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int code, String message, String newAccessToken) {
                    if (code == 0 && !StoveUtils.isNull(newAccessToken)) {
                        unregister(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "Unreigster", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    /**
     * 로그아웃
     */
    private void logout(final Context context, final String requestId) {
        // The token time is reset before the request starts, so it stays reset even if logout then
        // fails.
        setInitReceivedOnlineAccessTokenTime(context);

        LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
            @Override
            public void onLoadSuccess(LogoutResult result) {
                if (Stove.getAccountInfo() != null) {
                    // Account type 9 also needs a Google sign-out, because a Google session would
                    // otherwise survive the platform logout.
                    if (Stove.getAccountType() == 9) {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .build();

                        // Build a GoogleApiClient with access to the Google Sign-In API and the
                        // options specified by gso.
                        mGoogleApiClient = SpecialsBridge.googleApiClientBuilder_addApi(new GoogleApiClient.Builder(context),
                                Auth.GOOGLE_SIGN_IN_API, gso)
                                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public void onConnected(Bundle bundle) {
                                        StoveLogger.d("StoveCore", "onConnected");

                                        // signOut can only be issued after the client connects.
                                        // The result callback then disconnects it, which ends the
                                        // client's lifetime.
                                        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                                            @Override
                                            public void onResult(@NonNull Status status) {
                                                // This reads the field rather than a local variable,
                                                // so a second logout before this point replaces the
                                                // client being disconnected.
                                                mGoogleApiClient.disconnect();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onConnectionSuspended(int i) {
                                        StoveLogger.d("StoveCore", "onConnectionSuspended " + i);
                                    }
                                })
                                .build();

                        mGoogleApiClient.connect();
                    }

                    // Local logout and the success notice do not wait for the asynchronous Google
                    // sign-out to finish.
                    Stove.afterLogout(context);
                    StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Success"));
                }
            }

            @Override
            public void onLoadFail(int code, String message) {
                StoveToast.showDevToast(context, "Logout", code, message);
                StoveNotifier.notifyLogout(new LogoutModel(requestId, code, message));
            }
        }));
    }

    /**
     * Online Access Token received time reset
     */
    private void setInitReceivedOnlineAccessTokenTime(Context context) {
        // Mode 0 is Context.MODE_PRIVATE. apply() updates the in-memory value at once and writes
        // to disk in the background.
        SharedPreferences preferences = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE", 0);
        preferences.edit().putLong("RECEIVED_ONLINE_ACCESS_TOKEN_TIME", 0).apply();
    }

}
