package com.samsung.android.sdk.friends.handler;

/**
 * A handler that returns the posted runnable (null when refused), so it can be removed later.
 */
public interface TaskHandler {
    Runnable postTask(Runnable r);

    Runnable postTaskDelayed(Runnable r, long delayMillis);

    void removeTask(Runnable r);

    void stop();
}
