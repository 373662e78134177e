/*
 * Delivers an error code from a ListenerManager, first to the app's FsListener and then to the
 * manager's internal error callback, on whichever handler it was posted to.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.util.FsLogger;

final class ErrorRunnable implements Runnable {
    private final int error;
    private final ListenerManager manager;

    @Override
    public final void run() {
        ListenerManager listenerManager = this.manager;
        int i = this.error;
        if (listenerManager.listener != null) {
            boolean debugEnabled = FsLogger.isDebugEnabled();
            if (debugEnabled) {
                FsLogger.debug("ListenerMgr", "[start] FsListener.onError(error:0x%x)", Integer.valueOf(i));
            } else {
                FsLogger.info("ListenerMgr", "FsListener.onError(0x%x)", Integer.valueOf(i));
            }
            listenerManager.listener.onError(i);
            if (debugEnabled) {
                FsLogger.debug("ListenerMgr", "[end] FsListener.onError()");
            }
        }
        // The error callback runs after the listener and even when the listener is null; FsManager
        // sets it to close the manager on error.
        if (listenerManager.errorCallback != null) {
            listenerManager.errorCallback.onError(i);
        }
    }

    private ErrorRunnable(ListenerManager<?> manager, int error) {
        this.manager = manager;
        this.error = error;
    }

    public static Runnable create(ListenerManager<?> listenerManager, int i) {
        return new ErrorRunnable(listenerManager, i);
    }
}
