/*
 * Logs the member out on the server with a POST. onTask wraps logout and reports any exception
 * through loadFail with code 39001, returning null. logout sends market_game_id and the refresh
 * token read from StoveShare, and StoveUrlRequest parses the reply into a LogoutResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Logs the member out on the server (the access token header names the session, the refresh
 * token is given up with it).
 */
public class LogoutLoader extends LoadTask<LogoutResult> {
    private static final String TAG = "LogoutLoader";

    private Context context;

    public LogoutLoader(Context context, OnLoadListener<LogoutResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    @Override
    public LogoutResult onTask() {
        LogoutResult resultInfo = null;
        try {
            resultInfo = logout();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private LogoutResult logout() {
        StoveLogger.d(TAG, "logout()");

        // A plain HashMap, so the parameters carry no fixed order, unlike the LinkedHashMap bodies
        // of the order loaders.
        HashMap<String, String> params = new HashMap<>();
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // Read from StoveShare at the moment of the request, so the token stored for this context
        // is the one given up.
        params.put("refresh_token", StoveShare.getLoginRefreshToken(context));

        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_AUTH_LOGOUT, params, LogoutResult.class);
    }
}
