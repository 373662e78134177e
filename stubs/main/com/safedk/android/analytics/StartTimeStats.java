/* Stand-in for the SafeDK runtime's start-time statistics (an ads/analytics SDK not served here). */
package com.safedk.android.analytics;

public class StartTimeStats {
    public enum LaunchStatus { LauncherActivity, Application }

    private static final StartTimeStats INSTANCE = new StartTimeStats();

    public static StartTimeStats getInstance() {
        return INSTANCE;
    }

    public void startMeasure(String sdkKey, String signature) {
    }

    public void stopMeasure(String signature) {
    }

    public void setLaunching(boolean launching, LaunchStatus status) {
    }
}
