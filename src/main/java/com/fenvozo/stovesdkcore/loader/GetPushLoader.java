/*
 * Asks the server for the member's game-push setting. onTask, which overrides LoadTask's, calls
 * getPush. getPush builds a GET URL from the member get-push endpoint plus the market_game_id
 * query parameter, and StoveUrlRequest parses the reply into a GetPushResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.GetPushResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads the game-push flag of the logged-in member.
 */
public class GetPushLoader extends LoadTask<GetPushResult> {
    private static final String TAG = "GetPushLoader";

    /**
     * Handed to StoveUrlRequest on each request.
     */
    private Context context;

    public GetPushLoader(Context context, OnLoadListener<GetPushResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    @Override
    public GetPushResult onTask() {
        GetPushResult resultInfo = null;
        try {
            resultInfo = getPush();
        } catch (Exception e) {
            // Any exception from building or sending the request becomes a loadFail with code
            // 39001. onTask then returns null, since resultInfo was never assigned.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private GetPushResult getPush() {
        StoveLogger.d(TAG, "getPush()");

        // appendQueryParameter encodes the market game id, so any characters it holds reach the
        // server escaped.
        String url = Uri.parse(StoveURL.STOVE_SERVER_API_MEMBER_GET_PUSH).buildUpon()
                .appendQueryParameter("market_game_id", OnlineSetting.getInstance().getMarketGameId())
                .build().toString();
        return new StoveUrlRequest().requestGet(context, url, GetPushResult.class);
    }
}
