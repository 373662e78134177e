/*
 * Extends the Unity player activity so that, once the base onCreate has finished, the AppLovin SDK
 * is initialised with the application context. Initialisation goes through a static wrapper that
 * skips the call when the com.applovin SDK is disabled and otherwise records its duration with
 * StartTimeStats.
 */
package com.caltabex.plugins.admobapplovin;

import android.content.Context;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.caltabex.astovekr.joy.UnityPlayerActivity;

public class AdmobapplovinNativeActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        safedk_AppLovinSdk_initializeSdk_bcace5bc50dee7d4430d4db76d031a4c(getApplicationContext());
    }

    public static void safedk_AppLovinSdk_initializeSdk_bcace5bc50dee7d4430d4db76d031a4c(Context context) {
        Logger.d("AppLovin|SafeDK: Call> Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.applovin")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.applovin",
                "Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V");
        // Runs only when the SDK is enabled; the start and stop calls bracket it so StartTimeStats
        // records its duration under com.applovin.
        AppLovinSdk.initializeSdk(context);
        instance.stopMeasure("Lcom/applovin/sdk/AppLovinSdk;->initializeSdk(Landroid/content/Context;)V");
    }
}
