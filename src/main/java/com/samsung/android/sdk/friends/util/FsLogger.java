/*
 * Static logging front end that forwards to android.util.Log with a prefixed tag, gated by the
 * level FsLoggerImpl computes. Levels run from none (0) to verbose (5), and each call logs only
 * when the level reaches its own threshold. When the system property stub_enabled is "true" no
 * logger is created, so every method does nothing and both is...Enabled checks return false.
 */
package com.samsung.android.sdk.friends.util;

import android.util.Log;

public final class FsLogger {

	private static FsLoggerImpl logger;

	static {
		if (!"true".equals(System.getProperty("stub_enabled"))) {
			logger = new FsLoggerImpl();
		}
	}

	public static void debug(String tag, String msg, Object... args) {
		if (logger != null) {
			if (msg != null && logger.level >= 4 /* debug */) {
				// Formatting runs only when args are given, so "100%" with no args is logged
				// unchanged instead of failing in String.format.
				String text = args.length > 0 ? FsLoggerImpl.format(msg, args) : msg;
				Log.d(logger.tag(tag), text);
			}
		}
	}

	public static void error(String tag, String msg, Object... args) {
		if (logger != null) {
			// Error logs at any level above none, that is level 1 or higher.
			if (msg != null && logger.level > 0 /* error */) {
				String text = args.length > 0 ? FsLoggerImpl.format(msg, args) : msg;
				Log.e(logger.tag(tag), text);
			}
		}
	}

	public static void warning(String tag, String msg, Object... args) {
		// Warning's threshold (level 2) is checked inside FsLoggerImpl.warning.
		if (logger != null) logger.warning(tag, msg, args);
	}

	public static void verbose(String tag, String msg, Object... args) {
		if (logger != null) {
			if (msg != null && logger.level >= 5 /* verbose */) {
				String text = args.length > 0 ? FsLoggerImpl.format(msg, args) : msg;
				Log.v(logger.tag(tag), text);
			}
		}
	}

	public static void info(String tag, String msg, Object... args) {
		if (logger != null) {
			if (msg != null && logger.level >= 3 /* info */) {
				String text = args.length > 0 ? FsLoggerImpl.format(msg, args) : msg;
				Log.i(logger.tag(tag), text);
			}
		}
	}

	// Short names the callers use for debug, warning and exception.
	public static void d(String tag, String msg, Object... args) {
		debug(tag, msg, args);
	}

	public static void w(String tag, String msg, Object... args) {
		warning(tag, msg, args);
	}

	/**
	 * This overload routes to exception(), so it logs at warning level, not error.
	 */
	public static void error(String tag, Throwable exception) {
		exception(tag, exception);
	}

	public static boolean isDebugEnabled() {
		return (logger != null) && logger.isDebugEnabled();
	}

	public static boolean isVerboseEnabled() {
		return (logger != null) && logger.level >= 5;
	}

	public static void exception(String tag, Throwable exception) {
		if (logger != null) {
			if (exception != null) {
				// Only the exception's class name reaches the log, at warning level; the stack
				// trace goes to stderr and only at debug level or above.
				logger.warning(tag, "Exception: " + exception.getClass().getSimpleName());
				if (logger.isDebugEnabled()) {
					exception.printStackTrace();
				}
			}
		}
	}

}
