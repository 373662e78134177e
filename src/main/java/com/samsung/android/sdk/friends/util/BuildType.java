/*
 * Decides once, at class load, whether the device runs a development build, and caches the answer
 * that FsLoggerImpl reads for its defaults.
 */
package com.samsung.android.sdk.friends.util;

import android.os.Build;
import android.os.Debug;
import android.os.SystemProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class BuildType {

	private static final boolean productDev = detectProductDev();

	private static boolean detectProductDev() {
		try {
			// From N up a hidden Debug method reports the dev flag directly; on M and below the
			// ship flag is read and inverted. A missing or failing method falls through to the
			// system property.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Method m = Debug.class.getMethod("semIsProductDev");
				if (m != null) {
					return (Boolean)m.invoke(null);
				}
			} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
				Method m = Debug.class.getMethod("isProductShip");
				if (m != null) {
					return ((Integer)m.invoke(null)) != 1; /* 1 => ship build */
				}
			}
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			/* Use SystemProperties */
			e.printStackTrace();
		}
		// Dev unless ro.product_ship reads exactly "true"; an unset property defaults to "false"
		// and so counts as dev.
		return !("true".equals(SystemProperties.get("ro.product_ship", "false")));
	}

	static boolean isProductDev() {
		return productDev;
	}

}
