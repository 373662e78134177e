/*
 * Asks the server whether the current member's email is certified and returns the parsed
 * CertifiedEmailResult; the optional params object only picks which endpoint is used.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONObject;

public class CertifiedEmailLoader extends LoadTask<CertifiedEmailResult> {
    private static final String TAG = "CertifiedEmailLoader";

    private Context context;
    private JSONObject params;

    public CertifiedEmailLoader(Context context, JSONObject params, OnLoadListener<CertifiedEmailResult> onLoadListener) {
        super(onLoadListener);
        this.context = context;
        this.params = params;
    }

    /**
     * 이메일 인증 여부 체크
     */
    @Override
    public CertifiedEmailResult onTask() {
        CertifiedEmailResult resultInfo = null;
        try {
            resultInfo = certifiedEmail();
        } catch (Exception e) {
            // Only exceptions thrown by certifiedEmail reach here; the task then reports code
            // 39001 and returns null.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    /**
     * 이메일 인증 여부 체크
     */
    private CertifiedEmailResult certifiedEmail() {
        StoveLogger.d(TAG, "certifiedEmail()");
        CertifiedEmailResult resultInfo;

        // Only a "version" of "3" selects the TR endpoint. A null params object, a missing key
        // (optString gives an empty string) or any other value falls back to the other URL. In
        // both cases the member number is appended straight to the base URL.
        if (params != null && params.optString("version").equals("3")) {
            resultInfo = new StoveUrlRequest().requestGet(context, StoveURL.STOVE_SERVER_URL_TR_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo(), CertifiedEmailResult.class);
        } else {
            resultInfo = new StoveUrlRequest().requestGet(context, StoveURL.STOVE_SERVER_URL_MEMBER_CERTIFIED_EMAIL + Stove.getMemberNo(), CertifiedEmailResult.class);
        }
        return resultInfo;
    }
}
