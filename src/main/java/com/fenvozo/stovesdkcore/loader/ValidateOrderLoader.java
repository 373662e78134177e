/*
 * Posts a JSON array of orders to the billing validate-order endpoint as a background load task.
 * It returns the raw StoveHttpResponse without parsing it into a model. IOException and any other
 * exception reach onTask, which reports code 39001 through loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;

import org.json.JSONArray;

public class ValidateOrderLoader extends LoadTask<StoveHttpResponse> {

    private static final String TAG = ValidateOrderLoader.class.getSimpleName();
    private Context mContext;
    private JSONArray params;

    public ValidateOrderLoader(Context context, JSONArray params, OnLoadListener<StoveHttpResponse> listener) {
        super(listener);

        mContext = context;
        this.params = params;
    }

    @Override
    public StoveHttpResponse onTask() {

        StoveHttpResponse checkResult = null;

        try {

            checkResult = checkValidateOrder();
        } catch (Exception e) {

            // This also covers a null params array, because its toString call then throws inside
            // checkValidateOrder.
            loadFail(39001, "Network Error.");
        }
        return checkResult;
    }

    private StoveHttpResponse checkValidateOrder() throws IOException {

        StoveLogger.d(TAG, "checkValidateOrder()");

        StoveUrlRequest req = new StoveUrlRequest();
        // The whole array is serialized as the request body in one call, so every order goes out
        // in a single POST.
        StoveHttpResponse checkResult = req.sendJsonPost(mContext, StoveURL.STOVE_SERVER_API_BILLING_VALIDATE_ORDER, params.toString());

        return checkResult;
    }
}
