/*
 * Holds the logging configuration: a tag prefix built from a version string and a level read from
 * system properties, with defaults depending on the build type.
 */
package com.samsung.android.sdk.friends.util;

import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

final class FsLoggerImpl {

	private final String tagPrefix;
	private final boolean safeString;

	FsLoggerImpl() {
		tagPrefix = "FSdk|" + "1.3.7.20".replaceAll("[.-]", "") + "|";

		boolean debug = !BuildType.isProductDev();

		final String safeStringProp = SystemProperties.get("debug.mate.log.safe_string", "");
		if ( !("false".equals(safeStringProp)) ) {
			// "false" forces safeString off and "true" forces it on; any other value, including
			// unset, follows the debug flag.
			safeString = "true".equals(safeStringProp) || debug;
		} else {
			safeString = false;
		}

		level = computeLevel();
	}

	private static boolean isSamsungDebugLevel() {
		String value = SystemProperties.get("ro.debug_level", "");
		return value.equals("0x494d") || value.equals("0x4948");
	}

	private int computeLevel() {
		final int LEVEL_WARNING = 2;
		final int LEVEL_INFO = 3;

		// Dev builds, and devices whose ro.debug_level matches either of two listed values,
		// default to info (3); all others default to warning (2).
		int defaultLevel = BuildType.isProductDev() ? LEVEL_INFO
				: isSamsungDebugLevel() ? LEVEL_INFO
				: LEVEL_WARNING;

		final String value = SystemProperties.get("debug.mate.log.sdk", "");
		if ("".equals(value)) {
			return defaultLevel;
		}

		/* level names, index is the level */
		final String[] k = {"none", "error", "warning", "info", "debug", "verbose"};

		int i;

		// The level is the index of the matching name, e.g. "debug" gives 4; matching is exact and
		// case-sensitive, so "DEBUG" falls back to the default.
		for (i = 0; i < k.length; i++) {
			if (k[i].equals(value)) break;
		}
		// When no name matched, the loop ends with i equal to k.length.
		if (i < 0 || i >= k.length) {
			i = defaultLevel; /* unknown name: fall back to the default level */
		}
		return i;
	}

	String tag(String tag) {
		return tagPrefix + tag;
	}

	/**
	 * Assigned once in the constructor; FsLogger compares it against its thresholds directly.
	 */
	final int level;

	final void warning(String tag, String msg, Object... args) {
		if (msg != null && level >= 2 /* warning */) {
			if (args.length > 0) {
				msg = format(msg, args);
			}
			String t = tag(tag);
			Log.w(t, msg);
		}
	}

	final boolean isDebugEnabled() {
		return level >= 4; /* debug */
	}

	static String format(String s, Object... args) {
		return String.format(Locale.getDefault(), s, args);
	}

}
