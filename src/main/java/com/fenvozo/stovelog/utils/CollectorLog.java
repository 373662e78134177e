/*
 * Writes messages to Android logcat, but only when the online config map holds "SHOW_CONSOLE_LOG"
 * equal to "1". When it does, log routes by message level to one private writer per level. Each
 * writer then compares the message level's enum ordinal against the static minimum level, which
 * starts from the build config and can be changed with setLevel. The tag is shared static state:
 * every call with a non-null obj replaces it with that object's simple class name, and calls with
 * a null obj reuse whatever tag the previous call left.
 */
package com.fenvozo.stovelog.utils;

import android.util.Log;

import com.fenvozo.stovelog.BuildConfig;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;

public class CollectorLog {
    private static String TAG = CollectorLog.class.getSimpleName();

    /**
     * Minimum level, compared by ordinal. For example, WARN_LEVEL drops debug and info output but
     * prints warn and error, and BLOCK_LEVEL suppresses all four writers.
     */
    private static LogLevel logLevel = BuildConfig.DEFAULT_LOG_LEVEL;

    public static void setLevel(LogLevel level) {
        logLevel = level;
    }

    /**
     * A message passed with BLOCK_LEVEL matches the empty case and is never printed, whatever the
     * minimum level.
     */
    public static void log(Object obj, LogLevel level, String message, Object... vargs) {
        // The config map is fetched and queried three times. A missing map, a missing key or any
        // value other than "1" silences every level.
        if (OnlineSetting.getInstance().getConfigInfo() != null
                && OnlineSetting.getInstance().getConfigInfo().get("SHOW_CONSOLE_LOG") != null
                && OnlineSetting.getInstance().getConfigInfo().get("SHOW_CONSOLE_LOG").equals("1")) {
            switch (level) {
                case DEBUG_LEVEL:
                    debug(obj, message, vargs);
                    break;
                case INFO_LEVEL:
                    info(obj, message, vargs);
                    break;
                case WARN_LEVEL:
                    warn(obj, message, vargs);
                    break;
                case ERROR_LEVEL:
                    error(obj, message, vargs);
                    break;
                case BLOCK_LEVEL:
                    break;
            }
        }
    }

    private static void debug(Object obj, String message, Object... vargs) {
        if (logLevel.ordinal() <= LogLevel.DEBUG_LEVEL.ordinal()) {

            if (obj != null) {
                TAG = obj.getClass().getSimpleName();
            }
            if (message != null) {
                // String.format runs only when arguments are given, so a message containing "%"
                // but no arguments is logged exactly as written.
                if (vargs != null && vargs.length > 0) {
                    Log.d(TAG, String.format(message, vargs));
                } else {
                    Log.d(TAG, message);
                }
            }
        }
    }

    private static void info(Object obj, String message, Object... vargs) {
        if (logLevel.ordinal() <= LogLevel.INFO_LEVEL.ordinal()) {
            if (obj != null) {
                TAG = obj.getClass().getSimpleName();
            }
            if (message != null) {
                if (vargs != null && vargs.length > 0) {
                    Log.i(TAG, String.format(message, vargs));
                } else {
                    Log.i(TAG, message);
                }
            }
        }
    }

    private static void warn(Object obj, String message, Object... vargs) {
        if (logLevel.ordinal() <= LogLevel.WARN_LEVEL.ordinal()) {
            if (obj != null) {
                TAG = obj.getClass().getSimpleName();
            }
            if (message != null) {
                if (vargs != null && vargs.length > 0) {
                    Log.w(TAG, String.format(message, vargs));
                } else {
                    Log.w(TAG, message);
                }
            }
        }
    }

    private static void error(Object obj, String message, Object... vargs) {
        if (logLevel.ordinal() <= LogLevel.ERROR_LEVEL.ordinal()) {
            if (obj != null) {
                TAG = obj.getClass().getSimpleName();
            }
            if (message != null) {
                if (vargs != null && vargs.length > 0) {
                    Log.e(TAG, String.format(message, vargs));
                } else {
                    Log.e(TAG, message);
                }
            }
        }
    }

    /**
     * Declaration order is the severity order the writers compare against, so inserting or
     * reordering constants changes which messages pass the filter.
     */
    public enum LogLevel {
        DEBUG_LEVEL,
        INFO_LEVEL,
        WARN_LEVEL,
        ERROR_LEVEL,
        BLOCK_LEVEL
    }
}
