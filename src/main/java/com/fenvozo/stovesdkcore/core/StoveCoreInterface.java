package com.fenvozo.stovesdkcore.core;

public class StoveCoreInterface {

	/**
	 * Result of StoveCore.refreshAccessToken; accessToken is null on failure.
	 */
	public interface OnRefreshAccessTokenCallback {
		void onComplete(int returnCode, String returnMessage, String accessToken);
	}

	/**
	 * Events the SDK hands to an open screen (session end, ban, ...) and the request to close it.
	 */
	public interface StoveEventListener {
		void notifyStoveEventAction(int returnCode, String returnMessage, boolean fromHeartbeat);

		void closeView();
	}
}
