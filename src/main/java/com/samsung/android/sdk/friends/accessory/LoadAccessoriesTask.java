/*
 * Loads the initial accessories. When the client is ready, it registers the callback, replaces the
 * manager's map with one accessory per returned info, and posts an initialized notice with a
 * snapshot to the listener. If the client is not ready or registration fails, the error is
 * reported instead.
 */
package com.samsung.android.sdk.friends.accessory;

import com.samsung.android.sdk.friends.InitializedRunnable;
import com.samsung.android.sdk.friends.ListenerManager;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.ArrayList;
import java.util.List;

public final class LoadAccessoriesTask
    implements Runnable {

    private final FshManagerImpl manager;

    private LoadAccessoriesTask(
        FshManagerImpl manager) {
        this.manager = manager;
    }

    public static Runnable create(FshManagerImpl manager) {
        return new LoadAccessoriesTask(manager);
    }

    @Override
    public final void run() {
        // Error 1 is reported when the client is not ready.
        int error = 1;
        if (manager.client.isReady()) {
            List<AccessoryInfo> list = new ArrayList<>();
            error = manager.client.registerCallback(list, manager.serviceIds);
            if (error == 0) {
                synchronized (manager.entries) {
                    // Clearing and refilling under one lock means other locked readers see either
                    // the old map or the new one. A repeated accessoryId keeps the last info.
                    manager.entries.clear();
                    list.stream()
                        .filter(info -> info != null)
                        .forEach(info -> manager.entries.
                            put(info.accessoryId,
                                new AccessoryFshImpl(manager, info)));
                }

                final ListenerManager<FshAccessory> callback
                    = manager.callback;
                final List<FshAccessory> _list = manager.snapshotAccessories();

                FsLogger.d("ListenerMgr", "responseOnInit");
                callback.postToListener(InitializedRunnable.create(callback, _list));
                return;
            }
        }
        manager.callback.responseOnError(error);
    }
}
