/*
 * Confirms a completed store purchase with the billing server. confirmOrder copies the market
 * order and token ids, the order id and the member number into a ConfirmOrderEntity. It adds
 * nickname and gift-recipient fields according to the game type and purchase form, optionally logs
 * the request, and PUTs it to the self or gift confirm endpoint.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {
    private static final String TAG = "ConfirmOrderLoader";

    private OrderInfoEntity orderInfoEntity;
    private boolean isMultiCharacterGame;
    private Context mContext;

    public ConfirmOrderLoader(Context context, OrderInfoEntity orderInfoEntity, boolean isMultiCharacterGame, OnLoadListener<ConfirmOrderResult> onLoadListener) {
        super(onLoadListener);
        this.isMultiCharacterGame = isMultiCharacterGame;
        this.mContext = context;
        this.orderInfoEntity = orderInfoEntity;
    }

    @Override
    public ConfirmOrderResult onTask() {
        ConfirmOrderResult resultInfo = null;
        try {
            resultInfo = confirmOrder();
        } catch (Exception e) {
            // On any exception from confirmOrder the task reports 39001 and returns null.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    /**
     * 결제 정보 전송
     */
    private ConfirmOrderResult confirmOrder() {
        ConfirmOrderResult result = null;
        StoveLogger.d(TAG, "confirmOrder()");
        ConfirmOrderEntity confirmOrderEntity = new ConfirmOrderEntity();
        confirmOrderEntity.setMarket_order_id(orderInfoEntity.getMarketOrderId());
        confirmOrderEntity.setMarket_token_id(orderInfoEntity.getMarketTokenId());
        confirmOrderEntity.setMember_no(Stove.getMemberNo());
        confirmOrderEntity.setOrder_id(orderInfoEntity.getOrderID());

        // Single-character games send -1 as the nickname number instead of the account's nickname.
        if (isMultiCharacterGame) {
            confirmOrderEntity.setNickname_no(Stove.getAccountInfo().getNicknameNo());
        } else {
            confirmOrderEntity.setNickname_no(-1L);
        }

        // The same rNo value becomes the recipient member number for Gift and the recipient
        // nickname number for GiftNick; other forms send neither.
        if (orderInfoEntity.getPurchaseForm() == PurchaseForm.Gift) {
            confirmOrderEntity.setR_member_no(orderInfoEntity.getrNo());
        } else if (orderInfoEntity.getPurchaseForm() == PurchaseForm.GiftNick) {
            confirmOrderEntity.setR_nickname_no(orderInfoEntity.getrNo());
        }

        // The log is sent before the PUT, so the request is recorded even if the confirmation then
        // fails.
        if (Stove.getPurchaseExtraLog()) {
            sendConfirmOrderLoaderLog("purchase_confirm_request", StoveGson.gson.toJson(confirmOrderEntity));
        }

        // Only PurchaseForm.Self uses the plain confirm URL; every other form, not just the two
        // gift forms, goes to the gift URL.
        if (orderInfoEntity.getPurchaseForm() == PurchaseForm.Self) {
            result = new StoveUrlRequest().requestPut(mContext, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER, confirmOrderEntity, ConfirmOrderResult.class, true);
        } else {
            result = new StoveUrlRequest().requestPut(mContext, StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT, confirmOrderEntity, ConfirmOrderResult.class, true);
        }
        return result;
    }

    private void sendConfirmOrderLoaderLog(String actionType, String actionParam) {
        JSONObject logObj = new JSONObject();
        try {
            logObj.put("action_type", actionType);
            logObj.put("action_category1", "");
            logObj.put("action_category2", "");
            // The entity JSON is parsed back into an object so that action_param nests as JSON
            // rather than as a quoted string.
            logObj.put("action_param", new JSONObject(actionParam));
            logObj.put("action_simple_value", "0");
        } catch (JSONException e) {
            // If building the object fails, the partly filled logObj is still sent below.
            e.printStackTrace();
        }

        StoveLogBridge logBridge = StoveLogBridge.getInstance(mContext);
        logBridge.sendCustomActionJson(logObj.toString(), null, -1);
    }
}
