package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.GetPushLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.HasGrantedPermission;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.loader.GameAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.InitializeLoader;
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
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveUncaughtExceptionHandler;
import java.util.Locale;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.safedk.android.internal.special.SpecialsBridge;
import android.content.Intent;
import android.os.Process;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.PendingResult;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.loader.ValidateOrderLoader;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import java.util.HashMap;
import java.util.Iterator;
import android.os.Handler;
import android.os.Looper;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.GetMemberPushResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.view.View;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.facebook.FBLoginStateResult;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.android.volley.Request;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.MemberInfoLoader;
import com.fenvozo.stovesdkcore.loader.RequestCouponLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendInviteLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendListLoader;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import java.util.HashSet;
import java.util.Map;
import android.net.Uri;
import com.fenvozo.stovesdkcore.data.StovePlayerProfiles;
import com.fenvozo.stovesdkcore.data.StoveStats;
import java.util.LinkedList;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.ManualPopupLoader;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import java.util.Arrays;

/**
 * Every public outcome of these flows goes out through StoveNotifier, tagged with the caller's
 * requestId, and is usually echoed by a developer toast. Shared codes: 39005 not initialized,
 * 39006 not logged in, 39002 invalid param, 40000 session refresh failed.
 *
 * Entry points for login, guest login, logout and unregister; every outcome is reported through
 * StoveNotifier under the caller's requestId.
 *
 * Static entry points that open SDK screens, restore pending Google Play orders and refresh the
 * access token.
 *
 * Entry points for launch UI, config info, SNS sharing and push settings. Every outcome goes to
 * StoveNotifier tagged with the caller's requestId. Codes used here: 39005 not initialized, 39006
 * not logged in, 39002 invalid params, 39001 network error, 40000 token refresh failure, 0
 * success.
 *
 * Each request handler below tags every outcome with its own operation code and the caller's
 * requestId, so the caller can match replies. The codes are 105 for sending an email, 106 for
 * email info, 107 for a coupon, 108 for a member search, 200 for adding friends and 201 for the
 * friend list. Precondition failures go through notifyBaseModel, while loader outcomes are sent as
 * JSON through notifyResult.
 *
 * Handles StoveLink requests. Every outcome is reported through StoveNotifier under a request
 * code: 303 for execute, 304 for removing listed keys, 305 for removing all.
 */
public class StoveCore {
    public static final String TAG = "StoveCore";

    /**
     * Shared by every instance and both dialog overloads, so only one need-permission dialog shows
     * at a time. It is cleared only in the OK handler. While it is set, checkPermission issues no
     * permission request.
     */
    private static boolean isShowNeedPermDlg = false;

    private LoginPresenter mPresenter;

    public void addStoveObserver(StoveNotifier.StoveObserver observer) {
        StoveNotifier.addStoveObserver(observer);
    }

    public void onCreate(Activity activity) {
        // The application context is stored rather than the activity, so the notifier does not
        // keep the activity alive.
        StoveNotifier.setContext(activity.getApplicationContext());
    }

    public boolean getAutoLoginStatus(Context context) {
        // Auto login counts as possible exactly when a non-empty refresh token is stored.
        return !TextUtils.isEmpty(StoveShare.getLoginRefreshToken(context));
    }

    public void showNeedPermissionDialog(final Context context) {
        if (!isShowNeedPermDlg) {
            isShowNeedPermDlg = true;
            // A show failure is swallowed here, so the flag stays set.
            try {
                String msg = Stove.getPermDenyMsg();
                // A server-provided message takes precedence. Otherwise a built-in string with the
                // app label is used.
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(com.fenvozo.stovesdk.R.string.main_alert_error_not_permission, StoveUtils.getAppLabel(context));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg);
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isShowNeedPermDlg = false;
                        // A non-Activity context just closes the dialog with no finish and no
                        // notification.
                        if (context instanceof Activity) {
                            // "finish" closes the activity. Any other action, including null,
                            // reports failure instead.
                            if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                ((Activity) context).finish();
                            } else if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                StoveNotifier.notifyBaseModel(new BaseResult(11, "", -1, "Fail"));
                            }
                        }
                    }
                });
                builder.setCancelable(false);
                builder.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same dialog as the one-argument overload, but the failure it reports is api 13 with the
     * caller's requestId rather than api 11 with an empty id.
     */
    public void showNeedPermissionDialog(final Context context, final String requestId, DialogInterface.OnDismissListener dismissListener) {
        if (!isShowNeedPermDlg) {
            isShowNeedPermDlg = true;
            try {
                String msg = Stove.getPermDenyMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = context.getString(com.fenvozo.stovesdk.R.string.main_alert_error_not_permission, StoveUtils.getAppLabel(context));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg);
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isShowNeedPermDlg = false;
                        if (context instanceof Activity) {
                            if ("finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                ((Activity) context).finish();
                            } else if (!"finish".equalsIgnoreCase(Stove.getPermCheckAction())) {
                                StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, -1, "Fail"));
                            }
                        }
                    }
                });
                builder.setCancelable(false);
                // setOnDismissListener exists on the builder only from API 17. Below that, only
                // the OK handler's own outcome is delivered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(dismissListener);
                }
                builder.show();

            } catch (Exception e) {
                StoveLogger.e(TAG, "Dialog show Error", e);
            }
        }
    }

    public void hasGrantedPermission(Context context, String requestId, JSONObject params) {
        // The result carries the permission name and whether it can still be asked. Code 0 means
        // granted and -1 means not granted.
        if (params != null && params.has("permission")) {
            String permission = params.optString("permission");
            BaseResult result = null;
            // The cast needs an Activity. invoke calls this only when the context is one.
            boolean isReAsk = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            // Before a permission is first requested, shouldShowRequestPermissionRationale returns
            // false, which would look like "don't ask again". A permission never recorded by
            // setPermissionChecked is therefore reported as re-askable.
            if (!StoveShare.isPermissionChecked(context, permission)) {
                isReAsk = true;
            }
            int hasGranted = ContextCompat.checkSelfPermission(context, permission);
            if (hasGranted == PackageManager.PERMISSION_GRANTED) {//퍼미션을 가지고 있는 경우. 이경우는 체크를 무조건 가지고 있다는걸 얘기
                result = new HasGrantedPermission(requestId, 0, "Success", permission, isReAsk);
            } else { //퍼미션을 가지고 있지 않은 경우. 단 isReAsk가 true면 다시 물어본다는 뜻이고 false면 "다시 묻지 않음"을 선택했다는 뜻.
                result = new HasGrantedPermission(requestId, -1, "Fail", permission, isReAsk);
            }
            StoveNotifier.notifyBaseModel(result);

        } else {
            // Reached when params is null or has no "permission" key.
            BaseResult result = new BaseResult(12, requestId, 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(result);
        }
    }

    public List<String> listDeniedPermission(Activity activity, List<String> needPermissions) {
        List<String> listDeniedPerms = new ArrayList<>();
        // A null list yields an empty result.
        if (needPermissions == null) {
            needPermissions = new ArrayList<>();
        }
        for (String permission : needPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == -1) {
                listDeniedPerms.add(permission);
            }
        }
        return listDeniedPerms;
    }

    public void requestPermissionsResult(final Activity activity, boolean isDisableDialog, final String requestId, final String[] permissions, int[] grantResults) {
        final ArrayList<String> deniedPermission = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            try {
                String permission = permissions[i];
                // -1 is PackageManager.PERMISSION_DENIED. The catch skips an index that
                // grantResults lacks. An empty result leaves the list empty and takes the
                // all-granted branch.
                if (grantResults[i] == -1) {
                    deniedPermission.add(permission);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (activity != null && !activity.isFinishing()) {
            // With denials and the dialog enabled, the denial report and finish happen in
            // onDismiss, after the user taps OK. The dismiss listener is attached only on API 17+,
            // as noted in showNeedPermissionDialog.
            if (deniedPermission.size() > 0 && !isDisableDialog) { //권한 다이얼로그를 띄워야 하는경우
                showNeedPermissionDialog(activity, requestId, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("api_id", 13);
                            response.put("request_id", requestId);
                            response.put("return_code", -1);
                            response.put("return_message", "Android permission denied.");
                            JSONArray arrDeniedPermission = new JSONArray();
                            for (int i = 0; i < deniedPermission.size(); i++) {
                                arrDeniedPermission.put(deniedPermission.get(i));
                            }
                            response.put("denied_permissions", arrDeniedPermission);
                            StoveNotifier.notifyHelpMessage(response);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                });
            } else if (deniedPermission.size() > 0 && isDisableDialog) { //권한 다이얼로그 스킵하는 경우
                JSONObject response = new JSONObject();
                try {
                    response.put("api_id", 13);
                    response.put("request_id", requestId);
                    response.put("return_code", -1);
                    response.put("return_message", "Android permission denied.");
                    JSONArray arrDeniedPermission = new JSONArray();
                    for (int i = 0; i < deniedPermission.size(); i++) {
                        arrDeniedPermission.put(deniedPermission.get(i));
                    }
                    response.put("denied_permissions", arrDeniedPermission);
                    StoveNotifier.notifyHelpMessage(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else { //올 퍼미션
                StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, 0, "Success"));
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        } else {
            // Nothing is shown or finished when the activity is gone or already finishing. Only
            // the failure is reported.
            StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, -1, "Activity is Null or Finished"));
        }
    }

    public boolean checkPermission(Activity activity, int requestId) {
        // A null list is treated as empty, so this overload never requests anything and returns
        // true.
        return checkPermission(activity, requestId, null);
    }

    /**
     * Returns true when nothing needs requesting. Returns false once a request is sent, and the
     * outcome then arrives through requestPermissionsResult. While the dialog flag is set it also
     * returns true without requesting.
     */
    public boolean checkPermission(Activity activity, int requestId, List<String> needPermissions) {
        boolean result = true;

        List<String> listDeniedPerms = listDeniedPermission(activity, needPermissions);

        if (listDeniedPerms.size() > 0 && !isShowNeedPermDlg) {
            String[] arrDeniedPerms = listDeniedPerms.toArray(new String[listDeniedPerms.size()]);
            ActivityCompat.requestPermissions(activity, arrDeniedPerms, requestId);
            result = false;
        }

        return result;

    }

    /**
     * setApiNumber runs before dispatch, so the current api number and request id are updated even
     * for numbers with no case, such as 14. Those do nothing else.
     */
    public void invoke(Context context, int apiNumber, JSONObject params, String requestId) {
        StoveLogger.i(TAG, "invoke_" + apiNumber + "/requestId_" + requestId);
        setApiNumber(apiNumber, requestId);
        switch (apiNumber) {
            case 0:
                initialize(context, requestId, params);
                break;
            case 1:
                // Login entry points (1, 16, 29, 36) record which login API started the flow
                // before running it.
                Stove.setLoginAPIID(apiNumber);
                // autoLogin always receives a non-null params object.
                autoLogin(context, requestId, params == null ? new JSONObject() : params);
                break;
            case 2:
                palmpleLogout(context, requestId);
                break;
            case 3:
                palmpleUnregister(context, requestId);
                break;
            case 4:
                launchUI(context, requestId, params);
                break;
            case 5:
                purchase(context, requestId, params);
                break;
            case 6:
                configInfo(context, requestId);
                break;
            case 7:
                setCharacter(context, requestId, params);
                break;
            case 8:
                getPushInfo(context, requestId);
                break;
            case 9:
                setPushInfo(context, requestId, params);
                break;
            case 10:
                getGameAccessToken(context, requestId);
                break;
            case 11:
                if (context instanceof Activity) {
                    androidPermissionCheck((Activity) context, requestId, params);
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
                }
                break;
            case 12:
                if (context instanceof Activity) {
                    // Only the failure path for a non-Activity context differs from case 11. The
                    // check itself needs an Activity.
                    hasGrantedPermission(context, requestId, params);
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(12, requestId, -1, "Context instance is only Activity."));
                }
                break;

            case 13:
                // The launch UI receives params as a JSON string, or null.
                showPermissionLanchUI(context, requestId, params == null ? null : params.toString());
                break;
            case 15:
                getMarketItemList(context, requestId, params);
                break;
            case 16:
                Stove.setLoginAPIID(apiNumber);
                guestLogin(context, requestId);
                break;
            case 23:
                getFacebookFriends(context, requestId, params);
                break;
            case 25:
                getFacebookLoginState(context, requestId);
                break;
            case 26:
                getResource(context, requestId, params);
                break;
            case 30:
                openQurareTransferWebView(context, requestId);
                break;
            case 31:
                getStoveLoginHistory(requestId);
                break;
            case 104:
                getMobileAccessToken(context, requestId);
                break;
            case 33:
                changePassword(context, requestId, params);
                break;
            case 34:
                findPassword(context, requestId, params);
                break;
            case 36:
                Stove.setLoginAPIID(apiNumber);
                linkAccount(context, requestId, params);
                break;
            case 20:
                shareSNS(context, requestId, params);
                break;
            case 24:
                showFBInviteUI(context, requestId, params);
                break;
            case 21:
                setAdvertiseGamePush(context, requestId, params);
                break;
            case 22:
                getAdvertiseGamePush(context, requestId);
                break;
            case 29:
                Stove.setLoginAPIID(apiNumber);
                autoLoginWithCheck(context, requestId);
                break;
            case 37:
                restorePurchase(context, apiNumber, requestId, params);
                break;
            case 38:
                checkRestore(context, requestId, params);
                break;
            case 39:
                setRestore(context, requestId, params);
                break;
            case 8882:
                historySubscribe(context, requestId, params);
                break;
            case 8881:
                cancelSubscribe(context, requestId, params);
                break;
            case 100:
                issueOnlineAccessToken(context, requestId);
                break;
            case 101:
                refreshOnlineAccessToken(context, requestId);
                break;
            case 102:
                gdsInfo(context, requestId);
                break;

            case 103:
                getLocaleInfo(requestId);
                break;
            case 105:
                sendEmailCertification(context, requestId, params);
                break;
            case 106:
                getEmailCertificationInfo(context, requestId, params);
                break;
            case 107:
                requestCoupon(context, requestId, params);
                break;
            case 108:
                searchMemberInfo(context, requestId, params);
                break;
            case 600:
                statsRecord(context, requestId, params);
                break;
            case 200:
                stoveGameFriendsAdd(context, requestId, params);
                break;
            case 201:
                stoveGameFriendList(context, requestId, params);
                break;
            case 500:
                playerProFile(context, requestId, params);
                break;
            case 300:
                getStoveLinkList(context, requestId, apiNumber, false, true, params);
                break;
            case 301:
                getStoveLinkList(context, requestId, apiNumber, false, false, params);
                break;
            case 302:
                getStoveLinkList(context, requestId, apiNumber, true, false, params);
                break;
            case 303:
                executeStoveLink(context, requestId, params);
                break;
            case 304:
                removeStoveLink(context, requestId, false, params);
                break;
            case 305:
                removeStoveLink(context, requestId, true, params);
                break;
            case 9991:
                pause(context);
                break;
            case 9992:
                resume(context);
                break;
            case 9993:
                destroy(context);
                break;
            case 9994:
                start(context, requestId);
                break;
            case 9995:
                stop(context, requestId);
                break;
        }
    }

    public String invoke(Context context, int apiNumber) {
        return invoke(context, apiNumber, null);
    }

    public String invoke(Context context, int apiNumber, JSONObject params) {

        // A fresh id is returned so the caller can match it with the asynchronous notification
        // carrying the same request_id.
        String requestId = Packet.nextID();
        invoke(context, apiNumber, params, requestId);

        return requestId;
    }

    public void setApiNumber(int apiNumber, String requestId) {
        // App and game lifecycle calls do not replace the current API number and request id
        if (apiNumber == 9991
                || apiNumber == 9992
                || apiNumber == 9993
                || apiNumber == 9994
                || apiNumber == 9995) {
        } else {
            Stove.setApiNumber(apiNumber);
            Stove.setRequestId(requestId);
        }
    }

    private void gdsInfo(Context context, String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "gdsInfo", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(102, requestId, 39005, "No Initialized"));
            return;
        }

        // A negative member number means no member is logged in.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "gdsInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(102, requestId, 39006, "No Logged in"));
            return;
        }

        // The stored value must parse as a JSON object. An empty value or a parse failure falls
        // through to the generic -1 "Fail".
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            try {
                JSONObject jsonGdsInfo = new JSONObject();
                jsonGdsInfo.put("request_id", requestId);
                jsonGdsInfo.put("api_id", 102);
                jsonGdsInfo.put("return_code", 0);
                jsonGdsInfo.put("return_message", "Success");
                jsonGdsInfo.put("gds_info", new JSONObject(gdsInfo));
                StoveNotifier.notifyHelpMessage(jsonGdsInfo);
                return;
            } catch (Exception e) {
                StoveLogger.e(TAG, "", e);
            }

        }

        StoveNotifier.notifyBaseModel(new BaseResult(102, requestId, -1, "Fail"));
    }

    /**
     * Only the not-initialized case is answered here. Otherwise the token result is delivered
     * through FeedBridge for api 100.
     */
    private void issueOnlineAccessToken(Context context, String requestId) {
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "issueOnlineAccessToken", 39005, "No Initialized");
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(100, requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", requestId);
            jsonObject.put("api_id", 100);

            FeedBridge.getInstance().issueOnlineAccessToken(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as issueOnlineAccessToken, but for api 101.
     */
    private void refreshOnlineAccessToken(Context context, String requestId) {
        try {
            if (!Stove.isInitialize()) {
                StoveToast.showDevToast(context, "refreshOnlineAccessToken", 39005, "No Initialized");
                StoveNotifier.notifyOnlineAccessToken(new OnlineAccessTokenResult(101, requestId, 39005, "No Initialized"));
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("request_id", requestId);
            jsonObject.put("api_id", 101);

            FeedBridge.getInstance().refreshOnlineAccessToken(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request code defaults to 0 when "stove_permission_request_id" is absent.
     */
    private void androidPermissionCheck(Activity activity, String requestId, JSONObject params) {
        int permissionRequestId = 0;
        if (params != null && params.has("stove_permission_request_id")) {
            permissionRequestId = params.optInt("stove_permission_request_id");
        }
        List<String> permissions = new ArrayList<>();
        if (params != null && params.has("append_permissions")) {
            JSONArray perms = params.optJSONArray("append_permissions");
            for (int i = 0; i < perms.length(); i++) {
                String permission = perms.optString(i);
                permissions.add(permission);
                // Each appended permission is marked as checked before it is requested. After
                // that, hasGrantedPermission treats a missing rationale as "don't ask again".
                StoveShare.setPermissionChecked(activity, permission);
            }
        }
        // Success is sent here only when nothing had to be requested. With no appended permissions
        // that happens at once.
        if (checkPermission(activity, permissionRequestId, permissions)) {
            StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, 0, "Success"));
        }
    }

    private void getPushInfo(final Context context, final String requestId) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "GetPushState", 39005, "No Initialized");
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39005, "No Initialized"));
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "GetPushState", 39006, "No Logged in");
            StoveNotifier.notifyGetPush(new GetPushModel(requestId, 39006, "No Logged in"));
            return;
        }

        // With a valid token the load starts at once. Otherwise the token is refreshed first, and
        // a refresh failure or null token is reported as 40000.
        if (Stove.isValidAccessToken(context)) {
            getPushInternalLoad(context, requestId);
        } else {
            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                        getPushInternalLoad(context, requestId);
                    } else {
                        StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                    }
                }
            });
        }
    }

    /**
     * Each outcome sends exactly one GetPush notification for requestId, except the session-expiry
     * branch, which defers to the refresh result.
     */
    private void getPushInternalLoad(final Context context, final String requestId) {
        LoadManager.startLoad(new GetPushLoader(context, new LoadTask.OnLoadListener<GetPushResult>() {
            @Override
            public void onLoadSuccess(GetPushResult result) {
                if (result != null) {
                    int returnCode = result.getReturn_code();
                    String returnMessage = result.getReturn_message();
                    if (returnCode == 0) {
                        StoveToast.showDevToast(context, "GetPushState", returnCode, returnMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, returnCode, returnMessage, result.isIs_active()));
                        return;
                    } else if (returnCode == 11236 || returnCode == 90001) {
                        // Session expired: refresh the access token and retry
                        refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                    // A successful refresh reruns the whole load with the same
                                    // requestId.
                                    getPushInternalLoad(context, requestId);
                                } else {
                                    StoveToast.showDevToast(context, "getPushInfo", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
                                }
                            }
                        });
                        return;
                    } else {
                        StoveToast.showDevToast(context, "GetPushState", returnCode, returnMessage);
                        StoveNotifier.notifyGetPush(new GetPushModel(requestId, returnCode, returnMessage));
                        return;
                    }
                }

                // Reached only when the loader returns a null result, which is reported as a
                // session error.
                StoveToast.showDevToast(context, "GetPushState", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyGetPush(new GetPushModel(requestId, 40000, "Session Error. Check Platform Server."));
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
                // The loader's own code and message are passed through unchanged.
                StoveToast.showDevToast(context, "GetPushState", returnCode, returnMessage);
                StoveNotifier.notifyGetPush(new GetPushModel(requestId, returnCode, returnMessage));
            }
        }));
    }

    /**
     * Holds the handler set as the default uncaught-exception handler after a successful
     * initialize.
     */
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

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
        preferences.edit().putLong("LAST_REQUEST_OAT", 0).apply();
    }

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

        StoveLogBridge.getInstance(context).sendResume();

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

    // Maps each action to the screen number that StoveActivity opens.
    private static void displayPalmpleUI(Context context, String strActionName, Bundle bundle) {
        StoveLogger.e("StoveCore", "Action Name : " + strActionName);

        // bundle and strActionName must be non-null, because both are dereferenced without a
        // check.
        String isManual = bundle.getString("isManual");
        Intent intent = new Intent(context, StoveActivity.class);

        // PURCHASE is started without FLAG_ACTIVITY_NEW_TASK, so it joins the caller's task. Its
        // context must be able to start an activity without a new task.
        if (!"com.palmple.action.PURCHASE".equalsIgnoreCase(strActionName)) {
            safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(intent, (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        // Only TERMS_JOIN catches launch exceptions and prints them. A failure in any other branch
        // reaches the caller. JOIN below uses the same screen number 25 but also sets
        // is_launch_ui.
        if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
            try {
                safedk_Intent_putExtras_42642d73f7d46c78fd467aa967dca426(intent, bundle);
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 25);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The caller's bundle is copied first, so the screen number written afterwards
            // replaces any value under the same key. The TERMS_JOIN branch uses the same order.
            safedk_Intent_putExtras_42642d73f7d46c78fd467aa967dca426(intent, bundle);

            if (strActionName.equalsIgnoreCase("com.palmple.action.SLEEP")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 99);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 30);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.PERMISSION")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 98);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 1);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 22);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.START")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 0);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.BAN")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 5);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.NOTICE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 6);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.UPDATE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 7);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.PURCHASE")) {
                // getMarketType must be non-null. Any market type not listed falls back to screen
                // 9, the same as GOOGLE_PLAY.
                if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 9);
                } else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 11);
                } else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
                    isLaunchUICalled = true;
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 12);

                } else {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 9);
                }
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SETTING")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 14);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 26);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
                // adsOnly takes precedence over isManual. Any adsOnly value other than "true"
                // (ignoring case) counts as false. The chosen screen goes under UIID, while
                // PalmpleUI_Number is always 13. With neither key present, only 13 is set.
                if (bundle.getString("adsOnly") != null) {
                    if (bundle.getString("adsOnly").equalsIgnoreCase("true")) {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "adsOnly", "true");
                        safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "UIID", 24);
                    } else {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "adsOnly", "false");
                        safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "UIID", 8);
                    }

                } else if (isManual != null) {
                    if (isManual.equalsIgnoreCase("true")) {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "isManual", "true");
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "noticeUrl", bundle.getString("noticeUrl"));
                    } else {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "isManual", "false");
                        safedk_Intent_putParcelableArrayListExtra_096b34cc15d638d8e580903da2b252b9(intent, "notice_list", bundle.getParcelableArrayList("notice_list"));
                    }
                }
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 13);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 20);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 21);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.GETFBFRIENDS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 123);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.INVITEFBFRIENDS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 124);
            } else if ("com.palmple.action.PUSH".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 301);
            } else if ("com.palmple.action.QURARE.LOGIN".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 125);
            } else if ("com.palmple.action.JOIN".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 25);
                safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(intent, "is_launch_ui", true);
            } else if ("com.palmple.action.LOGIN_INPUT_ACCOUNT".equalsIgnoreCase(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 23);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.DIALOG")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 100);
            } else if ("com.palmple.action.app.auth".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 101);
            }

            // An action that matches no branch still starts StoveActivity, only without a screen
            // number.
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }
    }

    /**
     * Nothing happens, and nothing is reported, when no in-app billing key is stored. Each call
     * builds its own IabHelper, which is disposed only when setup fails.
     */
    private static void restoreGoogleStore(final Context context, final ArrayList<OrderRestoreInfoEntity> purchaseRestoreInfoEntityArrayList, final int apiNum, final String requestId, final JSONObject params) {
        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "mInAppBillingKey != null");
            final IabHelper mHelper = new IabHelper(context, inAppBillingKey);
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    StoveLogger.d("StoveCore", "IabHelper Setup finished.");

                    if (result.isFailure()) {
                        mHelper.dispose();

                        // Only apiNum 37 gets failure notices. Setup and query failures for other
                        // apiNum values end quietly.
                        if (apiNum == 37) {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 31002, result.getMessage()));
                        }
                    } else {
                        StoveLogger.d("StoveCore", "IabHelper Setup successful");
                        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                                StoveLogger.d("StoveCore", "Query inventory finished.");

                                if (result.isFailure()) {
                                    if (apiNum == 37) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 31002, result.getMessage()));
                                    }
                                } else if (Stove.getMemberNo() <= 0L) {
                                    if (apiNum == 37) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39006, "No Logged in"));
                                    }
                                } else {
                                    long now = System.currentTimeMillis();
                                    int originalInventoryCount = 0;

                                    // The count is taken before the loop, because erasePurchase
                                    // can shrink the inventory later.
                                    if (inventory != null && inventory.getAllOwnedSkus() != null) {
                                        originalInventoryCount = inventory.getAllOwnedSkus().size();
                                    }

                                    if (purchaseRestoreInfoEntityArrayList != null) {
                                        for (final OrderRestoreInfoEntity purchaseRestoreInfoEntity : purchaseRestoreInfoEntityArrayList) {
                                            // Orders younger than three minutes are left for the regular purchase flow.
                                            if (apiNum != 37) {
                                                long purchaseTimeStamp = purchaseRestoreInfoEntity.getPurchaseTimestamp();
                                                // A timestamp of -1 never skips the entry. Example:
                                                // stamped at 1,000,000 ms and now is 1,100,000 ms,
                                                // so 1,100,000 < 1,180,000 and the entry is left for
                                                // a later pass. apiNum 37 ignores the age.
                                                if (purchaseTimeStamp > -1 && now < (purchaseTimeStamp + 180000L)) {
                                                    continue;
                                                }
                                            }

                                            // An order whose SKU is not owned by the current
                                            // account is deleted from local storage.
                                            if (inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()) == null) {
                                                //No purchase data in current account then remove database data.
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                continue;
                                            }

                                            final Purchase localPurchase = inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId());

                                            final SkuDetails details = inventory.getSkuDetails(purchaseRestoreInfoEntity.getMarketItemId());

                                            // The developer payload must equal our own order id. A
                                            // null payload drops the local record without notice.
                                            // A different payload drops it and reports 31113.
                                            if (localPurchase.getDeveloperPayload() == null) {
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());

                                            } else if (localPurchase.getDeveloperPayload().equals(purchaseRestoreInfoEntity.getOrderId())) {
                                                RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(
                                                        context,
                                                        purchaseRestoreInfoEntity.getOrderId(),
                                                        inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()).getOrderId(),
                                                        inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()).getToken(),
                                                        purchaseRestoreInfoEntity.getNickNameNo(),
                                                        purchaseRestoreInfoEntity.getReceiverMemberNo(),
                                                        purchaseRestoreInfoEntity.getSenderNickNameNo(),
                                                        purchaseRestoreInfoEntity.getReceiverNickNameNo(),
                                                        purchaseRestoreInfoEntity.getPayload(),
                                                        new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                            @Override
                                                            public void onLoadSuccess(ConfirmOrderResult result) {
                                                                if (result != null) {
                                                                    int return_code = result.getReturn_code();
                                                                    String return_message = result.getReturn_message();
                                                                    if (return_code == 0) {
                                                                        // The local record is removed using the order id
                                                                        // sent back by the server, not the entity's own id.
                                                                        StoveShare.removePurchaseRestoreInfo(context, result.getContext().getOrderID());
                                                                        StoveNotifier.notifyPurchase(new PurchaseModel(apiNum,
                                                                                purchaseRestoreInfoEntity.getRequestId(),
                                                                                return_code,
                                                                                return_message,
                                                                                result.getContext().getOrderID(),
                                                                                result.getContext().getPayload()));
                                                                        sendStoveLog(context, details, localPurchase, purchaseRestoreInfoEntity);
                                                                    } else {
                                                                        // For a nonzero code, the record is dropped only
                                                                        // when the server sent no context. Otherwise it
                                                                        // stays for a later restore, and so does every
                                                                        // record when the load fails.
                                                                        if (result.getContext() == null) {
                                                                            // remove order history before item has been consumed
                                                                            StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadFail(int return_code, String return_message) {
                                                            }
                                                        });
                                                loader.execute();

                                                // Consumption is requested right after the confirm
                                                // request is sent, without waiting for its result.
                                                // Errors here are logged, and the loop goes on to
                                                // the next entry.
                                                try {
                                                    if (inventory.hasPurchase(purchaseRestoreInfoEntity.getMarketItemId())) {
                                                        StoveLogger.d("StoveCore", "We have Item. Consuming it.");
                                                        mHelper.consumeAsync(inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()),
                                                                new IabHelper.OnConsumeFinishedListener() {
                                                                    @Override
                                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                        StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                                        if (result.isSuccess()) {
                                                                            StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
                                                                        }
                                                                        StoveLogger.d("StoveCore", "End consumption flow.");
                                                                    }
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    StoveLogger.e("StoveCore", "", e);
                                                }

                                                if (apiNum == 37) {
                                                    inventory.erasePurchase(localPurchase.getSku());
                                                }
                                            } else {
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                StoveNotifier.notifyPurchase(new PurchaseModel(apiNum,
                                                        purchaseRestoreInfoEntity.getRequestId(),
                                                        31113,
                                                        "Payload verification fail. check hack.",
                                                        purchaseRestoreInfoEntity.getOrderId(),
                                                        purchaseRestoreInfoEntity.getPayload()));
                                            }
                                            // With apiNum 37 the listener returns after the first
                                            // entry whose SKU is owned, so later entries and the
                                            // summary step below are skipped. Entries dropped at
                                            // the inventory check use continue and do not end the
                                            // loop.
                                            if (apiNum == 37) {
                                                return;
                                            }
                                        }
                                    }

                                    // For apiNum 37 this runs only when no list entry matched an
                                    // owned SKU. Any owned SKUs are passed to
                                    // restoreGooglePurchaseInternal, and 39102 is reported only
                                    // when nothing was owned at query time.
                                    if (Stove.isLogin() && apiNum == 37) {
                                        if (inventory.getAllOwnedSkus().size() > 0) {
                                            restoreGooglePurchaseInternal(context, apiNum, requestId, mHelper, inventory, params);
                                        } else if (originalInventoryCount == 0) {
                                            StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The result is delivered through callback, except for codes 11243 and 11244 and for a null
     * result.
     */
    public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
        RefreshAccessTokenLoader loader = new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {
            @Override
            public void onLoadSuccess(RefreshAccessTokenResult result) {
                if (result != null) {
                    int return_code = result.getReturn_code();
                    String return_message = result.getReturn_message();

                    // Codes 11243 and 11244 go to stoveEventAction and never reach the callback. A
                    // null result shows a toast and also skips the callback.
                    switch (return_code) {
                        case 11243:
                        case 11244: {
                            StoveUtils.stoveEventAction(context, return_code, return_message);
                            break;
                        }
                        case 0: {
                            Stove.setExpiresIn(result.getExpires_in());
                            Stove.setExpire_time(context, Stove.getNewExpiresTime());

                            // These defaults are used when there was no account info before the
                            // refresh. In that case the new account info gets nickname number 0,
                            // empty nickname and world id, and parent member -1.
                            long nickNameNo = 0L;
                            String nickName = "";
                            String worldId = "";
                            long parent_member_no = -1L;
                            // The values are read before setAccountInfo replaces the object.
                            // Reading them afterwards would return the server's values.
                            if (Stove.getAccountInfo() != null) {
                                nickNameNo = Stove.getAccountInfo().getNicknameNo();
                                nickName = Stove.getAccountInfo().getAccount_nickname();
                                worldId = Stove.getWorld_id();
                                parent_member_no = Stove.getParent_member_no();
                            }

                            Stove.setAccessToken(context, result.getAccess_token());
                            Stove.setAccountInfo(result.getAccount_info());

                            // Keep the nickname and world data from before the refresh.
                            if (Stove.getAccountInfo() != null) {
                                Stove.getAccountInfo().setNicknameNo(nickNameNo);
                                Stove.getAccountInfo().setAccount_nickname(nickName);
                                Stove.setWorld_id(worldId);
                                Stove.setParent_member_no(parent_member_no);
                            }

                            callback.onComplete(return_code, return_message, result.getAccess_token());

                            break;
                        }
                        default:
                            callback.onComplete(return_code, return_message, result.getAccess_token());
                    }
                } else {
                    StoveToast.showToast(context, com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                // On load failure the callback receives a null token. callback must be non-null on
                // every path that reaches it.
                callback.onComplete(return_code, return_message, null);
            }
        });
        LoadManager.startLoad(loader);

    }

	/**
	 * Restores one Google purchase. It fetches the market game list, maps market item id to item
	 * id for non-subscription items, then confirms the restore with the server and consumes the
	 * purchase in the store.
	 */
	private static void restoreGooglePurchaseInternal(final Context context, final int apiNum, final String requestId, final IabHelper iabHelper, final Inventory inventory, final JSONObject params)
	{
		// nickname_no falls back to -1 when params is null or lacks the key. The value is copied
		// into a final local so the anonymous listeners can capture it.
		long nickNameNoValue = -1;
		if (params != null) {
			nickNameNoValue = params.optLong("nickname_no", -1);
		}
		final long nickNameNo = nickNameNoValue;

		LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>()
		{
			@Override
			public void onLoadSuccess(final GetMarketGameListResult result)
			{
				if(result != null && result.getContext() != null)
				{
					final int return_code = result.getReturn_code();
					if(return_code == 0)
					{
						List<ItemInfoModel> itemList = result.getContext().getItem_info();
						HashMap<String, String> items = new HashMap<String, String>();
						for(ItemInfoModel item : itemList)
						{
							// The flag is compared in lower case, so both "N" and "n" mark a
							// non-subscription item.
							if(item.getSubscribe_yn().toLowerCase().equals("n"))
							{
								items.put(item.getMarket_item_id(), item.getItem_id());
							}
						}

						for (String s : inventory.getAllOwnedSkus())
						{
							if (s != null)
							{
								Purchase purchaseInfo = inventory.getPurchase(s);

								SkuDetails skuDetail = inventory.getSkuDetails(s);
								OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
								if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload()))
								{
									String developerPayload = purchaseInfo.getDeveloperPayload();
									JSONObject validateOrderInfo = Stove.getValidateOrderInfo();
									// Only orders that checkRestore's validate response flagged
									// true are restored, so checkRestore must run first. Stove
									// clears that map at the start of each checkRestore, and an
									// absent or false entry skips the purchase.
									if (validateOrderInfo != null && validateOrderInfo.optBoolean(developerPayload, false))
									{
										// This is null when the SKU is a subscription or is not in
										// the game list, because only items with subscribe_yn "n"
										// are mapped.
										orderRestoreInfoEntity.setItemId(items.get(purchaseInfo.getSku()));
										orderRestoreInfoEntity.setMarketItemId(purchaseInfo.getSku());
										orderRestoreInfoEntity.setOrderId(developerPayload);
										orderRestoreInfoEntity.setNickNameNo(nickNameNo);
										orderRestoreInfoEntity.setReceiverMemberNo(-1);
										orderRestoreInfoEntity.setSenderNickNameNo(-1);
										orderRestoreInfoEntity.setReceiverNickNameNo(-1);
										orderRestoreInfoEntity.setPayload("");

										confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
										try
										{
											// Consumption is started right after confirmRestore is
											// called, not from its callback, so it never depends
											// on the confirm result.
											if(inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId()))
											{
												StoveLogger.d("StoveCore", "We have Item. Consuming it.");
												iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
													public void onConsumeFinished(Purchase purchase, IabResult result) {
														StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);

														if (result.isSuccess()) {
															StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
														}
														StoveLogger.d("StoveCore", "End consumption flow.");
													}
												});
											}
										}
										catch (Exception e)
										{
											StoveLogger.e("StoveCore", "", e);
										}

										// Only the first owned purchase whose order was marked
										// restorable is confirmed and consumed in one call. Any
										// others stay owned until a later call picks them up, so
										// the 39102 notice below is never sent once a match is
										// found.
										return;
									}
								}
							}
						}
						// Reached when no owned SKU has a payload that the last validation marked
						// restorable.
						StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
					}
					else if(return_code == 11236 || return_code == 90001)
					{
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback()
						{
							@Override
							public void onComplete(int returnCode, String returnMessage, String returnValue)
							{
								if(returnCode == 0 && !StoveUtils.isNull(returnValue))
								{
									restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
								}
								else
								{
									StoveToast.showDevToast(context, "confirmRestore", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 40000, "Session Error. Check Platform Server."));
								}
							}
						});
					}
					else
					{
						StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, result.getReturn_message());
						StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, result.getReturn_message()));
					}
				}
				else
				{
					StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", 39001, "Network Error");
					StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39001, "Network Error"));
				}
			}

			@Override
			public void onLoadFail(int return_code, String return_message)
			{
				StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, return_message);
				StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, return_message));
			}
		}));
	}

	/**
	 * The developer payload serves as the server order id, and the store order id and token go
	 * along with it. Receiver and sender fields use -1 and the payload is empty for a restore.
	 */
	private static void confirmRestore(final Context context, final int apiNum, final String requestId, final SkuDetails skuDetail, final Purchase purchaseInfo, final OrderRestoreInfoEntity orderRestoreInfoEntity)
	{
		RestoreConfirmOrderLoader confirmOrderLoader = new RestoreConfirmOrderLoader(context
				, orderRestoreInfoEntity.getOrderId()
				, purchaseInfo.getOrderId()
				, purchaseInfo.getToken()
				, orderRestoreInfoEntity.getNickNameNo()
				, orderRestoreInfoEntity.getReceiverMemberNo()
				, orderRestoreInfoEntity.getSenderNickNameNo()
				, orderRestoreInfoEntity.getReceiverNickNameNo()
				, orderRestoreInfoEntity.getPayload()
				, "market"
				, new LoadTask.OnLoadListener<ConfirmOrderResult>()
		{
			@Override
			public void onLoadSuccess(ConfirmOrderResult confirmOrderResult)
			{
				if(confirmOrderResult != null)
				{
					int returnCode = confirmOrderResult.getReturn_code();
					String returnMessage = confirmOrderResult.getReturn_message();

					if(returnCode == 0)
					{
						// The saved restore entry is removed using the order id the server
						// returned, not the local one.
						StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());
						StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, requestId, returnCode, returnMessage
								, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));
						StoveCore.sendStoveLog(context, skuDetail, purchaseInfo, orderRestoreInfoEntity);
					}
					else if(returnCode == 90001)
					{
						// Only 90001 triggers a refresh here. On success the same confirm request
						// is sent again.
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback()
						{
							@Override
							public void onComplete(int returnCode, String returnMessage, String returnValue)
							{
								if(returnCode == 0 && !StoveUtils.isNull(returnValue))
								{
									confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
								}
								else
								{
									StoveToast.showDevToast(context, "confirmRestore", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyPurchaseFailed(new PurchaseModel(apiNum, requestId, 40000, "Session Error. Check Platform Server."
											, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
								}
							}
						});
					}
					else
					{
						StoveNotifier.notifyPurchaseFailed(new PurchaseModel(apiNum, requestId, returnCode, returnMessage
								, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
					}
				}
				else
				{
					StoveNotifier.notifyPurchaseFailed(new PurchaseModel(apiNum, requestId, -1, "RestoreConfirmOrder is null", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
				}
			}

			@Override
			public void onLoadFail(int return_code, String return_msg)
			{
				StoveNotifier.notifyPurchaseFailed(new PurchaseModel(apiNum, requestId, return_code, return_msg
						, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
			}
		});

		confirmOrderLoader.execute();
	}

	/**
	 * Reports through sendResult with api id 38 whether a restore is pending. Only GOOGLE_PLAY is
	 * checked; any other market reports false.
	 */
	public void checkRestore(final Context context, final String requestId, final JSONObject params)
	{
		long nickNameNoValue = -1;
		if (params != null) {
			nickNameNoValue = params.optLong("nickname_no", -1);
		}

		final long nickNameNo = nickNameNoValue;

		if(Stove.getMarketType().equals("GOOGLE_PLAY"))
		{
			// Clearing first keeps marks from an earlier check from approving purchases in this
			// one. The map is filled again only after a successful validate response.
			Stove.clearValidateOrderInfo();

			ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
			if(restoreInfoEntities != null && restoreInfoEntities.size() != 0)
			{
				// Locally saved restore info counts as something to restore without querying the
				// store or the validate server.
				sendResult(requestId, true);
			}
			else
			{
				String inAppBillingKey = StoveShare.getInAppBillingKey(context);

				if(!StoveUtils.isNull(inAppBillingKey))
				{
					StoveLogger.d("StoveCore", "mInAppBillingKey != null");

					final IabHelper mHelper = new IabHelper(context, inAppBillingKey);
					mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
					{
						public void onIabSetupFinished(IabResult result)
						{
							StoveLogger.d("StoveCore", "IabHelper Setup finished.");

							if (result.isFailure())
							{
								mHelper.dispose();

								sendResult(requestId, false);
							}
							else
							{
								StoveLogger.d("StoveCore", "IabHelper Setup successful");

								mHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener()
								{
									@Override
									public void onQueryInventoryFinished(IabResult result, Inventory inv)
									{
										if(result.isSuccess())
										{
											// Owned purchases are sent for validation only when
											// the query returned some SKU details.
											if(!(inv.getAllSkuDetails() == null || inv.getAllSkuDetails().size() <= 0))
											{
												long memberNo = Stove.getMemberNo();

												JSONArray requestParams = new JSONArray();
												for (String s : inv.getAllOwnedSkus())
												{
													if (s != null)
													{
														Purchase purchaseInfo = inv.getPurchase(s);
														// Purchases without a developer payload are left
														// out, because the payload is the order id the
														// server validates.
														if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload()))
														{
															String developerPayload = purchaseInfo.getDeveloperPayload();
															JSONObject requestParam = new JSONObject();
															try
															{
																requestParam.put("order_id", developerPayload);
																requestParam.put("member_no", memberNo);
																requestParam.put("nick_name_no", nickNameNo);
																requestParams.put(requestParam);
															}
															catch (Exception e)
															{
																StoveLogger.e("StoveCore", "", e);
															}
														}
													}
												}

												LoadManager.startLoad(new ValidateOrderLoader(context, requestParams, new LoadTask.OnLoadListener<StoveHttpResponse>()
												{
													@Override
													public void onLoadSuccess(StoveHttpResponse validateOrderResult)
													{
														StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + validateOrderResult.toString());
														boolean hasRestore = false;

														// A 200 status only means transport success. The
														// body's own return_code decides the outcome.
														if(validateOrderResult.getReturnCode() == 200) {
															try {
																JSONObject resultJson = new JSONObject(validateOrderResult.getReturnMessage());

																int returnCode = resultJson.optInt("return_code", -1);
																String returnMessage = resultJson.optString("return_message", "Fail");

																StoveLogger.d("StoveCore", "returnCode : " + returnCode + ", returnMessage : " + returnMessage);

																if (returnCode == 0) {
																	JSONObject validateOrderInfo = resultJson.optJSONObject("context");
																	if (validateOrderInfo != null)
																	{

																		Iterator<String> iter = validateOrderInfo.keys();
																		while (iter.hasNext())
																		{
																			// The loop keeps going after a true value. The whole
																			// object, false entries included, is stored for
																			// restoreGooglePurchaseInternal.
																			if (validateOrderInfo.optBoolean(iter.next(), false))
																			{
																				hasRestore = true;
																			}
																		}

																		Stove.setValidateOrderInfo(validateOrderInfo);

																	}
																} else {
																	sendResult(requestId, false, returnCode, returnMessage);
																	return;
																}
															} catch (JSONException e) {
																// A body that is not valid JSON leaves hasRestore
																// false, which is reported as success with the value
																// false.
																e.printStackTrace();
															}
														}else {
															sendResult(requestId, false, 39001, "Network Error");
															return;
														}

														if(hasRestore)
														{
															sendResult(requestId, true);

														}
														else
														{
															sendResult(requestId, false);
														}
													}

													@Override
													public void onLoadFail(int returnCode, String returnMessage)
													{
														StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
														sendResult(requestId, false, returnCode, returnMessage);
													}
												}));
											}
											else
											{
												sendResult(requestId, false);
											}
										}
										else
										{
											sendResult(requestId, false);
										}
									}
								});
							}
						}
					});
				}
				else
				{
					sendResult(requestId, false);
				}
			}
		}
		else
		{
			sendResult(requestId, false);
		}
	}

	private void sendResult(String requestId, boolean checkRestore)
	{
		sendResult(requestId, checkRestore, 0, "Success");
	}

	/**
	 * return_value is added only when returnCode is 0. Failures carry just the code and message.
	 */
	private void sendResult(String requestId, boolean checkRestore, int returnCode, String returnMessage)
	{
		JSONObject jsO = new JSONObject();

		try
		{
			jsO.put("return_code", returnCode);
			jsO.put("return_message", returnMessage);
			jsO.put("request_id", requestId);
			jsO.put("api_id", 38);
			if(returnCode == 0)
			{
				jsO.put("return_value", checkRestore);
			}
		}
		catch (JSONException e)
		{
			BaseResult baseResult = new BaseResult(38, requestId, -1, "Fail");
			StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			return;
		}
		StoveNotifier.notifyResult(jsO.toString());
	}

	/**
	 * Replies with api id 39. When enable_restore is absent, the state is left unchanged and the
	 * reply reports false. A value that is not a boolean is read as true.
	 */
	public static void setRestore(Context context, String requestId, JSONObject params)
	{
		boolean isRestore = false;

		if (params != null && params.has("enable_restore"))
		{
			isRestore = params.optBoolean("enable_restore", true);
			Stove.setRestoreState(isRestore);
		}

		JSONObject jsO = new JSONObject();
		try
		{
			jsO.put("return_code", 0);
			jsO.put("return_message", "Success");
			jsO.put("request_id", requestId);
			jsO.put("api_id", 39);
			jsO.put("return_value", isRestore);
		}
		catch (JSONException e)
		{
			BaseResult baseResult = new BaseResult(39, requestId, -1, "Fail");
			StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			return;
		}
		StoveNotifier.notifyResult(jsO.toString());
	}

	/**
	 * With no network, only a 39001 notice is sent. SKT and MyCard only drop all saved restore
	 * info. Google receives the list even when it is null or empty, which happens only for API 37.
	 */
	public static void restorePurchase(Context context, int apiNum, String requestId, JSONObject params)
	{
		StoveLogger.d("StoveCore", "Stove Restore Billing Start");

		if(!StoveUtils.isAvailableNetwork(context))
		{
			BaseResult result = new BaseResult(apiNum, requestId, 39001, "Network Error");
			StoveLogger.e("StoveCore", "NETWORK ERROR");
			StoveToast.showDevToast(context, "restorePurchase", 39001, "Network Error");
			StoveNotifier.notifyBaseModel(result);
		}
		else
		{
			ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
			if (restoreInfoEntities == null || restoreInfoEntities.size() == 0)
			{
				StoveLogger.d("StoveCore", "Restore Billing Info Null");
				// Without saved restore info only API 37 goes on to the store restore
				if(apiNum != 37)
				{
					return;
				}
			}

			if(Stove.getMarketType().equals("SKT_T_STORE")) {
				//SKT T Store Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else if(Stove.getMarketType().equals("MYCARD_STORE")){
				//MyCard In-App Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else {
				//Google In-App Restore
				restoreGoogleStore(context, restoreInfoEntities, apiNum, requestId, params);
			}
		}
	}

	/**
	 * Uses API 5 with no request id or params, so nothing runs unless saved restore info exists.
	 */
	public static void restorePurchase(Context context)
	{
		restorePurchase(context, 5, "", null);
	}

	/**
	 * Runs only when saved restore info exists. Unlike restorePurchase, it does not check the
	 * network first.
	 */
	public static void restorePurchaseFromHistory(Context context)
	{
		ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
		if (restoreInfoEntities != null && restoreInfoEntities.size() != 0)
		{
			if(Stove.getMarketType().equals("SKT_T_STORE")) {
				//SKT T Store Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else if(Stove.getMarketType().equals("MYCARD_STORE")){
				//MyCard In-App Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else {
				//Google In-App Restore
				restoreGoogleStoreByHistory(context, restoreInfoEntities);
			}
		}
		else
		{
			StoveLogger.d("StoveCore", "Restore Billing Info Null");
		}
	}

    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "setCharacter()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetCharacter", 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "SetCharacter", 39006, "No Logged in");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39006, "No Logged in"));
            return;
        }

        if ((params == null) || params.optLong("character_no") <= 0 || TextUtils.isEmpty(params.optString("character_name")) || params.has("world_id") == false) {
            StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
        } else {
            if (params.length() > 0) {
                // "N" applies the given character locally without waiting for server validation
                if (TextUtils.isEmpty(params.optString("api_call_yn")) == false && "N".equals(params.optString("api_call_yn"))) {
                    validCharacter(context, params.optLong("character_no"), params.optString("character_name"), params.optString("world_id"), null, "");
                    StoveToast.showDevToast(context, "SetCharacter", 0, "Success");

                    LoadManager.startLoad(new ValidCharacterLoader(context, params.optLong("character_no"), new LoadTask.OnLoadListener<ValidCharacterResult>() {
                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {

                        }

                        @Override
                        public void onLoadSuccess(ValidCharacterResult object) {

                        }
                    }));

                } else if (Stove.isValidAccessToken(context)) {
                    try {
                        final long nickNameNo = params.getLong("character_no");

                        if (nickNameNo < 0) {
                            StoveToast.showDevToast(context, "SetCharacter", 39002, "39002nicknameNo is mismatch");
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "39002nicknameNo is mismatch"));
                        } else {
                            LoadManager.startLoad(new ValidCharacterLoader(context, nickNameNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                                @Override
                                public void onLoadFail(int returnCode, String returnMessage) {
                                    StoveToast.showDevToast(context, "SetCharacter", returnCode, returnMessage);
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, returnCode, returnMessage));
                                }

                                @Override
                                public void onLoadSuccess(ValidCharacterResult object) {
                                    if (object != null) {
                                        if (object.getReturn_code() == 0) {
                                            validCharacter(context, nickNameNo, object.getCharacter_name(), object.getWorld_id(), object, requestId);
                                            if (Stove.getCharacterInfoList() == null || Stove.getCharacterInfoList().size() == 0) {
                                                ArrayList<CharacterInfoList> tempList = new ArrayList<>();
                                                CharacterInfoList listModel = new CharacterInfoList();
                                                listModel.setNickname_no(nickNameNo);
                                                listModel.setNickname(object.getCharacter_name());
                                                listModel.setWorld_id(object.getWorld_id());
                                                listModel.setGame_id(OnlineSetting.getInstance().getGameId());

                                                tempList.add(listModel);
                                                Stove.setCharacterInfoList(tempList);
                                            } else {

                                                boolean isCheck = false;
                                                for (CharacterInfoList model : Stove.getCharacterInfoList()) {
                                                    if (model.getWorld_id().equals(object.getWorld_id()) && model.getNickname_no() == nickNameNo) {

                                                        isCheck = true;
                                                        break;
                                                    }
                                                }
                                                if (isCheck == false) {

                                                    ArrayList<CharacterInfoList> tempList = Stove.getCharacterInfoList();
                                                    CharacterInfoList listModel = new CharacterInfoList();
                                                    listModel.setNickname_no(nickNameNo);
                                                    listModel.setNickname(object.getCharacter_name());
                                                    listModel.setWorld_id(object.getWorld_id());
                                                    listModel.setGame_id(OnlineSetting.getInstance().getGameId());

                                                    tempList.add(listModel);
                                                    Stove.setCharacterInfoList(tempList);
                                                }
                                            }

                                        } else if (object.getReturn_code() == 11236 || object.getReturn_code() == 90001) {
                                            // Session expired: refresh the token and retry
                                            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                                @Override
                                                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                        StoveCore.this.setCharacter(context, requestId, params);
                                                    } else {
                                                        StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                                    }
                                                }
                                            });
                                        } else {
                                            StoveToast.showDevToast(context, "SetCharacter", object.getReturn_code(), object.getReturn_message());
                                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, object.getReturn_code(), object.getReturn_message()));
                                        }

                                    } else {
                                        StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                    }
                                }
                            }));
                        }
                    } catch (JSONException e) {
                        StoveLogger.e("StoveCore", e.toString());

                        StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
                    }
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.setCharacter(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                }
            }
        }
    }

    public void validCharacter(final Context context, final long nickNameNo, String nickname, String worldId, ValidCharacterResult object, String requestId) {
        Stove.setLogin(true);
        Stove.getAccountInfo().setNicknameNo(nickNameNo);
        Stove.getAccountInfo().setAccount_nickname(nickname);
        Stove.setWorld_id(worldId);

        StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true, true);

        if (Stove.getRestoreState()) {
            restorePurchase(context);
        }

        if (object != null) {
            if (!TextUtils.isEmpty(requestId)) {
                StoveToast.showDevToast(context, "SetCharacter", object.getReturn_code(), object.getReturn_message());
                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, object.getReturn_code(), object.getReturn_message(), object.getCharacter_no(), object.getCharacter_name()));
            }
        }

        StoveLogBridge bridge = StoveLogBridge.getInstance(context);
        bridge.sendCustomAction("set_character", null, null, null, "stove_mobile_sdk", -1);

        if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
            // Cancel subscription items whose OneStore history status is not PH00
            LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                @Override
                public void onLoadSuccess(GetMarketGameListResult object) {
                    if (object != null) {
                        int returnCode = object.getReturn_code();
                        if (returnCode == 0) {
                            for (ItemInfoModel item : object.getContext().getItem_info()) {
                                if ("Y".equals(item.getSubscribe_yn())) {
                                    final String itemID = item.getItem_id();
                                    OneStoreUtils.historyRequest(null, context, item.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, com.fenvozo.stovesdkcore.iab.tstore.Response.Product product) {
                                            if (success && !"PH00".equals(product.status.code)) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                            @Override
                                                            public void onResponse(boolean success) {
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                }
            }));
        }

        LoadManager.startLoad(new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
            @Override
            public void onLoadSuccess(CrossPromotionResult object) {
                if (object != null) {
                    int returnCode = object.getReturn_code();
                    if (returnCode == 0) {
                        StoveShare.setCrossPromotionResult(context, object.toString());
                    }
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
            }
        }));
    }

    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39006, "No Login State."));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    String itemID = params.optString("item_id");

                    LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
                        @Override
                        public void onLoadSuccess(final ItemInfoResult itemInfoResult) {
                            if (itemInfoResult != null) {
                                int returnCode = itemInfoResult.getReturn_code();
                                if (returnCode == 0) {
                                    final String itemID = itemInfoResult.getContext().getMarketItemID();

                                    OneStoreUtils.historyRequest(null, context, itemID, new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, com.fenvozo.stovesdkcore.iab.tstore.Response.Product product) {
                                            int code = (success && "PH00".equals(product.status.code)) ? 0 : -1;
                                            String message = (success && "PH00".equals(product.status.code)) ? "Success" : "Fail";
                                            StoveToast.showDevToast(context, "Cancel Subscription", code, message);
                                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, code, message));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {
                            StoveToast.showDevToast(context, "Cancel Subscription", -1, "Fail");
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, -1, "Fail"));
                        }
                    }));
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.historySubscribe(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 40000, "check platform server."));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Get Subscribe", 39002, "Invalid Params.");
                StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39002, "Invalid Params."));
            }
        }
    }

    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39006, "No Login State."));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    String itemID = params.optString("item_id");

                    OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                        @Override
                        public void onResponse(boolean success) {
                            int code = success ? 0 : -1;
                            String message = success ? "Success" : "Fail";

                            StoveToast.showDevToast(context, "Cancel Subscription", code, message);
                            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, code, message));
                        }
                    });
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.cancelSubscribe(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 40000, "check platform server."));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Cancel Subscribe", 39002, "Invalid Params.");
                StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39002, "Invalid Params."));
            }
        }
    }

    private void purchase(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "purchase()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Purchase", 39005, "No Initialized");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39005, "No Initialized", params.optString("payload")));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Purchase", 39006, "No Login State.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39006, "No Login State.", params.optString("payload")));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.purchase(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "check platform server.", params.optString("payload")));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Purchase", 39002, "Invalid Params.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", params.optString("payload")));
            }
        }
    }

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
                                    OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_GUEST_BOOK_URL").isEmpty()) {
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
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "palmple_requestid", requestId);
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
                        && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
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
                                    && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_HOME_URL").isEmpty()) {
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
                    && !OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_WRITE_URL").isEmpty()) {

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

    private void sendEmailCertification(final Context context, final String requestId, JSONObject value) {
        //  Stove SDK 초기화 여부를 체크합니다.
        //  초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39005, "No Initialized"));
            return;
        }

        //  Stove SDK 로그인 여부를 체크합니다.
        //  로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39006, "No Logged in"));
            return;
        }

        // optString gives an empty string when "email" is absent. Whether that passes is left to
        // sendingEmailCheck.
        boolean isCheck = StoveUtils.sendingEmailCheck(value.optString("email"));
        if( isCheck ){
            LoadManager.startLoad(new VerifyEmailLoader(context, value.optString("email"),
                    new LoadTask.OnLoadListener<BaseResult>() {
                        @Override
                        public void onLoadSuccess(BaseResult result) {

                            if (result != null) {
                                BaseResult baseResult = new BaseResult(105, requestId, result.getReturn_code(), result.getReturn_message());
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            } else {
                                StoveToast.showDevToast(context, "VerifyEmail", 39001, "Network Error");
                                BaseResult baseResult = new BaseResult(105, requestId, 39001, "Network Error");
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            }
                        }

                        @Override
                        public void onLoadFail(int errorCode, String errorMessage) {
                            // The loader's own code is shown only in the dev toast. The caller
                            // always receives 39001.
                            StoveToast.showDevToast(context, "VerifyEmail", errorCode, errorMessage);
                            BaseResult baseResult = new BaseResult(105, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }));
        }else {
            // A failed address check is reported as 39017, with the message taken from the
            // localized string resource.
            BaseResult baseResult = new BaseResult(105, requestId, 39017, context.getString(com.fenvozo.stovesdk.R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
        }

    }

    private void getEmailCertificationInfo(final Context context, final String requestId, JSONObject value) {
        //  Stove SDK 초기화 여부를 체크합니다.
        //  초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "emailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39005, "No Initialized"));
            return;
        }

        //  Stove SDK 로그인 여부를 체크합니다.
        //  로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "emailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39006, "No Logged in"));
            return;
        }

        LoadManager.startLoad(new CertifiedEmailLoader(context, value,
                new LoadTask.OnLoadListener<CertifiedEmailResult>() {
                    @Override
                    public void onLoadSuccess(CertifiedEmailResult result) {

                        if (result != null) {

                            // Only a zero return code stamps the request id and type onto the
                            // server result itself. Other codes are passed on as a plain
                            // BaseResult.
                            if(result.getReturn_code() == 0) {
                                result.setRequest_id(requestId);
                                result.setOb_type(106);

                                StoveNotifier.notifyEmailCertification(result);
                            }
                            else{
                                StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, result.getReturn_code(), result.getReturn_message()));
                            }

                        } else {
                            StoveToast.showToast(context, "Error. Certified Email Server API");
                            BaseResult baseResult = new BaseResult(106, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }

                    @Override
                    public void onLoadFail(int errorCode, String errorMessage) {
                        // The loader's code is only logged here. Every failure reaches the caller
                        // as 39001.
                        StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : "+errorMessage);
                        BaseResult baseResult = new BaseResult(106, requestId, 39001, "Network Error");
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }
                }));
    }

    private static void requestCoupon(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "requestCoupon", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "requestCoupon", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "requestCoupon", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39006, "No SetCharcter"));
            return;
        }

        // A coupon_id that is missing or empty is rejected before any network call.
        if (value == null || TextUtils.isEmpty(value.optString("coupon_id"))) {
            StoveToast.showDevToast(context, "requestCoupon", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39002, "Invalid Param"));
            return;
        }

        Map<String, String> configMap = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
        // A missing COUPON_URL in the online settings is reported as -1, not as one of the 39xxx
        // codes.
        if (configMap.get("COUPON_URL") == null) {
            StoveToast.showDevToast(context, "requestCoupon", -1, "Not Found COUPON Url");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, -1, "Not Found COUPON Url"));
            return;
        }

        LoadManager.startLoad(new RequestCouponLoader(context, configMap.get("COUPON_URL"), value, new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                BaseResult baseResult = new BaseResult(107, requestId, result.getReturn_code(), result.getReturn_message());
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                BaseResult baseResult = new BaseResult(107, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }
        }));
    }

    private static void searchMemberInfo(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39006, "No SetCharcter"));
            return;
        }

        // "values" must be a JSON array with at least one entry. A string or object under that key
        // fails optJSONArray and is rejected.
        if (value == null || TextUtils.isEmpty(value.optString("search_type")) || value.optJSONArray("values") == null
                || value.optJSONArray("values").length() == 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39002, "Invalid Param"));
            return;
        }

        LoadManager.startLoad(new MemberInfoLoader(context, value, new LoadTask.OnLoadListener<MemberInfoResult>() {
            @Override
            public void onLoadSuccess(MemberInfoResult result) {
                if (result != null) {
                    int resultCode = result.getReturn_code();
                    String resultMsg = result.getReturn_message();

                    // On success, a new MemberInfoResult is built with the caller's requestId
                    // instead of forwarding the server object.
                    if (resultCode == 0) {

                        StoveToast.showDevToast(context, "searchMemberInfo", resultCode, resultMsg);
                        StoveNotifier.notifyMemberInfo(new MemberInfoResult(requestId, resultCode, resultMsg, result.getAccount_infos()));
                    } else {
                        BaseResult baseResult = new BaseResult(108, requestId, result.getReturn_code(), result.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }
                } else {
                    StoveToast.showToast(context, "Error. Member Info Search Server API");
                    BaseResult baseResult = new BaseResult(108, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                BaseResult baseResult = new BaseResult(108, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));

            }
        }));
    }

    private static void stoveGameFriendsAdd(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39006, "No SetCharcter"));
            return;
        }

        int friendaddType = -1;

        // optInt falls back to 0 when the value cannot be read as a number, so a non-numeric
        // "friend_add_type" takes the add path below.
        if(value != null && value.has("friend_add_type")) {
            friendaddType = value.optInt("friend_add_type");
        }

        // Only type 0 does any work. A missing key leaves -1, and any other type returns here
        // without sending any notification to the caller.
        if(friendaddType == 0) {
            if (value == null || TextUtils.isEmpty(value.optString("friends_info"))) {
                StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39002, "Invalid Param"));
                return;
            } else {
                // 중복된 친구 정보를 제거합니다.
                try {
                    // getJSONArray throws if "friends_info" is a non-empty string rather than an
                    // array. That case falls into the catch below.
                    JSONArray friendsJsonArray = value.getJSONArray("friends_info");

                    HashSet<String> set = new HashSet<>();

                    if (friendsJsonArray != null) {
                        for (int i = 0; i < friendsJsonArray.length(); i++) {
                            set.add(friendsJsonArray.get(i).toString());
                        }
                    }
                    // Duplicates are found by comparing each entry's JSON text, so two objects
                    // count as equal only when they serialize identically. Because a HashSet holds
                    // them, the rebuilt array does not keep the caller's original order.
                    JSONArray finalJSONArray = new JSONArray(set.toString());
                    value.put("friends_info", finalJSONArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The invite request runs inside this callback because it reads the token from
            // StoveOnlineAccessTokenShare. That read happens only after issuance reports return
            // code 0.
            LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                @Override
                public void onLoadSuccess(OnlineAccessTokenResponse result) {
                    if (result.getReturn_code() == 0) {

                        String onlineAccessToken = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);

                        LoadManager.startLoad(new RequestFriendInviteLoader(context, value, onlineAccessToken,
                                new LoadTask.OnLoadListener<GameFriendInviteEntity>() {
                                    @Override
                                    public void onLoadSuccess(GameFriendInviteEntity inviteResult) {
                                        if (inviteResult != null) {
                                            // getResult() is parsed with Integer.valueOf, so a
                                            // non-numeric result string throws
                                            // NumberFormatException inside this callback.
                                            GameFriendInviteEntity invite = new GameFriendInviteEntity(Integer.valueOf(inviteResult.getResult()), inviteResult.getMessgae());
                                            invite.setRequest_id(requestId);
                                            invite.setOb_type(200);
                                            invite.setValue(inviteResult.getValue());
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(invite));

                                        } else {
                                            BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                        }
                                    }

                                    @Override
                                    public void onLoadFail(int errorCode, String errorMessage) {
                                        StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                                        BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                    }
                                }));
                    } else {
                        // A non-zero token issuance code is passed to the caller unchanged, and
                        // the invite is never sent.
                        BaseResult baseResult = new BaseResult(200, requestId, result.getReturn_code(), result.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }

                }

                @Override
                public void onLoadFail(int errorCode, String errorMessage) {
                    // Any failure to issue the token is reported as 39001.
                    BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }));
        }
    }

    private static void stoveGameFriendList(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39006, "No SetCharcter"));
            return;
        }

        // The friend list needs a freshly issued online access token, so the list request is
        // chained behind issuance.
        LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
            @Override
            public void onLoadSuccess(OnlineAccessTokenResponse result) {
                if (result.getReturn_code() == 0) {

                    String onlineAccessToken = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);

                    // The caller's value is passed unchanged to the list loader, so paging
                    // parameters come from the caller.
                    LoadManager.startLoad(new RequestFriendListLoader(context, value, onlineAccessToken, new LoadTask.OnLoadListener<GameFriendListEntity>() {
                        @Override
                        public void onLoadSuccess(GameFriendListEntity friendList) {
                            if (friendList != null)      {

                                GameFriendListEntity friendListEntity = new GameFriendListEntity(Integer.valueOf(friendList.getResult()), friendList.getMessage());
                                friendListEntity.setRequest_id(requestId);
                                friendListEntity.setOb_type(201);
                                friendListEntity.setValue(friendList.getValue());
                                // Pagination is copied so the caller can ask for the next page.
                                friendListEntity.setPagination(friendList.getPagination());
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(friendListEntity));

                            } else {
                                BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            }
                        }

                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {
                            StoveLogger.e("StoveCore", "returnCode : "+returnCode+" returnMessage : " + returnMessage);
                            BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }));
                } else {
                    // The token issuer's non-zero code and message reach the caller as they are.
                    BaseResult baseResult = new BaseResult(201, requestId, result.getReturn_code(), result.getReturn_message());
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }
        }));
    }

    private static void sendStoveLog(Context context, SkuDetails product, Purchase info, OrderRestoreInfoEntity orderRestoreInfo) {
        // Returns without logging anything if any input is missing.
        if (context == null || product == null || info == null || orderRestoreInfo == null)
            return;

        long receiverMemberNo = orderRestoreInfo.getReceiverMemberNo();
        long receiverNicknameNo = orderRestoreInfo.getReceiverNickNameNo();

        // A receiver member number decides the form before a nickname number is looked at. If both
        // are zero or negative, the purchase is treated as the user's own.
        PurchaseForm purchaseForm;
        if (receiverMemberNo > 0) {
            // Buying for a receiver whose member number matches the logged-in member counts as a
            // self purchase.
            if(receiverMemberNo == Stove.getAccountInfo().getMember_no()) {
                StoveLogger.i("StoveCore", "Purchase Self");
                purchaseForm = PurchaseForm.Self;
            }
            else {
                StoveLogger.i("StoveCore", "Purchase Gift");
                purchaseForm = PurchaseForm.Gift;
            }
        } else if (receiverNicknameNo > 0) {
            // A nickname match with the current character also counts as a self purchase. It is
            // logged separately but sent as Self.
            if(receiverNicknameNo == Stove.getAccountInfo().getNicknameNo()) {
                StoveLogger.i("StoveCore", "Purchase SelfNick");
                purchaseForm = PurchaseForm.Self;
            }
            else {
                StoveLogger.i("StoveCore", "Purchase GiftNick");
                purchaseForm = PurchaseForm.GiftNick;
            }
        } else {
            StoveLogger.i("StoveCore", "Purchase Self");
            purchaseForm = PurchaseForm.Self;
        }

        JsonObject state = new JsonObject();
        // Only Self is logged as "buy". Gift and GiftNick are both logged as "gift".
        state.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
        state.addProperty("item_id", orderRestoreInfo.getItemId());
        state.addProperty("item_name", product.getTitle());
        state.addProperty("cash_type", orderRestoreInfo.getMarketItemType());
        // This is the Play price in micros, sent as a string. For example, 1.99 is sent as
        // "1990000".
        state.addProperty("price", product.getPriceAmountMicros()+"");
        state.addProperty("currency", product.getPriceCurrencyCode());

        // extra starts as the store's own purchase JSON. The keys added below replace any keys
        // with the same name in it.
        JsonObject extra = StoveGson.gson.fromJson(info.getOriginalJson(), JsonObject.class);

        extra.addProperty("market", "google");
        extra.addProperty("order_id", orderRestoreInfo.getOrderId());
        extra.addProperty("payload", orderRestoreInfo.getPayload());

        // Receiver numbers are sent only for gifts. A self purchase always records -1 for both.
        if (purchaseForm.ordinal() == PurchaseForm.Gift.ordinal()|| purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()) {
            extra.addProperty("r_member_no", receiverMemberNo);
            extra.addProperty("r_nickname_no", receiverNicknameNo);
        } else {
            extra.addProperty("r_member_no", -1);
            extra.addProperty("r_nickname_no", -1);
        }

        state.add("extra", extra);
        StoveLogBridge bridge = StoveLogBridge.getInstance(context);
        // The purchase log is sent as a fixed action, with the state object serialized to JSON.
        bridge.sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(state), null, -1);
    }

    public StoveCoreInterface.StoveEventListener viewListener;
    public StoveCoreInterface.StoveEventListener getViewListener() {
        return viewListener;
    }
    public void setViewListener(StoveCoreInterface.StoveEventListener viewListener) {
        this.viewListener = viewListener;
    }

    public StoveCoreInterface.StoveEventListener communityViewListener;
    public StoveCoreInterface.StoveEventListener getCommunityViewListener() {
        return communityViewListener;
    }
    public void setCommunityViewListener(StoveCoreInterface.StoveEventListener communityViewListener) {
        this.communityViewListener = communityViewListener;
    }

    private void linkAccount(Context context, String requestId, JSONObject data) {
        // The checks run in a fixed order, and the first one that fails decides the error code.
        // Each failure shows a dev toast and notifies a type 36 result carrying that code.
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "linkAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39005, "No Initialized"));
            return;
        }
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "linkAccount", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39006, "No Logged in"));
            return;
        }
        // Linking is only allowed while the current account type is 0.
        if(Stove.getAccountType() != 0) {
            StoveToast.showDevToast(context, "linkAccount", 39025, "Unsupported Account type");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39025, "Unsupported Account type"));
            return;
        }
        if(data == null || !data.has("account_type")) {
            StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
            return;
        }
        int accountType = -1;
        if(data.has("account_type"))
            accountType = data.optInt("account_type");
        try {
            // Each supported account_type maps to a fixed ui_num. Type 3 additionally needs a
            // non-empty email and password, which are forwarded in the launch parameters.
            if(accountType == 1) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",20);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 0) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",19);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 2) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",30);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 3) {
                if(data == null || TextUtils.isEmpty(data.optString("email")) || TextUtils.isEmpty(data.optString("password"))) {
                    StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                    StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                    return;
                }
                String email = data.optString("email");
                String password = data.optString("password");
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",22);
                accountLinkParam.put("stove_transfer", true);
                accountLinkParam.put("email", email);
                accountLinkParam.put("password", password);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else {
                StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void playerProFile(Context context, String requestId, JSONObject data) {
        StovePlayerProfiles.playerProFile(context, requestId, data);
    }

    private void statsRecord(Context context, String requestId, JSONObject data) { StoveStats.statsRecord(context, requestId, data); }

    /**
     * 구글 인앱 아이템 가격정보 요청
     */
    private void getGoogleItemsPrice(final Context context, final String requestId, String key, final GetMarketGameListResult result) {
        final IabHelper iabHelper = new IabHelper(context, key);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                if (iabResult.isFailure()) {
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                    return;
                }

                // An empty item list is delivered as is, without running any inventory query.
                final List<ItemInfoModel> itemInfo = result.getContext().getItem_info();
                if(itemInfo == null || itemInfo.size() <= 0) {
                    StoveNotifier.notifyMarketGameList(result);
                    if(iabHelper != null)
                        iabHelper.dispose();
                    return;
                }

                LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(itemInfo);
                if(queryItemQueue == null || queryItemQueue.size() <= 0) {
                    StoveNotifier.notifyMarketGameList(result);
                    if(iabHelper != null)
                        iabHelper.dispose();
                    return;
                }

                queryMoreInventory(iabHelper, result, itemInfo, queryItemQueue);
            }
        });
    }

    // Splits the items into batches of at most QUERY_MAX skus, one batch per inventory query.
    private LinkedList<Map<String, ItemInfoModel>> getQueryItemQueue(List<ItemInfoModel> itemInfo) {
        int count = 0;
        final int QUERY_MAX = 20;
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = new LinkedList<Map<String, ItemInfoModel>>();
        Map<String, ItemInfoModel> skuInfo = new HashMap<String, ItemInfoModel>();
        for (ItemInfoModel item : itemInfo) {
            if(skuInfo == null)
                skuInfo = new HashMap<String, ItemInfoModel>();
            skuInfo.put(item.getMarket_item_id(), item);

            count++;
            // A batch is queued when the 20th item is added, and the map is only recreated when
            // the next item arrives, so no empty batch is queued. For example, 45 items give
            // batches of 20, 20 and 5, while 40 items give exactly two batches. Items sharing a
            // market item id overwrite each other in the map, so a batch can hold fewer than 20
            // skus.
            if(count == QUERY_MAX) {
                queryItemQueue.offer(skuInfo);
                skuInfo = null;
                count = 0;
            }
        }
        if(count > 0)
            queryItemQueue.offer(skuInfo);
        return queryItemQueue;
    }
    private void queryMoreInventory(final IabHelper iabHelper, final GetMarketGameListResult result, final List<ItemInfoModel> itemInfo, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue) {
        // An empty queue on the first call delivers the result unchanged.
        final Map<String, ItemInfoModel> skuInfo = queryItemQueue.poll();
        if(skuInfo != null) {
            iabHelper.queryInventoryAsync(false, true, new ArrayList<String>(skuInfo.keySet()), new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult iabResult, Inventory inv) {
                    // A failed batch ends the whole chain. The result is delivered with whatever
                    // prices earlier batches set, and the remaining batches are never queried.
                    if (iabResult.isFailure()) {
                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                        return;
                    }
                    List<SkuDetails> skuDetailsList = inv.getAllSkuDetails();
                    for (SkuDetails sDetails : skuDetailsList) {
                        ItemInfoModel item = skuInfo.get(sDetails.getSku());
                        if (item != null) {
                            // The matched item is removed and appended again, so every priced item
                            // moves to the end of the list in the order the query returned it.
                            // Unmatched items keep their original positions ahead of them.
                            itemInfo.remove(item);
                            item.setCurrency(sDetails.getPriceCurrencyCode());  //iso4217
                            // The price is stored in micros, as the billing library reports it.
                            // For example, 1.99 is stored as 1990000.
                            item.setPrice(sDetails.getPriceAmountMicros());
                            item.setIsSyncIAB(true);
                            itemInfo.add(item);
                        }
                    }
                    result.getContext().setItem_info(itemInfo);
                    // This is the only success exit. The result is delivered once, after the last
                    // batch, and the helper is disposed here.
                    if (queryItemQueue.size() == 0) {
                        StoveNotifier.notifyMarketGameList(result);
                        if(iabHelper != null)
                            iabHelper.dispose();
                        return;
                    }
                    // Batches are queried strictly one after another. The next query starts only
                    // from this callback, so only one inventory query is in flight on the helper
                    // at a time.
                    queryMoreInventory(iabHelper, result, itemInfo, queryItemQueue);
                }
            });
        } else {
            StoveNotifier.notifyMarketGameList(result);
            if(iabHelper != null)
                iabHelper.dispose();
            return;
        }
    }

    private static void restoreGoogleStoreByHistory(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities) {
        String mInAppBillingKey = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key, the restore is skipped silently and no listener is
        // notified.
        if (StoveUtils.isNull(mInAppBillingKey)) {
            return;
        }
        StoveLogger.d(StoveCore.class.getSimpleName(), "mInAppBillingKey != null");
        final IabHelper mHelper = new IabHelper(context, mInAppBillingKey);
        mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // A setup failure disposes the helper and ends the restore without notifying anyone.
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d(StoveCore.class.getSimpleName(), "IabHelper Setup finished.");
                if (result.isFailure()) {
                    mHelper.dispose();
                    return;
                }
                StoveLogger.d(StoveCore.class.getSimpleName(), "IabHelper Setup successful");
                queryGooglePurchaseHistory(context, mHelper, 0, restoreInfoEntities);
            }
        });
    }

    // Queries the purchase history, retrying on failure up to RETRY_MAX times, and confirms
    // and consumes every stored restore order whose purchase payload matches its order id.
    private static void queryGooglePurchaseHistory(final Context context, final IabHelper mHelper, final int retryCount,final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities){
        if (mHelper == null) {
            return;
        }
        final int RETRY_MAX = 5;
        // retryCount starts at 0, so up to five history queries are made. The sixth call, with
        // retryCount 5, only disposes the helper.
        if (retryCount >= RETRY_MAX) {
            if (mHelper != null) {
                mHelper.dispose();
            }
            return;
        }

        mHelper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                StoveLogger.d(StoveCore.class.getSimpleName(), "Query inventory finished.");
                if (result.isFailure()) {
                    // A failed query is retried immediately with no delay, reusing the same
                    // helper.
                    queryGooglePurchaseHistory(context, mHelper, retryCount + 1,restoreInfoEntities);
                    return;
                }

                long no = Stove.getMemberNo();
                // With no member number, nothing is confirmed or removed, and the stored restore
                // orders are left as they are.
                if (no <= 0) {
                    return;
                }
                final long restoreTIme = System.currentTimeMillis();
                for (final OrderRestoreInfoEntity restoreInfoEntity : restoreInfoEntities) {
                    final OrderRestoreInfoEntity orderRestoreInfoEntity = restoreInfoEntity;

                    boolean isValidOrderid=false;
                    if(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null) {
                        if (inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload() != null) {
                            isValidOrderid = true;
                        }else{
                            isValidOrderid = false;
                            // Removals go to the stored restore info, not to restoreInfoEntities,
                            // so the loop can keep iterating the same list.
                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                        }
                    }else{
                        isValidOrderid = false;
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                    }

                    // A stored order is confirmed only when the purchase for its market item id
                    // carries a developer payload equal to its order id. Every other stored order
                    // is removed from the stored restore info without being confirmed.
                    if (isValidOrderid  && inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload().equals(orderRestoreInfoEntity.getOrderId())) {
                        final Purchase purchaseInfo = inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId());
                        final SkuDetails skuDetails = inventory.getSkuDetails(orderRestoreInfoEntity.getMarketItemId());
                        // The server confirmation and the consume below are started together. The
                        // consume does not wait for the confirmation result.
                        RestoreConfirmOrderLoader rementoreConfimrlOrderLoader = new RestoreConfirmOrderLoader(context, orderRestoreInfoEntity.getOrderId(), inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
                                inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(), orderRestoreInfoEntity.getNickNameNo(), orderRestoreInfoEntity.getReceiverMemberNo(), orderRestoreInfoEntity.getSenderNickNameNo(), orderRestoreInfoEntity.getReceiverNickNameNo(), orderRestoreInfoEntity.getPayload(), new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                            @Override
                            public void onLoadSuccess(ConfirmOrderResult result) {
                                if (result != null) {
                                    int errCode = result.getReturn_code();
                                    String errMsg = result.getReturn_message();

                                    // Stored restore info is removed only when the server returns
                                    // code 0, or returns an error with no context. On any other
                                    // error, or on onLoadFail, it stays stored and can be retried
                                    // by a later restore.
                                    if (result.getReturn_code() == 0) {
                                        StoveShare.removePurchaseRestoreInfo(context, result.getContext().getOrderID());

                                        PurchaseModel purchase = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), errCode, errMsg, result.getContext().getOrderID(), result.getContext().getPayload());
                                        StoveNotifier.notifyPurchase(purchase);

                                        sendStoveLog(context, skuDetails, purchaseInfo, orderRestoreInfoEntity);
                                    } else {
                                        if (result.getContext() == null) {
                                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadFail(int errorCode, String errorMessage) {
                            }
                        });
                        rementoreConfimrlOrderLoader.execute();

                        try {
                            // The consume result is only logged. Its success or failure does not
                            // change the stored restore info.
                            if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
                                StoveLogger.d(StoveCore.class.getSimpleName(), "We have Item. Consuming it.");
                                mHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        StoveLogger.d(StoveCore.class.getSimpleName(), "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                        if (result.isSuccess()) {
                                            StoveLogger.d(StoveCore.class.getSimpleName(), "Consumption successful. Provisioning.");
                                        }
                                        StoveLogger.d(StoveCore.class.getSimpleName(), "End consumption flow.");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            StoveLogger.e(StoveCore.class.getSimpleName(), "", e);
                        }
                    } else if (isValidOrderid) {
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                    }
                }
            }
        });
    }

    private void getStoveLinkList(Context context, String requestId, int requestType, boolean isAll, boolean isLatest, JSONObject data) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(requestId, requestType, 39005, "No Initialized", null, null);
            return;
        }
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, requestType, 39006, "No Login State." , null, null);
            return;
        }

        JSONArray stoveLinkJsonArray = new JSONArray();
        // isAll takes precedence over isLatest, and both take precedence over looking up a single
        // id in data. The notified type is always 302, 300 or 301, whatever requestType was
        // passed.
        if(isAll) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);
            if(stoveLinkList != null && stoveLinkList.size() > 0) {
                for(String stoveLinkId:stoveLinkList.keySet()) {
                    String jsonString = stoveLinkList.get(stoveLinkId);
                    String url = null;
                    int execute = -1;
                    if(!StoveUtils.isNull(jsonString)) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(jsonString);
                            url = jsonObj.optString("url", null);
                            execute = jsonObj.optInt("execute", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Entries without a url, or with a negative execute, are skipped. The call
                    // still reports success, even if this leaves the array empty.
                    if(StoveUtils.isNull(url) || execute <= -1) continue;

                    Uri uri = Uri.parse(url);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("stovelink_id", stoveLinkId);
                        // "type" is the path of the link url. Each query parameter goes into
                        // "data" with its first value only, so repeated parameter names keep the
                        // first occurrence.
                        object.put("type", uri.getPath());
                        object.put("execute", execute);
                        Set<String> paramNames = uri.getQueryParameterNames();
                        // Without query parameter names, the entry is added without a "data"
                        // field.
                        if(paramNames == null) {
                            stoveLinkJsonArray.put(object);
                            continue;
                        }

                        JSONObject paramObj = new JSONObject();
                        for(String paramName:paramNames) {
                            try {
                                paramObj.put(paramName, uri.getQueryParameter(paramName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        object.put("data", paramObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    stoveLinkJsonArray.put(object);
                }
                StoveNotifier.notifyCustomArray(requestId, 302, 0, "Success", "stovelink", stoveLinkJsonArray);
            } else
                StoveNotifier.notifyCustomArray(requestId, 302, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
            return;
        }

        if(isLatest) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);
            if(stoveLinkList != null && stoveLinkList.size() > 0) {
                // Keys are ordered as plain strings, so "latest" means the greatest key in string
                // order. For example, "9" sorts after "10".
                SortedSet<String> keys = new TreeSet<String>(stoveLinkList.keySet());
                String jsonString = stoveLinkList.get(keys.last());
                String url = null;
                int execute = -1;
                if(!StoveUtils.isNull(jsonString)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(jsonString);
                        url = jsonObj.optString("url", null);
                        execute = jsonObj.optInt("execute", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(!StoveUtils.isNull(url) && execute > -1) {
                    Uri uri = Uri.parse(url);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("stovelink_id", keys.last());
                        object.put("type", uri.getPath());
                        object.put("execute", execute);
                        Set<String> paramNames = uri.getQueryParameterNames();
                        if(paramNames != null) {
                            JSONObject paramObj = new JSONObject();
                            for(String paramName:paramNames) {
                                try {
                                    paramObj.put(paramName, uri.getQueryParameter(paramName));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            object.put("data", paramObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    stoveLinkJsonArray.put(object);
                }
                StoveNotifier.notifyCustomArray(requestId, 300, 0, "Success", "stovelink", stoveLinkJsonArray);
            } else
                StoveNotifier.notifyCustomArray(requestId, 300, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
            return;
        }

        if(data == null) {
            StoveNotifier.notifyCustom(requestId, requestType, 39002, "Invalid Param" , null, null);
            return;
        } else {
            String stoveLinkId = data.optString("stovelink_id", null);
            if(StoveUtils.isNull(stoveLinkId)) {
                // A missing stovelink_id is reported with code -1 under type 301, not as an
                // invalid parameter.
                StoveNotifier.notifyCustomArray(requestId, 301, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
                return;
            }
            String jsonString = StoveShare.getStoveLink(context, false, stoveLinkId);
            String url = null;
            int execute = -1;
            if(!StoveUtils.isNull(jsonString)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonString);
                    url = jsonObj.optString("url", null);
                    execute = jsonObj.optInt("execute", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!StoveUtils.isNull(url) && execute > -1) {
                Uri uri = Uri.parse(url);
                JSONObject object = new JSONObject();
                try {
                    object.put("stovelink_id", stoveLinkId);
                    object.put("type", uri.getPath());
                    object.put("execute", execute);
                    Set<String> paramNames = uri.getQueryParameterNames();
                    if(paramNames != null) {
                        JSONObject paramObj = new JSONObject();
                        for(String paramName:paramNames) {
                            try {
                                paramObj.put(paramName, uri.getQueryParameter(paramName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        object.put("data", paramObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stoveLinkJsonArray.put(object);
            }
            // An id whose stored record lacks a usable url or execute still reports success, with
            // an empty array.
            StoveNotifier.notifyCustomArray(requestId, 301, 0, "Success", "stovelink", stoveLinkJsonArray);
            return;
        }
    }

    /**
     * Looks up the stored StoveLink entry by stovelink_id, parses its url and routes on the URL
     * path. The popup and community paths open a UI; the coupon path issues a coupon request.
     */
    private void executeStoveLink(Context context, String requestId, JSONObject params) {

        // The initialization check comes before the login check, so an uninitialized SDK always
        // reports 39005, never 39006.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(requestId, 303, 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Execute StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, 303, 39006, "No Login State.", null, null);
            return;
        }

        // A null params object and a missing or empty stovelink_id both report 39002.
        if (params != null) {
            String executeDataKey = params.optString("stovelink_id", null);
            boolean removeAfterExecute = params.optBoolean("remove_after_execute", false);

            if (!StoveUtils.isNull(executeDataKey)) {
                String data = StoveShare.getStoveLink(context, true, executeDataKey);

                String url = null;

                if (!StoveUtils.isNull(data)) {
                    try {
                        JSONObject jsonData = new JSONObject(data);

                        url = jsonData.optString("url", null);
                        jsonData.optInt("execute", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // When the stored entry is missing a url or is not valid JSON, nothing is
                // notified.
                if (!StoveUtils.isNull(url)) {
                    Uri uri = Uri.parse(url);
                    JSONObject UIParams = new JSONObject();

                    if (uri != null) {
                        if (uri.getPath().equalsIgnoreCase("/popup/auto")) {

                            try {
                                // ui_num is put before the query parameters are copied, so a query
                                // parameter named ui_num overwrites it.
                                UIParams.put("ui_num", 8);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The name set holds each name once, and getQueryParameter returns the
                            // first value for a repeated name.
                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        UIParams.put(name, uri.getQueryParameter(name));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            launchUI(context, requestId, UIParams);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/manual")) {
                            try {
                                UIParams.put("ui_num", 9);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        UIParams.put(name, uri.getQueryParameter(name));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            launchUI(context, requestId, UIParams);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/gamenews")) {
                            try {
                                UIParams.put("ui_num", 3);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        UIParams.put(name, uri.getQueryParameter(name));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            launchUI(context, requestId, UIParams);
                        } else if (uri.getPath().equalsIgnoreCase("/popup/event")) {
                            try {
                                UIParams.put("ui_num", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        UIParams.put(name, uri.getQueryParameter(name));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            launchUI(context, requestId, UIParams);
                        } else if (uri.getPath().equalsIgnoreCase("/community/open")) {
                            // Stays empty when neither config key applies, so community_load_url
                            // becomes the bare query value.
                            String communityUrl = "";

                            HashMap<String, String> hashMap = OnlineSetting.getInstance().getConfigInfo();

                            if (hashMap != null) {
                                if (hashMap.containsKey("COMMUNITY_STOVE_LINK_BASE_URL")) {
                                    // The base-URL key wins whenever it is present, even if its
                                    // value is empty. The home URL is used only when that key is
                                    // absent and the home URL is non-empty.
                                    communityUrl = hashMap.get("COMMUNITY_STOVE_LINK_BASE_URL");
                                } else if (hashMap.containsKey("COMMUNITY_HOME_URL") && !StoveUtils.isNull(hashMap.get("COMMUNITY_HOME_URL"))) {
                                    Uri tempUri = Uri.parse(hashMap.get("COMMUNITY_HOME_URL"));

                                    // Only scheme, host, optional port and a trailing slash are
                                    // kept from the home URL. A home URL on port 8080 with a path
                                    // reduces to scheme + "://" + host + ":8080/". A query url of
                                    // "a/b" then loads that base followed by "a/b".
                                    communityUrl = tempUri.getScheme();
                                    communityUrl += "://";
                                    communityUrl += tempUri.getHost();

                                    // Uri.getPort() returns -1 when the URL names no port, so the
                                    // port part is omitted then.
                                    if (tempUri.getPort() > 0) {
                                        communityUrl += ":" + tempUri.getPort();
                                    }

                                    communityUrl += "/";
                                }
                            }

                            try {
                                UIParams.put("ui_num", 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        // Matched ignoring case. The value is sent under
                                        // community_load_url with the base prepended, not under
                                        // its own name.
                                        if (name.equalsIgnoreCase("url")) {
                                            UIParams.put("community_load_url", communityUrl + uri.getQueryParameter(name));
                                        } else {
                                            UIParams.put(name, uri.getQueryParameter(name));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            launchUI(context, requestId, UIParams);
                        } else if (uri.getPath().equalsIgnoreCase("/coupon")) {
                            Set<String> paramNames = uri.getQueryParameterNames();
                            if (paramNames != null) {
                                final Iterator<String> iterator = paramNames.iterator();

                                while (iterator.hasNext()) {
                                    String name = iterator.next();

                                    try {
                                        // A "pin" query parameter is renamed to coupon_id. This
                                        // path sets no ui_num and goes to requestCoupon instead of
                                        // launchUI.
                                        if (name.equalsIgnoreCase("pin")) {
                                            UIParams.put("coupon_id", uri.getQueryParameter(name));
                                        } else {
                                            UIParams.put(name, uri.getQueryParameter(name));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            requestCoupon(context, requestId, UIParams);
                        }

                        // Removal runs only after the path is handled, and it runs for any path,
                        // including one that matched no branch.
                        if (removeAfterExecute) {
                            StoveShare.removeStoveLink(context, false, new String[]{executeDataKey});
                        }

                        // Success is reported whenever a url was found, even if its path matched
                        // none of the branches above.
                        StoveNotifier.notifyCustomString(requestId, 303, 0, "Success", "stovelink_id", executeDataKey);
                    }
                } else {
                    // Reports request 303 with code -1 when nothing is stored under the given
                    // stovelink_id.
                    StoveNotifier.notifyCustomString(requestId, 303, -1, "does not exist data", "stovelink_id", "");
                }
            } else {
                StoveNotifier.notifyCustom(requestId, 303, 39002, "Invalid Param", null, null);
            }
        } else {
            StoveNotifier.notifyCustom(requestId, 303, 39002, "Invalid Param", null, null);
        }
    }

    /**
     * Removes stored StoveLink entries. With isCleanAll every entry is removed and params is
     * ignored; otherwise only the keys in remove_keys are removed.
     */
    private void removeStoveLink(Context context, String requestId, boolean isCleanAll, JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39005, "No Initialized");
            // The same failures are reported under 305 for a full clean and 304 for a keyed
            // removal.
            StoveNotifier.notifyCustom(requestId, ((isCleanAll) ? 305 : 304), 39005, "No Initialized", null, null);
            return;
        }

        if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Remove StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, ((isCleanAll) ? 305 : 304), 39006, "No Login State.", null, null);
            return;
        }

        if (isCleanAll) {
            Set<String> removeIds = StoveShare.removeStoveLink(context, true, null);

            JSONArray jsonArray = new JSONArray();

            if (removeIds != null) {
                Iterator<String> iterator = removeIds.iterator();

                while (iterator.hasNext()) {
                    jsonArray.put(iterator.next());
                }
            }

            // Success requires at least one removed id. Otherwise code -1 is sent with an empty
            // array.
            if (jsonArray.length() > 0) {
                StoveNotifier.notifyCustomArray(requestId, 305, 0, "Success", "stovelink_ids", jsonArray);
            } else {
                StoveNotifier.notifyCustomArray(requestId, 305, -1, "does not exist data", "stovelink_ids", jsonArray);
            }
        } else {
            if (params != null) {
                JSONArray removeKeyArray = params.optJSONArray("remove_keys");

                // A missing or empty remove_keys array is reported as 39002.
                if (removeKeyArray != null && removeKeyArray.length() > 0) {
                    String[] removeKeys = new String[removeKeyArray.length()];

                    for (int i = 0; i < removeKeyArray.length(); i++) {
                        // A null entry becomes an empty string, and other non-string entries
                        // become their string form.
                        removeKeys[i] = removeKeyArray.optString(i, "");
                    }

                    Set<String> removeIds = StoveShare.removeStoveLink(context, false, removeKeys);

                    JSONArray jsonArray = new JSONArray();

                    if (removeIds != null) {
                        Iterator<String> iterator = removeIds.iterator();

                        while (iterator.hasNext()) {
                            jsonArray.put(iterator.next());
                        }
                    }

                    if (jsonArray.length() > 0) {
                        StoveNotifier.notifyCustomArray(requestId, 304, 0, "Success", "stovelink_ids", jsonArray);
                    } else {
                        StoveNotifier.notifyCustomArray(requestId, 304, -1, "does not exist data", "stovelink_ids", jsonArray);
                    }
                } else {
                    StoveNotifier.notifyCustom(requestId, 304, 39002, "Invalid Param", null, null);
                }
            } else {
                StoveNotifier.notifyCustom(requestId, 304, 39002, "Invalid Param", null, null);
            }
        }
    }

    /**
     * Fixed literal, independent of any value read at runtime.
     */
    public String getVersionSDKOrigin() {
        return "1.9.7.6";
    }

    /**
     * Fixed literal, not read from the linked Facebook SDK.
     */
    public String getVersionFacebook() {
        return "4.37.0";
    }

    // SafeDK wrapper: skips the call for a null intent
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        // The call is logged before the null check, so it is logged even when it is skipped.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // SafeDK wrapper: reports false while the Facebook SDK is disabled
    public static boolean safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->isInitialized()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        // Timing is measured only around the wrapped call, and only while the SDK is enabled.
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->isInitialized()Z");
        boolean initialized = FacebookSdk.isInitialized();
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->isInitialized()Z");
        return initialized;
    }

    // SafeDK wrapper: does nothing while the Facebook SDK is disabled
    public static void safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(Context context) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        FacebookSdk.sdkInitialize(context);
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
    }

    /**
     * SafeDK wrapper: a null fragment returns the transaction unchanged, without queuing a
     * removal.
     */
    public static FragmentTransaction safedk_FragmentTransaction_remove_c838f3415a4b70d4fcb5afa6df3561e3(FragmentTransaction transaction,
            Fragment fragment) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/FragmentTransaction;->remove(Landroid/app/Fragment;)Landroid/app/FragmentTransaction;");
        if (fragment == null) {
            return transaction;
        }
        return transaction.remove(fragment);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject, and
     * the intent is never dereferenced.
     */
    public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject.
     */
    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent intent, String name, String value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject.
     */
    public static Intent safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(Intent intent, String name, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject.
     */
    public static Intent safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(Intent intent, String name, int value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(name, value);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject.
     */
    public static Intent safedk_Intent_putExtras_42642d73f7d46c78fd467aa967dca426(Intent intent, Bundle extras) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtras(Landroid/os/Bundle;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtras(extras);
    }

    /**
     * SafeDK wrapper: for a null intent the result comes from DexBridge.generateEmptyObject.
     */
    public static Intent safedk_Intent_putParcelableArrayListExtra_096b34cc15d638d8e580903da2b252b9(Intent intent,
            String name, ArrayList value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putParcelableArrayListExtra(Ljava/lang/String;Ljava/util/ArrayList;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putParcelableArrayListExtra(name, value);
    }

    /**
     * SafeDK wrapper: a null task returns null, so callers must handle a null result.
     */
    public static Task safedk_Task_addOnSuccessListener_299aa2f4b3f514b05899c5de520be644(Task task, Activity activity,
            OnSuccessListener listener) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/tasks/Task;->addOnSuccessListener(Landroid/app/Activity;Lcom/google/android/gms/tasks/OnSuccessListener;)Lcom/google/android/gms/tasks/Task;");
        if (task == null) {
            return null;
        }
        return task.addOnSuccessListener(activity, listener);
    }

    /**
     * Shared by both popup utilities, so only one back stack listener is registered at a time. It
     * is cleared again once the overlay's back stack empties.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    /**
     * Loads a manual popup notice and shows it as launch UI, either as a
     * fragment on the activity or through the launch UI action.
     */
    private class ManualPopupUtil {

        private ManualPopupLoader manualPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public ManualPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        /**
         * Starts an asynchronous load of the manual popup for the given URL. The outcome is
         * reported through StoveNotifier.notifyLaunchUI with type 9. On the overlay path that
         * report waits until the back stack empties.
         */
        public void load(String url) {

            manualPopupLoader = new ManualPopupLoader(context, url, new LoadTask.OnLoadListener<PopupNoticeListManualInfo>() {
                @Override
                public void onLoadSuccess(PopupNoticeListManualInfo result) {

                    if (result != null) {
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], returnCode : " + result.getReturn_code());
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], result.getReturn_url() : " + result.getReturn_url());
                    }

                    // Return code 0 means there is a popup URL to show. A -1 is reported as
                    // success with nothing shown. Any other code, or a null result, is reported as
                    // an error.
                    if (result != null && result.getReturn_code() == 0) {

                        Bundle bundle = new Bundle();
                        bundle.putString("palmple_requestid", requestId);
                        bundle.putString("noticeUrl", result.getReturn_url());

                        // The flag is passed as the string "true", not as a boolean.
                        bundle.putString("isManual", "true");

                        // Only the "launch_overlay_type" launch type (compared case-insensitively)
                        // hosts the fragment inside the current activity. Any other value,
                        // including a missing key, goes through the launch UI action.
                        if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {

                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;

                                // An overlay container that is already attached is reused, so
                                // repeated launches replace the fragment in the same view instead
                                // of adding another layer.
                                View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);
                                if (v == null) {
                                    v = new FrameLayout(context);
                                    v.setId(com.fenvozo.stovesdk.R.id.stove_content);
                                    // Clickable so that touches on the transparent overlay do not
                                    // reach the activity's views underneath.
                                    v.setClickable(true);
                                    v.setBackgroundResource(android.R.color.transparent);
                                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                    // This local shadows the params JSON field within this block.
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (v != null) {
                                        rootView.addView(v, params);
                                    }
                                }

                                final FragmentManager fm = activity.getFragmentManager();
                                PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                                if (fragment != null) {
                                    fragment.setArguments(bundle);
                                }
                                // The fragment goes on the back stack so that back press pops it,
                                // and the listener below waits for the count to return to zero.
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity has saved its state.
                                fm.beginTransaction()
                                        .replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null)
                                        .commitAllowingStateLoss();

                                // If a listener is already registered from an earlier manual or
                                // auto launch, it is kept. Its requestId and type are what the
                                // close report carries.
                                if (mBackStackListener == null) {

                                    // Removes the overlay container and reports closing once the back stack is empty
                                    mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                        @Override
                                        public void onBackStackChanged() {
                                            final FragmentManager fm = activity.getFragmentManager();
                                            // This runs on every back stack change, but the
                                            // container is removed only when the last entry has
                                            // been popped.
                                            if (fm.getBackStackEntryCount() < 1) {

                                                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                                rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));

                                                StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 9");

                                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));

                                                // Unregistering and clearing the field lets the next
                                                // launch register a fresh listener with its own
                                                // requestId.
                                                fm.removeOnBackStackChangedListener(this);
                                                mBackStackListener = null;
                                            }
                                        }
                                    };

                                    fm.addOnBackStackChangedListener(mBackStackListener);
                                }

                            } else {
                                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                                // When the context is not an activity, the report carries -1 with
                                // type 9, while the dev toast still reads "Success".
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 9));
                            }
                        } else {
                            // A non-overlay launch hands the same bundle to the launch UI action.
                            StoveCore.displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                        }

                    } else if (result != null && result.getReturn_code() == -1) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                    } else {

                        // These defaults apply to a null result. A non-null result's return code
                        // replaces the code, but the message stays "Network Error".
                        int errCode = 39001;
                        String errMsg = "Network Error";

                        if (result != null) {
                            errCode = result.getReturn_code();
                        }

                        // Extra info from the loader, when present, is appended to the toast and
                        // passed to the model as an extra field.
                        String extra_info = manualPopupLoader.getExtraInfo();
                        if (StoveUtils.isNull(extra_info)) {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 9));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg + "(" + extra_info + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 9, extra_info));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveLogger.w("StoveCore", "[ManualPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);

                    // A load failure is always reported as 39001 "Network Error". The loader's own
                    // returnCode and message are only logged.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 9));
                }
            });

            // The load runs asynchronously, and the listener above runs once it completes.
            LoadManager.startLoad(manualPopupLoader);
        }
    }

    /**
     * Loads the automatic popup notice list and shows it as launch UI, either
     * as a fragment on the activity or through the launch UI action.
     */
    private class AutoPopupUtil {

        private AutoPopupLoader autoPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public AutoPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        /**
         * This works like the manual load, but it uses type 8 and passes an ordered notice list
         * instead of a URL.
         */
        public void load() {

            autoPopupLoader = new AutoPopupLoader(context, new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
                @Override
                public void onLoadSuccess(PopupNoticeListInfo result) {

                    if (result != null) {
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], returnCode : " + result.getReturn_code()
                                + ", returnMessage : " + result.getReturn_message());
                        StoveLogger.d("StoveCore",
                                "[AutoPopupLoader], result.getNotice_list().size() : " + (result.getNotice_list() == null ? "null" : result.getNotice_list().size()));
                    }

                    if (result != null && result.getReturn_code() == 0) {

                        // A code 0 with an empty or missing list counts as success with nothing
                        // shown.
                        if (result.getNotice_list() != null && result.getNotice_list().size() > 0) {
                            // The ordinals are sorted, and then for each ordinal the first notice
                            // carrying it is taken. For example, notices with ordinals [3, 1, 2]
                            // are laid out as 1, 2, 3.
                            int[] noticeOrder = new int[result.getNotice_list().size()];

                            for (int i = 0; i < result.getNotice_list().size(); i++) {
                                noticeOrder[i] = result.getNotice_list().get(i).getNotice_ord();
                            }

                            Arrays.sort(noticeOrder);

                            // Rebuild the notice list ordered by notice_ord
                            ArrayList<NoticeListInfo> listInfo = new ArrayList<NoticeListInfo>();
                            for (int j = 0; j < noticeOrder.length; j++) {
                                for (int k = 0; k < result.getNotice_list().size(); k++) {
                                    if (noticeOrder[j] == result.getNotice_list().get(k).getNotice_ord()) {
                                        // Every sorted ordinal comes from the list, so a match is
                                        // always found and j equals the current list size here,
                                        // which makes this indexed add an append.
                                        listInfo.add(j, result.getNotice_list().get(k));
                                        break;
                                    }
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("palmple_requestid", requestId);
                            // NoticeListInfo must be Parcelable to travel in the bundle to the
                            // fragment or the launch UI action.
                            bundle.putParcelableArrayList("notice_list", listInfo);

                            // The flag is passed as the string "false", matching the manual path's
                            // string form.
                            bundle.putString("isManual", "false");

                            // Same rule as the manual path: only "launch_overlay_type" hosts the
                            // fragment in the activity.
                            if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {

                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;

                                    View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);
                                    if (v == null) {
                                        v = new FrameLayout(context);
                                        v.setId(com.fenvozo.stovesdk.R.id.stove_content);
                                        v.setClickable(true);
                                        v.setBackgroundResource(android.R.color.transparent);
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        if (v != null) {
                                            rootView.addView(v, params);
                                        }
                                    }

                                    final FragmentManager fm = activity.getFragmentManager();
                                    PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                                    if (fragment != null) {
                                        fragment.setArguments(bundle);
                                    }
                                    fm.beginTransaction()
                                            .replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null)
                                            .commitAllowingStateLoss();

                                    // A listener registered earlier by the manual path is kept
                                    // here too, so the close report then carries type 9 and that
                                    // path's requestId.
                                    if (mBackStackListener == null) {

                                        // Removes the overlay container and reports closing once the back stack is empty
                                        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                            @Override
                                            public void onBackStackChanged() {
                                                final FragmentManager fm = activity.getFragmentManager();
                                                if (fm.getBackStackEntryCount() < 1) {

                                                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                                    rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));

                                                    StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 8");

                                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));

                                                    fm.removeOnBackStackChangedListener(this);
                                                    mBackStackListener = null;
                                                }
                                            }
                                        };

                                        fm.addOnBackStackChangedListener(mBackStackListener);
                                    }

                                } else {
                                    StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                                    // When the context is not an activity, the report carries -1
                                    // with type 8, while the toast reads "Success".
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 8));
                                }
                            } else {
                                StoveCore.displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                            }
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                        }

                    } else if (result != null && result.getReturn_code() == -1) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                    } else {

                        // Unlike the manual path, a non-null result supplies both the code and the
                        // message.
                        int errCode = 39001;
                        String errMsg = "Network Error";

                        if (result != null) {
                            errCode = result.getReturn_code();
                            errMsg = result.getReturn_message();
                        }

                        String extra_info = autoPopupLoader.getExtraInfo();
                        if (StoveUtils.isNull(extra_info)) {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 8));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg + "(" + extra_info + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 8, extra_info));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveLogger.w("StoveCore", "[AutoPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);

                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    // A load failure is always reported as 39001 "Network Error" with type 8. The
                    // loader's own values are only logged.
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 8));
                }
            });

            LoadManager.startLoad(autoPopupLoader);
        }
    }
}
