/*
 * Receives the install-referrer broadcast, URL-decodes its "referrer" extra and stores the result
 * through StoveShare.setReferrerInfo. onReceive reads the action and the extra through the two
 * static helpers below, which log each call and never touch a null intent. Any exception raised
 * while handling is swallowed, so a bad broadcast stores nothing.
 */
package com.fenvozo.stovesdkcore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = ReferrerReceiver.class.getSimpleName();

    public ReferrerReceiver() {
        StoveLogger.i(null, "ReferrerReceiver.ReferrerReceiver()");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StoveLogger.i(TAG, "onReceive()");

        try {
            if (intent != null) {
                // Only the install-referrer action is handled. An intent with no action makes
                // equals throw a NullPointerException, which lands in the catch below and ends
                // handling.
                if (safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(intent).equals("com.android.vending.INSTALL_REFERRER")) {
                    String rawReferrer = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "referrer");
                    StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);
                    if (rawReferrer != null) {
                        // Percent escapes and '+' are decoded, so "a%3Db+c" becomes "a=b c". A
                        // malformed escape throws IllegalArgumentException, which is caught below,
                        // and then nothing is stored.
                        String referrer = URLDecoder.decode(rawReferrer, "UTF-8");
                        StoveLogger.i(TAG, "referrer = " + referrer);
                        StoveShare.setReferrerInfo(context, referrer);
                    }

                }
            }
        } catch (Exception e) {
            // IGNORE
        }

    }

    // Instrumented Intent#getAction; a null intent yields an empty string object
    public static String safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(Intent p0) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getAction();
    }

    // Instrumented Intent#getStringExtra; a null intent yields an empty string object
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }

}
