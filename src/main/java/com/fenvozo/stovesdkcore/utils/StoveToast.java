package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenvozo.stovesdkcore.StoveConfig;

/**
 * Toasts from any thread: shown on the main looper; a null context shows nothing.
 */
public class StoveToast {

	/**
	 * Developer toast of an API result, shown only while StoveConfig.STOVE_FLAG_SHOW_LOG is on.
	 */
	public static void showDevToast(Context context, String api, int code, String msg) {
		if (!StoveConfig.STOVE_FLAG_SHOW_LOG) {
			return;
		}
		show(context, "[" + api + "] " + code + " : " + msg);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		show(context, context.getString(resId));
	}

	private static void show(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
