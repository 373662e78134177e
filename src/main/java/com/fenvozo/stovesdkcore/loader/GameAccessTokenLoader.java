/*
 * Builds a GET url from the game-access-token endpoint with the game's market id as a query
 * parameter, requests it and returns the reply as GameAccessTokenResult. The body sends no member
 * id of its own. The request runs in onTask; any exception there is passed to loadFail with code
 * 39001, and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GameAccessTokenResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Gets the game access token of the logged-in member (identified by the access token header).
 */
public class GameAccessTokenLoader extends LoadTask<GameAccessTokenResult> {
    private static final String TAG = "GameAccessTokenLoader";

    private Context context;

    public GameAccessTokenLoader(Context context, OnLoadListener<GameAccessTokenResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    @Override
    public GameAccessTokenResult onTask() {
        GameAccessTokenResult resultInfo = null;
        try {
            resultInfo = getGameAccessToken();
        } catch (Exception e) {
            // Every exception, not only network ones, ends up as code 39001 with the same message.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private GameAccessTokenResult getGameAccessToken() {
        StoveLogger.d(TAG, "getGameAccessToken()");

        // appendQueryParameter encodes the value and adds it to any query the endpoint already
        // has; an endpoint .../token with id g1 becomes .../token?market_game_id=g1.
        String url = Uri.parse(StoveURL.STOVE_SERVER_API_AUTH_GAME_ACCESS_TOKEN).buildUpon()
                .appendQueryParameter("market_game_id", OnlineSetting.getInstance().getMarketGameId())
                .build().toString();
        return new StoveUrlRequest().requestGet(context, url, GameAccessTokenResult.class);
    }
}
