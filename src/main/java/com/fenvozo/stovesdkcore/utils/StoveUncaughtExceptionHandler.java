package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.StoveShare;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records a crash (thread and stack trace) through StoveShare.setUncaughtInfo, read at the next
 * initialize, then hands the exception on to the handler that was the default before.
 */
public class StoveUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "StoveUncaughtExceptionHandler";

	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mPreviousHandler;

	public StoveUncaughtExceptionHandler(Context context) {
		mContext = context == null ? null : context.getApplicationContext();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// a later initialize replaces the SDK's handler instead of chaining onto it
		if (previous instanceof StoveUncaughtExceptionHandler) {
			previous = ((StoveUncaughtExceptionHandler) previous).mPreviousHandler;
		}
		mPreviousHandler = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			StringWriter writer = new StringWriter();
			throwable.printStackTrace(new PrintWriter(writer));
			String info = "thread: " + thread.getName() + "\n" + writer.toString();
			StoveLogger.e(TAG, info);
			if (mContext != null) {
				StoveShare.setUncaughtInfo(mContext, info);
			}
		} catch (Throwable t) {
			// never mask the original crash
		}

		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, throwable);
		}
	}
}
