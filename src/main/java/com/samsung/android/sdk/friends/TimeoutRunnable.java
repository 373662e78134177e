/*
 * Posted by ListenerManager.startTimeout with a 3000 ms delay; when it runs, it reports error code
 * 4 through the manager's error path unless it was cancelled first.
 */
package com.samsung.android.sdk.friends;

final class TimeoutRunnable implements Runnable {
    private final ListenerManager manager;

    @Override
    public final void run() {
        this.manager.responseOnError(4);
    }

    private TimeoutRunnable(ListenerManager<?> manager) {
        this.manager = manager;
    }

    public static Runnable create(ListenerManager<?> manager) {
        return new TimeoutRunnable(manager);
    }
}
