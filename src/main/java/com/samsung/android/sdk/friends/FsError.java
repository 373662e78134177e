package com.samsung.android.sdk.friends;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1 not supported device, 2 not granted, 3 SDK version, 4 reconnect timeout, 5 service data
 * cleared, 6 illegal state, 7 max connections, 8 reinstall required, 9 legal agreement required.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2, 3, 4, 5, 6, 7, 8, 9})
public @interface FsError {
}
