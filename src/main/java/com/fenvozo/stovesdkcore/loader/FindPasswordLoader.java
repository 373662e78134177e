/*
 * Posts an email and the game's market id to the find-password endpoint and returns the server's
 * BaseResult. The request runs in onTask; any exception there is passed to loadFail with code
 * 39001, and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Asks the server to send a password-reset mail to the email.
 */
public class FindPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "FindPasswordLoader";

    private Context context;
    private String email;

    public FindPasswordLoader(Context context, String email, OnLoadListener<BaseResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.email = email;
    }

    @Override
    public BaseResult onTask() {
        BaseResult resultInfo = null;
        try {
            // Every exception, not only network ones, ends up as code 39001 with the same message.
            resultInfo = findPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private BaseResult findPassword() {
        StoveLogger.d(TAG, "findPassword()");

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The market game id is read from OnlineSetting when the task runs, not when the loader is
        // built.
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());

        // The reply is read as BaseResult; the outcome of the reset request is left to the caller
        // to read from it.
        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_MEMBER_FIND_PASSWORD, params, BaseResult.class);
    }
}
