/* Stand-in for the SafeDK runtime's logger (an ads/analytics SDK not served here). */
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
