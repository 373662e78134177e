package com.samsung.android.sdk.friends;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1 attached, 2 detached, 4 setup completed, 8 expired, 16 service removed.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2, 4, 8, 16})
public @interface FsState {
}
