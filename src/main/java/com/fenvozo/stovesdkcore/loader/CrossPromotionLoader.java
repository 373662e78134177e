/*
 * Loads cross-promotion data for the current game with a single GET and returns the parsed
 * CrossPromotionResult through onTask.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

public class CrossPromotionLoader extends LoadTask<CrossPromotionResult> {
    private static final String TAG = "CrossPromotionLoader";

    private Context context;

    public CrossPromotionLoader(Context context, OnLoadListener<CrossPromotionResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
    }

    /**
     * Cross 프로모션 정보
     */
    @Override
    public CrossPromotionResult onTask() {
        CrossPromotionResult resultInfo = null;
        try {
            resultInfo = getCrossPromotionInfo();
        } catch (Exception e) {
            // Exceptions from getCrossPromotionInfo are reported as code 39001, and the task
            // returns null.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    /**
     * 크로스 프로모션
     */
    private CrossPromotionResult getCrossPromotionInfo() {
        StoveLogger.d(TAG, "getCrossPromotionInfo()");

        HashMap<String, String> headerMap = new HashMap<>();
        if (!TextUtils.isEmpty(Stove.getWorld_id())) {
            headerMap.put("ServerID", Stove.getWorld_id());
        }

        // The response is returned as parsed, with no check of its return code, so callers must
        // inspect the result themselves.
        CrossPromotionResult resultInfo = new StoveUrlRequest().requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CROSS_PROMOTION, CrossPromotionResult.class);
        return resultInfo;
    }
}
