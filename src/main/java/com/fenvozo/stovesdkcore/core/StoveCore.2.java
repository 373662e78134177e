package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.SetPushLoader;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.models.online.OnlineSettingInterface;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Every public outcome of these flows goes out through StoveNotifier, tagged with the caller's
 * requestId, and is usually echoed by a developer toast. Shared codes: 39005 not initialized,
 * 39006 not logged in, 39002 invalid param, 40000 session refresh failed.
 */
public class StoveCore {
    /**
     * Holds the handler set as the default uncaught-exception handler after a successful
     * initialize.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
    private LoginPresenter mPresenter;

    /**
     * Preconditions are checked in this order: initialized, logged in, params non-empty, is_active
     * present. An empty object reports 39002 "Invalid Param". A non-empty object without is_active
     * reports 39002 "is_active not exist.".
     */
    private void setPushInfo(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetPushState", 39005, "No Initialized");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "SetPushState", 39006, "No Logged in");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (params.length() > 0) {
            if (!params.has("is_active")) {
                StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
                StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "is_active not exist."));
                return;
            }

            // The token is checked locally first. If it is no longer valid, a refresh runs before
            // the request instead of letting the server reject it.
            if (Stove.isValidAccessToken(context)) {
                setPushInternalLoad(context, requestId, params);
            } else {
                // A refresh counts as successful only with code 0 and a non-null token. Anything
                // else is reported as 40000.
                refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                    @Override
                    public void onComplete(int return_code, String return_message, String access_token) {
                        if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                            setPushInternalLoad(context, requestId, params);
                        } else {
                            StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                            StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                        }
                    }
                });
            }
        } else {
            StoveToast.showDevToast(context, "SetPushState", 39002, "Invalid Param");
            StoveNotifier.notifySetPush(new SetPushModel(requestId, 39002, "Invalid Param"));
        }
    }

    private void setPushInternalLoad(final Context context, final String requestId, final JSONObject params) {
        // is_active is known to exist here. optBoolean still yields false for a value that is
        // neither a boolean nor "true" or "false".
        LoadManager.startLoad(new SetPushLoader(context, params.optBoolean("is_active"), new LoadTask.OnLoadListener<SetPushResult>() {
            @Override
            public void onLoadSuccess(SetPushResult setPushResult) {
                // A null result is reported as a session error (40000), not as a network error.
                if (setPushResult != null) {
                    final int return_code = setPushResult.getReturn_code();
                    final String return_message = setPushResult.getReturn_message();

                    if (return_code == 0) {
                        StoveToast.showDevToast(context, "SetPushState", return_code, return_message);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, return_code, return_message));
                    } else if (return_code == 11236 || return_code == 90001) {
                        // The server rejected the session: refresh the access token and retry
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_message, String access_token) {
                                if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                                    setPushInternalLoad(context, requestId, params);
                                } else {
                                    StoveToast.showDevToast(context, "setPushInfo", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "SetPushState", return_code, return_message);
                        StoveNotifier.notifySetPush(new SetPushModel(requestId, return_code, return_message));
                    }
                } else {
                    StoveToast.showDevToast(context, "SetPushState", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifySetPush(new SetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                StoveToast.showDevToast(context, "SetPushState", return_code, return_message);
                StoveNotifier.notifySetPush(new SetPushModel(requestId, return_code, return_message));
            }
        }));
    }

    /**
     * Login is judged by a negative member number, not by Stove.isLogin() as in setPushInfo, so
     * member number 0 passes. Every result carries ob_type 15.
     */
    private void getMarketItemList(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "getMarketItemList", 39005, "No Initialized");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "getMarketItemList", 39006, "No Logged in");
            StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getMarketItemListInternal(context, requestId, params);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_message, String access_token) {
                    if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                        getMarketItemListInternal(context, requestId, params);
                    } else {
                        StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    /**
     * On 11236 or 90001 the token is refreshed and the whole load runs again with the same params
     * and requestId.
     */
    private void getMarketItemListInternal(final Context context, final String requestId, final JSONObject params) {
        LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
            @Override
            public void onLoadSuccess(GetMarketGameListResult getMarketGameListResult) {
                if (getMarketGameListResult != null) {
                    final int return_code = getMarketGameListResult.getReturn_code();
                    if (return_code == 0) {
                        // The server result is stamped with the caller's requestId and ob_type 15
                        // before it is forwarded or enriched.
                        getMarketGameListResult.setRequest_id(requestId);
                        getMarketGameListResult.setOb_type(15);

                        String googleInappbillingKey = StoveShare.getInAppBillingKey(context);

                        // Google price sync is on by default, including when params is null. Only
                        // syncIAB set to false turns it off.
                        boolean syncInAppBillingItem = true;

                        if (params != null) {
                            syncInAppBillingItem = params.optBoolean("syncIAB", true);
                        }

                        // Prices are synced only when sync is enabled, a billing key is stored,
                        // and the market type equals GOOGLE_PLAY ignoring case. Otherwise the
                        // server list is forwarded as received.
                        if (syncInAppBillingItem && !StoveUtils.isNull(googleInappbillingKey) && Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
                            getGoogleItemsPrice(context, requestId, googleInappbillingKey, getMarketGameListResult);
                        } else {
                            StoveNotifier.notifyMarketGameList(getMarketGameListResult);
                        }
                    } else if (return_code == 11236 || return_code == 90001) {
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_message, String access_token) {
                                if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                                    getMarketItemListInternal(context, requestId, params);
                                } else {
                                    StoveToast.showDevToast(context, "getMarketItemList", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "getMarketItemList", return_code, getMarketGameListResult.getReturn_message());
                        StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, return_code, getMarketGameListResult.getReturn_message()));
                    }
                } else {
                    // Unlike the other loaders, a null result here is reported as 39001 "Network
                    // Error".
                    StoveToast.showDevToast(context, "getMarketItemList", 39001, "Network Error");
                    StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, 39001, "Network Error"));
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                StoveToast.showDevToast(context, "getMarketItemList", return_code, return_message);
                StoveNotifier.notifyMarketGameList(new GetMarketGameListResult(15, requestId, return_code, return_message));
            }
        }));
    }

    /**
     * Same gates as getMarketItemList: initialized and member number not negative, then a local
     * token check with a refresh when needed.
     */
    private void getGameAccessToken(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GameAccessToken", 39005, "No Initialized");
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "GameAccessToken", 39006, "No Logged in");
            StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 39006, "No Logged in"));
            return;
        }

        if (Stove.isValidAccessToken(context)) {
            getGameAccessTokenInternal(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int return_code, String return_message, String access_token) {
                    if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                        getGameAccessTokenInternal(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    private void getGameAccessTokenInternal(final Context context, final String requestId) {
        LoadManager.startLoad(new GameAccessTokenLoader(context, new LoadTask.OnLoadListener<GameAccessTokenResult>() {
            @Override
            public void onLoadSuccess(GameAccessTokenResult gameAccessTokenResult) {
                if (gameAccessTokenResult != null) {
                    final int return_code = gameAccessTokenResult.getReturn_code();
                    final String return_message = gameAccessTokenResult.getReturn_message();

                    // Only a successful response carries the game access token. Every failure
                    // model is built without it.
                    if (return_code == 0) {
                        StoveToast.showDevToast(context, "GameAccessToken", return_code, return_message);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, return_code, return_message, gameAccessTokenResult.getGame_access_token()));
                    } else if (return_code == 11236  || return_code == 90001) {
                        // A session rejection (11236 or 90001) triggers a refresh and a full rerun
                        // of this load with the same requestId.
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_message, String access_token) {
                                if (return_code == 0 && !StoveUtils.isNull(access_token)) {
                                    getGameAccessTokenInternal(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "GetGameAccessToken", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                    } else {
                        StoveToast.showDevToast(context, "GameAccessToken", return_code, return_message);
                        StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, return_code, return_message));
                    }
                } else {
                    StoveToast.showDevToast(context, "GameAccessToken", 40000, "Session Error. Check Platform Server.");
                    StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, 40000, "Session Error. Check Platform Server."));
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                StoveToast.showDevToast(context, "GameAccessToken", return_code, return_message);
                StoveNotifier.notifyGameAccessToken(new GameAccessTokenModel(requestId, return_code, return_message));
            }
        }));
    }

    /**
     * Returns true only when the manifest meta-data holds a non-empty String under
     * com.facebook.sdk.ApplicationId. A bare numeric value is stored as a number, so getString
     * returns null and the check fails. A missing package name yields false.
     */
    private boolean checkFacebookAppId(Context context) {
        boolean result = false;
        String appId;

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appId = info.metaData.getString("com.facebook.sdk.ApplicationId");

            if (!StoveUtils.isNull(appId)) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return result;
    }

    /**
     * Any deny action other than "recheck", compared ignoring case and including an absent key,
     * becomes "finish". An absent message is stored as "", and auto check defaults to true.
     */
    private void loadPermissionMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            String checkAction = bundle.getString("permission.deny.action");
            if ("recheck".equalsIgnoreCase(checkAction)) {
                Stove.setPermCheckAction("recheck");
            } else {
                Stove.setPermCheckAction("finish");
            }

            String denyMsg = bundle.getString("permission.deny.msg");
            if (!TextUtils.isEmpty(denyMsg)) {
                Stove.setPermDenyMsg(denyMsg);
            } else {
                Stove.setPermDenyMsg("");
            }

            boolean isAutoCheck = bundle.getBoolean("permission.auto.check", true);
            Stove.setStovePermissionAutoCheck(isAutoCheck);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Facebook app id check runs first, so a missing id fails with 39010 even when the SDK is
     * already initialized.
     */
    private void initialize(final Context context, final String requestId, final JSONObject params) {
        if (!checkFacebookAppId(context)) {
            StoveToast.showDevToast(context, "Initialize", 39010, "Check the facebook appid in meta-data of AndroidManifest.xml");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39010, "Check the facebook appid in meta-data of AndroidManifest.xml"));
            return;
        }

        // The push token is fetched only when the context is an Activity. With any other context
        // the stored push id and type stay unchanged.
        if (context instanceof Activity) {
            // Store the FCM token as the push id once it is available
            safedk_Task_addOnSuccessListener_299aa2f4b3f514b05899c5de520be644(FirebaseInstanceId.getInstance().getInstanceId(), (Activity) context, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    StoveLogger.d("StoveCore", "FCM onNewToken : " + newToken);

                    StoveShare.setPushId(context, newToken);
                    StoveShare.setPushType(context, "F");
                }
            });
        }

        // These checks run after the Facebook check and after the push-token listener is
        // registered. An already-initialized or offline call still registers another listener.
        if (Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Initialize", 39007, "Already Initialize.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39007, "Already Initialize."));
        } else if (!StoveUtils.isAvailableNetwork(context)) {
            StoveToast.showDevToast(context, "Initialize", 39001, "Check network connection.");
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39001, "Please check network connection."));
        } else if (TextUtils.isEmpty(StoveUtils.getMetaData(context, "com.fenvozo.environmentHost")) &&
                TextUtils.isEmpty(StoveUtils.getMetaData(context, "com.fenvozo.environment"))) {
            // Reached only when both com.fenvozo.environmentHost and com.fenvozo.environment are
            // empty. Setting either one is enough to continue.
            String msg = "Please check configurations.(check the AndroidManifest.xml)";
            StoveToast.showDevToast(context, "Initialize", 39998, msg);
            StoveNotifier.notifyInitialize(new InitializeModel(requestId, 39998, msg));
        } else {
            // A new presenter is created on every attempt that gets this far, even if loading the
            // online setting or the initialize call fails afterwards.
            mPresenter = new LoginPresenter(context);

            OnlineSetting.getInstance().loadSetting(context, new OnlineSettingInterface.OnOnlineSettingCallback() {
                @Override
                public void onComplete(int return_code, String return_message) {
                    if (return_code == 0) {
                        // URLs and the log flag are set only after the online setting loads with
                        // code 0, and before InitializeLoader starts.
                        StoveURL.initUrls();
                        StoveConfig.STOVE_FLAG_SHOW_LOG = OnlineSetting.getInstance().isLogging();

                        LoadManager.startLoad(new InitializeLoader(context, new LoadTask.OnLoadListener<InitializeResult>() {
                            @Override
                            public void onLoadSuccess(InitializeResult initializeResult) {
                                if (initializeResult != null) {

                                    // Any non-null server response clears the stored
                                    // uncaught-exception info, even when return_code is nonzero,
                                    // because this removal runs before the return code is checked.
                                    if (StoveShare.getUncaughtInfo(context) != null) {
                                        StoveShare.removeUncaughtInfo(context);
                                    }

                                    final int return_code = initializeResult.getReturn_code();
                                    final String return_message = initializeResult.getReturn_message();

                                    if (return_code == 0) {
                                        Stove.setInitialize(true);

                                        // The crash handler is installed as the process-wide
                                        // default only after a successful initialize. Each later
                                        // success replaces it with a new instance bound to this
                                        // context.
                                        mUncaughtExceptionHandler = new StoveUncaughtExceptionHandler(context);
                                        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);

                                        String inAppBillingKey = initializeResult.getIn_app_billing_key();
                                        Stove.setMarketType(initializeResult.getMarket_type());

                                        // These config flags change only when the key is present.
                                        // A missing key leaves whatever value Stove already held,
                                        // and only the exact string "1" counts as enabled.
                                        if (OnlineSetting.getInstance().getConfigInfo().containsKey("NOTICE_RETURN_MODE_ENABLE")) {
                                            Stove.setReturnNotice("1".equals(OnlineSetting.getInstance().getConfigInfo().get("NOTICE_RETURN_MODE_ENABLE")));
                                        }

                                        // An absent or empty start_type is passed on as "normal".
                                        String start_type = params.optString("start_type");

                                        if (TextUtils.isEmpty(start_type)) {
                                            start_type = "normal";
                                        }

                                        // The SMS advertising consent flag from the server is used only for Korean locales
                                        if (Locale.getDefault().getLanguage().equals("ko")) {
                                            Stove.setCompanyInfo(initializeResult.getCompany_image(),
                                                    initializeResult.getCompany_name(),
                                                    initializeResult.getCompany_id(),
                                                    initializeResult.getSms_ad_policy_yn(),
                                                    initializeResult.getAccept_overseas_transfer(),
                                                    start_type);
                                        } else {
                                            // Outside Korean locales the SMS advertising consent
                                            // is always sent as "N", whatever the server returned.
                                            Stove.setCompanyInfo(initializeResult.getCompany_image(),
                                                    initializeResult.getCompany_name(),
                                                    initializeResult.getCompany_id(),
                                                    "N",
                                                    initializeResult.getAccept_overseas_transfer(),
                                                    start_type);
                                        }

                                        Stove.setServerTime(initializeResult.getServer_timestamp());
                                        StoveLogger.removeTranID();

                                        // A null or empty billing key leaves the previously stored
                                        // key in place. A non-empty key is trimmed before it is
                                        // stored.
                                        if (!StoveUtils.isNull(inAppBillingKey)) {
                                            StoveShare.setInAppBillingKey(context, inAppBillingKey.trim());
                                        }

                                        // enable_restore defaults to true when params does not
                                        // contain it.
                                        if (params != null)
                                            Stove.setRestoreState(params.optBoolean("enable_restore", true));

                                        if (OnlineSetting.getInstance().getConfigInfo().containsKey("ENABLE_DETAIL_PURCHASE_LOG")) {
                                            Stove.setPurchase_extra_log_send("1".equals(OnlineSetting.getInstance().getConfigInfo().get("ENABLE_DETAIL_PURCHASE_LOG")));
                                        }

                                        if (OnlineSetting.getInstance().getConfigInfo().containsKey("STOVE_DIALOG_YN")) {
                                            Stove.setUseStoveAlertDialog("1".equals(OnlineSetting.getInstance().getConfigInfo().get("STOVE_DIALOG_YN")));
                                        }

                                        StoveShare.setPushExposureType(context, OnlineSetting.getInstance().getPushExposueType());
                                    }
                                    // The toast and notification run for every non-null response,
                                    // success or failure, so the caller always receives the return
                                    // code together with the online config map and game id.
                                    StoveToast.showDevToast(context, "Initialize", return_code, return_message);
                                    StoveNotifier.notifyInitialize(new InitializeModel(requestId, return_code, return_message, StoveGson.hashMapToJSON(OnlineSetting.getInstance().getConfigInfo()), OnlineSetting.getInstance().getGameId()));
                                } else {
                                    // A null response is toasted as a network error but reported
                                    // to the caller as a server error, both with code 40000.
                                    StoveToast.showDevToast(context, "Initialize", 40000, "Network Error.");
                                    StoveNotifier.notifyInitialize(new InitializeModel(requestId, 40000, "Server Error."));
                                }
                            }

                            @Override
                            public void onLoadFail(int return_code, String return_message) {
                                StoveLogger.d("StoveCore", "OnlineSeeting loadSetting - onLoadFail : " + return_code + "/ " + return_message);
                                StoveToast.showDevToast(context, "Initialize", return_code, return_message);
                                StoveNotifier.notifyInitialize(new InitializeModel(requestId, return_code, return_message));
                            }
                        }));
                    } else {
                        StoveToast.showDevToast(context, "Initialize", return_code, return_message);
                        StoveNotifier.notifyInitialize(new InitializeModel(requestId, return_code, return_message));
                    }
                }
            });
        }
    }
}
