/*
 * Posts a coupon request to a caller-given URL in the background. The coupon id and an optional
 * nickname number come from a JSON object, and the account's nickname number goes in a header. Any
 * exception, including an IOException from the request, becomes failure 39001.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.RequestCouponEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class RequestCouponLoader extends LoadTask<BaseResult> {
    private static final String TAG = "GetRequestCouponLoader";

    private Context context = null;
    private String url = null;
    private JSONObject params = null;

    public RequestCouponLoader(Context context, String url, JSONObject params,
                               LoadTask.OnLoadListener<BaseResult> l) {
        super(l);
        this.context = context;
        this.params = params;
        this.url = url;
    }

    @Override
    public BaseResult onTask() {
        try {
            return requestCoupon();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return null;
    }

    private BaseResult requestCoupon() throws IOException {
        StoveLogger.d(TAG, "requestCoupon()");

        RequestCouponEntity requestCouponEntity = new RequestCouponEntity();

        requestCouponEntity.setCoupon_id(params.optString("coupon_id"));
        // -1 marks a missing or unparsable nickname_no, which is then left off the entity. A real
        // value of -1 is skipped in the same way.
        if (params.optLong("nickname_no",-1) != -1) {
            requestCouponEntity.setNickname_no(params.optLong("nickname_no"));
        }

        HashMap<String, String> header = new HashMap<>();
        // This header uses the logged-in account's nickname number, which is independent of any
        // nickname_no in params.
        header.put("characterno", String.valueOf(Stove.getAccountInfo().getNicknameNo()));

        StoveUrlRequest request = new StoveUrlRequest();
        return request.requestPost(context, url, header, requestCouponEntity, BaseResult.class);
    }
}
