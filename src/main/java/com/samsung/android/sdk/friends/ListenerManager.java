/*
 * Sits between the connection layer and the app's FsListener. Results and errors are wrapped in
 * small Runnables and posted to the listener handler, while background work, the cleanup task and
 * the timeout go to the thread handler. startTimeout arms a 3000 ms task that reports error 4
 * unless release cancels it first, and release can also queue cleanupTask. destroy cancels the
 * timeout, clears the listener and callbacks and stops both handlers, so any runnable that still
 * runs finds a null listener.
 */
package com.samsung.android.sdk.friends;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.connection.ConnectionListener;
import com.samsung.android.sdk.friends.handler.TaskHandler;
import com.samsung.android.sdk.friends.util.FsLogger;

public final class ListenerManager<T> implements ConnectionListener {
    FsListener<T> listener;
    private final TaskHandler listenerHandler;
    /**
     * Handle of the pending timeout task, null when none is armed; it is kept so the task can be
     * removed from the thread handler.
     */
    private Runnable timeoutHandle;
    private final TaskHandler threadHandler;
    public Runnable cleanupTask;
    /**
     * Invoked by ErrorRunnable after the listener has been told.
     */
    public ErrorCallback errorCallback;

    public interface ErrorCallback {
        void onError(@FsError int error);
    }

    ListenerManager(FsListener<T> listener, @NonNull TaskHandler listenerHandler, @NonNull TaskHandler threadHandler) {
        // A null listener fails fast here; FsManager catches the exception and returns null.
        if (listener == null) {
            throw new NullPointerException();
        }
        this.listener = listener;
        this.listenerHandler = listenerHandler;
        this.threadHandler = threadHandler;
    }

    @Override
    @MainThread
    public final void release(boolean taskCommit) {
        cancelTimeout();
        // With taskCommit false only the timeout is cancelled; with true the cleanup task is also
        // queued on the worker thread.
        if (taskCommit && this.cleanupTask != null) {
            this.threadHandler.postTask(this.cleanupTask);
        }
    }

    private void cancelTimeout() {
        if (this.timeoutHandle != null) {
            this.threadHandler.removeTask(this.timeoutHandle);
            this.timeoutHandle = null;
        }
    }

    @Override
    public final void startTimeout() {
        // Cancelling first means a second startTimeout call leaves one pending timeout and
        // restarts the 3000 ms window.
        cancelTimeout();
        this.timeoutHandle = this.threadHandler.postTaskDelayed(TimeoutRunnable.create(this), 3000L);
    }

    public final void responseOnError(int error) {
        FsLogger.debug("ListenerMgr", "responseOnError");
        postToListener(ErrorRunnable.create(this, error));
    }

    public final boolean responseOnAccessoryStateChanged(T accessory, @FsState int state) {
        FsLogger.debug("ListenerMgr", "responseOnAccessoryStateChanged");
        return postToListener(AccessoryStateRunnable.create(this, accessory, state));
    }

    public final boolean postToThread(Runnable task) {
        boolean z = true;
        // A null handle from postTask counts as rejection; it is logged and reported as false.
        if (this.threadHandler.postTask(task) == null) {
            FsLogger.error("ListenerMgr", "failed to execute thread handler");
            z = false;
        }
        return z;
    }

    public final boolean postToListener(Runnable task) {
        boolean z = true;
        if (this.listenerHandler.postTask(task) == null) {
            FsLogger.error("ListenerMgr", "failed to execute listener handler");
            z = false;
        }
        return z;
    }

    /**
     * Clears the listener, error callback and cleanup task before the handlers stop.
     */
    public final void destroy() {
        cancelTimeout();
        this.listener = null;
        this.errorCallback = null;
        this.cleanupTask = null;
        this.threadHandler.stop();
        this.listenerHandler.stop();
    }
}
