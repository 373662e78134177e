/*
 * Asks the server to mail a verification link with a POST. onTask wraps verifyEmail and turns any
 * exception into loadFail with code 39001 and a null result. verifyEmail sends the current member
 * number, the given email and market_game_id, and StoveUrlRequest parses the reply into a
 * BaseResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Asks the server to send a verification mail to the email for the logged-in member.
 */
public class VerifyEmailLoader extends LoadTask<BaseResult> {
    private static final String TAG = "VerifyEmailLoader";

    private Context context;
    /**
     * Sent as given. Its format is not checked here.
     */
    private String email;

    public VerifyEmailLoader(Context context, String email, OnLoadListener<BaseResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.email = email;
    }

    @Override
    public BaseResult onTask() {
        BaseResult resultInfo = null;
        try {
            resultInfo = verifyEmail();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private BaseResult verifyEmail() {
        StoveLogger.d(TAG, "verifyEmail()");

        HashMap<String, Object> params = new HashMap<>();
        // Read from Stove when the request runs, so it names whoever is logged in at that moment.
        params.put("member_no", Stove.getMemberNo());
        params.put("email", email);
        params.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());

        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_MEMBER_VERIFY_EMAIL, params, BaseResult.class);
    }
}
