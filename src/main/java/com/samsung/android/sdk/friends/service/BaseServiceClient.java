package com.samsung.android.sdk.friends.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

/**
 * ServiceConnector under the names the clients use; connection events go to the AppInfo.
 */
public abstract class BaseServiceClient extends ServiceConnector {

    /** The callback binder handed to the service. */
    protected final IBinder serviceCallback;

    protected BaseServiceClient(Context context, @NonNull AppInfo appInfo, IBinder binder) {
        super(context, callbackFor(appInfo), binder);
        this.serviceCallback = binder;
    }

    private static ConnectionCallback callbackFor(final AppInfo appInfo) {
        return new ConnectionCallback() {
            @Override
            public void onConnected(boolean isReBinder) {
                // A rebind cancels the reconnect timeout and re-registers the callback.
                appInfo.release(isReBinder);
            }

            @Override
            public void onDisconnected() {
                appInfo.startTimeout();
            }
        };
    }

    public boolean isReady() {
        return isConnected() || connect();
    }

    protected final Bundle sendMessage(int action, Bundle bundle) throws RemoteException {
        return sendAction(action, bundle);
    }

    protected final void release() {
        disconnect();
    }
}
