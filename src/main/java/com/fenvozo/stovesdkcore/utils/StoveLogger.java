package com.fenvozo.stovesdkcore.utils;

import android.util.Log;

import com.fenvozo.stovesdkcore.StoveConfig;

import java.util.UUID;

/**
 * SDK log, written only while StoveConfig.STOVE_FLAG_SHOW_LOG is on. Also holds the transaction id
 * sent as device_info.transaction_id: one per app run, made on first use, reset by removeTranID.
 */
public class StoveLogger {

	private static final String DEFAULT_TAG = "StoveSDK";
	private static String tranID = null;

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	private static String msg(String msg) {
		return msg == null ? "null" : msg;
	}

	public static void d(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.d(tag(tag), msg(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.i(tag(tag), msg(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.w(tag(tag), msg(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.e(tag(tag), msg(msg));
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
			Log.e(tag(tag), msg(msg), tr);
		}
	}

	public static synchronized String getTranID() {
		if (tranID == null) {
			tranID = UUID.randomUUID().toString();
		}
		return tranID;
	}

	public static synchronized void removeTranID() {
		tranID = null;
	}
}
