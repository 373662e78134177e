/*
 * Sends the game's initialize call. initialize gathers the market game id, app version, device
 * info, stored push id and type, and referrer into an InitializeEntity, POSTs it, and returns the
 * parsed InitializeResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.InitializeResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class InitializeLoader extends LoadTask<InitializeResult> {
    private static final String TAG = "InitializeLoader";

    private Context mContext;

    public InitializeLoader(Context context, OnLoadListener<InitializeResult> onLoadListener) {
        super(onLoadListener);
        mContext = context;
    }

    @Override
    public InitializeResult onTask() {
        InitializeResult rs = null;
        try {
            rs = initialize();
        } catch (Exception e) {
            // Failures are logged with a stack trace before code 39001 is reported, and the task
            // then returns null.
            StoveLogger.e(TAG, "InitializeLoader Exception");
            e.printStackTrace();

            loadFail(39001, "Network Error.");
        }
        return rs;
    }

    /**
     * Game Initialize
     */
    private InitializeResult initialize() {
        StoveLogger.d(TAG, "initialize()");
        InitializeEntity entity = new InitializeEntity();
        entity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        entity.setGame_version(StoveUtils.getAppVersion(mContext));
        entity.setDevice_info(StoveUtils.getDeviceInfo(mContext));

        // push id
        String pushId = StoveShare.getPushId(mContext);
        StoveLogger.i(TAG, "pushId : " + pushId);
        // A push id that StoveUtils.isNull rejects is sent as an empty string, so the field is
        // always set; the push type below follows the same rule.
        if (!StoveUtils.isNull(pushId)) {
            entity.setPush_id(pushId);
        } else {
            entity.setPush_id("");
        }

        // push type
        String pushType = StoveShare.getPushType(mContext);
        if (!StoveUtils.isNull(pushType)) {
            entity.setPush_type(pushType);
        } else {
            entity.setPush_type("");
        }

        // referrer
        entity.setReferrer(StoveShare.getReferrerInfo(mContext));

        // The result is returned unchecked, and this loader stores nothing itself.
        InitializeResult responseInfo = new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_INITIALIZE, entity, InitializeResult.class);
        return responseInfo;
    }
}
