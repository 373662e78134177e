/*
 * Stand-in for the SafeDK runtime's SDK switch (an ads/analytics SDK not served here).
 * Every SDK is enabled, so the code's own paths run.
 */
package com.safedk.android.internal;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

public class DexBridge {
    public static boolean isSDKEnabled(String sdkKey) {
        return true;
    }

    /** An empty value of the type that the JVM descriptor names; null for other SDKs' types. */
    public static Object generateEmptyObject(String typeDescriptor) {
        switch (typeDescriptor) {
            case "Ljava/lang/String;": return "";
            case "Landroid/content/Intent;": return new Intent();
            case "Landroid/net/Uri;": return Uri.EMPTY;
            case "Landroid/os/Bundle;": return new Bundle();
            case "[B": return new byte[0];
            case "Ljava/util/Map;":
            case "Ljava/io/Serializable;": return new HashMap<Object, Object>();
            case "Ljava/util/List;":
            case "Ljava/util/ArrayList;": return new ArrayList<Object>();
            case "Landroid/graphics/Bitmap;": return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            default: return null;
        }
    }

    public static void appClassOnCreateBefore(Application application) {
    }
}
