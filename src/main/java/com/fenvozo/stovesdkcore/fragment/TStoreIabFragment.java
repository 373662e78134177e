/*
 * Runs one in-app purchase on the ONE Store payment plugin from inside a fragment, as a chain of
 * asynchronous steps. onCreate reads the request from the host activity's intent, creates mPlugin
 * and asks for item info. itemInfoListener then asks for an order id, after a history check for
 * subscription items. onOrderLoadListener calls requestPayment, and mStoreCallback takes the
 * store's result and confirms the order with the server. The steps share fields (requestId,
 * payload, orderId, marketItemID, mSubscriptionYn, mPurchase), several inherited from
 * StoveCoreIabFragment; each outcome goes to StoveNotifier.notifyPurchase, and a 90001 code
 * triggers a token refresh before the step is repeated.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.skplanet.dodo.helper.PaymentParams;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.SubscribeInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

/**
 * Class to handle the purchase of an item in the TStore (ONE Store) market
 */
public class TStoreIabFragment extends StoveCoreIabFragment {
    /**
     * Tag used for every StoveLogger line and the dev log messages in this class.
     */
    private final String TAG = TStoreIabFragment.class.getSimpleName();

    private final int REQ_PERMISSION = 99;
    /**
     * Created in onCreate only when initPurchase accepts the message. Used for the payment request
     * and both subscription history checks. Exited and cleared in onDestroy.
     */
    private IapPlugin mPlugin;
    /**
     * Raw JSON body of the store's payment response. It is stored before the order is confirmed so
     * that sendStoveLog can parse it again afterwards.
     */
    private String mPurchase;
    /**
     * Request id returned by sendPaymentRequest. It is only overwritten when the plugin returns a
     * non-null id.
     */
    private String mRequestId;
    /**
     * Subscription flag taken from item info. Only the exact value "Y" counts as a subscription;
     * "N", any other text or null follows the one-time purchase path.
     */
    private String mSubscriptionYn = "N";

    /**
     * This is the first method called in this process page
     * First, read the request id, payload and message from the intent
     * Second, set the TStore IAP plugin
     * Third, retrieve the itemId information
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(this != null) super.onCreate(savedInstanceState);

        // Every request field comes from the host activity's intent. Without an intent the flow
        // ends at once with 31108, and requestId and payload still hold whatever values they had
        // before.
        if (this.getActivity().getIntent() != null) {
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "palmple_requestid");
            payload = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "payload");
            // The message goes to initPurchase, whose boolean decides whether the plugin is
            // created and item info is requested. When it returns false, this method does nothing
            // more.
            String message = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "palmple_message");

            if (initPurchase(message)) {
                // set the TStore IAP plugin along with Live/Alpha mode
                String mode = OnlineSetting.getInstance().getLaunchingZone();
                // Only the launching zone "live" selects the plugin's "release" mode. Any other
                // zone value selects "development".
                if (mode.equals("live")) mode = "release";
                else mode = "development";

                // The plugin is bound to the host activity and must exist before getItemInfo,
                // because the history check and requestPayment both use mPlugin.
                mPlugin = IapPlugin.getPlugin(this.getActivity(), mode);

                // retrieve the itemId information
                if(this !=null) getItemInfo(itemInfoListener);
            }
        } else {
            // The failure is reported with code 31108 and then the fragment closes, so no later
            // step runs.
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31108,
                    "TStore Intent is null.", payload));
            if(this !=null) finish();
        }
    }

    /**
     * Step 2. retrieve the itemId information
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        // Step 2 result handling. Code 0 continues the purchase, 90001 refreshes the session and
        // repeats this step, any other server code is passed through unchanged, and a null
        // response is reported as 40000.
        public void onLoadSuccess(ItemInfoResult response) {
            if(response != null) {
                int code = response.getReturn_code();
                String message = response.getReturn_message();

                if (code == 0) {
                    // Item id, price and subscription flag are kept for later steps. marketItemID
                    // feeds the payment builder and both history checks. marketItemPrice is the
                    // fallback price in sendStoveLog.
                    marketItemID = response.getContext().getMarketItemID();
                    marketItemPrice = response.getContext().getPrice();
                    mSubscriptionYn = response.getContext().getSubscribe_yn();

                    // A null market item id ends the flow with 31111, because the payment builder
                    // in requestPayment needs it.
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
                        if(TStoreIabFragment.this !=null) finish();
                    } else {
                        if ("Y".equals(mSubscriptionYn)) {
                            // For a subscription item the store history is read before any order
                            // is made. Ordering continues only when the query succeeds and
                            // product.validity is below 1, for example 0. A failed query or a
                            // validity of 1 or more is reported as 31114 "Exist subscribe item.".
                            OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                                @Override
                                public void onResponse(boolean isSuccess, Response.Product product) {
                                    if (isSuccess && product.validity < 1) {
                                        if(TStoreIabFragment.this !=null) getOrderId(onOrderLoadListener);
                                    } else {
                                        onLoadFail(31114, "Exist subscribe item.");
                                    }
                                }
                            });
                        } else {
                            // Non-subscription items go straight to step 3 without a history
                            // check.
                            if(TStoreIabFragment.this !=null) getOrderId(onOrderLoadListener);
                        }
                    }
                } else if(code == 90001){
                    //NOTI : retry to get the session from Stove Server using refreshToken
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        // After a successful refresh with a non-null token, getItemInfo runs again
                        // with this same listener, so another 90001 starts another refresh. A
                        // failed refresh reports 40000, and orderId is included even though step 3
                        // has not yet assigned it.
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            // sub-step after re-fetching the session information,
                            // go back the step 2 to retry to retrieve the itemInfo
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                if(TStoreIabFragment.this !=null) getItemInfo(itemInfoListener);
                            } else {
                                //NOTI : Error Message
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                if(TStoreIabFragment.this !=null) finish();
                            }
                        }
                    });
                } else {
                    //NOTI : unknown error message
                    StoveToast.showDevToast(getActivity(), "Purchase", code, message);
                    // Any code other than 0 or 90001 is forwarded to the caller with the server's
                    // own message.
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message, payload));
                    if(TStoreIabFragment.this !=null) finish();
                }
            } else {
                //NOTI : invalid response value from StoveServer
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                // A null item info response is reported as the 40000 session error, not as a
                // network error.
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                if(TStoreIabFragment.this !=null) finish();
            }
        }

        // Connection errors and timeouts keep the loader's code and message in the notification.
        @Override
        public void onLoadFail(int code, String message) {
            //NOTI : connection error or connection timeout
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message, payload));
            if(TStoreIabFragment.this !=null) finish();
        }
    };

    /**
     * Step 3. retrieve the orderId and the payload information from Stove Server
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        // Step 3 result handling, with the same branches as step 2. Success leads to
        // requestPayment instead of another server call.
        @Override
        public void onLoadSuccess(OrderResult resp) {
            if (resp != null) {
                int code = resp.getReturn_code();
                String message = resp.getReturn_message();

                if (code == 0) {
                    // The server's orderId and payload replace the current values, so later
                    // notifications and the restore record carry the server's payload instead of
                    // the one read from the intent.
                    orderId = resp.getContext().getOrderID();
                    payload = resp.getContext().getPayload();

                    // The store's outcome arrives later through mStoreCallback. The boolean
                    // returned by requestPayment is not used here.
                    if(TStoreIabFragment.this !=null) requestPayment();
                } else if (code == 90001) {
                    //NOTI : retry to get the session from Stove Server using refreshToken
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        // A successful refresh repeats getOrderId with the same listener. A failed
                        // refresh reports 40000 and closes the fragment.
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !(StoveUtils.isNull(accessToken))) {
                                if(TStoreIabFragment.this !=null) getOrderId(onOrderLoadListener);
                            } else {
                                //NOTI : Error Message
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                if(TStoreIabFragment.this !=null) finish();
                            }
                        }
                    });
                } else {
                    //NOTI : unknown error message
                    StoveToast.showDevToast(getActivity(), "Purchase", code, message);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message, payload));
                    if(TStoreIabFragment.this !=null) finish();
                }
            } else {
                //NOTI : no response from Stove Server
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                // At this step a null response is reported as 40000 "Network Error.", while step 2
                // uses the session error text for the same case.
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error.", payload));
                if(TStoreIabFragment.this !=null) finish();
            }
        }

        // Connection failure while fetching the order id; the loader's code and message are
        // forwarded unchanged.
        @Override
        public void onLoadFail(int code, String message) {
            //NOTI : connection error or connection timeout
            StoveToast.showDevToast(getActivity(), "Purchase", code, message);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, message, payload));
            if(TStoreIabFragment.this !=null) finish();
        }
    };

    /**
     * Step 4. call the Purchase API of ONE Store to pay the item using Payment SDK
     */
    private boolean requestPayment() {
        // Payment parameters are built from the game id in OnlineSetting and the marketItemID
        // saved in step 2. orderId from step 3 is added as the transaction id.
        PaymentParams.Builder builder = new PaymentParams.Builder(OnlineSetting.getInstance().getMarketGameId(), marketItemID);
        builder.addTid(orderId);
        // sendPaymentRequest returns a request id right away; the payment outcome is delivered
        // separately to mStoreCallback.
        String requestId = mPlugin.sendPaymentRequest(mStoreCallback, builder.build());

        if (requestId != null) {
            mRequestId = requestId;
        }
        // Returns true only when mRequestId is neither null nor empty; for example, "" gives
        // false. If the plugin returns null, the earlier mRequestId is kept and decides the
        // result.
        return !(mRequestId == null || mRequestId.length() == 0);
    }

    @Override
    public void onDestroy() {
        // The plugin is exited and cleared before the superclass teardown. The null check skips
        // this when onCreate never created a plugin or teardown already ran.
        if (mPlugin != null) {
            mPlugin.exit();
            mPlugin = null;
            if(this == null) return;
        }
        super.onDestroy();
    }

    /**
     * Step 5. this is the response of purchase API call - checking the purchase/order status and retrieving the purchase infor
     * After this step, call the Confirm order API to notice to Stove Server that the payment is completed
     */
    private IapPlugin.RequestCallback mStoreCallback = new IapPlugin.RequestCallback() {
        // Step 5. Only a non-null response with content length above 0 is parsed. Result code
        // "0000" starts order confirmation, "9100" maps to 31105, any other code is passed through
        // as a number, and an empty or unparsable body maps to 20000.
        @SuppressWarnings("unchecked")
        public void onResponse(final IapResponse response) {
            if (response != null && response.getContentLength() > 0) {
                // The raw body is kept in mPurchase before parsing because sendStoveLog reparses
                // it after the confirm call returns.
                mPurchase = response.getContentToString();
                Response responseObject = StoveGson.gson.fromJson(mPurchase, Response.class);

                // the response content could not be parsed
                if (responseObject == null) {
                    StoveLogger.d(TAG, "onResponse() invalid response data");
                    StoveToast.showToast(getActivity(), "onResponse() invalid response data");

                    //NOTI : Invalid response Data from TStore
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() invalid response data", payload));
                    if(TStoreIabFragment.this !=null) finish();
                    return;
                } else if (responseObject.result.code.equals("0000")) {
                    /**
                     * Handling general result code such as txid, receipt
                     */
                    StoveLogger.d(TAG, "Success to purchase. TStore Side. Starting OrderConfirm to StoveSide.");
                    // A restore record with item, order, sender, receiver and request data is
                    // stored before the confirm call. In this callback it is removed only after a
                    // confirm or subscription save succeeds.
                    OrderRestoreInfoEntity orderInfo = new OrderRestoreInfoEntity();
                    orderInfo.setMarketItemType(marketItemType);
                    orderInfo.setItemId(itemId);
                    orderInfo.setMarketItemId(marketItemID);
                    orderInfo.setOrderId(orderId);
                    orderInfo.setNickNameNo(nicknameNo);
                    orderInfo.setSenderNickNameNo(sNicknameNo);
                    orderInfo.setReceiverMemberNo(rMemberNo);
                    orderInfo.setReceiverNickNameNo(rNicknameNo);

                    orderInfo.setRequestId(requestId);
                    orderInfo.setPayload(payload);
                    StoveShare.addPurchaseRestoreInfo(getActivity(), orderInfo);

                    // confirm the order to notice the Stove server that the payment is completed
                    if(TStoreIabFragment.this !=null) confirmOrder(responseObject.result.txid, responseObject.result.receipt, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                        @Override
                        public void onLoadSuccess(final ConfirmOrderResult confirmOrderResult) {
                            if (confirmOrderResult != null) {
                                final int returnCode = confirmOrderResult.getReturn_code();
                                final String returnMessage = confirmOrderResult.getReturn_message();
                                // The purchase log is sent before returnCode is checked, so it
                                // goes out for every non-null confirm result, including failure
                                // codes.
                                StoveLogger.d(TAG, "ConfirmOrderResult payload:" + confirmOrderResult.getContext().getPayload());

                                //NOTI : sending the purchase log
                                sendStoveLog(confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());

                                // returnCode and returnMessage are final so the nested
                                // subscription listeners can reuse them in the final notification.
                                if (returnCode == 0) {
                                    // checking if the item is subscription
                                    if ("Y".equals(mSubscriptionYn)) {
                                        // For a subscription the history is read again after
                                        // confirmation. Only a successful query with validity
                                        // above 0 leads to saving the subscription period on the
                                        // server.
                                        OneStoreUtils.historyRequest(mPlugin, getActivity(), marketItemID, new OneStoreUtils.OnHistoryListener() {
                                            @Override
                                            public void onResponse(boolean isSuccess, Response.Product product) {
                                                if (isSuccess) {
                                                    if (product.validity > 0) {
                                                        // The subscription record holds the order id plus
                                                        // the store's status code and the start and end
                                                        // dates of the product.
                                                        SubscribeInfoEntity data = new SubscribeInfoEntity(orderId, product.status.code, product.startDate, product.endDate);

                                                        // The subscription record is sent to the
                                                        // order-subscribe endpoint; the listener and error
                                                        // listener below handle its JSON reply.
                                                        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), 2, StoveURL.STOVE_SERVER_URL_ORDER_SUBSCRIBE, data, new com.android.volley.Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject jsonObject) {
                                                                try {
                                                                    // Only return_code 0 completes the subscription
                                                                    // purchase. Any other code, or an exception while
                                                                    // reading the JSON, falls through to onLoadFail with
                                                                    // 39001 "Network Error".
                                                                    if (jsonObject.getInt("return_code") == 0) {
                                                                        //NOTI : succeed to save the order information of subscribe item
                                                                        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                                                        // Confirm's code and message are paired with the
                                                                        // order id and payload from the confirm result, not
                                                                        // the fields set in step 3.
                                                                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));
                                                                        // This path closes the host activity directly; the
                                                                        // null check covers a fragment that is already
                                                                        // detached.
                                                                        if (getActivity() != null) getActivity().finish();
                                                                        return;
                                                                    }
                                                                } catch (Exception e) {
                                                                    StoveLogger.e(TAG,"",e);
                                                                }
                                                                onLoadFail(39001, "Network Error");
                                                            }
                                                        }, new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // A Volley transport error on the subscription save
                                                                // is reported the same way as a non-zero
                                                                // return_code.
                                                                onLoadFail(39001, "Network Error");
                                                            }
                                                        });
                                                        // The request only runs once it is added to the
                                                        // shared RequestManager queue.
                                                        RequestManager.getInstance(getActivity()).addToRequestQueue(request);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        //NOTI : succeed to confirm the order of consumable and durable item
                                        StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                                        if (getActivity() != null) getActivity().finish();
                                    }
                                } else if (returnCode == 90001) {
                                    //NOTI : retry to get the session from Stove Server using refreshToken
                                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                if(TStoreIabFragment.this !=null) confirmOrder(marketOrderId, marketTokenId, new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                    @Override
                                                    public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
                                                        if (confirmOrderResult != null) {
                                                            int returnCode = confirmOrderResult.getReturn_code();
                                                            String returnMessage = confirmOrderResult.getReturn_message();

                                                            if (returnCode == 0) {
                                                                //NOTE : succeed to confirm order
                                                                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);

                                                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                                                                if (getActivity() != null) getActivity().finish();
                                                            } else {
                                                                // Non-zero codes on the repeated confirm go to
                                                                // failToConfirmOrder, as on the first attempt.
                                                                if(TStoreIabFragment.this !=null) failToConfirmOrder(returnCode, returnMessage);
                                                            }
                                                        } else {
                                                            if(TStoreIabFragment.this !=null) failToConfirmOrder(-1, "confirmOrderResult is null");
                                                        }
                                                    }

                                                    @Override
                                                    public void onLoadFail(int code, String message) {
                                                        //NOTI : Error Message
                                                        if(TStoreIabFragment.this !=null) failToConfirmOrder(code, message);
                                                    }
                                                });
                                            } else {
                                                //NOTI : Error Message
                                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                                // A failed refresh during confirmation reports 40000
                                                // with the current orderId and payload.
                                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                            }
                                        }
                                    });
                                } else {
                                    //NOTI : Error Message
                                    if(TStoreIabFragment.this !=null) failToConfirmOrder(returnCode, returnMessage);
                                }
                            } else {
                                //NOTI : Error Message
                                if(TStoreIabFragment.this !=null) failToConfirmOrder(-1, "confirmOrderResult is null");
                            }
                        }

                        @Override
                        public void onLoadFail(int code, String message) {
                            //NOTI : Error Message
                            if(TStoreIabFragment.this !=null) failToConfirmOrder(code, message);
                        }
                    });
                } else if (responseObject.result.code.equals("9100")) {
                    /**
                     * Handling the payment failure result case
                     */
                    StoveLogger.d(TAG, "Failed to request to purchase a item #0");

                    // Store result "9100" is mapped to SDK code 31105, keeping the store's
                    // message.
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31105, responseObject.result.message, payload));
                    if(TStoreIabFragment.this !=null) finish();
                } else {
                    /**
                     * Handling other failure result codes
                     */
                    StoveLogger.d(TAG, "Failed to request to purchase a item #1");

                    //NOTI : got the error message
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, Integer.parseInt(responseObject.result.code), responseObject.result.message, payload));
                    if(TStoreIabFragment.this !=null) finish();
                }
            } else {
                // Null or zero-length content is reported as 20000 after removing the restore
                // record for orderId.
                StoveLogger.d(TAG, "onResponse() response data is null");
                StoveToast.showToast(getActivity(), "onResponse() response data is null");

                //NOTI : Invalid response Data from TStore
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "onResponse() response data is null", payload));
                if(TStoreIabFragment.this !=null) finish();
            }
        }

        @Override
        public void onError(String requestId, String errorCode, String errorMessage) {
            StoveLogger.d(TAG, "Failed to request to purchase a item #2");

            //NOTI: got the error code & message
            StoveNotifier.notifyPurchase(new PurchaseModel(TStoreIabFragment.this.requestId, Integer.parseInt(errorCode), errorMessage, payload));
            if(TStoreIabFragment.this !=null) finish();
        }
    };

    /**
     * Sending the purchase log using StoveLogBridge
     */
    private void sendStoveLog(String orderID, String payload) {
        // Nothing is logged when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            Response responseObject = StoveGson.gson.fromJson(mPurchase, Response.class);

            JsonObject object = new JsonObject();

            // Only PurchaseForm.Self counts as "buy". Every other form, including Gift and
            // GiftNick, is logged as "gift".
            object.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
            object.addProperty("item_id", itemId);
            object.addProperty("item_name", "");
            object.addProperty("cash_type", marketItemType);
            object.addProperty("currency", "KRW");
            // When the store result lists products, their prices are summed; for example, 1100 and
            // 2200 give 3300. Otherwise the item info price is used.
            if(responseObject.result != null && responseObject.result.product != null && responseObject.result.product.size() > 0) {
                double price = 0;
                for(Response.Product eachItem: responseObject.result.product) {
                    price += eachItem.price;
                }
                // The sum is a double turned into text, so 3300 is written as "3300.0".
                object.addProperty("price", price + "");
            } else {
                object.addProperty("price", marketItemPrice);
            }

            // The raw store response is reparsed as a generic JsonObject so extra fields can be
            // added to it.
            JsonObject purchase = StoveGson.gson.fromJson(mPurchase, JsonObject.class);
            purchase.addProperty("market", "onestore");
            purchase.addProperty("order_id", orderID);
            purchase.addProperty("payload", payload);

            // Receiver member and nickname numbers are logged only for Gift and GiftNick; every
            // other form records -1 for both.
            if (purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()) {
                purchase.addProperty("r_member_no", Long.valueOf(rMemberNo));
                purchase.addProperty("r_nickname_no", Long.valueOf(rNicknameNo));
            } else {
                purchase.addProperty("r_member_no", Integer.valueOf(-1));
                purchase.addProperty("r_nickname_no", Integer.valueOf(-1));
            }

            object.add("extra", purchase);

            StoveLogBridge bridge = StoveLogBridge.getInstance(this.getActivity());
            // The finished event is serialized with the shared Gson instance and sent as a fixed
            // purchase action.
            bridge.sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(object), null, -1);
        }
    }

    /**
     * Reads a string extra from an intent after writing a SafeDK log line. For a null intent it
     * returns DexBridge.generateEmptyObject for the String type instead of calling getStringExtra.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(name);
    }
}
