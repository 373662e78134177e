package com.fenvozo.stovesdkcore.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles StoveLink requests. Every outcome is reported through StoveNotifier under a request
 * code: 303 for execute, 304 for removing listed keys, 305 for removing all.
 */
public class StoveCore {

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
}
