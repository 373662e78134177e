/*
 * Wraps one exposed Bundle that chained put calls fill, and reads the boolean result flag from a
 * reply Bundle.
 */
package com.samsung.android.sdk.friends.util;

import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public final class BundleBuilder {

    public final Bundle bundle;

    public BundleBuilder() {
        bundle = new Bundle();
    }

    public static boolean isResultTrue(Bundle b) {
        // A null bundle and a missing "resultBoolean" key both count as false.
        return b != null ? b.getBoolean("resultBoolean", false) : false;
    }

    public BundleBuilder put(String key, List<String> value) {
        // The list becomes a String array in the same order; a null list stores a null array under
        // the key instead of omitting it.
        bundle.putStringArray(key, value != null ? value.toArray(new String[value.size()]) : null);
        return this;
    }

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public BundleBuilder put(String key, IBinder value) {
        bundle.putBinder(key, value);
        return this;
    }

}
