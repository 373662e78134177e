/*
 * Binds to an agent service in another package and turns the asynchronous ServiceConnection
 * callback into a blocking connect(). The connection hands its binder through a one-slot queue,
 * connect() waits up to 3 seconds for it and stores it in service, and sendAction() forwards calls
 * through it. Subclasses use isConnected(), sendAction() and disconnect(), and the
 * ConnectionCallback is told of each onServiceConnected and onServiceDisconnected.
 */
package com.samsung.android.sdk.friends.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class ServiceConnector implements Connector {

    private static final String TAG = "SvcConnector";

    protected final IBinder binder;
    private final Context context;
    IInterface service;
    /**
     * Capacity one: it holds at most one binder from onServiceConnected until connect() takes it.
     */
    final BlockingDeque<IInterface> binderQueue = new LinkedBlockingDeque<>(1);
    final ConnectionCallback callback;

    protected ServiceConnector(Context context, @NonNull ConnectionCallback callback, IBinder binder) {
        // Context and binder must be non-null, but callback is not checked, and a null one fails
        // only when the connection reports.
        if (context == null || binder == null) throw new NullPointerException();
        this.context = context;
        this.binder = binder;
        this.callback = callback;
    }

    private final ServiceConnection connection = new ServiceConnection() {

        // Only the first onServiceConnected, or one arriving while service is unset, feeds the
        // queue. Later ones assign service directly and report a rebind to the callback.
        private volatile boolean connected = false;

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            boolean isReBinder = false;

            if (!connected || ServiceConnector.this.service == null) {
                FsLogger.verbose(TAG, "onServiceConnected");
                connected = true;

                try {
                    // Clearing first drops a binder that connect() never took, so put() on the
                    // full one-slot deque cannot block the thread delivering the callback.
                    binderQueue.clear();
                    binderQueue.put(IAgentService.Stub.asInterface(binder));
                } catch (InterruptedException e) {
                    FsLogger.exception(TAG, e);
                }

            } else {
                FsLogger.verbose(TAG, "onServiceConnected reRegisterCallback");
                ServiceConnector.this.service = IAgentService.Stub.asInterface(binder);
                isReBinder = true;
            }

            // Called on both paths, with isReBinder false for a binder that went through the queue
            // and true when service was replaced in place.
            callback.onConnected(isReBinder);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            FsLogger.verbose(TAG, "onServiceDisconnected");
            // service is left as it was, so isConnected() can stay true until a rebind replaces it
            // or disconnect() clears it.
            callback.onDisconnected();
        }

    };

    @Override
    public boolean connect() {
        // A second connect() while service is set returns false without binding again.
        if (isConnected()) {
            FsLogger.warning(TAG, "already connected");
            return false;
        }

        Intent intent = new Intent();
        safedk_Intent_setClassName_6a64978201389e5c74191fab227b146b(intent, "com.samsung.android.mateagent", "com.samsung.android.mateagent.interact.AgentService");

        if ( safedk_Context_bindService_ee8273f64819172bf9413c425be38921(context, intent, connection, Context.BIND_AUTO_CREATE) ) {
            try {
                // Blocks the caller for up to 3000 ms; connection callbacks arrive on the main
                // thread, so a main-thread caller waits out the full timeout and gets null.
                service = binderQueue.poll(3000L, TimeUnit.MILLISECONDS);
                if (service == null) {
                    FsLogger.debug(TAG, "bound but binder is null");
                }
            } catch (InterruptedException e) {
                FsLogger.exception(TAG, e);
            }

        } else {
            FsLogger.warning(TAG, "failed to bind service");
        }

        // Covers bind failure, timeout and interruption alike: the connection is unbound and
        // service cleared, so a later connect() starts fresh.
        if (!isConnected()) {
            disconnect();
            FsLogger.warning(TAG, "not connected");
            return false;
        } else {
            FsLogger.verbose(TAG, "connect() returns true");
            return true;
        }
    }

    protected final void disconnect() {
        FsLogger.verbose(TAG, "disconnect");
        try {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, such as after a failed bind; that case is only logged.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            if (FsLogger.isDebugEnabled()) FsLogger.warning(TAG, e.toString());
        }
        service = null;
    }

    protected final boolean isConnected() {
        if (service != null) {
            return true;
        } else {
            FsLogger.verbose(TAG, "isConnected false");
            return false;
        }
    }

    protected final Bundle sendAction(int action, Bundle bundle) throws RemoteException {
        IInterface s = service;
        // Reads service once into a local so a concurrent disconnect() cannot null it between the
        // check and the call; returns null when not connected.
        return (s != null) ? ((IAgentService)s).executeAction(action, bundle) : null;
    }

    /**
     * Logs the call, returns false for a null intent without binding, and otherwise delegates to
     * Context.bindService.
     */
    public static boolean safedk_Context_bindService_ee8273f64819172bf9413c425be38921(Context context, Intent service, ServiceConnection conn, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->bindService(Landroid/content/Intent;Landroid/content/ServiceConnection;I)Z");
        if (service == null)
            return false;

        return context.bindService(service, conn, flags);
    }

    /**
     * Logs the call; for a null intent it returns what DexBridge.generateEmptyObject builds for
     * the Intent type, otherwise it sets the target component.
     */
    public static Intent safedk_Intent_setClassName_6a64978201389e5c74191fab227b146b(Intent intent, String packageName, String className) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setClassName(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if(intent == null)
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");

        return intent.setClassName(packageName, className);
    }
}
