/*
 * Builds a GET url from the market-game-list endpoint with the game's market id as a query
 * parameter, requests it and returns the reply as GetMarketGameListResult. The request runs in
 * onTask; any exception there is passed to loadFail with code 39001, and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Gets the market items of the game.
 */
public class GetMarketGameListLoader extends LoadTask<GetMarketGameListResult> {
    private static final String TAG = "GetMarketGameListLoader";

    private Context context;

    public GetMarketGameListLoader(Context context, OnLoadListener<GetMarketGameListResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    @Override
    public GetMarketGameListResult onTask() {
        GetMarketGameListResult resultInfo = null;
        try {
            resultInfo = getMarketGameList();
        } catch (Exception e) {
            // Every exception, not only network ones, ends up as code 39001 with the same message.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private GetMarketGameListResult getMarketGameList() {
        StoveLogger.d(TAG, "getMarketGameList()");

        // The id is read from OnlineSetting when the task runs and encoded by the builder; an
        // endpoint .../list with id g1 becomes .../list?market_game_id=g1.
        String url = Uri.parse(StoveURL.STOVE_SERVER_API_BILLING_MARKET_GAME_LIST).buildUpon()
                .appendQueryParameter("market_game_id", OnlineSetting.getInstance().getMarketGameId())
                .build().toString();
        return new StoveUrlRequest().requestGet(context, url, GetMarketGameListResult.class);
    }
}
