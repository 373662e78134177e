/* Stand-in for the SafeDK runtime's thread report (an ads/analytics SDK not served here). */
package com.safedk.android.internal.partials;

public class ThreadBridge {
    public static void sendThreadReport(String sdkKey) {
    }
}
