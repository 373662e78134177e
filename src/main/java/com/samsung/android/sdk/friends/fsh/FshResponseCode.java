package com.samsung.android.sdk.friends.fsh;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 1 success, 4 another request of the same kind pending, 5 invalid arguments, 6 closed or not
 * connected, 11 refused or no reply; -1 when the service gives no code.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({-1, 1, 4, 5, 6, 11})
public @interface FshResponseCode {
}
