/*
 * A lazily created singleton that binds HeartbeatService through the application context. It
 * passes running and restore-billing settings by calling onStartCommand directly on the bound
 * instance, with an Intent carrying two boolean extras. mIsBound and mHeartbeatService are shared
 * between the bind and unbind methods and the ServiceConnection callbacks; a disconnect or a dead
 * binding clears both. Enable and disable reach the service only after onServiceConnected has
 * stored it, and destroyHeartbeatService unbinds and calls onDestroy on the instance.
 */
package com.fenvozo.stovesdkcore.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

public class StoveServiceUtil {

    private final String TAG = StoveServiceUtil.class.getSimpleName();

    private static StoveServiceUtil INSTANCE = null;

    /**
     * This flag becomes true after bindService succeeds or on the first connection. It decides
     * whether unbindService is called.
     */
    private boolean mIsBound = false;

    private HeartbeatService mHeartbeatService = null;

    private StoveServiceUtil() {
    }

    public static StoveServiceUtil getInstance() {
        if (INSTANCE == null) {
            StoveLogger.i(StoveServiceUtil.class.getSimpleName(), "get new instance!");
            INSTANCE = new StoveServiceUtil();
        }
        return INSTANCE;
    }

    /**
     * Until a service instance is stored, isRunning and canRestoreBilling are ignored, because the
     * bind intent always carries true for both. For example, enable(ctx, false, false) on the
     * first call still binds with true, true.
     */
    public void enableHeartbeatService(Context context, boolean isRunning, boolean canRestoreBilling) {
        StoveLogger.i(TAG, "enableHeartbeatService, isRunning : " + isRunning
                + ", canRestoreBilling : " + canRestoreBilling
                + ", mHeartbeatService is null -> " + (mHeartbeatService == null));

        if (mHeartbeatService == null) {
            bindHeartbeatService(context);

        } else {
            // The intent is delivered by a direct method call with -1 as both flags and startId,
            // not through startService.
            mHeartbeatService.onStartCommand(getServiceIntent(context, isRunning, canRestoreBilling), -1, -1);
        }
    }

    /**
     * Disabling sends running false and restore true. Before a connection exists, it does nothing.
     */
    public void disableHeartbeatService(Context context) {
        StoveLogger.i(TAG, "disableHeartbeatService, mHeartbeatService is null -> " + (mHeartbeatService == null));

        if (mHeartbeatService != null) {
            mHeartbeatService.onStartCommand(getServiceIntent(context, false, true), -1, -1);
        }
    }

    private void bindHeartbeatService(Context context) {
        StoveLogger.i(TAG, "bindHeartbeatService");

        if (context == null) {
            StoveLogger.i(TAG, "bindHeartbeatService(), context is null!");

        } else if (!(context instanceof Application)) {
            StoveLogger.i(TAG, "bindHeartbeatService(), context is not ApplicationContext!");

        } else {
            StoveLogger.i(TAG, "bindHeartbeatService(), isHeartbeatServiceAlive : " + isHeartbeatServiceAlive(context));
            // BIND_AUTO_CREATE creates the service if it is not running. mIsBound is set only when
            // bindService returns true; the instance itself arrives later in onServiceConnected.
            if (safedk_Context_bindService_ee8273f64819172bf9413c425be38921(context, getServiceIntent(context, true, true),
                    mConnection, Context.BIND_AUTO_CREATE)) {
                mIsBound = true;
            }
        }
    }

    public void destroyHeartbeatService(Context context) {
        unbindHeartbeatService(context);
    }

    private void unbindHeartbeatService(Context context) {
        StoveLogger.i(TAG, "unbindHeartbeatService");

        if (context == null) {
            StoveLogger.i(TAG, "unbindHeartbeatService(), context is null!");

        } else if (!(context instanceof Application)) {
            StoveLogger.i(TAG, "unbindHeartbeatService(), context is not ApplicationContext!");

        } else {
            // mIsBound becomes true once bindService succeeds, so a connection that has not yet
            // arrived is also unbound.
            if (mIsBound) {
                StoveLogger.i(TAG, "do unbindService! mConnection is null ? ->  " + (mConnection == null));
                context.unbindService(mConnection);

                mIsBound = false;
            }

            // onDestroy is called directly on the instance after unbinding. Dropping the reference
            // makes the next enable bind again.
            if (mHeartbeatService != null) {
                mHeartbeatService.onDestroy();
                mHeartbeatService = null;
            }
        }
    }

    private Intent getServiceIntent(Context context, boolean isRunning, boolean canRestoreBilling) {
        Intent serviceIntent = new Intent(context, HeartbeatService.class);
        safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(serviceIntent, "EXTRA:service_running", isRunning);
        safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(serviceIntent, "EXTRA:restore_billing",
                canRestoreBilling);
        return serviceIntent;
    }

    /**
     * Scans every running service for a class name equal to HeartbeatService and returns true on
     * the first match. Here it only feeds a log line.
     */
    public boolean isHeartbeatServiceAlive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HeartbeatService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // SafeDK-instrumented wrapper around Context.bindService
    public static boolean safedk_Context_bindService_ee8273f64819172bf9413c425be38921(Context p0, Intent p1,
            ServiceConnection p2, int p3) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->bindService(Landroid/content/Intent;Landroid/content/ServiceConnection;I)Z");
        // A null intent returns false without attempting to bind, so mIsBound stays false.
        if (p1 == null) {
            return false;
        }
        return p0.bindService(p1, p2, p3);
    }

    // SafeDK-instrumented wrapper around Intent.putExtra
    public static Intent safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(Intent p0, String p1, boolean p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        // For a null intent, an empty Intent from DexBridge is returned instead of throwing.
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.putExtra(p1, p2);
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            StoveLogger.i(TAG, "onServiceConnected, componentName : " + componentName);

            // The cast to LocalBinder requires the service to run in this process and return that
            // binder type; otherwise it throws ClassCastException.
            mHeartbeatService = ((HeartbeatService.LocalBinder) binder).getService();

            if (!mIsBound) {
                StoveLogger.d(TAG, "First bound");
                mIsBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            StoveLogger.i(TAG, "onServiceDisconnected, componentName : " + componentName);

            // Clearing both fields means the next enableHeartbeatService goes back to binding
            // rather than calling a stale instance.
            mHeartbeatService = null;
            mIsBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            StoveLogger.i(TAG, "onBindingDied, name : " + name);

            mHeartbeatService = null;
            mIsBound = false;
        }
    };

}
