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

public class StoveCore {
    public static final String TAG = "StoveCore";

    /**
     * Shared by every instance and both dialog overloads, so only one need-permission dialog shows
     * at a time. It is cleared only in the OK handler. While it is set, checkPermission issues no
     * permission request.
     */
    private static boolean isShowNeedPermDlg = false;

    private GoogleApiClient mGoogleApiClient;
    private LoginPresenter mPresenter;
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    public StoveCoreInterface.StoveEventListener viewListener;
    public StoveCoreInterface.StoveEventListener communityViewListener;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    public void addStoveObserver(StoveNotifier.StoveObserver observer) {
        StoveNotifier.addStoveObserver(observer);
    }

    public void onCreate(Activity activity) {
        // The application context is stored rather than the activity, so the notifier does not
        // keep the activity alive.
        StoveNotifier.setContext(activity.getApplicationContext());
    }

    private static boolean isLaunchUICalled = false;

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
                if (Build.VERSION.SDK_INT >= 17) {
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
                    StoveNotifier.notifyBaseModel(new BaseResult(11, requestId, -1, "Context instance is only Activity."));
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

}
