/*
 * Posts, delays and removes Runnable tasks on the main thread's looper for the TaskHandler
 * contract, returning the posted Runnable on success and null once stopped or when posting fails.
 */
package com.samsung.android.sdk.friends.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class MainHandler extends Handler implements TaskHandler {

	private volatile boolean stopped = false;

	private MainHandler() {
		super(Looper.getMainLooper());
	}
	
	public static MainHandler create() {
		return new MainHandler();
	}

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
	}

	@Override
	public Runnable postTask(Runnable r) {
		// Once stop() has run nothing new is queued, but tasks posted earlier still run, since
		// stop() only sets the flag and removes nothing.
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

	@Override
	public void stop() {
		stopped = true;
	}

}
