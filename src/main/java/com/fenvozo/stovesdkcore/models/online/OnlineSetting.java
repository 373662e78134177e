/*
 * Loads the SDK's online configuration on each loadSetting call and serves its values through the
 * OnlineSettingInterface getters. loadSetting starts an AsyncTask. Its onPreExecute picks the host
 * from manifest meta-data and builds two CDN URLs. Its doInBackground fetches the version-specific
 * JSON, falls back to the 0.0.0 path on 403 or 404, parses the result into settingInfo and
 * validates it, and its onPostExecute may request GDS info. Results reach the caller's callback as
 * code 0 with "Success" or as an error code and message, and the getters read the shared
 * settingInfo field, returning fixed defaults while it is null.
 */
package com.fenvozo.stovesdkcore.models.online;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

public class OnlineSetting implements OnlineSettingInterface {

	private final String TAG = "OnlineSetting";

	private SettingInfo settingInfo;
	private String STOVE_CDN_URL;
	private String STOVE_CDN_URL_RETRY;
	/**
	 * Filled by String.format with the package name and then the app version; for host H, package
	 * p.q and version 1.2.3 the request is H/sdkconfig/p.q/1.2.3/sdkconfig.json, while the retry
	 * postfix takes only the package name and always asks for 0.0.0.
	 */
	private String STOVE_CDN_URL_POSTFIX = "/sdkconfig/%s/%s/sdkconfig.json";
	private String STOVE_CDN_URL_RETRY_POSTFIX = "/sdkconfig/%s/0.0.0/sdkconfig.json";

	public static final String PURGE_COOKIE = "PURGE_COOKIE";
	public static final String STOVE_DIALOG_YN = "STOVE_DIALOG_YN";
	public static final String STOVE_SOCIAL_TYPE = "STOVE_SOCIAL_TYPE";
	public static final String COMMUNITY_API_URL = "COMMUNITY_API_URL";
	public static final String COMMUNITY_WRITE_URL = "COMMUNITY_WRITE_URL";
	public static final String COMMUNITY_HOME_URL = "COMMUNITY_HOME_URL";
	public static final String COMMUNITY_GUEST_BOOK_URL = "COMMUNITY_GUEST_BOOK_URL";
	public static final String COMMUNITY_STOVE_LINK_BASE_URL = "COMMUNITY_STOVE_LINK_BASE_URL";
	public static final String COMMUNITY_SCHEMES_LIST = "COMMUNITY_SCHEMES_LIST";
	public static final String COMMUNITY_CLOSE_BUTTON_POSITION = "COMMUNITY_CLOSE_BUTTON_POSITION";
	public static final String COMMUNITY_EXPIRE_MINUTE = "COMMUNITY_EXPIRE_MINUTE";
	public static final String NOTICE_RETURN_MODE_ENABLE = "NOTICE_RETURN_MODE_ENABLE";
	public static final String COMMUNITY_WEB_COOKIE_HOST_LIST = "COMMUNITY_WEB_COOKIE_HOST_LIST";
	public static final String COMMUNITY_IMAGE_QUALITY = "COMMUNITY_IMAGE_QUALITY";
	public static final String COMMUNITY_API_CREATE_MEDIA_URL = "COMMUNITY_API_CREATE_MEDIA_URL";
	public static final String COMMUNITY_ALLOWED_HOST = "COMMUNITY_ALLOWED_HOST";
	public static final String GDS_URL = "GDS_URL";
	public static final String COUPON_URL = "COUPON_URL";
	public static final String COMMUNITY_CACHE_MODE = "COMMUNITY_CACHE_MODE";
	public static final String COMMUNITY_DELAY_TIME = "COMMUNITY_DELAY_TIME";
	public static final String PURCHASE_EXTRA_LOG_SEND = "ENABLE_DETAIL_PURCHASE_LOG";
	public static final String MYCARD_PAY_URL = "MYCARD_PAY_URL";
	public static final String SHOW_MYCARD_ERROR_DIALOG_BY_STOVE = "SHOW_MYCARD_ERROR_DIALOG_BY_STOVE";
	public static final String FACEBOOK_PERMISSIONS = "FACEBOOK_PERMISSIONS";
	public static final String COMMUNITY_API_ONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL";
	public static final String COMMUNITY_API_REONLINE_ACCESSTOKEN_URL = "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL";
	public static final String RETURN_TOKEN = "RETURN_TOKEN";
	public static final String TRANSFER_PALMPLE_WEBVIEW_URL = "TRANSFER_PALMPLE_WEBVIEW_URL";
	public static final String CREATE_CHARACTER_IMAGE_URL = "CREATE_CHARACTER_IMAGE_URL";

	private static OnlineSetting instance = null;

	/**
	 * Set by loadSetting and read by the loader's doInBackground and onPostExecute; a second
	 * loadSetting call replaces it while an earlier loader may still be running.
	 */
	private Context ctx;

	/**
	 * Creates the shared instance on first call; because the constructor is public, other code can
	 * still create separate instances whose settingInfo is filled independently.
	 */
	public static synchronized OnlineSetting getInstance() {
		if (instance == null) {
			synchronized (OnlineSetting.class) {
				if (instance == null) {
					instance = new OnlineSetting();
				}
			}
		}
		return instance;
	}

	public OnlineSetting() {
	}

	/**
	 * init online setting
	 *
	 * @param context
	 *            application or activity's context
	 * @param onlineCallback
	 *            callback for asynctask
	 */
	public void loadSetting(Context context,
			OnOnlineSettingCallback onlineCallback) {

		StoveLogger.i(TAG, "OnlineSetting Init");

		ctx = context;

		// execute runs onPreExecute on the calling thread before doInBackground starts on a worker
		// thread, so the URLs are built before the fetch; Android requires this call from the main
		// thread.
		OnlineSettingLoader onlineSettingLoader = new OnlineSettingLoader(
				onlineCallback);
		onlineSettingLoader.setContext(context);
		onlineSettingLoader.execute();
	}


	/**
	 * Null before any successful parse; exceptions, missing URLs and missing GAME_INFO or
	 * STOVE_INFO reset it to null, while non-200 responses and the other validation failures leave
	 * the previous value.
	 */
	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	/**
	 * Runs one configuration load; onComplete is invoked from doInBackground, so the callback runs
	 * on the worker thread rather than the main thread.
	 */
	private class OnlineSettingLoader extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		public void setContext(Context context) {
			mContext = context;
		}

		private OnOnlineSettingCallback onlineSettingCallback;

		OnlineSettingLoader(OnOnlineSettingCallback callback) {
			onlineSettingCallback = callback;
		}

		@Override
		protected void onPreExecute() {
			// A meta-data value "com.fenvozo.environmentHost" takes precedence over the prefix
			// derived from "com.fenvozo.environment". If mContext is null, the URLs keep their
			// previous values.
			if (null != mContext) {
				String STOVE_ENVIRONMENT_HOST = null;

				String environmentURL = StoveUtils.getMetaData(mContext, "com.fenvozo.environmentHost");
				if (!TextUtils.isEmpty(environmentURL)) {
					STOVE_ENVIRONMENT_HOST = environmentURL;
				} else {
					String environment = StoveUtils.getMetaData(mContext, "com.fenvozo.environment");
					if (!TextUtils.isEmpty(environment)) {
						STOVE_ENVIRONMENT_HOST = StoveUtils.getEnvironmentPrefix(environment);
					}
				}

				if (!TextUtils.isEmpty(STOVE_ENVIRONMENT_HOST)) {
					StoveURL.STOVE_HOST = STOVE_ENVIRONMENT_HOST;
					STOVE_CDN_URL = STOVE_ENVIRONMENT_HOST + STOVE_CDN_URL_POSTFIX;
					STOVE_CDN_URL_RETRY = STOVE_ENVIRONMENT_HOST + STOVE_CDN_URL_RETRY_POSTFIX;
				} else {
					STOVE_CDN_URL = null;
					STOVE_CDN_URL_RETRY = null;
				}

				StoveLogger.d(TAG, "CDN : " + STOVE_CDN_URL);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Empty when no host was found, or when no context was set and no earlier load built
			// them; that case reports 39999 with an empty message below.
			if (!TextUtils.isEmpty(STOVE_CDN_URL) && !TextUtils.isEmpty(STOVE_CDN_URL_RETRY)) {
				try {
					// A failure to read or store the advertising id is ignored so the
					// configuration fetch still proceeds.
					StoveShare.setAdvertisingId(ctx, StoveUtils.getAdvertisingId(ctx));
				} catch (Exception e) {}
				StoveUrlRequest httpRequest = new StoveUrlRequest();
				try {
					String requestURL = String.format(STOVE_CDN_URL, ctx.getPackageName(), StoveUtils.getAppVersion(ctx));
					StoveLogger.d(TAG, "requestURL : " + requestURL);
					StoveHttpResponse result = httpRequest.sendGet(ctx, requestURL);

					StoveLogger.d(TAG, "Initialize-OnlineSetting ReturnCode : " + result.getReturnCode());
					if (result.getReturnCode() == 200) {
						settingInfo = StoveGson.gson.fromJson(result.getReturnMessage(), SettingInfo.class);
						checkOnlineSettingValue(settingInfo, onlineSettingCallback);
					} else if (result.getReturnCode() == 403 || result.getReturnCode() == 404) {
						result = httpRequest.sendGet(ctx, String.format(STOVE_CDN_URL_RETRY, ctx.getPackageName()));

						if (result.getReturnCode() == 200) {
							StoveToast.showDevToast(ctx, "Initialize-OnlineSetting", result.getReturnCode(), " loaded 0.0.0");
							settingInfo = StoveGson.gson.fromJson(result.getReturnMessage(), SettingInfo.class);
							checkOnlineSettingValue(settingInfo, onlineSettingCallback);
						} else {
							// The status and message are concatenated without a separator, so a
							// 404 with "Not Found" is reported as "404Not Found" under code 39999.
							onlineSettingCallback.onComplete(39999, result.getReturnCode() + result.getReturnMessage());
						}
					} else {
						onlineSettingCallback.onComplete(result.getReturnCode(), result.getReturnMessage());
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					settingInfo = null;
					onlineSettingCallback.onComplete(39999, e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					settingInfo = null;
					onlineSettingCallback.onComplete(39999, e.toString());
				}
			} else {
				settingInfo = null;
				onlineSettingCallback.onComplete(39999, "");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after every load, whatever its outcome, and requests GDS
			// info only when a stored GDS value is non-empty.
			if(!TextUtils.isEmpty(StoveShare.getGdsInfo(ctx))){
				StoveUtils.requestGdsInfo(ctx);
			}
		}
	}

	/**
	 * Checks are ordered so each section is confirmed non-null before its fields are read, and
	 * only the first failure is reported; the two missing-section cases clear settingInfo, while
	 * later failures leave the parsed object assigned.
	 */
	private void checkOnlineSettingValue(SettingInfo onlineSetting, OnOnlineSettingCallback onlineCallback) {

		if (onlineSetting.getGAME_INFO() == null) {
			settingInfo = null;
			onlineCallback.onComplete(39999, "GAMEINFO is missing. check online setting.");
			return;
		}

		if (onlineSetting.getSTOVE_INFO() == null) {
			settingInfo = null;
			onlineCallback.onComplete(39999, "STOVE_INFO is missing. check online setting.");
			return;
		}

		if (StoveUtils.isNull(onlineSetting.getGAME_INFO().getSTOVE_GAME_ID())) {
			onlineCallback.onComplete(39999, "STOVE_GAME_ID is empty. check online setting.");
			return;
		}

		if (StoveUtils.isNull(onlineSetting.getGAME_INFO().getSTOVE_LAUNCHING_ZONE())) {
			onlineCallback.onComplete(39999, "STOVE_LAUNCHING_ZONE is empty. check online setting.");
			return;
		}

		// Compared case-insensitively against six accepted zones, so "LIVE" passes and
		// getLaunchingZone later lowercases it to "live".
		String zone = onlineSetting.getGAME_INFO().getSTOVE_LAUNCHING_ZONE();
		if (!zone.equalsIgnoreCase("dev") &&
			!zone.equalsIgnoreCase("qa") &&
			!zone.equalsIgnoreCase("qa2") &&
			!zone.equalsIgnoreCase("sandbox") &&
			!zone.equalsIgnoreCase("live") &&
			!zone.equalsIgnoreCase("pilot")) {
			onlineCallback.onComplete(39999, "STOVE_LAUNCHING_ZONE must set dev, qa, sandbox, live. " +
											 "check online setting.");
			return;
		}

		if (StoveUtils.isNull(onlineSetting.getGAME_INFO().getSTOVE_MARKET_GAME_ID())) {
			onlineCallback.onComplete(39999, "STOVE_MARKET_GAME_ID is empty. check online setting.");
			return;
		}

		// Accepts only 0, 1 or 2; for example 3 or -1 ends validation with code 39999.
		if (onlineSetting.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() < 0 || onlineSetting.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() > 2) {
			onlineCallback.onComplete(39999, "STOVE_SCREEN_ORIENTATION must set 0(port), 1(land), 2(auto). check " +
											 "online setting.");
			return;
		}

		onlineCallback.onComplete(0, "Success");
	}

	@Override
	public String getMarketGameId() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_MARKET_GAME_ID().trim() : null;
	}

	@Override
	public String getLaunchingZone() {
		// Lowercases with the default locale and falls back to "live" when nothing is loaded.
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_LAUNCHING_ZONE().toLowerCase() : "live";
	}

	@Override
	public int getScreenOrientation() {
		// Falls back to 2 when nothing is loaded, the top of the range the validation accepts.
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_SCREEN_ORIENTATION() : 2;
	}

	@Override
	public HashMap<String, String> getConfigInfo() {
		// Null when nothing is loaded, unlike the boolean getters below, which fall back to false.
		return (settingInfo != null) ? settingInfo.getCONFIG_INFO() : null;
	}

	@Override
	public boolean isLogging() {
		// Reads STOVE_INFO, the only getter here that does; every boolean getter returns false
		// when nothing is loaded.
		return (settingInfo != null) ? settingInfo.getSTOVE_INFO().isSTOVE_IS_LOGGING() : false;
	}

	@Override
	public boolean isGamePush() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isSTOVE_POLICY_GAME_PUSH() : false;
	}

	@Override
	public boolean isNightPush() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isSTOVE_POLICY_NIGHT_PUSH() : false;
	}

	@Override
	public boolean isShowLogout() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isLOGOUT_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public boolean isShowUnregister() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isUNREGISTER_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public boolean isShowWithDraw() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().isWITHDRAW_BUTTON_DISPLAY_STATE() : false;
	}

	@Override
	public String getGameId() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getSTOVE_GAME_ID() : null;
	}

	@Override
	public String getPushExposueType() {
		return (settingInfo != null) ? settingInfo.getGAME_INFO().getPUSH_EXPOSURE_TYPE() : null;
	}
}
