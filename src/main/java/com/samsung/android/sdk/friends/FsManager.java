/*
 * Builds the accessory manager. createInstance wires a ListenerManager with a main-thread handler
 * and a worker handler, an FshManagerImpl, and a service client that receives the implementation
 * wrapped as a Binder. It then posts the accessory loading task to the worker thread. The returned
 * object is the FshManagerImpl, and null means setup failed.
 */
package com.samsung.android.sdk.friends;

import android.content.Context;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.accessory.FshManagerImpl;
import com.samsung.android.sdk.friends.accessory.FshServiceClient;
import com.samsung.android.sdk.friends.accessory.LoadAccessoriesTask;
import com.samsung.android.sdk.friends.accessory.RegisterCallbackTask;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.handler.MainHandler;
import com.samsung.android.sdk.friends.handler.ThreadHandler;
import com.samsung.android.sdk.friends.dispatch.FsActionDispatcher;
import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.List;

public abstract class FsManager {
    public abstract void close();

    protected FsManager() {
    }

    public static FsManager createInstance(@NonNull Context context, @NonNull List<String> list, @NonNull FsListener<FshAccessory> fsListener) {
        ListenerManager listenerManager = null;
        try {
            listenerManager = new ListenerManager(fsListener, MainHandler.create(), ThreadHandler.create());
            FshManagerImpl fshManagerImpl = new FshManagerImpl(listenerManager);
            FshServiceClient fshServiceClient = new FshServiceClient(context, listenerManager, FsActionDispatcher.wrap(fshManagerImpl).asBinder());
            FsLogger.debug("MgrFshImpl", "[start] initialize");
            // An empty or null service id list is handled like a null argument: the
            // NullPointerException is caught below, the handlers are stopped and null is returned.
            if (list == null || list.isEmpty()) {
                throw new NullPointerException();
            }
            fshManagerImpl.client = fshServiceClient;
            fshManagerImpl.serviceIds = list;
            // The cleanup task and error callback are set before the load task is posted, so that
            // task already sees them.
            fshManagerImpl.callback.cleanupTask = RegisterCallbackTask.create(fshManagerImpl);
            fshManagerImpl.callback.errorCallback = error -> fshManagerImpl.closeOnError(error);
            // Success here only means the load task was queued on the worker handler, not that
            // loading has finished.
            boolean postToThread = fshManagerImpl.callback.postToThread(LoadAccessoriesTask.create(fshManagerImpl));
            FsLogger.debug("MgrFshImpl", "[end] initialize " + postToThread);
            if (postToThread) {
                return fshManagerImpl;
            }
            return null;
        } catch (NullPointerException e) {
            if (listenerManager != null) {
                listenerManager.destroy();
            }
            e.printStackTrace();
            return null;
        }
    }
}
