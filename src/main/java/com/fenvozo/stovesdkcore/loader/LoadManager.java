package com.fenvozo.stovesdkcore.loader;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts LoadTasks and keeps the running ones so cancel() can stop them. A task is always started
 * from the main looper (callers on worker threads included), so its onPreExecute and its
 * listener run on the main thread.
 */
public class LoadManager {

	private static final String TAG = "LoadManager";

	private static final List<LoadTask<?>> tasks = new ArrayList<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void startLoad(final LoadTask<?> task) {
		if (task == null) {
			return;
		}
		synchronized (tasks) {
			removeFinished();
			tasks.add(task);
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			execute(task);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					execute(task);
				}
			});
		}
	}

	private static void execute(LoadTask<?> task) {
		if (task.isCancelled() || task.getStatus() != AsyncTask.Status.PENDING) {
			return;
		}
		StoveLogger.d(TAG, "startLoad : " + task.getClass().getSimpleName());
		// parallel: one slow request does not hold up the others
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Cancels every task started here that has not finished.
	 */
	public static void cancel() {
		synchronized (tasks) {
			for (LoadTask<?> task : tasks) {
				if (task.getStatus() != AsyncTask.Status.FINISHED) {
					StoveLogger.d(TAG, "cancel : " + task.getClass().getSimpleName());
					task.cancel(true);
				}
			}
			tasks.clear();
		}
	}

	private static void removeFinished() {
		Iterator<LoadTask<?>> it = tasks.iterator();
		while (it.hasNext()) {
			if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
				it.remove();
			}
		}
	}
}
