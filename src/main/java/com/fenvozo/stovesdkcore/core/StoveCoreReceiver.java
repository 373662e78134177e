/*
 * Saves the install referrer. When a broadcast arrives with the Play install-referrer action, the
 * receiver reads the "referrer" string extra, URL-decodes it as UTF-8 and stores it with
 * StoveShare.setReferrerInfo. The two static helpers read the action and the extra from the
 * intent, log each call, and return a DexBridge-made object instead of reading from a null intent.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.net.URLDecoder;

public class StoveCoreReceiver extends BroadcastReceiver{
    private static final String TAG = "StoveCoreReceiver";


    public StoveCoreReceiver() {
        super();
        StoveLogger.i(null,"StoveCoreReceiver()");
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        StoveLogger.i(TAG, "onReceive()");

        if (intent != null) {
            try {
                // Any exception thrown while reading or decoding is caught below and only logged,
                // so nothing is stored for that broadcast.
                if (safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(intent)
                        .equals("com.android.vending.INSTALL_REFERRER")) {
                    String rawReferrer = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent,
                            "referrer");
                    StoveLogger.i(TAG, "rawReferrer = " + rawReferrer);
                    if (rawReferrer != null) {
                        // Decoding turns "+" into a space and %XX escapes into UTF-8 characters,
                        // so "utm_source%3Dabc" is stored as "utm_source=abc". A malformed escape
                        // makes decode throw IllegalArgumentException, which the catch logs.
                        String referrer = URLDecoder.decode(rawReferrer,"UTF-8");
                        StoveLogger.i(TAG, "referrer = " + referrer);
                        StoveShare.setReferrerInfo(context, referrer);
                    }
                }
            } catch (Exception e) {
                StoveLogger.i(TAG, e.toString());
            }
        }
    }

    /**
     * Logs the call, then returns the intent's action, or a DexBridge-generated String when the
     * intent is null.
     */
    public static String safedk_Intent_getAction_830d35ee9f1cbab50142a5e61188aff0(Intent p0) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getAction();
    }

    /**
     * Logs the call, then returns the named string extra, or a DexBridge-generated String when the
     * intent is null.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
