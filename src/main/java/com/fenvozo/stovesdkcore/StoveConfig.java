/*
 * Holds process-wide SDK settings as static fields: reassignable flags for logging, heartbeat
 * timing and billing test behaviour, client credentials that can be set at runtime, and fixed
 * values for timeouts, purchase restore delay, billing history retries and how many recent
 * accounts are kept.
 */
package com.fenvozo.stovesdkcore;

public class StoveConfig {
	public static boolean STOVE_FLAG_SHOW_LOG = false;
	public static boolean STOVE_FLAG_HELP_LOG = false;
	public static boolean STOVE_FLAG_FIX_HEARTBEAT_TIME = false;
	// TEST
	public static boolean STOVE_TEST_FLAG_BILLING_HISTORY_RESET = false;
	public static boolean STOVE_TEST_FLAG_BILLING_BLOCK_CONFIRM_ORDER = false;

	public static String STOVE_CLIENT_ID = "YOUR_CLIENT_ID";
	public static String STOVE_CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	public static final String STOVE_SDK_VERSION = "1.9.7.6";
	public static final String STOVE_FACEBOOK_VERSION = "4.37.0";
	public static final String STOVE_GOOGLE_SERVICE_VERSION = "10.2.1";

	public static final int STOVE_REQUEST_TIMEOUT = 5 * 1000; // 5s
	public static final int STOVE_CONNECTION_TIMEOUT = 10 * 1000; // 10s
	public static final int STOVE_SOCKET_TIMEOUT = 10 * 1000; // 10s

	/**
	 * 3 * 60 * 1000 = 180000 ms; unlike the int timeouts above, this one is declared as a long.
	 */
	public static final long RESTORE_PURCHASE_TIME = 3 * 60 * 1000; // 3m
	public static final int STOVE_MAX_QUERY_BILLING_HISTORY_RETRY_COUNT = 5;
	public static final int STOVE_RECENT_ACCOUNT_MAX = 3;
}
