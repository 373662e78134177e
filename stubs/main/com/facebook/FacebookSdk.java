/*
 * Stand-in for the Facebook SDK 4.x entry point (its sign-in needs Facebook's app and servers).
 * Initializing reads the app id from the manifest; nothing goes to the network.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {
    private static boolean initialized;
    private static String applicationId;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Reads the meta-data com.facebook.sdk.ApplicationId; a missing id leaves it null. */
    public static synchronized void sdkInitialize(Context context) {
        if (initialized) return;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object id = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            applicationId = id == null ? null : String.valueOf(id);
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
        initialized = true;
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
