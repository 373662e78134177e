/*
 * Hands the loaded accessory list to the app listener's onInitialized when run, logging the list
 * size before the call and a marker after it; create captures the manager and the list.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.List;

public final class InitializedRunnable implements Runnable {
    private final List accessories;
    private final ListenerManager manager;

    @Override
    public final void run() {
        ListenerManager listenerManager = this.manager;
        List accessories = this.accessories;
        // Checked at run time, so nothing is delivered once the manager has been destroyed; when a
        // listener is present, accessories must be non-null because size() is called for the log.
        if (listenerManager.listener != null) {
            FsLogger.debug("ListenerMgr", "[start] FsListener.onInitialized(size:%d)", Integer.valueOf(accessories.size()));
            listenerManager.listener.onInitialized(accessories);
            FsLogger.debug("ListenerMgr", "[end] FsListener.onInitialized()");
        }
    }

    private InitializedRunnable(ListenerManager<?> manager, List<?> accessories) {
        this.manager = manager;
        this.accessories = accessories;
    }

    public static Runnable create(ListenerManager<?> listenerManager, List<?> list) {
        return new InitializedRunnable(listenerManager, list);
    }
}
