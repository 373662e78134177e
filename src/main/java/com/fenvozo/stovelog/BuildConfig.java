package com.fenvozo.stovelog;

import com.fenvozo.stovelog.utils.CollectorLog;

/**
 * Build settings of the log module.
 */
public final class BuildConfig {
    // Console output is switched on by the online config (SHOW_CONSOLE_LOG); this only sets the
    // lowest level printed then.
    public static final CollectorLog.LogLevel DEFAULT_LOG_LEVEL = CollectorLog.LogLevel.DEBUG_LEVEL;
}
