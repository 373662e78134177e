/*
 * Performs automatic login in the background. It fills an AutoLoginEntity with a refresh token,
 * the app version, the market game id, device info and push registration, posts it to the
 * auto-login endpoint and returns the parsed AutoLoginResult. Any exception reports 39001 through
 * loadFail and leaves the result null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AutoLoginEntity;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class AutoLoginLoader extends LoadTask<AutoLoginResult> {

	private static final String TAG = "AutoLoginLoader";
	private Context mContext;
	private String mRefreshToken;

	public AutoLoginLoader(Context context, OnLoadListener<AutoLoginResult> listener) {
		super(listener);
		mContext = context;
	}
	
	/**
	 * The token given here is used only when no refresh token is stored.
	 */
	public AutoLoginLoader(Context context, String refreshToken, OnLoadListener<AutoLoginResult> listener) {
		super(listener);
		mContext = context;
		mRefreshToken = refreshToken;
	}

	@Override
	public AutoLoginResult onTask() {
		AutoLoginResult result = null;
		
		try {
			result = autoLogin(mContext);
		} catch(Exception e) {
			loadFail(39001, "Network Error.");
		}
		
		return result;
	}
	
	private AutoLoginResult autoLogin(Context context) {
		StoveLogger.d(TAG, "autoLogin()");
		AutoLoginEntity autoLogin = new AutoLoginEntity();
		
		String refreshToken = StoveShare.getLoginRefreshToken(context);
		// The stored token wins. If it is empty and no constructor token was given, refresh_token
		// is left unset.
		if (!StoveUtils.isNull(refreshToken)) {
			autoLogin.setRefresh_token(refreshToken);
		} else if (mRefreshToken != null) {
			autoLogin.setRefresh_token(mRefreshToken);
		}
		autoLogin.setGame_version(StoveUtils.getAppVersion(context));
		autoLogin.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
		autoLogin.setDevice_info(StoveUtils.getDeviceInfo(context));
		
		// The stored auto-login flag is cleared before the request is sent, so this loader leaves
		// it false whatever the outcome.
		StoveShare.setAutoLogin(mContext, false);
		
		// A missing push id or push type is sent as an empty string rather than omitted.
		String pushId = StoveShare.getPushId(context);
		if(!StoveUtils.isNull(pushId))
		{
			autoLogin.setPush_id(pushId);
		}
		else
		{
			autoLogin.setPush_id("");
		}
		
		String pushType = StoveShare.getPushType(context);
		if(!StoveUtils.isNull(pushType))
		{
			autoLogin.setPush_type(pushType);
		}
		else
		{
			autoLogin.setPush_type("");
		}
		
		AutoLoginResult result = new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, autoLogin, AutoLoginResult.class);
		return result; 
	}

}
