package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;

public class StoveCore {
    /**
     * Static, so it is shared by every StoveCore instance. When true, pause leaves the heartbeat
     * service running.
     */
    private static boolean isLaunchUICalled = false;

    /**
     * Only assigned in unregister for account type 9. The revoke callback reads this field rather
     * than a local, so it always sees the client from the most recent unregister.
     */
    private GoogleApiClient mGoogleApiClient;

    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    /**
     * Deletes the current account on the server. On return code 0 with an account present, it also
     * revokes the Google grant for type 9 and clears the local login before notifying. The
     * refresh-and-retry path calls this method again with the same requestId.
     */
    private void unregister(final Context context, final String requestId) {
        LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>(){

            @Override
            public void onLoadSuccess(UnregisterResult unregResult) {
                if (unregResult != null) {
                    int returnCode = unregResult.getReturn_code();
                    String returnMessage = unregResult.getReturn_message();
                    if (returnCode == 0) {
                        if (Stove.getAccountInfo() != null) {
                            // Revoke the Google sign-in grant for Google-linked accounts
                            if (Stove.getAccountType() == 9) {
                                // If the auth SDK is reported disabled, the options wrappers
                                // return an empty object or null instead of calling into Google
                                // sign-in code.
                                GoogleSignInOptions gso = safedk_GoogleSignInOptions$Builder_build_5170d822a0d3ec4c60661cf561d7dd67(
                                        safedk_GoogleSignInOptions$Builder_init_7a637a04e4d65e140019c564dcb447bf(
                                                safedk_getSField_GoogleSignInOptions_DEFAULT_SIGN_IN_5adaf95c93af85a47314ebf493501051()));

                                mGoogleApiClient = safedk_GoogleApiClient$Builder_build_2b289535861af168c5dbfc4efb0273c1(
                                        safedk_GoogleApiClient$Builder_addConnectionCallbacks_344275bf0e4407606367f7aaac32f57c(
                                                SpecialsBridge.googleApiClientBuilder_addApi(new GoogleApiClient.Builder(context), Auth.GOOGLE_SIGN_IN_API, gso),
                                                new GoogleApiClient.ConnectionCallbacks() {
                                            @Override
                                            public void onConnected(Bundle bundle) {
                                                StoveLogger.d("StoveCore", "onConnected");
                                                // When the revoke wrapper returns null because the
                                                // auth SDK is reported disabled, this call does
                                                // nothing and no result callback is registered.
                                                safedk_PendingResult_setResultCallback_0a980a96f2fd77f4ec07da893c8b27b5(
                                                        safedk_GoogleSignInApi_revokeAccess_d055a5fc5cb2e1f772c3ea09a797eaf3(
                                                                safedk_getSField_GoogleSignInApi_GoogleSignInApi_0b577078b874048990dbe09ed1e97a77(),
                                                                mGoogleApiClient),
                                                        new ResultCallback<com.google.android.gms.common.api.Status>() {
                                                            @Override
                                                            public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
                                                                safedk_GoogleApiClient_disconnect_3b70e12cc8a4812bfff70a9936b1fc91(mGoogleApiClient);
                                                            }

                                                            // Does nothing for a null client.
                                                            public void safedk_GoogleApiClient_disconnect_3b70e12cc8a4812bfff70a9936b1fc91(GoogleApiClient p0) {
                                                                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->disconnect()V");
                                                                if (p0 == null) {
                                                                    return;
                                                                }
                                                                p0.disconnect();
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onConnectionSuspended(int i) {
                                                StoveLogger.d("StoveCore", "onConnectionSuspended " + i);
                                            }

                                            // Returns null when the auth SDK is reported disabled,
                                            // so no revoke request is sent.
                                            public PendingResult safedk_GoogleSignInApi_revokeAccess_d055a5fc5cb2e1f772c3ea09a797eaf3(GoogleSignInApi p0,
                                                    GoogleApiClient p1) {
                                                Logger.d("GoogleAccountLogin|SafeDK: Call> Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;->revokeAccess(Lcom/google/android/gms/common/api/GoogleApiClient;)Lcom/google/android/gms/common/api/PendingResult;");
                                                if (!DexBridge.isSDKEnabled("com.google.android.gms.auth")) {
                                                    return null;
                                                }
                                                StartTimeStats instance = StartTimeStats.getInstance();
                                                instance.startMeasure("com.google.android.gms.auth",
                                                        "Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;->revokeAccess(Lcom/google/android/gms/common/api/GoogleApiClient;)Lcom/google/android/gms/common/api/PendingResult;");
                                                PendingResult<com.google.android.gms.common.api.Status> result = p0.revokeAccess(p1);
                                                instance.stopMeasure("Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;->revokeAccess(Lcom/google/android/gms/common/api/GoogleApiClient;)Lcom/google/android/gms/common/api/PendingResult;");
                                                return result;
                                            }

                                            public void safedk_PendingResult_setResultCallback_0a980a96f2fd77f4ec07da893c8b27b5(PendingResult p0,
                                                    ResultCallback p1) {
                                                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/PendingResult;->setResultCallback(Lcom/google/android/gms/common/api/ResultCallback;)V");
                                                if (p0 == null) {
                                                    return;
                                                }
                                                p0.setResultCallback(p1);
                                            }

                                            // Returns null when the auth SDK is reported disabled.
                                            public GoogleSignInApi safedk_getSField_GoogleSignInApi_GoogleSignInApi_0b577078b874048990dbe09ed1e97a77() {
                                                Logger.d("GoogleAccountLogin|SafeDK: SField> Lcom/google/android/gms/auth/api/Auth;->GoogleSignInApi:Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;");
                                                if (!DexBridge.isSDKEnabled("com.google.android.gms.auth")) {
                                                    return null;
                                                }
                                                StartTimeStats instance = StartTimeStats.getInstance();
                                                instance.startMeasure("com.google.android.gms.auth",
                                                        "Lcom/google/android/gms/auth/api/Auth;->GoogleSignInApi:Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;");
                                                GoogleSignInApi api = Auth.GoogleSignInApi;
                                                instance.stopMeasure("Lcom/google/android/gms/auth/api/Auth;->GoogleSignInApi:Lcom/google/android/gms/auth/api/signin/GoogleSignInApi;");
                                                return api;
                                            }
                                        }));
                                // Connect is requested after the field is assigned, so onConnected
                                // finds a non-null client. Revoke waits for onConnected, and
                                // disconnect waits for the revoke result.
                                safedk_GoogleApiClient_connect_e94ed8f7f48bbfa4f36b34877974cb2f(mGoogleApiClient);
                            }
                            // Local logout and the listener notification run right after connect
                            // is requested. They do not wait for the revoke, so the session is
                            // cleared whatever the revoke outcome.
                            Stove.afterLogout(context);
                            StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
                        }
                    } else if (returnCode == 11236 || returnCode == 90001){
                        // Session expired: refresh the access token and retry once it succeeds
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int code, String message, String accessToken) {
                                // A retry happens only when the refresh returned code 0 and a
                                // non-empty token. Any other outcome reports 40000 with the
                                // session message.
                                if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                    unregister(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        // Any other nonzero code is passed unchanged to the toast and the
                        // listener.
                        StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
                        StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
                    }
                } else {
                    // A null result body is reported the same way as a failed session refresh,
                    // with code 40000.
                    StoveToast.showDevToast(context, "Unregister", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyUnregister(new UnregisterModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                // A transport or load failure passes its own code and message through unchanged.
                StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
                StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
            }

            // Passes null through when the builder is null, so a failed earlier step yields a null
            // client.
            public GoogleApiClient.Builder safedk_GoogleApiClient$Builder_addConnectionCallbacks_344275bf0e4407606367f7aaac32f57c(GoogleApiClient.Builder p0,
                    GoogleApiClient.ConnectionCallbacks p1) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->addConnectionCallbacks(Lcom/google/android/gms/common/api/GoogleApiClient$ConnectionCallbacks;)Lcom/google/android/gms/common/api/GoogleApiClient$Builder;");
                if (p0 == null) {
                    return null;
                }
                return p0.addConnectionCallbacks(p1);
            }

            public GoogleApiClient safedk_GoogleApiClient$Builder_build_2b289535861af168c5dbfc4efb0273c1(GoogleApiClient.Builder p0) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient$Builder;->build()Lcom/google/android/gms/common/api/GoogleApiClient;");
                if (p0 == null) {
                    return null;
                }
                return p0.build();
            }

            // Does nothing for a null client.
            public void safedk_GoogleApiClient_connect_e94ed8f7f48bbfa4f36b34877974cb2f(GoogleApiClient p0) {
                Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->connect()V");
                if (p0 == null) {
                    return;
                }
                p0.connect();
            }

            // When the auth SDK is reported disabled, returns an empty options object without
            // touching the builder. Otherwise it times the build call.
            public GoogleSignInOptions safedk_GoogleSignInOptions$Builder_build_5170d822a0d3ec4c60661cf561d7dd67(GoogleSignInOptions.Builder p0) {
                Logger.d("GoogleAccountLogin|SafeDK: Call> Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;->build()Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                if (!DexBridge.isSDKEnabled("com.google.android.gms.auth")) {
                    return (GoogleSignInOptions) DexBridge.generateEmptyObject("Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.google.android.gms.auth",
                        "Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;->build()Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                GoogleSignInOptions options = p0.build();
                instance.stopMeasure("Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;->build()Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                return options;
            }

            // Returns null when the auth SDK is reported disabled. Otherwise it times construction
            // of the builder from the given options.
            public GoogleSignInOptions.Builder safedk_GoogleSignInOptions$Builder_init_7a637a04e4d65e140019c564dcb447bf(GoogleSignInOptions p0) {
                Logger.d("GoogleAccountLogin|SafeDK: Call> Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;-><init>(Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;)V");
                if (!DexBridge.isSDKEnabled("com.google.android.gms.auth")) {
                    return null;
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.google.android.gms.auth",
                        "Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;-><init>(Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;)V");
                GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(p0);
                instance.stopMeasure("Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions$Builder;-><init>(Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;)V");
                return builder;
            }

            // Returns an empty options object when the auth SDK is reported disabled.
            public GoogleSignInOptions safedk_getSField_GoogleSignInOptions_DEFAULT_SIGN_IN_5adaf95c93af85a47314ebf493501051() {
                Logger.d("GoogleAccountLogin|SafeDK: SField> Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;->DEFAULT_SIGN_IN:Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                if (!DexBridge.isSDKEnabled("com.google.android.gms.auth")) {
                    return (GoogleSignInOptions) DexBridge.generateEmptyObject("Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                }
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.google.android.gms.auth",
                        "Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;->DEFAULT_SIGN_IN:Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                GoogleSignInOptions options = GoogleSignInOptions.DEFAULT_SIGN_IN;
                instance.stopMeasure("Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;->DEFAULT_SIGN_IN:Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;");
                return options;
            }
        }));
    }

    /**
     * A null accInfo produces a failure notification with no login info. Otherwise the refresh
     * token and login type are stored before the listener is notified, so they are already
     * persisted when it runs.
     */
    private void notifyLogin(Context context, String requestId, int returnCode, String returnMessage, AccountInfo accInfo, ArrayList<CharacterInfoList> characterInfoList) {
        // Read once and attached only on the success path.
        UpdateInfo updateInfo = Stove.getUpdateInfo();
        if (accInfo == null) {
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
        } else {
            StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
            StoveShare.setLoginType(context, accInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());
            // Types 1, 10, 2, 9 and 6 are added to the recent-login list. For type 0 the refresh
            // token is also kept as the guest refresh token. Any other type stores neither.
            switch (accInfo.getAccount_type()) {
                case 1:
                case 10:
                case 2:
                case 9:
                case 6:
                    StoveLoginInfoManager.addRecentLoginInfo(context, accInfo, true);
                    break;
                case 0:
                    StoveShare.setGuestRefreshToken(context, accInfo.getRefresh_token());
                    break;
                default:
                    break;
            }
            loginInfo.setMemberId(accInfo.getMemberId());
            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accInfo.getGame_access_token());
            loginInfo.setEmail(accInfo.getEmail());
            loginInfo.setEmail_verify_yn(accInfo.getEmail_verify_yn());

            // The dev toast is shown before the listener is notified, on both branches.
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage, loginInfo, updateInfo, characterInfoList));
        }
    }

    private void stop(Context context, String requestId) {
        StoveLogger.d("StoveCore", "Stove Stop()");
    }

    private void start(Context context, String requestId) {
        StoveLogger.d("StoveCore", "Stove Start()");
    }

    /**
     * Permission metadata is loaded on every resume, even before initialization. The heartbeat
     * restarts only when initialized and logged in. canRestoreBilling is read before it is set to
     * true, so the value from before this resume is passed in, and later resumes pass true.
     */
    private void resume(Context context) {
        StoveLogger.d("StoveCore", "Stove Resume()");

        loadPermissionMetaData(context);

        if(Stove.isInitialize()) {
            StoveLogger.d("StoveCore", "LoginState : "+ Stove.isLogin());
            if (Stove.isLogin()) {
                StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true, Stove.canRestoreBilling());
                Stove.setRestoreBilling(true);
            }
        }

        // Always cleared on resume, so a launch-UI flag only affects the pause that directly
        // follows it.
        isLaunchUICalled = false;
    }

    /**
     * While a launch UI is flagged, the heartbeat keeps running through this pause. sendPause runs
     * on every pause, initialized or not.
     */
    private void pause(Context context) {
        StoveLogger.d("StoveCore", "Stove Pause()");

        if(Stove.isInitialize()){
            StoveLogger.d("StoveCore", "LoginState : "+ Stove.isLogin());
            if (Stove.isLogin() && !isLaunchUICalled) {
                StoveServiceUtil.getInstance().disableHeartbeatService(context.getApplicationContext());
            }
        }

        StoveLogBridge logger = StoveLogBridge.getInstance(context);
        logger.sendPause();
    }

    /**
     * When the SDK was never initialized, destroy tears down state and then kills the process.
     * Callers must not expect control to return in that case. When it is initialized, only the SDK
     * state is torn down and the process keeps running.
     */
    private void destroy(Context context) {
        StoveLogger.d("StoveCore", "Stove Destroy() : " + Stove.isInitialize());

        // The pid is read before Stove.destroy runs, so the kill below targets this process
        // regardless of what destroy changes.
        int myPid = Process.myPid();

        if (Stove.isInitialize()) {
            Thread.setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            // The handler reference is dropped so it does not outlive the SDK state destroyed
            // next.
            mUncaughtExceptionHandler = null;
            Stove.destroy(context);
        } else {
            Stove.destroy(context);
            Process.killProcess(myPid);
            System.exit(0);
        }
    }

    /**
     * Opens the launch UI with number 98, passing the reason as the message extra.
     */
    private void showPermissionLanchUI(Context context, String requestId, String reason){
        showLAUNCHUI(context, 98, requestId, reason);
    }

    /**
     * The activity class is looked up by name at runtime. If it cannot be loaded, the exception is
     * printed and nothing is started. NEW_TASK allows a non-activity context. CLEAR_TOP brings an
     * existing instance to the front instead of stacking another one.
     */
    private static void showLAUNCHUI(Context context, int launchNo, String requestid, String message) {
        try {
            Intent intent = new Intent(context, Class.forName("com.fenvozo.stovesdk.activity.StoveActivity"));
            safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", launchNo);
            // Null request id or message is left out of the intent rather than stored as a null
            // extra.
            if (requestid != null) safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "palmple_requestid", requestid);
            if (message != null) safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "palmple_message", message);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same request-id and message keys as the launch intent, leaves out null values,
     * and hands off to the Bundle overload.
     */
    public static void displayPalmpleUI(Context context, String requestid, String uiName, String message) {
        StoveLogger.d("StoveCore", "displayPalmpleUI()");
        Bundle bundle = new Bundle();
        if (requestid != null) bundle.putString("palmple_requestid", requestid);
        if (message != null) bundle.putString("palmple_message", message);
        displayPalmpleUI(context, uiName, bundle);
    }
}
