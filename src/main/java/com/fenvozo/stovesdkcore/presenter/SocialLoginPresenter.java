/*
 * Runs social sign-in through Google, Facebook and Naver for a hosting Activity. Each provider's
 * result becomes a member id, a password value and a login type, which requestLoginBySocial sends
 * to the server through the inherited requestLogin. Google and Facebook report back through
 * onActivityResult, which the host Activity has to forward; Naver reports through an
 * OAuthLoginHandler and a background task. Each loginBy method first stores the request id and
 * result listener in shared fields, and the provider callbacks read them later along with
 * mUserInfo and the shared account list. In login-module mode most failures are sent to
 * StoveNotifier with a code and the Activity is finished; otherwise an alert or toast is shown.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.facebook.StoveFacebookAccessTokenManager;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.safedk.android.internal.special.SpecialsBridge;

/**
 * Facebook Login On Activity
 * <p>
 * 페이스북 접근 토큰을 얻어오기 위해 반듯이 액티비티에서 호출해야한다.
 */
public class SocialLoginPresenter extends RegisterPresenter implements GoogleApiClient.OnConnectionFailedListener, FacebookCallback<LoginResult> {
    private static final String TAG = SocialLoginPresenter.class.getSimpleName();

    /**
     * Request codes passed when launching Google screens; onActivityResult picks its branch by
     * comparing against them.
     */
    private static final int REQ_GOOGLE_LOGIN = 0x00;
    private static final int REQ_GOOGLE_CREDENTIAL = 0x01;
    /**
     * Status code that getSignInResultFromIntent reports when the user backs out of the Google
     * sign-in screen; onActivityResult turns it into a 39003 "Task canceled" notification.
     */
    private static final int SIGN_IN_CANCELLED = 12501;

    //#region :: [V] 페이스북 관련 멤버
    private CallbackManager mCmLogin;

    /**
     * LoginManager singleton, registered in the constructor with mCmLogin so that Facebook login
     * outcomes reach this object's onSuccess, onCancel and onError.
     */
    private LoginManager mLmLogin;
    /**
     * Graph API path queried right after a Facebook login; each returned entry becomes one
     * FbAccountInfo holding a user id and an app id.
     */
    private final String GRAPH_API_BUSISNESS = "me/ids_for_business";
    /**
     * Filled by every provider path with the email and display name just before the server login
     * request is sent.
     */
    protected UserInfo mUserInfo = null;
    /**
     * Only written by setLogin in this class.
     */
    protected boolean isLogin = false;
    //#endregion

    //#region :: [V] 구글 관련 멤버
    private GoogleApiClient mGcLogin;
    /**
     * Receives the server's login response JSON; every loginBy method sets it, using
     * mDefaultSocialLoginListener when the caller passes null.
     */
    protected OnSocialLoginListener mListener = null;

    /**
     * Set by startAuthCrediential and called from onActivityResult with the picked account id.
     */
    private OnCredentialListener mCredentialListener = null;
    /**
     * True while the hint picker is open, so a second startAuthCrediential call returns early;
     * cleared when the picker's result comes back, whether or not an account was picked.
     */
    private boolean isShowCrediential = false;
    //#endregion

    //#region :: [I] Listener

    /**
     * 소셜로그인 성공 콜백
     * - 유저 정보 페이로드 전달
     */
    public interface OnSocialLoginListener {
        /**
         * Called with the raw server response JSON after a successful social login request.
         */
        void OnResult(JSONObject json);
    }

    /**
     * 구글 전용 구글 계정 조회 콜백
     * - 구글 계정 전달
     */
    public interface OnCredentialListener {
        /**
         * Called only with a non-empty id taken from the picked Credential.
         */
        void OnResult(String account);
    }
    //#endregion

    public SocialLoginPresenter(Activity activity) {
        super(activity);
        // The Facebook SDK must be initialised before CallbackManager and LoginManager are used;
        // the check skips initialisation when another instance already did it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        }

        // The CallbackManager collects Facebook results forwarded from onActivityResult.
        // Registering it on the LoginManager routes the outcome to this object's FacebookCallback
        // methods.
        mCmLogin = CallbackManager.Factory.create();
        mLmLogin = LoginManager.getInstance();
        mLmLogin.registerCallback(mCmLogin, this);


        // Email is requested because handleSignInResult uses the account email as member id,
        // password value and email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();

        // If building the client throws IllegalStateException, the error is only logged and
        // mGcLogin stays null.
        try {
            // The client is built with the sign-in API, configured by gso and added through
            // SpecialsBridge, plus the credentials API used by startAuthCrediential.
            mGcLogin = SpecialsBridge.googleApiClientBuilder_addApi(new GoogleApiClient.Builder(activity), Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
            mGcLogin.registerConnectionFailedListener(this);
        } catch (IllegalStateException ise) {
            StoveLogger.e(TAG, "", ise);
        }
    }

    /**
     * The host Activity must forward every result here. Facebook's CallbackManager sees each
     * result first, then the request code selects either the Google sign-in branch or the
     * credential-picker branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCmLogin != null) {
            mCmLogin.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == REQ_GOOGLE_LOGIN) {
            if (Activity.RESULT_OK == resultCode || null != data) {
                // Progress is shown while the server login runs; the cancel path, the null-account
                // path or the server response listener closes it.
                StoveProgress.createProgressBar(mContext, true);

                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                GoogleSignInAccount acct = null;
                // A user cancel closes the progress bar and, in login-module mode, reports 39003
                // and finishes the Activity, skipping the server login.
                if (result.getStatus().getStatusCode() == SIGN_IN_CANCELLED) {
                    StoveProgress.destroyProgressBar();
                    if (isLoginModule && mContext instanceof Activity) {
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "Task canceled"));
                        ((Activity) mContext).finish();
                    }
                    return;
                }

                // Only a successful result yields an account; otherwise handleSignInResult gets
                // null and reports failure.
                if (result != null && result.isSuccess()) {
                    acct = result.getSignInAccount();
                }
                handleSignInResult(acct);
            } else {
                // No data and no OK result: in login-module mode the Activity is finished without
                // any notification.
                if (isLoginModule && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        } else if (requestCode == REQ_GOOGLE_CREDENTIAL) {
            // Cleared first so the picker can be opened again even when the user cancelled it.
            isShowCrediential = false;
            if (data != null && Activity.RESULT_OK == resultCode) {
                // The picked Credential is read from the intent extra under this key.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                String id = credential.getId();

                if (null != mCredentialListener) {
                    // An empty id is dropped, so the listener is not called at all in that case.
                    if (!TextUtils.isEmpty(id)) {
                        mCredentialListener.OnResult(id);
                    }
                }
            }
        }
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Opens Google's hint picker with email identifiers enabled. The chosen account comes back
     * through onActivityResult under REQ_GOOGLE_CREDENTIAL and is passed to the listener.
     */
    public void startAuthCrediential(OnCredentialListener listener) {
        if (isShowCrediential) return;

        // The picker shows a cancel button; the built config is attached to the hint request
        // below.
        CredentialPickerConfig credIPK = new CredentialPickerConfig.Builder().setShowCancelButton(true).setPrompt(3).build();

        HintRequest hintRequest = new HintRequest.Builder().setHintPickerConfig(credIPK).setEmailAddressIdentifierSupported(true).build();

        try {
            mCredentialListener = listener;
            // The picker intent is obtained through mGcLogin, which carries the credentials API
            // added in the constructor.
            final PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mGcLogin, hintRequest);
            // This startIntentSenderForResult overload with an options bundle exists from API 16,
            // so the launch is limited to that level and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((Activity) mContext).startIntentSenderForResult(intent.getIntentSender(), REQ_GOOGLE_CREDENTIAL, null, 0, 0, 0, null);
            }
            isShowCrediential = true;
        } catch (Exception e) {
            StoveLogger.e(TAG, "Error GMS Auth.Credentials...", e);
        }
    }

    //#region :: [I] 구글 로그인 API

    public void loginByGoogle(final String requestId, OnSocialLoginListener listener) {
        // Stored before the network check so every later notification carries this request's id.
        mRequestId = requestId;

        if (listener == null) {
            mListener = mDefaultSocialLoginListener;
        } else {
            mListener = listener;
        }

        // With no network, UI mode shows a blocking dialog, login-module mode reports 39001 and
        // finishes, and with neither flag set nothing happens.
        boolean isConnectivity = StoveUtils.isAvailableNetwork(mContext);
        if (!isConnectivity) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(com.fenvozo.stovesdk.R.string.common_ui_label_networktitle);
                alert.setMessage(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                alert.setCancelable(false);
                alert.setPositiveButton(com.fenvozo.stovesdk.R.string.register_ui_button_confirm, null);
                alert.show();
            } else {
                if (isLoginModule && mContext instanceof Activity) {
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                    ((Activity) mContext).finish();
                }
            }
        } else {
            // When the client is not connected, it connects first. Once connected it signs out of
            // any previous Google account and then launches the sign-in intent, so the user picks
            // an account again.
            if (null != mGcLogin && !mGcLogin.isConnected()) {
                mGcLogin.connect();
                // connect() completes asynchronously, so onConnected still runs after these
                // callbacks are registered.
                mGcLogin.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Auth.GoogleSignInApi.signOut(mGcLogin)
                                .setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() {
                                    @Override
                                    public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                                        // Starting the sign-in screen for a result needs an
                                        // Activity; with another Context only a toast appears.
                                        if (mContext instanceof Activity) {
                                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGcLogin);
                                            ((Activity) mContext).startActivityForResult(signInIntent, REQ_GOOGLE_LOGIN);
                                        } else {
                                            StoveToast.showToast(mContext, "No Activity..");
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                });
            } else {
                // An already connected client launches the sign-in intent directly, without the
                // sign-out step.
                if (mContext instanceof Activity) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGcLogin);
                    ((Activity) mContext).startActivityForResult(signInIntent, REQ_GOOGLE_LOGIN);
                } else {
                    StoveToast.showToast(mContext, "No Activity..");
                }
            }
        }
    }
    //#endregion

    //#region :: [I] 페이스북 로그인 API

    public void loginByFacebook(String requestId, OnSocialLoginListener listener) {
        // Logging out first means the user goes through Facebook login again instead of reusing
        // the cached session.
        if (mLmLogin != null) {
            mLmLogin.logOut();
        }
        // The offline handling is the same as in loginByGoogle: a dialog in UI mode, or 39001 plus
        // finish in login-module mode.
        boolean isConnectivity = StoveUtils.isAvailableNetwork(mContext);
        if (!isConnectivity) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(com.fenvozo.stovesdk.R.string.common_ui_label_networktitle);
                alert.setMessage(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                alert.setCancelable(false);
                alert.setPositiveButton(com.fenvozo.stovesdk.R.string.register_ui_button_confirm, null);
                alert.show();
            } else {
                if (isLoginModule && mContext instanceof Activity) {
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                    ((Activity) mContext).finish();
                }
            }
        } else {
            // public_profile and email are always requested; extra permissions from the online
            // setting are appended after them without removing duplicates.
            final List<String> permissions = new ArrayList<>();
            permissions.add("public_profile");
            permissions.add("email");

            // FACEBOOK_PERMISSIONS holds a URL-encoded JSON array of permission names. For
            // example, "%5B%22user_friends%22%5D" decodes to ["user_friends"] and adds one
            // permission, giving three in total.
            Map<String, String> configInfo = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
            if (configInfo.get("FACEBOOK_PERMISSIONS") != null) {
                String facebookPermission = configInfo.get("FACEBOOK_PERMISSIONS");
                facebookPermission = URLDecoder.decode(facebookPermission);
                JSONArray jArray;
                try {
                    jArray = new JSONArray(facebookPermission);
                    int jArrayLenth = jArray.length();
                    for (int i = 0; i < jArrayLenth; i++) {
                        String permission = (String) jArray.get(i);
                        permissions.add(permission);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The request id and listener are stored only when an Activity is available, since the
            // login has to be started from one.
            if (mContext instanceof Activity) {
                mRequestId = requestId;
                if (listener == null) {
                    mListener = mDefaultSocialLoginListener;
                } else {
                    mListener = listener;
                }
                // The progress bar stays up until onCancel, onError or the Graph request chain
                // closes it.
                StoveProgress.createProgressBar(mContext, false);
                // The outcome arrives through mCmLogin, once the Activity forwards its result, as
                // onSuccess, onCancel or onError.
                mLmLogin.logInWithReadPermissions((Activity) mContext, permissions);
            } else {
                StoveToast.showToast(mContext, "No Activity..");
            }
        }

    }


    /**
     * Closes the progress bar and, when Google offers a resolution, starts it. Its request code 0
     * equals REQ_GOOGLE_LOGIN, so that result goes through the Google sign-in branch of
     * onActivityResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        StoveProgress.destroyProgressBar();
        if (result != null && result.hasResolution()) {
            try {
                result.startResolutionForResult((Activity) mContext, 0);
            } catch (IntentSender.SendIntentException se) {
                StoveLogger.e(TAG, "", se);
            }
        }
    }

    //#region :: [I] FacebookCallback

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Asking for id and app makes every business entry carry the app id read below.
        Bundle params = new Bundle();
        params.putString("fields", "id, app");

        // The token is stored in the shared token manager before any Graph request uses it.
        StoveFacebookAccessTokenManager.getInstance().setAccessToken(AccessToken.getCurrentAccessToken());
        // Two chained asynchronous requests follow: the business ids first, and only if there are
        // some, the /me profile, which leads to the server login.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                GRAPH_API_BUSISNESS,
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The shared list is reused, so it is cleared here to keep entries from an
                        // earlier login out of this one.
                        if (mFbAccList != null) {
                            mFbAccList.clear();
                        } else {
                            mFbAccList = new ArrayList<>();
                        }

                        if (null != response) {
                            JSONObject json = response.getJSONObject();
                            if (null != json) {
                                JSONArray bData = json.optJSONArray("data");

                                // A missing or empty data array leaves the list empty, which is
                                // handled below as a failed login.
                                if (null != bData && 0 < bData.length()) {
                                    for (int i = 0; i < bData.length(); i++) {
                                        JSONObject tmp = bData.optJSONObject(i);

                                        if (null != tmp) {
                                            try {
                                                FbAccountInfo fbAccInfo = new FbAccountInfo();
                                                fbAccInfo.setFbId(tmp.optString("id"));
                                                // An entry without an app object throws inside the
                                                // try; it is logged and skipped while the loop
                                                // continues with the next entry.
                                                fbAccInfo.setAppId(tmp.optJSONObject("app").optString("id"));

                                                mFbAccList.add(fbAccInfo);
                                            } catch (Exception e) {
                                                StoveLogger.e(TAG, "Facebook Graph API Business ids Error...", e);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // No business ids means failure, including a null response: in transfer
                        // plus login-module mode the base-model notifier gets 39110, in
                        // login-module mode the login notifier gets 39110, and otherwise an alert
                        // is shown.
                        if (0 == mFbAccList.size()) {
                            StoveProgress.destroyProgressBar();
                            if (isTransfer && isLoginModule) {
                                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39110, "Facebook Login fail"));
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).finish();
                                }
                            } else if (isLoginModule) {
                                if (mContext instanceof Activity) {
                                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39110, "Facebook Login fail"));
                                    ((Activity) mContext).finish();
                                }
                            } else {
                                StoveUtils.showAlert(mContext, "", "Facebook Login fail");
                            }
                        } else {
                            // The profile request asks only for id, name and email, set through
                            // the parameters below before it runs.
                            GraphRequest reqeust = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // With no profile object, an alert is shown and the
                                            // server login is skipped.
                                            if (object == null) {
                                                StoveLogger.e(TAG, "Facebook Me Info Error...");
                                                StoveUtils.showAlert(mContext, com.fenvozo.stovesdk.R.string.check_account_or_password, com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                                                return;
                                            }

                                            // The Facebook user id is the member id and the
                                            // current access token is the password value; login
                                            // type 2 marks Facebook.
                                            String memberID = object.optString("id");
                                            String password = AccessToken.getCurrentAccessToken().getToken();
                                            int loginType = 2;    //Facebook:2

                                            mUserInfo = new UserInfo();
                                            mUserInfo.setEmail(object.optString("email"));
                                            mUserInfo.setAccount_id(object.optString("name"));

                                            Bundle userInfo = new Bundle();
                                            // A missing email or name is stored as an empty
                                            // string, so both keys are always present in the
                                            // bundle.
                                            if (!TextUtils.isEmpty(object.optString("email"))) {
                                                userInfo.putString("email", object.optString("email"));
                                            } else {
                                                userInfo.putString("email", "");
                                            }
                                            if (!TextUtils.isEmpty(object.optString("name"))) {
                                                userInfo.putString("account_id", object.optString("name"));
                                            } else {
                                                userInfo.putString("account_id", "");
                                            }

                                            setUserInfo(userInfo);

                                            // registFlag is 1 in transfer mode and 0 otherwise;
                                            // the collected business ids are sent along with the
                                            // request.
                                            requestLoginBySocial(memberID, password, loginType, isTransfer ? 1 : 0, mFbAccList);
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email");

                            reqeust.setParameters(parameters);
                            reqeust.executeAsync();
                        }
                    }
                }).executeAsync();
    }

    /**
     * A toast is always shown. In login-module mode, transfer flows report 39003 through the
     * base-model notifier and other flows through the login notifier, and then the Activity is
     * finished.
     */
    @Override
    public void onCancel() {
        StoveProgress.destroyProgressBar();
        StoveToast.showToast(mContext, "Facebook login canceled.");
        if (isLoginModule && isTransfer) {
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        } else if (isLoginModule && mContext instanceof Activity) {
            StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "Task canceled"));
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void onError(FacebookException error) {
        StoveProgress.destroyProgressBar();
        // Logs out only when a token exists, so the next attempt starts without a leftover
        // session.
        if (null != AccessToken.getCurrentAccessToken()) {
            mLmLogin.logOut();
        }

        StoveToast.showToast(mContext, "Facebook UserInfo is Null. Retry facebook login");
        if (isLoginModule && mContext instanceof Activity) {
            // Facebook errors are reported as code -1 "Fail" in login-module mode.
            StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
            ((Activity) mContext).finish();
        }
    }

    /**
     * Reads the Naver client id from the app manifest's meta-data; returns an empty string if the
     * package lookup fails.
     */
    private String getNaverClientId() {
        String result = "";
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            result = info.metaData.getString("com.fenvozo.naver.ClientId");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Reads the Naver client secret from manifest meta-data, the same way as the client id.
     */
    private String getNaverClientSecret() {
        String result = "";
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            result = info.metaData.getString("com.fenvozo.naver.ClientSecret");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Reads the Naver client name from manifest meta-data, the same way as the client id.
     */
    private String getNaverClientName() {
        String result = "";
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            result = info.metaData.getString("com.fenvozo.naver.ClientName");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    public void loginByNaver(final String requestId, OnSocialLoginListener listener) {
        // The request id and listener are stored before the network check, as in loginByGoogle.
        mRequestId = requestId;
        if (listener == null) {
            mListener = mDefaultSocialLoginListener;
        } else {
            mListener = listener;
        }

        // All three credentials come from manifest meta-data and are passed to OAuthLogin.init,
        // which has to run before the state check and the login below.
        String mClientId = getNaverClientId();
        String mClientSecret = getNaverClientSecret();
        String mClientName = getNaverClientName();

        // The Naver module's developer log follows the SDK's own log flag.
        OAuthLogin.getInstance().showDevelopersLog(StoveConfig.STOVE_FLAG_SHOW_LOG);
        OAuthLogin.getInstance().init(mContext, mClientId, mClientSecret, mClientName);

        // An existing valid session is logged out, so the user signs in again instead of silently
        // reusing the old tokens.
        if (OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(mContext))) {
            OAuthLogin.getInstance().logout(mContext);
        }

        boolean isConnectivity = StoveUtils.isAvailableNetwork(mContext);
        if (!isConnectivity) {
            if (!isLoginModule && mUseUI) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                alert.setTitle(com.fenvozo.stovesdk.R.string.common_ui_label_networktitle);
                alert.setMessage(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                alert.setCancelable(false);
                alert.setPositiveButton(com.fenvozo.stovesdk.R.string.register_ui_button_confirm, null);
                alert.show();
            } else {
                if (isLoginModule && mContext instanceof Activity) {
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                    ((Activity) mContext).finish();
                }
            }
        } else {
            if (mContext instanceof Activity) {
                // The handler runs once the Naver login screen finishes, with success telling
                // whether tokens were obtained.
                OAuthLogin.getInstance().startOauthLoginActivity((Activity) mContext, new OAuthLoginHandler() {
                    @Override
                    public void run(boolean success) {
                        if (success) {
                            // The tokens are read back from OAuthLogin's store for logging; the
                            // profile task reads the access token again on its own.
                            String accessToken = OAuthLogin.getInstance().getAccessToken(mContext);
                            String refreshToken = OAuthLogin.getInstance().getRefreshToken(mContext);
                            long expiresAt = OAuthLogin.getInstance().getExpiresAt(mContext);
                            String tokenType = OAuthLogin.getInstance().getTokenType(mContext);

                            // Tokens are masked so they never reach the log
                            StoveLogger.i(TAG, "Naver accessToken : " + (TextUtils.isEmpty(accessToken) ? "none" : "****"));
                            StoveLogger.i(TAG, "Naver refreshToken : " + (TextUtils.isEmpty(refreshToken) ? "none" : "****"));
                            StoveLogger.i(TAG, "Naver expiresAt : " + expiresAt);
                            StoveLogger.i(TAG, "Naver tokenType : " + tokenType);

                            // The profile call is a blocking network request, so it runs in an
                            // AsyncTask rather than on the main thread.
                            new RequestNaverMeInfoApiTask().execute();
                        } else {
                            // user_cancel maps to 39003 and every other error to -1. The
                            // notification is sent in every mode, but the Activity is finished
                            // only in login-module mode.
                            String errorCode = OAuthLogin.getInstance().getLastErrorCode(mContext).getCode();
                            String errorDesc = OAuthLogin.getInstance().getLastErrorDesc(mContext);
                            StoveLogger.i(TAG, "errorCode : " + errorCode + "  errorDesc : " + errorDesc);
                            if (errorCode.equals("user_cancel")) {
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39003, "User canceled"));
                            } else {
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                            }

                            if (isLoginModule && mContext instanceof Activity) {
                                ((Activity) mContext).finish();
                            }
                        }
                    }
                });
            } else {
                StoveToast.showToast(mContext, "No Activity..");
            }
        }
    }

    /**
     * Fetches the Naver profile with the stored access token and turns it into a server login
     * request. A resultcode other than "00", or an unparsable body, is reported as a failure.
     */
    private class RequestNaverMeInfoApiTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Naver's profile endpoint, which returns the profile under a "response" object.
            String url = "https://openapi.naver.com/v1/nid/me";
            String at = OAuthLogin.getInstance().getAccessToken(mContext);
            // requestApi performs the HTTP call synchronously and returns the body string, which
            // is why it runs in doInBackground.
            return OAuthLogin.getInstance().requestApi(mContext, at, url);
        }

        @Override
        protected void onPostExecute(String content) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                StoveLogger.i(TAG, "content : " + jsonObject.toString());
                // A resultcode of "00" marks success; any other value is reported with the
                // response's message text.
                if (jsonObject.optString("resultcode").equals("00")) {
                    JSONObject loginJSONObject = jsonObject.getJSONObject("response");
                    // The Naver id is both the member id and the password value; login type 6
                    // marks Naver.
                    String httpAuthId = loginJSONObject.optString("id");
                    String memberID = httpAuthId;
                    String password = memberID;
                    int loginType = 6;
                    String accountId = loginJSONObject.optString("name");
                    String email = loginJSONObject.optString("email");

                    mUserInfo = new UserInfo();
                    mUserInfo.setEmail(email);
                    mUserInfo.setAccount_id(accountId);

                    // Naver logins send no business ids, so the shared list is emptied before the
                    // request.
                    mFbAccList.clear();

                    Bundle userInfo = new Bundle();
                    userInfo.putString("email", email);
                    userInfo.putString("account_id", accountId);

                    setUserInfo(userInfo);

                    requestLoginBySocial(memberID, password, loginType, isTransfer ? 1 : 0, mFbAccList);
                } else {
                    // The notification is sent in every mode, but the Activity is finished only in
                    // login-module mode.
                    StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, jsonObject.optString("message")));

                    if (isLoginModule && mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));

                if (isLoginModule && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     * Used when a caller passes no listener: it closes the progress bar and hands the response,
     * parsed as AutoLoginResult, to processLogin.
     */
    protected OnSocialLoginListener mDefaultSocialLoginListener = new OnSocialLoginListener() {
        @Override
        public void OnResult(JSONObject json) {
            StoveProgress.destroyProgressBar();
            processLogin(mContext, StoveGson.gson.fromJson(json.toString(), AutoLoginResult.class));
        }
    };

    /**
     * Copies the credentials into the inherited login fields and clears mRefreshToken, then sends
     * the request. The response goes to mListener, or is parsed as a LoginResult for processLogin
     * when no listener is set.
     */
    protected void requestLoginBySocial(final String memberId, final String passwd, int loginType, int registFlag, List<FbAccountInfo> fbAccList) {
        mMemberId = memberId;
        mPasswd = passwd;
        mLoginType = loginType;
        mFbAccList = fbAccList;
        mRefreshToken = "";

        // The member id is passed in both leading positions of requestLogin.
        requestLogin(memberId, memberId, loginType, registFlag, mFbAccList, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                if (mListener != null) {
                    mListener.OnResult(response);
                } else {
                    processLogin(mContext, StoveGson.gson.fromJson(response.toString(), com.fenvozo.stovesdkcore.models.LoginResult.class));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure closes the progress bar and either reports 39001 and
                // finishes the Activity in login-module mode, or shows a dismissable network
                // dialog.
                StoveProgress.destroyProgressBar();
                if (isLoginModule) {
                    if (mContext instanceof Activity) {
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
                        ((Activity) mContext).finish();
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                    alert.setCancelable(false);
                    alert.setPositiveButton(com.fenvozo.stovesdk.R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    /**
     * Turns a Google account into a server login: the email serves as member id, password value
     * and email, and login type 9 marks Google. A null account reports -1 "Fail" in login-module
     * mode.
     */
    private void handleSignInResult(GoogleSignInAccount acct) {
        if (acct != null) {
            String memberID = acct.getEmail();
            String accountId = "";
            // A missing display name becomes an empty string, so the account_id key is always set.
            if (acct.getDisplayName() == null) {
                accountId = "";
            } else {
                accountId = acct.getDisplayName();
            }

            String password = memberID;
            int loginType = 9;
            String email = memberID;

            mUserInfo = new UserInfo();
            mUserInfo.setEmail(email);
            mUserInfo.setAccount_id(accountId);

            // The list is created if needed and emptied, because Google logins send no business
            // ids.
            if (mFbAccList == null) {
                mFbAccList = new ArrayList<>();
            }
            mFbAccList.clear();

            Bundle userInfo = new Bundle();
            if (!TextUtils.isEmpty(email)) {
                userInfo.putString("email", email);
            } else {
                userInfo.putString("email", "");
            }
            if (!TextUtils.isEmpty(accountId)) {
                userInfo.putString("account_id", accountId);
            } else {
                userInfo.putString("account_id", "");
            }

            setUserInfo(userInfo);
            requestLoginBySocial(memberID, password, loginType, isTransfer ? 1 : 0, mFbAccList);
        } else {
            // The progress bar opened in onActivityResult is closed here, since no server request
            // follows.
            StoveProgress.destroyProgressBar();
            if (isLoginModule && mContext instanceof Activity) {
                StoveLogger.e(TAG, "Google Auth Error GoogleSignInAccount is null...");
                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Disconnects the Google client before the superclass cleanup runs.
     */
    @Override
    public void destroy() {
        if (null != mGcLogin) {
            mGcLogin.disconnect();
        }
        super.destroy();
    }
}
