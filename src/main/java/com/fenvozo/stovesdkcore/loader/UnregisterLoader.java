/*
 * Withdraws the member from the game with a POST. onTask wraps unregister and reports any
 * exception through loadFail with code 39001, returning null. unregister sends market_game_id, the
 * current member number from Stove, and the type given to the constructor, and StoveUrlRequest
 * parses the reply into an UnregisterResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Unregisters (withdraws) the logged-in member from the game.
 */
public class UnregisterLoader extends LoadTask<UnregisterResult> {
    private static final String TAG = "UnregisterLoader";

    private Context context;
    /**
     * Passed through unchanged as the "type" parameter. It is not checked here.
     */
    private int type;

    public UnregisterLoader(Context context, int type, OnLoadListener<UnregisterResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.type = type;
    }

    @Override
    public UnregisterResult onTask() {
        UnregisterResult resultInfo = null;
        try {
            resultInfo = unregister();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private UnregisterResult unregister() {
        StoveLogger.d(TAG, "unregister() type : " + type);

        // An Object map so member_no and type keep their numeric types instead of becoming
        // strings.
        HashMap<String, Object> params = new HashMap<>();
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.put("member_no", Stove.getMemberNo());
        params.put("type", type);

        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_MEMBER_UNREGISTER, params, UnregisterResult.class);
    }
}
