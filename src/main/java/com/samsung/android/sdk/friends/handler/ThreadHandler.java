/*
 * Runs tasks on a private background-priority HandlerThread that create() starts before the
 * Handler binds to its looper. Posting returns the Runnable, or null when stopped or rejected, and
 * stop() ends the thread and refuses later posts.
 */
package com.samsung.android.sdk.friends.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.NonNull;

public final class ThreadHandler extends Handler implements TaskHandler {

	private final HandlerThread thread;
	private volatile boolean stopped = false;

	private ThreadHandler(@NonNull HandlerThread thread) {
		super(thread.getLooper());
		this.thread = thread;
	}

	public static TaskHandler create() {
		HandlerThread ht = new HandlerThread("ThreadHandler", Process.THREAD_PRIORITY_BACKGROUND);
		// start() must come first, because getLooper() in the constructor yields a looper only for
		// a started thread.
		ht.start();
		return new ThreadHandler(ht);
	}

	@Override
	public void stop() {
		// quitSafely still runs messages already due, but drops delayed ones not yet due, so a
		// pending postTaskDelayed task never runs.
		thread.quitSafely();
		stopped = true;
	}

	@Override
	public Runnable postTask(Runnable r) {
		if (stopped) {
			r = null;
		} else {
			if (!this.post(r)) r = null;
		}
		return r;
	}

	// The delay is fixed at 3 seconds; the given value is not used.
	@Override
	public Runnable postTaskDelayed(Runnable r, long bindMax) {
		if (stopped) {
			r = null;
		} else {
			if (!this.postDelayed(r, 3000L)) r = null;
		}
		return r;
	}

	@Override
	public void removeTask(Runnable r) {
		removeCallbacks(r);
	}

}
