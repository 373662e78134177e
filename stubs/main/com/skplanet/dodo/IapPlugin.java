/*
 * Stand-in for OneStore's (T store) IAP plugin, com.skplanet.dodo.IapPlugin, which is not
 * published on Maven Central and needs the OneStore app. It answers as a store where nothing has
 * been paid: a payment request ends with result code "9100" (payment not made, as when the user
 * cancels), the purchase history of a product shows it never bought (validity 0, empty status),
 * and cancelling a subscription fails ("9100"), as there is none.
 * Answers are JSON of the form {"result":{"code","message","txid","receipt","product":[...]}} and
 * arrive on the main thread. What the store answers is the plain object IapPlugin.store; a test
 * may replace it.
 * Commands (sendCommandRequest) are JSON {"method":..., "param":{"appid":..., "product_id":[...],
 * "action":...}} with methods "request_purchase_history" and "change_product_properties"
 * (action "cancel").
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class IapPlugin {

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    /** What the store answers; each method returns the JSON content of the answer. */
    public static class Store {
        public String pay(PaymentParams params) throws JSONException {
            return result("9100", "The payment was not made.").toString();
        }

        public String history(String appId, List<String> productIds) throws JSONException {
            JSONObject answer = result("0000", "Success");
            JSONArray products = answer.getJSONObject("result").getJSONArray("product");
            for (String id : productIds) {
                JSONObject product = new JSONObject();
                product.put("id", id);
                product.put("validity", 0);
                product.put("price", 0);
                product.put("startDate", "");
                product.put("endDate", "");
                product.put("status", new JSONObject().put("code", ""));
                products.put(product);
            }
            return answer.toString();
        }

        public String cancel(String appId, List<String> productIds) throws JSONException {
            return result("9100", "No subscription to cancel.").toString();
        }

        protected static JSONObject result(String code, String message) throws JSONException {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            result.put("product", new JSONArray());
            return new JSONObject().put("result", result);
        }
    }

    public static Store store = new Store();

    private static int lastRequestId = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private IapPlugin() {
    }

    /** mode is "release" or "development". */
    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin();
    }

    /** Returns the id of the request; the answer comes to callback. */
    public String sendPaymentRequest(final RequestCallback callback, final PaymentParams params) {
        final String requestId = nextRequestId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(new IapResponse(store.pay(params)));
                } catch (JSONException e) {
                    callback.onError(requestId, "-1", e.toString());
                }
            }
        });
        return requestId;
    }

    public String sendCommandRequest(final RequestCallback callback, final String command) {
        final String requestId = nextRequestId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(command);
                    String method = json.optString("method");
                    JSONObject param = json.optJSONObject("param");
                    String appId = param == null ? null : param.optString("appid");
                    List<String> productIds = new ArrayList<String>();
                    JSONArray ids = param == null ? null : param.optJSONArray("product_id");
                    for (int i = 0; ids != null && i < ids.length(); i++) {
                        productIds.add(ids.getString(i));
                    }
                    if ("request_purchase_history".equals(method)) {
                        callback.onResponse(new IapResponse(store.history(appId, productIds)));
                    } else if ("change_product_properties".equals(method) && "cancel".equals(param.optString("action"))) {
                        callback.onResponse(new IapResponse(store.cancel(appId, productIds)));
                    } else {
                        callback.onError(requestId, "-1", "Unknown command: " + method);
                    }
                } catch (JSONException e) {
                    callback.onError(requestId, "-1", e.toString());
                }
            }
        });
        return requestId;
    }

    public void exit() {
    }

    private static synchronized String nextRequestId() {
        lastRequestId++;
        return "req" + lastRequestId;
    }
}
