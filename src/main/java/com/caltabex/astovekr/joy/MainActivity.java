/*
 * Runs the launcher activity. onCreate marks the launch as started, preloads the AsyncTask class,
 * builds the activity through FabricNativeActivity, secures the window and then starts Crashlytics
 * through SpecialsBridge. The Crashlytics instance comes from a static helper that returns null
 * when the com.crashlytics SDK is disabled and otherwise times its construction. onStart and
 * onDestroy both mark launching as finished, so the launch span ends at whichever of them runs
 * first.
 */
package com.caltabex.astovekr.joy;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.special.SpecialsBridge;
import com.safedk.android.utils.Logger;
import com.caltabex.plugins.fabric.FabricNativeActivity;

public class MainActivity extends FabricNativeActivity {

    /**
     * Returns null without constructing anything when DexBridge reports com.crashlytics disabled,
     * so callers must accept a null instance. Otherwise the constructor runs between startMeasure
     * and stopMeasure so that its cost is recorded.
     */
    public static Crashlytics safedk_Crashlytics_init_69a59fe9a4121637a49f219f15c1d509() {
        Logger.d("Crashlytics|SafeDK: Call> Lcom/crashlytics/android/Crashlytics;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.crashlytics")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.crashlytics", "Lcom/crashlytics/android/Crashlytics;-><init>()V");
        Crashlytics crashlytics = new Crashlytics();
        instance.stopMeasure("Lcom/crashlytics/android/Crashlytics;-><init>()V");
        return crashlytics;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/caltabex/astovekr/joy/MainActivity;->onCreate(Landroid/os/Bundle;)V");
        StartTimeStats.getInstance().setLaunching(true, StartTimeStats.LaunchStatus.LauncherActivity);

        try {
            // Forces the AsyncTask class to load before super.onCreate runs; any Throwable is
            // swallowed so a failure here cannot stop the launch.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording of this window
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        SpecialsBridge.fabricWith(this, safedk_Crashlytics_init_69a59fe9a4121637a49f219f15c1d509());
    }

    @Override
    protected void onDestroy() {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/caltabex/astovekr/joy/MainActivity;->onDestroy()V");
        super.onDestroy();
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }

    @Override
    protected void onStart() {
        Logger.d("SafeDK|SafeDK: Launcher> Lcom/caltabex/astovekr/joy/MainActivity;->onStart()V");
        super.onStart();
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.LauncherActivity);
    }
}
