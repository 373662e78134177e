/*
 * Collects device, locale, network and app details and builds the Volley requests and dialogs that
 * the SDK's login and account flows use. Dormant-account and pending-withdrawal dialogs send their
 * follow-up requests through newStoveRequest and RequestManager's queue, then report back through
 * the two listener interfaces declared here. requestGdsInfo stores the region response through
 * StoveShare, and isGDPRState reads that stored copy later, so its answer depends on an earlier
 * successful GDS call. The cookie helpers and requestGdsInfo read the online configuration held by
 * OnlineSetting, which must be loaded before removeCookie is called. Token helpers write the login
 * response into Stove and StoveShare storage.
 */
package com.fenvozo.stovesdkcore.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.DeviceInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UnregisterCancelEntity;
import com.fenvozo.stovesdkcore.models.WakeupEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The only mutable field is m_IsRooting, which each getDeviceRooting call
 * overwrites, so callers share that one value across threads and calls.
 */
public class StoveUtils {
    public static final String TAG = StoveUtils.class.getSimpleName();
    /**
     * Holds the result of the latest getDeviceRooting call, either "Y" or "N", and starts as "N".
     * getDeviceInfo and getBundleDeviceInfo never read it; they read the ROOTING shared preference
     * instead.
     */
    private static String m_IsRooting = "N";
    /**
     * getDeviceRooting probes these four paths. A hit requires a regular file, so a directory at
     * one of these locations does not count.
     */
    public static final String ROOTING_PATH_1 = "/system/bin/su";
    public static final String ROOTING_PATH_2 = "/system/xbin/su";
    public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
    public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "^([\\w-]+(?:\\.[\\w-]+)*)@((?:[\\w-]+\\.)*\\w[\\w-]{0,66})\\.([a-z]{2,6}(?:\\.[a-z]{2})?)$");

    /**
     * Returns null in three cases: no meta-data bundle, no such key, or a package lookup failure,
     * which is only logged. Bundle.getString also yields null when the stored value is not a
     * String, for example a purely numeric manifest value, which the platform stores as a number.
     */
    public static String getMetaData(Context context, String name) {
        String value = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (app == null) {
                return null;
            }
            Bundle bundle = app.metaData;
            if (bundle == null) {
                return null;
            }
            value = bundle.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Maps the environment name case-insensitively, so "Dev", "QA", "Sandbox" and "LIVE" each
     * select their CDN host constant. Any other value, including null, returns null.
     */
    public static String getEnvironmentPrefix(String name) {
        String value = null;
        if (name == null) {
            return value;
        }
        if (name.equalsIgnoreCase("dev")) {
            value = StoveURL.STOVE_CDN_DEV_HOST;
        } else if (name.equalsIgnoreCase("qa")) {
            value = StoveURL.STOVE_CDN_QA_HOST;
        } else if (name.equalsIgnoreCase("sandbox")) {
            value = StoveURL.STOVE_CDN_SANDBOX_HOST;
        } else if (name.equalsIgnoreCase("live")) {
            value = StoveURL.STOVE_CDN_LIVE_HOST;
        }
        return value;
    }

    /**
     * 계정 탈퇴 철회 팝업
     */
    private static Dialog unregistAccountDialog(final Activity activity, final long memberNo, final String accessToken,
                                                String requestId, String withdrawalDt, final OnUnregistAccountListener listener) {
        // The dialog cannot be dismissed by back or outside taps. The negative button, which uses
        // the confirm label, only calls onUnregistManualLogin. The positive button, which uses the
        // cancel label, sends the withdrawal-cancel request. requestId is accepted but never read
        // in this method.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false); // cancel이 되지 않도록 설정
        // The title is set only when withdrawalDt is non-empty; without a date the dialog shows
        // only the message. withdrawalDt must be in yyyy.MM.dd form. Any parse or format failure
        // falls back to an empty title rather than the unreplaced template.
        if (!TextUtils.isEmpty(withdrawalDt)) {
            try {
                SimpleDateFormat gdsDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                String title = activity.getString(R.string.login_alert_notice_unregisterdelay);
                String replace = activity.getString(R.string.login_alert_notice_unregisterdelay_date);
                SimpleDateFormat sdf = new SimpleDateFormat(replace);
                // The placeholder text from the date resource serves two roles. It is the
                // substring replaced in the title and also the SimpleDateFormat pattern used to
                // format the date. Changing that resource therefore changes both the placeholder
                // that is looked for and the output format.
                title = title.replace(replace, sdf.format(gdsDateFormat.parse(withdrawalDt)));
                alertDialog.setTitle(title);
            } catch (Exception e) {
                e.printStackTrace();
                alertDialog.setTitle("");
            }
        }
        alertDialog.setMessage(R.string.login_alert_notice_unregister);
        alertDialog.setNegativeButton(R.string.login_alert_notice_unregister_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onUnregistManualLogin();
                }
            }
        });
        alertDialog.setPositiveButton(R.string.login_alert_notice_unregister_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blocking progress bar is shown before the request is queued. Both the success
                // and the error callbacks destroy it, so any new exit path must do the same or the
                // bar stays up.
                StoveProgress.createProgressBar(activity, false);
                UnregisterCancelEntity unregisterCancelEntity = new UnregisterCancelEntity(memberNo);
                String requestUri = StoveURL.STOVE_SERVER_URL_MEMBER_UNREGISTER_CANCEL;
                JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(activity, accessToken, Request.Method.POST, requestUri, unregisterCancelEntity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        if (listener != null) {
                            // optInt and optString let a response without these keys still reach
                            // the listener, as code 0 and an empty message.
                            listener.onUnregistCancel(response.optInt("return_code"), response.optString("return_message"));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();
                        if (listener != null) {
                            // Every Volley failure, including a timeout, is reported as 39001 with
                            // the localized network message; the original VolleyError is not
                            // passed on.
                            listener.onUnregistCancel(39001, activity.getString(R.string.common_ui_label_networkcontents));
                        }
                    }
                });
                RequestManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
            }
        });
        return alertDialog.create();
    }

    /**
     * 휴면 계정 팝업
     */
    private static Dialog sleepAccountDialog(final Activity activity, final long memberNo, final String accessToken, final boolean isFinish,
                                             final String requestId, final OnSleepAccountListener listener) {
        // Used by FragmentAlert, which always sets isFinish to true, and by showSleepAccountAlert.
        // On a successful wake-up the activity is never finished; only the error and cancel paths
        // finish it when isFinish is set. requestId is used only in the cancel path's login
        // notification.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setCancelable(false); // cancel이 되지 않도록 설정
        alertDialog.setPositiveButton(R.string.login_alert_notice_quiescence_button_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StoveProgress.createProgressBar(activity, false);
                // The wake-up body carries the member number and the market game id from
                // OnlineSetting, so OnlineSetting must already hold its settings when the button
                // is pressed.
                WakeupEntity wakeupEntity = new WakeupEntity(memberNo, OnlineSetting.getInstance().getMarketGameId());
                JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(activity, accessToken, Request.Method.POST, StoveURL.STOVE_SERVER_URL_AUTH_WAKEUP, wakeupEntity, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        StoveProgress.destroyProgressBar();
                        try {
                            if (listener != null) {
                                // getInt, unlike optInt, throws when return_code is missing or not
                                // numeric. In that case the error is logged, the listener is never
                                // called, and the progress bar has already been removed.
                                listener.onAwake(response.getInt("return_code"), response.optString("return_message"));
                            }
                        } catch (JSONException e) {
                            StoveLogger.e(TAG, "Error Response wakeup", e);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        StoveProgress.destroyProgressBar();

                        StoveLogger.e(TAG, "Network Error...", error);
                        if (listener != null) {
                            listener.onAwake(39001, activity.getString(R.string.common_ui_label_networkcontents));
                        }
                        // Finishing after notifying the listener lets the listener react while the
                        // activity is still alive.
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                });
                RequestManager.getInstance(activity).addToRequestQueue(jsonObjectRequest);
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // The cancel path reports 39003 with "Task canceled" to the listener. When
                    // isFinish is set it also shows a dev toast and posts the same code to
                    // StoveNotifier as a login result keyed by requestId before finishing.
                    listener.onAwake(39003, "Task canceled");
                }
                if (isFinish) {
                    StoveToast.showDevToast(activity, "Login", 39003, "Task canceled");
                    StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                    activity.finish();
                }
            }
        });

        alertDialog.setMessage(R.string.login_alert_notice_quiescence);
        return alertDialog.create();
    }

    /**
     * A DialogFragment wrapper around sleepAccountDialog. Parameters are kept in fields rather
     * than fragment arguments, so they survive a rotation only because newInstance marks the
     * fragment as retained.
     */
    public static class FragmentAlert extends DialogFragment {
        private String mRequestId;
        private OnSleepAccountListener mListener;
        private long mMemberNo;
        private String mAccessToken;

        public FragmentAlert() {
        }

        /**
         * Must be called before the dialog is created. onCreateDialog reads these fields, and a
         * missing listener only means no callback is made.
         */
        public void setParams(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
            mRequestId = requestId;
            mListener = listener;
            mMemberNo = memberNo;
            mAccessToken = accessToken;
        }

        /**
         * The only construction path that applies the parameters, retention and non-cancelable
         * mode together. Creating the fragment with the empty constructor skips all three.
         */
        public static FragmentAlert newInstance(String requestId, long memberNo, String accessToken, OnSleepAccountListener listener) {
            FragmentAlert f = new FragmentAlert();
            if (f != null)
                f.setParams(requestId, memberNo, accessToken, listener);

            if (f != null)
                f.setRetainInstance(true);

            if (f != null)
                f.setCancelable(false);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The fragment form always passes isFinish as true, so cancelling or a network error
            // finishes the host activity.
            return sleepAccountDialog(getActivity(), mMemberNo, mAccessToken, true, mRequestId, mListener);
        }

        @Override
        public void onDestroyView() {
            // With a retained instance the dialog view is torn down on configuration change.
            // Clearing the dismiss message stops that teardown from dismissing the dialog, so it
            // is shown again on the recreated activity.
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }

    /**
     * Wraps unregistAccountDialog in the same way as FragmentAlert, but this fragment is not
     * marked as retained. Only newInstance sets its parameters and non-cancelable mode.
     */
    public static class UnregisterCancleFragmentAlert extends DialogFragment {
        private String mRequestId;
        private OnUnregistAccountListener mListener;
        private long mMemberNo;
        private String mAccessToken;
        private String mWithdrawalDt;

        public UnregisterCancleFragmentAlert() {
        }

        public void setParams(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
            mRequestId = requestId;
            mWithdrawalDt = withdrawalDt;
            mListener = listener;
            mAccessToken = accessToken;
            mMemberNo = memberNo;
        }

        public static UnregisterCancleFragmentAlert newInstance(String requestId, long memberNo, String accessToken, String withdrawalDt, OnUnregistAccountListener listener) {
            UnregisterCancleFragmentAlert f = new UnregisterCancleFragmentAlert();
            if (f != null)
                f.setParams(requestId, memberNo, accessToken, withdrawalDt, listener);

            if (f != null)
                f.setCancelable(false);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return unregistAccountDialog(getActivity(), mMemberNo, mAccessToken, mRequestId, mWithdrawalDt, mListener);
        }
    }

    /**
     * Shows the dialog directly, without a fragment, so the dialog is not recreated after a
     * configuration change. Callers that need that must use the fragment classes.
     */
    public static void showSleepAccountAlert(final Activity activity, final long memberNo, final String accessToken, final boolean isFinish,
                                             final String requestId, final OnSleepAccountListener listener) {
        sleepAccountDialog(activity, memberNo, accessToken, isFinish, requestId, listener).show();
    }

    public static void showUnregisterAccountAlert(final Activity activity, final long memberNo, final String accessToken,
                                                  String requestId, String withdrawalDt, final OnUnregistAccountListener listener) {
        unregistAccountDialog(activity, memberNo, accessToken, requestId, withdrawalDt, listener).show();
    }

    /**
     * Receives the result of the wake-up request or its cancellation. The code is the server's
     * return_code, or 39001 or 39003 as set in sleepAccountDialog.
     */
    public static interface OnSleepAccountListener {
        public void onAwake(int return_code, String return_message);
    }

    /**
     * onUnregistManualLogin fires when the user keeps the withdrawal. onUnregistCancel reports the
     * server result of the cancel request, or 39001 on a network error.
     */
    public static interface OnUnregistAccountListener {
        public void onUnregistManualLogin();

        public void onUnregistCancel(int return_code, String return_message);
    }


    /**
     * Returns true only when there is an active network that is both available and connected. It
     * is the boolean form of getAcitiveNetworkInfo, which returns the same type value or -1.
     */
    public static boolean isAvailableNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int connectedType = -1;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable() && info.isConnected()) {
                    connectedType = info.getType();
                }
            }
        }
        return connectedType == -1 ? false : true;
    }

    public static String getAppVersion(Context context) {
        String version = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Treats null, empty and whitespace-only strings as null, so " " returns true, while
     * TextUtils.isEmpty would return false for it.
     */
    public static boolean isNull(String src) {
        return (src == null || src.trim().length() <= 0) ? true : false;
    }

    /**
     * URL 이미지 변환
     */
    public static Bitmap urlToBitmap(String url) {
        // Runs blocking network I/O on the calling thread, with 5 second connect and read
        // timeouts, so it must not be called on the main thread. Any exception, including a bad
        // URL or an HTTP error stream, returns null. decodeStream can also return null for data it
        // cannot decode.
        Bitmap bitmap = null;
        try {
            URL urlKey = new URL(url);
            HttpURLConnection httpConn = (HttpURLConnection) urlKey.openConnection();
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);

            BufferedInputStream bis = new BufferedInputStream(httpConn.getInputStream(), 1024);
            bitmap = BitmapFactory.decodeStream(bis);

            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 설치된 단말의 정보를 DeviceInfo 형태로 취득한다.
     * 단말의 정보는 DeviceInfo class 참고
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        // Locale fields come from the resource configuration through getCurrentLocale, while
        // getBundleDeviceInfo uses Locale.getDefault; the two can differ after an in-app locale
        // change. The rooting flag is read from the ROOTING shared preference with "N" as default,
        // not computed here.
        Locale currentLocale = StoveUtils.getCurrentLocale(context);

        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.setTransaction_id(StoveLogger.getTranID());
        deviceInfo.setDevice_id(getDeviceId(context));
        deviceInfo.setDevice_name(Build.MODEL.trim());
        deviceInfo.setLanguage(currentLocale.getLanguage());
        deviceInfo.setMnc(getMobileNetworkCode(context));
        deviceInfo.setMcc(getMobileCountryCode(context));
        deviceInfo.setOs_name("android");
        deviceInfo.setOs_version(Build.VERSION.RELEASE);
        // The preference is not written in the code shown here, so the value is "N" until
        // something stores a result under that key.
        deviceInfo.setRooting(context.getSharedPreferences("ROOTING", Context.MODE_PRIVATE).getString("ROOTING", "N"));
        deviceInfo.setCountry(currentLocale.getCountry());
        deviceInfo.setAdid(StoveShare.getAdvertisingId(context));

        return deviceInfo;
    }

    /**
     * Carries the same fields as getDeviceInfo as a Bundle, plus phone_number, which is always an
     * empty string. The language and country here come from Locale.getDefault.
     */
    public static Bundle getBundleDeviceInfo(Context context){
        Bundle bundle = new Bundle();

        bundle.putString("transaction_id", StoveLogger.getTranID());
        bundle.putString("device_id", getDeviceId(context));
        bundle.putString("device_name", Build.MODEL.trim());
        bundle.putString("mnc", getMobileNetworkCode(context));
        bundle.putString("mcc", getMobileCountryCode(context));
        bundle.putString("os_name", "android");
        bundle.putString("os_version",Build.VERSION.RELEASE);
        bundle.putString("rooting", context.getSharedPreferences("ROOTING", Context.MODE_PRIVATE).getString("ROOTING", "N"));
        bundle.putString("language", Locale.getDefault().getLanguage());
        bundle.putString("country", Locale.getDefault().getCountry());
        bundle.putString("adid", StoveShare.getAdvertisingId(context));
        bundle.putString("phone_number", "");

        return bundle;
    }

    /**
     * Mobile Network MNC 정보 취득
     */
    private static String getMobileNetworkCode(Context context) {
        // The network operator string is MCC followed by MNC, so "12345" gives the MNC "45". An
        // empty operator, for example with no SIM or in airplane mode, gives an empty string.
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        StringBuilder mnc = new StringBuilder();
        if (!isNull(networkOperator)) {
            mnc.append(networkOperator.substring(3));
        }

        return mnc.toString();
    }

    /**
     * Mobile Network MCC 정보 취득
     */
    public static String getMobileCountryCode(Context context) {
        // Takes the first three characters of the operator string, so "12345" gives "123". An
        // empty or whitespace-only operator gives an empty string.
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        StringBuilder mcc = new StringBuilder();
        if (!isNull(networkOperator)) {
            mcc.append(networkOperator.substring(0, 3));
        }
        return mcc.toString();
    }

    /**
     * Device ID 정보 취득
     */
    public static String getDeviceId(Context context) {
        // Returns Settings.Secure.ANDROID_ID and writes it to the info log on every call.
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        StoveLogger.i(TAG, "getAndroidID : " + androidID);
        return androidID;
    }

    /**
     * 해당 단말의 루팅여부 조사
     */
    public static String getDeviceRooting() {
        // Recomputes the check on every call and stores the answer in m_IsRooting before returning
        // it. The answer is "Y" when any of the four fixed paths is an existing regular file,
        // otherwise "N".
        final String[] RootFilesPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};
        if (checkRootingFiles(createFiles(RootFilesPath))) {
            m_IsRooting = "Y";
        } else {
            m_IsRooting = "N";
        }

        return m_IsRooting;
    }

    private static File[] createFiles(final String[] sfiles) {
        File[] rootingFiles = new File[sfiles.length];
        for (int i = 0; i < sfiles.length; i++) {
            rootingFiles[i] = new File(sfiles[i]);
        }
        return rootingFiles;
    }

    /**
     * Stops at the first existing regular file. The else branch resets result on each miss, but
     * the loop only continues after misses, so the outcome is true exactly when one file matched.
     * An empty array returns false.
     */
    private static boolean checkRootingFiles(File... file) {
        boolean result = false;
        for (File f : file) {
            if (f != null && f.exists() && f.isFile()) {
                result = true;
                break;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the JVM default locale, which can differ from the configuration locale that
     * getCurrentLocale returns.
     */
    public static String getNation() {
        Locale currentLocale = Locale.getDefault();
        return currentLocale.getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns the ISO 4217 code for the default locale, for example "USD" for en_US. When
     * Currency.getInstance rejects the locale, such as a locale with no country, the country code
     * is returned instead, which may be empty.
     */
    public static String getCurrency() {
        Locale loc = Locale.getDefault();
        String defValue = loc.getCountry();
        try {
            Currency cur = Currency.getInstance(loc);
            defValue = cur.getCurrencyCode();
        } catch (IllegalArgumentException ex) {

        }
        return defValue;
    }

    /**
     * A screen orientation value of 0 gives "vert". The value 1 and every other value give "hori".
     */
    public static String getOrientation() {
        return OnlineSetting.getInstance().getScreenOrientation() == 1 ? "hori" :
                (OnlineSetting.getInstance().getScreenOrientation() == 0 ? "vert" : "hori");
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Accepts 1 to 49 characters. Null and empty strings return false.
     */
    public static boolean findPasswordEmailLengthCheck(final String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (str.length() <= 49) {
            return true;
        }
        return false;
    }

    /**
     * Accepts an address if either the platform's Patterns.EMAIL_ADDRESS or the stricter local
     * pattern matches, so it is the looser of the two email checks here.
     */
    public static boolean sendingEmailCheck(final String str) {
        if (Patterns.EMAIL_ADDRESS.matcher(str).matches()) {
            return true;
        } else if (EMAIL_ADDRESS_PATTERN.matcher(str).matches()) {
            return true;
        }

        return false;
    }

    public static boolean checkEmail(String inputUserEmail) {
        if (inputUserEmail.length() < 9) {
            return false;
        }
        return EMAIL_ADDRESS_PATTERN.matcher(inputUserEmail).matches();
    }

    /**
     * Returns the ConnectivityManager type constant of the active, connected network, or -1 when
     * there is none.
     */
    public static int getAcitiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int connectedType = -1;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isAvailable() && info.isConnected()) {
                    connectedType = info.getType();
                }
            }
        }
        return connectedType;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer. If no app can handle
     * the URI, the platform throws, and nothing here catches it.
     */
    public static void openNewWebPage(Context context, String htmlUrl) {
        Uri uri = Uri.parse(htmlUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the label from the application info, which resolves the manifest label resource or
     * falls back to the platform's default.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo packageItemInfo = context.getApplicationInfo();
        String appName = packageItemInfo.loadLabel(packageManager).toString();
        return appName;
    }

    public static void setAlpha(View view, float point) {
        view.setAlpha(point);
    }

    /**
     * Both separators are regular expressions, because they are passed to String.split, so "|" or
     * "." must be escaped. Only entries that split into exactly two parts are kept. "a=1&b=2&c"
     * gives {a=1, b=2}, "d=1=2" is skipped, and a repeated key keeps its last value.
     */
    public static HashMap<String, String> stringToMap(String originStr, String splitStr1, String splitStr2) {
        HashMap<String, String> map = new HashMap<String, String>();

        String[] splitStr = null;
        String[] temp = originStr.split(splitStr1);

        for(String s : temp) {
            splitStr = s.split(splitStr2);

            if(splitStr.length == 2){
                map.put(splitStr[0], splitStr[1]);
            }
        }

        return map;
    }

    /**
     * A BitmapDrawable returns its own backing bitmap rather than a copy, so recycling the result
     * affects the drawable. Any other drawable is rendered once, at its intrinsic size, onto a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Google AdID 정보 취득
     */
    public static String getAdvertisingId(final Context context) {
        // AdvertisingIdClient blocks and throws IllegalStateException on the main thread, so this
        // must run on a background thread. Each of the four caught failures returns "" instead of
        // an id.
        AdvertisingIdClient.Info idinfo = null;

        try {
            idinfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return "";
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return "";
        }

        String advertId = idinfo.getId();

        return advertId;
    }

    /**
     * The two shorter overloads pass an empty token, so the headers fall back to the stored access
     * token. This one also fixes the method to POST.
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final String requestUrl, final Object object, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", Request.Method.POST, requestUrl, object, listener, errorListener);
    }

    public static JsonObjectRequest newStoveRequest(final Context context, int method, final String requestUrl, final Object object, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", method, requestUrl, object, listener, errorListener);
    }

    /**
     * 파라미터 변환에 실패하면 null 반환
     */
    public static JsonObjectRequest newStoveRequest(final Context context, final String accessToken, int method, final String requestUrl, final Object object, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Builds the JSON body in order: a JSONObject is used as-is, a Bundle goes through
        // JSONUtil, any other object goes through Gson, and null becomes an empty object. If
        // conversion throws, the method returns null, so callers must check the result before
        // queuing it.
        JsonObjectRequest jsonObjectRequest = null;
        JSONObject jsonObject = null;
        try {
            if (object instanceof JSONObject) {
                jsonObject = (JSONObject) object;
            } else if (object instanceof Bundle) {
                jsonObject = JSONUtil.getBundleToJson((Bundle) object);
            } else if (object != null) {
                jsonObject = new JSONObject(StoveGson.gson.toJson(object));
            } else {
                jsonObject = new JSONObject();
            }
        } catch (Exception e) {
            return jsonObjectRequest;
        }
        StoveLogger.d(TAG, String.format("Request URL : %s\nParams : %s", requestUrl, jsonObject.toString()));
        // getHeaders runs when Volley sends the request, not when it is built. The stored token is
        // therefore read at send time, and an explicit non-empty accessToken always takes
        // precedence over it.
        jsonObjectRequest = new JsonObjectRequest(method, requestUrl, jsonObject, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = "";
                if (!TextUtils.isEmpty(accessToken)) {
                    access_token = accessToken;
                } else {
                    access_token = Stove.getAccessToken(context);
                }
                return JSONUtil.jsonObjectRequestHeader(context, access_token);
            }
        };
        // Sets a 10 second timeout with zero retries. A single timeout goes straight to the error
        // listener; the backoff multiplier has no effect because nothing is retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return jsonObjectRequest;
    }

    /**
     * The defaults differ from the JSON form: this overload uses GET, and the empty token falls
     * back to the stored access token.
     */
    public static StringRequest newStoveRequest(final Context context, final String requestUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return newStoveRequest(context, Request.Method.GET, requestUrl, listener, errorListener);
    }

    public static StringRequest newStoveRequest(final Context context, int method, final String requestUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return newStoveRequest(context, "", method, requestUrl, listener, errorListener);
    }

    /**
     * This overload builds the same headers as the JSON builder and has no body and no conversion
     * step, so it never returns null.
     */
    public static StringRequest newStoveRequest(final Context context, final String accessToken, int method, final String requestUrl, Response.Listener<String> listener, Response.ErrorListener errorListener) {

        StoveLogger.d(TAG, String.format("Request URL : %s", requestUrl));

        StringRequest stringRequest = new StringRequest(method, requestUrl, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String access_token = "";
                if (!TextUtils.isEmpty(accessToken)) {
                    access_token = accessToken;
                } else {
                    access_token = Stove.getAccessToken(context);
                }
                return JSONUtil.jsonObjectRequestHeader(context, access_token);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * AlertDialog 생성 및 보여주기
     */
    public static void showAlert(Context context, String title, String msg) {
        // Dialogs need an Activity window, so any other context, such as an application context,
        // shows the message as a short Toast instead and drops the title. The title is set only
        // when it is non-empty.
        if (context instanceof Activity) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title))
                alertDialog.setTitle(title);

            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(android.R.string.ok, null);
            alertDialog.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the String overloads, this one sets the title resource unconditionally. The Toast
     * fallback shows only the message resource.
     */
    public static void showAlert(Context context, int strTitle, int strMsg) {
        if (context instanceof Activity) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(strTitle);
            alertDialog.setMessage(strMsg);
            alertDialog.setPositiveButton(android.R.string.ok, null);
            alertDialog.show();
        } else {
            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The listener is attached to the OK button, so it is not called when the context falls back
     * to a Toast.
     */
    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener listener) {
        if (context instanceof Activity) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title))
                alertDialog.setTitle(title);

            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(android.R.string.ok, listener);
            alertDialog.show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAlert(Context context, String title, int strMsg, DialogInterface.OnClickListener listener) {
        if (context instanceof Activity) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            if (!TextUtils.isEmpty(title))
                alertDialog.setTitle(title);
            alertDialog.setMessage(strMsg);
            alertDialog.setPositiveButton(android.R.string.ok, listener);
            alertDialog.show();
        } else {
            Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void printMemory(final Context context, final String locationTag) {
        StringBuilder sb = new StringBuilder();
        try {
            ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);

            if (!TextUtils.isEmpty(locationTag)) {
                sb.append(locationTag);
            }

            sb.append("Total MEM : ").append(memInfo.totalMem).append(", Avail MEM : ").append(memInfo.availMem).append(", Low MEM : ").append(memInfo.lowMemory)
                    .append(", Free MEM : ").append(Runtime.getRuntime().freeMemory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("----- MEMORY -----", sb.toString());
    }



    /**
     * Does nothing unless the online settings are loaded and contain GDS_URL, so it must run after
     * OnlineSetting has been filled. The request is fire-and-forget; results only reach
     * StoveShare, and failures are only logged.
     */
    public static void requestGdsInfo(final Context context) {
        if (OnlineSetting.getInstance().getSettingInfo() == null || OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO() == null) {
            return;
        }
        Map<String, String> onlineConfigurations = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
        if (!onlineConfigurations.containsKey("GDS_URL"))
            return;

        String deviceLanguage = getLanguage();
        String deviceNation = getNation();

        StringBuilder sbUrl = new StringBuilder(onlineConfigurations.get("GDS_URL"));
        sbUrl.append("?").append("policy_grp=mobilesdk");
        // Only Chinese adds the country to the language, so zh with TW gives client_lang=zh-TW,
        // while en with US gives client_lang=en. device_nation is always appended. Neither value
        // is URL-encoded.
        if ("zh".equalsIgnoreCase(deviceLanguage)) {
            sbUrl.append("&client_lang=").append(deviceLanguage).append("-").append(deviceNation);
        } else {
            sbUrl.append("&client_lang=").append(deviceLanguage);
        }
        sbUrl.append("&device_nation=").append(deviceNation);

        StoveLogger.d(TAG, sbUrl.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, sbUrl.toString(), new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    StoveLogger.d(TAG, response.toString());
                    int res_code = response.optInt("res_code");
                    // On res_code 0 the whole res_data object is stored, and its nation field is
                    // stored separately. isGDPRState later reads the stored object. Parsing errors
                    // are logged and leave the earlier stored values unchanged.
                    if (res_code == 0) {
                        JSONObject res_data = response.optJSONObject("res_data");
                        StoveShare.setGdsInfo(context, res_data);
                        StoveShare.setGdsNation(context, res_data.optString("nation"));
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "GDS Error Response Parsing", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveLogger.e(TAG, "GDS Error Response", volleyError);
            }
        });


        // Sent through RequestManager's shared queue. This request carries no SDK headers.
        RequestManager.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * From Android N the configuration holds a locale list and the first entry is the primary
     * locale; older versions expose a single locale field.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Only LoginResult, JoinResult and AutoLoginResult carry notice info. Any other BaseResult
     * subtype, or null, returns null.
     */
    public static NoticeInfo parseNoticeInfo(final BaseResult baseResult) {
        NoticeInfo noticeInfo = null;
        if (baseResult != null) {
            if (baseResult instanceof LoginResult) {
                noticeInfo = ((LoginResult) baseResult).getNotice_info();
            } else if (baseResult instanceof JoinResult) {
                noticeInfo = ((JoinResult) baseResult).getNotice_info();
            } else if (baseResult instanceof AutoLoginResult) {
                noticeInfo = ((AutoLoginResult) baseResult).getNotice_info();
            }
        }
        return noticeInfo;
    }

    /**
     * Compares the application class name exactly, ignoring case, so an app that subclasses
     * MultiDexApplication returns false. Lookup failures are logged and return false.
     */
    public static boolean isMultiDexEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean result = false;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            result = "android.support.multidex.MultiDexApplication".equalsIgnoreCase(applicationInfo.className);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * pwd.length() is read before the empty check, so a null argument is not handled by that
     * check. A valid password has at least 8 characters, at least one digit, at least one ASCII
     * letter, and nothing outside the final character class. The commas inside that class are
     * literal, so commas count as allowed. "abcd1234" passes, "abcdefgh" fails on the digit rule,
     * and "abcd 1234" fails because of the space.
     */
    public static boolean isValidPassword(final String pwd) {
        int minLength = 8;
        int validLength = pwd.length();

        // Null or empty
        if (TextUtils.isEmpty(pwd) || (validLength == 0)) {
            return false;
        }

        // Length 8 이상
        if (validLength < minLength) {
            return false;
        }

        // Number
        if (pwd.replaceAll("[\\D]", "").length() < 1) {
            return false;
        }

        // Alphabet
        if (pwd.replaceAll("[^a-zA-Z]", "").length() < 1) {
            return false;
        }

        // 허용되지 않은 문자
        if (pwd.replaceAll("[a-zA-Z0-9!,@,#,$,%,^,&,*,?,_,~,(,),+,-,/,=,:,;]", "").length() > 0) {
            return false;
        }

        return true;
    }

    /**
     * 패키지(앱) 설치 확인
     */
    public static boolean isInstalled(Context context, String packageName) {
        // A missing package returns false through NameNotFoundException; the null branch covers a
        // platform returning no info.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void removeCookie(final String url) {
        removeCookie(url, null);
    }

    /**
     * Reads the online configuration without a null check, so OnlineSetting must be loaded first.
     * The purge set combines names from PURGE_COOKIE, four fixed names and any extra names, and
     * the HashSet drops duplicates.
     */
    public static void removeCookie(final String url, String[] otherCookies) {
        Map<String, String> onlineConfigurations = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
        Set<String> cookies = new HashSet<>();
        if (onlineConfigurations.get("PURGE_COOKIE") != null) {
            String purgeStr = onlineConfigurations.get("PURGE_COOKIE");
            // PURGE_COOKIE holds a URL-encoded JSON array of cookie names. If it fails to parse,
            // the error is logged and only the fixed and extra names are purged.
            String purge_key = URLDecoder.decode(purgeStr);

            try {
                JSONArray jsonResult = new JSONArray(purge_key);
                for (int i = 0; i < jsonResult.length(); i++) {
                    cookies.add((String) jsonResult.get(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cookies.add("HD");
        cookies.add("PLD");
        cookies.add("RFT");
        cookies.add("SIGN");
        if (otherCookies != null && otherCookies.length > 0) {
            for (String cookie : otherCookies) {
                cookies.add(cookie);
            }
        }
        removeCookies(cookies, url);
    }

    /**
     * An empty set returns early and leaves every cookie untouched. Otherwise the cookie string
     * for url is captured before all cookies are cleared, and only the non-purged pairs are
     * written back to url.
     */
    private static void removeCookies(Set<String> purgeSet, String url) {
        if (purgeSet == null || purgeSet.size() == 0)
            return;

        CookieManager cookieManager = CookieManager.getInstance();
        String old_cookie = cookieManager.getCookie(url);
        // This clears every cookie in the WebView store, not only those for url. Cookies of other
        // hosts are lost, and the surviving ones are restored as plain name=value pairs for url.
        removeAllCookies();

        if (old_cookie != null) {
            String[] splitCookie = old_cookie.split(";");

            ArrayList<String> tempArray = new ArrayList<String>();
            Collections.addAll(tempArray, splitCookie);

            ArrayList<String> purgeKeyArray = new ArrayList<String>();
            purgeKeyArray.addAll(purgeSet);

            // Walks backwards so that removing index i from tempArray leaves lower indices aligned
            // with splitCookie. The set holds no duplicates, so each index is removed at most
            // once. For "HD=1; lang=en; SIGN=x", only "lang=en" is written back.
            for (int i = tempArray.size() - 1; i >= 0; i--) {
                String splitStr[] = splitCookie[i].split("=");
                for (String s : purgeKeyArray) {
                    if (splitStr[0].trim().equals(s)) {
                        tempArray.remove(i);
                    }
                }
            }

            for (int i = 0; i < tempArray.size(); i++) {
                cookieManager.setCookie(url, tempArray.get(i).trim());
            }

            // Before Lollipop, CookieManager changes reach storage only through
            // CookieSyncManager.sync.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Before Lollipop it uses the synchronous removal followed by a sync. On Lollipop and later
     * the removal is asynchronous and the callback only logs the result. Exceptions in either
     * branch are ignored.
     */
    private static void removeAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
            }
        } else {
            try {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        StoveLogger.d(TAG, "removeAllCookies onReceiveValue : " + value);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes only session cookies, those without an expiry. Before Lollipop a CookieSyncManager
     * instance is created first, because getInstance fails without one.
     */
    public static void removeSessionCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookie();
            try {
                CookieSyncManager.createInstance(context);
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
            }
        } else {
            try {
                cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean value) {
                        StoveLogger.d(TAG, "removeSessionCookies onReceiveValue : " + value);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs the raw cookie header for url, or "null" when none is set.
     */
    public static void printCookie(String tag, final String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String old_cookie = cookieManager.getCookie(url);
        StoveLogger.d(tag, "cookies: " + old_cookie);
    }

    /**
     * Any stored GDS info that is empty, unparsable or lacks a non-empty regulation keeps the
     * default of true. The match is a case-insensitive substring test, so "korea_etc" also gives
     * false.
     */
    public static boolean isGDPRState(Context context) {
        // regulation 값에 ETC 또는 KOREA 가 포함된 경우만 GDPR 미적용
        boolean gdprState = true;

        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            try {
                JSONObject gdsObj = new JSONObject(gdsInfo);
                if (gdsObj.has("regulation")) {
                    String regulation = gdsObj.getString("regulation");
                    if (!TextUtils.isEmpty(regulation)) {
                        if (regulation.toUpperCase().contains("ETC") || regulation.toUpperCase().contains("KOREA")) {
                            gdprState = false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return gdprState;
    }

    /**
     * The context is cast to Activity, so any other context throws ClassCastException. The result
     * is the pixel size of the default display, under the keys width and height.
     */
    public static JSONObject getDeviceSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("width", deviceWidth);
            jsonObject.put("height", deviceHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * From API 17 the default user agent is read without a view. Older versions construct a
     * WebView, which must happen on the UI thread. Any failure returns "".
     */
    public static String getUserAgent(Context context) {

        String userAgent = "";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } else {
                WebView webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();
            }
        } catch (Exception e) {
            // do nothing
        }

        return userAgent;
    }

    /**
     * Returns the JSON text of getDeviceInfos for logging.
     */
    public static String getDeviceinfoLog(final Context context) {
        return getDeviceInfos(context).toString();
    }

    /**
     * Unlike getDeviceInfo, the rooting value here comes from a fresh getDeviceRooting call, which
     * also updates m_IsRooting. The locale comes from the resource configuration.
     */
    public static JSONObject getDeviceInfos(final Context context) {
        Locale currentLocale = StoveUtils.getCurrentLocale(context);
        context.getSharedPreferences("ROOTING", Context.MODE_PRIVATE);

        final String ADID = StoveShare.getAdvertisingId(context);
        final String COUNTRY = currentLocale.getCountry();
        final String DEVICE_ID = StoveUtils.getDeviceId(context);
        final String DEVICE_NAME = Build.MODEL.trim();
        final String LANGUAGE = currentLocale.getLanguage();
        final String OS_NAME = "android";
        final String OS_VERSION = Build.VERSION.RELEASE;
        final String ROOTING = StoveUtils.getDeviceRooting();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adid", ADID);
            jsonObject.put("country", COUNTRY);
            jsonObject.put("device_id", DEVICE_ID);
            jsonObject.put("device_name", DEVICE_NAME);
            jsonObject.put("language", LANGUAGE);
            jsonObject.put("os_name", OS_NAME);
            jsonObject.put("os_version", OS_VERSION);
            jsonObject.put("rooting", ROOTING);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Adds device_size and user_agent to getDeviceInfos. Through getDeviceSize this requires an
     * Activity context, and on older APIs it must run on the UI thread.
     */
    public static JSONObject getDeviceInfoObject(final Context context) {

        JSONObject jsonObject = getDeviceInfos(context);
        try {
            jsonObject.put("device_size", StoveUtils.getDeviceSize(context));
            jsonObject.put("user_agent", StoveUtils.getUserAgent(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * From Android M the color is resolved against the context's theme; older versions use the
     * untheme resource lookup. A null context returns 0, which is fully transparent.
     */
    public static int getColor(final Context context, final int resId) {
        int color = 0;
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getResources().getColor(resId, context.getTheme());
            } else {
                color = context.getResources().getColor(resId);
            }
        }
        return color;
    }

    /**
     * A null context returns a state list that is transparent in every state, rather than null.
     */
    public static ColorStateList getColorStateList(final Context context, final int resId) {
        ColorStateList colorStateList = ColorStateList.valueOf(0);
        if (context != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colorStateList = context.getResources().getColorStateList(resId, context.getTheme());
            } else {
                colorStateList = context.getResources().getColorStateList(resId);
            }
        }
        return colorStateList;
    }

    /**
     * Compares back stack entry names, the names given to addToBackStack, not fragment tags. It
     * returns on the first match, and a null manager or a blank name returns false.
     */
    public static boolean hasFragment(FragmentManager fm, final String findFragmentName) {
        boolean isExist = false;
        if (fm == null || isNull(findFragmentName)) {
            return isExist;
        }

        try {
            int backCount = fm.getBackStackEntryCount();
            for (int i = 0; i < backCount; i++) {
                if (fm.getBackStackEntryAt(i) == null)
                    continue;
                String currentFragmentName = fm.getBackStackEntryAt(i).getName();
                if (findFragmentName.equals(currentFragmentName)) {
                    isExist = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExist;
    }

    public static void printBackStackEntry(FragmentManager fm) {
        if (fm == null) {
            StoveLogger.i(TAG, "printBackStackEntry(), FragmentManager is null");
            return;
        }
        try {
            int backCount = fm.getBackStackEntryCount();
            StoveLogger.i(TAG, "printBackStackEntry(), backStackEntryCount : " + backCount);
            for (int i = 0; i < backCount; i++) {
                int order = i;
                StoveLogger.i(TAG, "printBackStackEntry(), [" + order + "] : " + (fm.getBackStackEntryAt(i) != null ? fm.getBackStackEntryAt(i).getName() : "NULL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts a copy in ascending order by the integer under sortKey, so the input list is not
     * changed. A Bundle without the key sorts as 0, and Collections.sort is stable, so equal
     * values keep their input order. Orders 3, 1 and missing give missing, 1, 3.
     */
    public static List<Bundle> bundleListSort(List<Bundle> bundleList, final String sortKey) {
        List<Bundle> bundleSortList = new ArrayList<Bundle>();
        if (bundleList != null) {
            bundleSortList.addAll(bundleList);
            Collections.sort(bundleSortList, new Comparator<Bundle>() {
                @Override
                public int compare(Bundle o1, Bundle o2) {

                    int order1 = o1.getInt(sortKey);
                    int order2 = o2.getInt(sortKey);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        return Integer.compare(order1, order2);
                    }
                    // This manual comparison gives the same result as Integer.compare, which needs
                    // API 19.
                    return order1 < order2 ? -1 : (order1 == order2 ? 0 : 1);
                }
            });
        }
        return bundleSortList;
    }

    public static String getSimpleDateFormatString(final int year, final int month, final int day) {
        // Puts the day first and pads the year to four digits: year 12, month 3, day 7 gives
        // "07/03/0012".
        return String.format("%02d/%02d/%04d", day, month, year);
    }

    public static String getBirthdayDateFormatString(final int year, final int month, final int day) {
        // Packs the fields as YYYYMMDD without separators: year 12, month 3, day 7 gives
        // "00120307".
        return String.format("%04d%02d%02d", year, month, day);
    }

    /**
     * 토큰 값 여부 체크
     * 토큰이 모두 있으면 저장 후 false, 하나라도 없으면 true 반환
     */
    public static Boolean isExistResponseValue(final Context context, final JSONObject jsonObject) {
        // The return value is inverted compared with the name. It is true when any of the three
        // tokens is missing or empty, and nothing is stored then. It is false after all three were
        // found and saved through setPasswordResponseValue.
        Boolean status = true;

        String access_token = jsonObject.optString("access_token");
        String refresh_token = jsonObject.optString("refresh_token");
        String game_access_token = jsonObject.optString("game_access_token");

        if ((TextUtils.isEmpty(access_token) || TextUtils.isEmpty(refresh_token)) || TextUtils.isEmpty(game_access_token)) {
            status = true;
        } else {
            setPasswordResponseValue(context, jsonObject);
            status = false;
        }

        return status;
    }

    /**
     * 토큰 값 SharedPreference 저장.
     */
    public static void setPasswordResponseValue(final Context context, final JSONObject jsonObject) {
        // The access token goes to Stove storage, and the refresh token to both StoveShare and the
        // account info. The game access token is stored only in the in-memory account info.
        String access_token = jsonObject.optString("access_token");
        String refresh_token = jsonObject.optString("refresh_token");
        String game_access_token = jsonObject.optString("game_access_token");
        Long expires_in = jsonObject.optLong("expires_in", -1L);

        Stove.setAccessToken(context, access_token);
        StoveShare.setLoginRefreshToken(context, refresh_token);

        Stove.getAccountInfo().setRefresh_token(refresh_token);
        Stove.getAccountInfo().setGame_access_token(game_access_token);

        // expires_in is optional. When it is absent, optLong returns -1 and the previous expiry is
        // kept. Any present value, including 0, updates the expiry and recomputes the stored
        // expire time.
        if (expires_in != -1L) {
            Stove.setExpiresIn(expires_in);
            Stove.setExpire_time(context, Stove.getNewExpiresTime());
        }

        // Saving new tokens also resets the community token preferences to empty tokens and member
        // number -1, so those tokens must be issued again afterwards.
        SharedPreferences communityTokenManager = context.getSharedPreferences("COMMNUNITY_TOKEN_SHARED_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = communityTokenManager.edit();
        editor.putString("ONLINE_ACCESS_TOKEN", "");
        editor.putString("ONLINE_REFRESH_TOKEN", "");
        editor.putLong("ISSUE_MEMBER_NO", -1);
        editor.apply();
    }

    /**
     * 이벤트 결과를 리스너, 콜백 또는 기본 다이얼로그로 전달
     */
    public static void stoveEventAction(Context context, int returnCode, String returnMessage) {
        // The event state flag is set before dispatch, so it is on even when no listener exists
        // and the dialog path is used.
        Stove.setStoveEventState(true);

        // A non-Activity context marks the event as coming from the heartbeat. The dialog fallback
        // still passes that context to displayPalmpleUI.
        boolean fromHeartbeat = !(context instanceof Activity);
        // Dispatch goes to the first target found: the community view listener, then the view
        // listener, then StoveNotifier when the built-in alert dialog is turned off, otherwise the
        // built-in dialog with the code and message as JSON.
        if (StoveSdk.getInstance().getCommunityViewListener() != null) {
            StoveSdk.getInstance().getCommunityViewListener().notifyStoveEventAction(returnCode, returnMessage, fromHeartbeat);
        } else if (StoveSdk.getInstance().getViewListener() != null) {
            StoveSdk.getInstance().getViewListener().notifyStoveEventAction(returnCode, returnMessage, fromHeartbeat);
        } else if (!Stove.useStoveAlertDialog()) {
            StoveNotifier.notifyEventIdResult(returnCode, returnMessage, true);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("return_code", returnCode);
                jsonObject.put("return_message", returnMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StoveCore.displayPalmpleUI(context, "HeartBeat", "com.palmple.action.DIALOG", jsonObject.toString());
        }
    }

    /**
     * response_code takes precedence over return_code when both are present. A null response, a
     * response with neither key, or a non-numeric value gives -1.
     */
    public static int getResultCode(JSONObject response) {
        if (response != null) {
            if (response.has("response_code")) {
                return response.optInt("response_code", -1);
            } else if (response.has("return_code")) {
                return response.optInt("return_code", -1);
            }
        }
        return -1;
    }

    /**
     * Mirrors getResultCode, with response_message preferred over return_message and "Fail" used
     * for a null response, a response with neither key, or a missing value.
     */
    public static String getResultMessage(JSONObject response) {
        if (response == null) {
            return "Fail";
        } else if (response.has("response_message")) {
            return response.optString("response_message", "Fail");
        } else if (response.has("return_message")) {
            return response.optString("return_message", "Fail");
        }
        return "Fail";
    }
}
