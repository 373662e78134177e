/*
 * Sends JSON commands to the OneStore IAP plugin and hands each parsed answer to a callback for
 * that command. historyRequest asks for a product's purchase history and picks the entry whose id
 * matches; cancelRequest sends the cancel action and reports only success or failure. sendCommand
 * builds the command, sends it and parses the reply into Response with Gson. It passes null on a
 * plugin error, an unreadable reply or a missing request id. A plugin it creates is exited before
 * the answer is passed on; a plugin passed in is left open for the caller.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneStore subscription commands: the purchase history of one product and the cancel of its
 * auto-payment. A null plugin makes the call get its own plugin and exit it when answered.
 */
public class OneStoreUtils {
    private static final String TAG = OneStoreUtils.class.getSimpleName();

    public interface OnHistoryListener {
        /** product is the history entry of the product asked for; it is null when isSuccess is false. */
        void onResponse(boolean isSuccess, Response.Product product);
    }

    public interface OnCancelListener {
        void onResponse(boolean success);
    }

    public static void historyRequest(IapPlugin plugin, Context context, final String marketItemId, final OnHistoryListener listener) {
        sendCommand(plugin, context, "request_purchase_history", null, marketItemId, new OnAnswer() {
            @Override
            public void onAnswer(Response response) {
                Response.Product found = null;
                // A successful answer needs code 0000 and a product list; otherwise found stays
                // null.
                if (isSuccess(response) && response.result.product != null) {
                    for (Response.Product product : response.result.product) {
                        // Only an entry whose id equals the requested id is taken; a null
                        // marketItemId never matches.
                        if (product != null && marketItemId != null && marketItemId.equals(product.id)) {
                            found = product;
                            break;
                        }
                    }
                }
                // Success here means a matching entry was found, not only that the call returned
                // 0000.
                listener.onResponse(found != null, found);
            }
        });
    }

    public static void cancelRequest(IapPlugin plugin, Context context, String itemId, final OnCancelListener listener) {
        sendCommand(plugin, context, "change_product_properties", "cancel", itemId, new OnAnswer() {
            @Override
            public void onAnswer(Response response) {
                // No payload is read; only the result code decides.
                listener.onResponse(isSuccess(response));
            }
        });
    }

    private interface OnAnswer {
        /** response is null when the plugin answered with an error or with no readable content. */
        void onAnswer(Response response);
    }

    private static boolean isSuccess(Response response) {
        // For example, {"result":{"code":"0000"}} passes; a null response, a missing result or any
        // other code counts as failure.
        return response != null && response.result != null && "0000".equals(response.result.code);
    }

    private static void sendCommand(IapPlugin plugin, Context context, String method, String action, String productId, final OnAnswer onAnswer) {
        // Remembered so that each answer path exits only a plugin this method created itself.
        final boolean ownPlugin = plugin == null;
        // Live launching zone uses the store's release mode, as the purchase screen does.
        final IapPlugin p = ownPlugin
                ? IapPlugin.getPlugin(context, "live".equals(OnlineSetting.getInstance().getLaunchingZone()) ? "release" : "development")
                : plugin;

        String command;
        try {
            JSONObject param = new JSONObject();
            param.put("appid", OnlineSetting.getInstance().getMarketGameId());
            param.put("product_id", new JSONArray().put(productId));
            if (action != null) {
                param.put("action", action);
            }
            // For a cancel this gives
            // {"method":"change_product_properties","param":{"appid":<market game
            // id>,"product_id":[itemId],"action":"cancel"}}; a history request has no action key.
            command = new JSONObject().put("method", method).put("param", param).toString();
        } catch (JSONException e) {
            // A null command skips sending and falls through to the null answer below.
            command = null;
        }

        String requestId = command == null ? null : p.sendCommandRequest(new IapPlugin.RequestCallback() {
            @Override
            public void onResponse(IapResponse response) {
                Response parsed = null;
                // Missing or empty content leaves parsed null, so the caller sees a failure.
                if (response != null && response.getContentLength() > 0) {
                    try {
                        // Gson reports bad JSON with runtime exceptions; catching them here lets
                        // the answer callback still run, with null.
                        parsed = StoveGson.gson.fromJson(response.getContentToString(), Response.class);
                    } catch (RuntimeException e) {
                        StoveLogger.e(TAG, "invalid OneStore response", e);
                    }
                }
                // The own plugin is exited before the answer is passed on.
                if (ownPlugin) p.exit();
                onAnswer.onAnswer(parsed);
            }

            @Override
            public void onError(String reqId, String errorCode, String errorMessage) {
                StoveLogger.d(TAG, "OneStore command error " + errorCode + ": " + errorMessage);
                if (ownPlugin) p.exit();
                onAnswer.onAnswer(null);
            }
        }, command);

        // Without a request id, this branch answers null itself and exits an own plugin.
        if (requestId == null) {
            if (ownPlugin) p.exit();
            onAnswer.onAnswer(null);
        }
    }
}
