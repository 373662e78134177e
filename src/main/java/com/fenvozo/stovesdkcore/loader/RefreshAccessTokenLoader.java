/*
 * Trades a refresh token for a new access token with a POST. onTask wraps refreshAccessToken and
 * reports any exception through loadFail with code 39001, returning null. refreshAccessToken picks
 * the token, adds the client credentials from StoveConfig, the market game id and the app version,
 * and StoveUrlRequest parses the reply into a RefreshAccessTokenResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.HashMap;

/**
 * Gets a new platform access token with the member's refresh token (the stored one, else the one
 * of the current account).
 */
public class RefreshAccessTokenLoader extends LoadTask<RefreshAccessTokenResult> {
    private static final String TAG = "RefreshAccessTokenLoader";

    private Context context;

    public RefreshAccessTokenLoader(Context context, OnLoadListener<RefreshAccessTokenResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    @Override
    public RefreshAccessTokenResult onTask() {
        RefreshAccessTokenResult resultInfo = null;
        try {
            resultInfo = refreshAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private RefreshAccessTokenResult refreshAccessToken() {
        StoveLogger.d(TAG, "refreshAccessToken()");

        // The token stored through StoveShare comes first. Stove.getRefreshToken() is used only
        // when StoveUtils.isNull reports the stored one as missing.
        String refreshToken = StoveShare.getLoginRefreshToken(context);
        if (StoveUtils.isNull(refreshToken)) {
            refreshToken = Stove.getRefreshToken();
        }

        HashMap<String, String> params = new HashMap<>();
        // A refresh_token grant carrying the client id and secret compiled into StoveConfig.
        params.put("grant_type", "refresh_token");
        params.put("client_id", StoveConfig.STOVE_CLIENT_ID);
        params.put("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
        params.put("refresh_token", refreshToken);
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // The installed app's version as StoveUtils.getAppVersion reads it for this context.
        params.put("game_version", StoveUtils.getAppVersion(context));

        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_REFRESH_ACCESS_TOKEN, params, RefreshAccessTokenResult.class);
    }
}
