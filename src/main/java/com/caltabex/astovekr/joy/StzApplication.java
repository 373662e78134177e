/*
 * Sets up the application process. attachBaseContext installs MultiDex, and onCreate notifies
 * DexBridge, runs Application.onCreate through a static wrapper, and then marks the application
 * launch stage as finished.
 */
package com.caltabex.astovekr.joy;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class StzApplication extends Application {

    public static void safedk_StzApplication_onCreate_45da82e4ff2b8e0a7f881b9d6fd255e8(StzApplication app) {
        app.callSuperOnCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install sits in finally so it runs even when the base attach throws; that
        // exception is swallowed.
        try {
            super.attachBaseContext(base);
        } catch(Exception e) {

        } finally {
            MultiDex.install(this);
        }
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/caltabex/astovekr/joy/StzApplication;->onCreate()V");
        // DexBridge is notified before the superclass onCreate runs.
        DexBridge.appClassOnCreateBefore(this);
        safedk_StzApplication_onCreate_45da82e4ff2b8e0a7f881b9d6fd255e8(this);
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.Application);
    }

    // Lets the static wrapper reach Application.onCreate()
    private void callSuperOnCreate() {
        super.onCreate();
    }

}
