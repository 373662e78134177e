/*
 * Turns the member's game push on or off with a PUT. onTask wraps setPush and reports any
 * exception through loadFail with code 39001, returning null. setPush sends market_game_id and
 * is_active, and StoveUrlRequest parses the reply into a SetPushResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.SetPushResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Sets the game-push flag of the logged-in member.
 */
public class SetPushLoader extends LoadTask<SetPushResult> {
    private static final String TAG = "SetPushLoader";

    private Context context;
    /**
     * Sent as is_active. It is fixed at construction, so a new loader is needed to change the
     * value.
     */
    private boolean isActive;

    public SetPushLoader(Context context, boolean isActive, OnLoadListener<SetPushResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.isActive = isActive;
    }

    @Override
    public SetPushResult onTask() {
        SetPushResult resultInfo = null;
        try {
            resultInfo = setPush();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private SetPushResult setPush() {
        StoveLogger.d(TAG, "setPush() isActive : " + isActive);

        // Values are typed as Object so is_active can be put as a Boolean rather than as text.
        HashMap<String, Object> params = new HashMap<>();
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.put("is_active", isActive);

        // The only loader here that uses requestPut. The trailing true is passed to
        // StoveUrlRequest as is.
        return new StoveUrlRequest().requestPut(context, StoveURL.STOVE_SERVER_API_MEMBER_SET_PUSH, params, SetPushResult.class, true);
    }
}
