/*
 * Posts the logged-in member's number and the given password to the check-password endpoint and
 * returns the server's BaseResult. The request runs in onTask; any exception there is passed to
 * loadFail with code 39001, and onTask then returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

/**
 * Checks the logged-in member's current password (before it is changed).
 */
public class CheckPasswordLoader extends LoadTask<BaseResult> {
    private static final String TAG = "CheckPasswordLoader";

    private Context context;
    private String password;

    public CheckPasswordLoader(Context context, String password, OnLoadListener<BaseResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.password = password;
    }

    @Override
    public BaseResult onTask() {
        BaseResult resultInfo = null;
        try {
            // Every exception, not only network ones, ends up as code 39001 with the same message.
            resultInfo = checkPassword();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    private BaseResult checkPassword() {
        StoveLogger.d(TAG, "checkPassword()");

        HashMap<String, Object> params = new HashMap<>();
        // The member number is read when the task runs, not when the loader is built.
        params.put("member_no", Stove.getMemberNo());
        params.put("password", password);

        // The reply is read as BaseResult; whether the password matched is left to the caller to
        // read from it.
        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_MEMBER_CHECK_PASSWORD, params, BaseResult.class);
    }
}
