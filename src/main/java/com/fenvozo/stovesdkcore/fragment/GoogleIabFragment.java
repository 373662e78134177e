/*
 * Runs one Google Play in-app purchase inside a fragment, from the server item lookup to the
 * server confirmation. onCreate reads the request extras, and the item-info listener stores the
 * market item, then googleBilling sets up an IabHelper and queries the inventory. An item already
 * owned is confirmed or consumed first; otherwise SKU details are read, a server order id is
 * requested, and the purchase flow is launched with that order id as developer payload.
 * mPurchaseFinishedListener checks the result and calls confirmOrder, and confirmOrderListener
 * consumes non-subscription items, reports through StoveNotifier and ends the activity. The
 * listeners share mHelper, mPurchase, orderId, subscribeYn and retryCount, and several server
 * steps repeat after an access-token refresh when the server returns 90001.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveBillingTestUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as requestId, payload, marketItemID, orderId, productInfo and purchaseForm are not
 * declared in this top-level class, so they are inherited from StoveCoreIabFragment and are
 * written and read by the listeners below.
 */
public class GoogleIabFragment extends StoveCoreIabFragment {

    private final String TAG = "GoogleIabFragment";

    /**
     * Created anew by each googleBilling call, and disposed and nulled in onDestroy and onDetach;
     * a null here when an activity result arrives makes onActivityResult rebuild it in Restore
     * mode.
     */
    private IabHelper mHelper;
    /**
     * Request code passed to both launchPurchaseFlow calls for the purchase screen.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Upper bound for retryOrderConfirm; retryCount starts at 0 and is only ever incremented, so
     * one fragment instance makes at most three extra confirmOrder calls.
     */
    private static final int CONST_RETRY_COUNT = 3;

    /**
     * Init queries the inventory once setup finishes; Restore instead replays a stored activity
     * result into the freshly set-up helper.
     */
    private enum GoogleBilingType {
        Init,
        Restore;
    }

    private int retryCount = 0;
    /**
     * Set from the item info; "Y" launches a "subs" purchase and skips consumption after
     * confirmation, while null or "N" means a consumable item.
     */
    private String subscribeYn = "N";
    /**
     * Holds the purchase being processed, taken from the purchase result or from the inventory;
     * confirm retries, consumption and sendStoveLog all read it, and it is null when the purchase
     * result carried no purchase.
     */
    private Purchase mPurchase;

    /**
     * Handles the server item lookup that starts every purchase; every branch except success and
     * token refresh reports through notifyPurchase and calls finish.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int return_code = itemInfoResult.getReturn_code();
                String return_message = itemInfoResult.getReturn_message();

                // On success the market item fields are copied first, because googleBillingInIt
                // and every later listener read marketItemID, marketItemPrice and marketItemType.
                if (return_code == 0) {   //success
                    subscribeYn = itemInfoResult.getContext().getSubscribe_yn();
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();
                    marketItemType = itemInfoResult.getContext().getItemType();

                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
                        finish();
                    } else {
                        googleBillingInIt();
                    }
                } else if (return_code == 90001) { //token refresh
                    // On 90001 the access token is refreshed and the same item request is sent
                    // again with this listener; a failed refresh ends the purchase with 40000.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int code, String message, String accessToken) {
                            if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                getItemInfo(itemInfoListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, payload));
                    finish();
                }
            } else {
                // A null result with no error callback is reported the same way as a failed
                // session, code 40000.
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                finish();
            }
        }

        @Override
        public void onLoadFail(int i, String s) {
            StoveToast.showDevToast(getActivity(), "Purchase", i, s);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, i, s, payload));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no intent nothing is requested and no result is reported.
        if (getActivity().getIntent() != null) {
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
            String message = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_message");
            payload = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "payload");

            // Item info is requested only when initPurchase accepts the message; when it returns
            // false this method does nothing further.
            if (initPurchase(message)) {
                getItemInfo(itemInfoListener);
            }
        }
    }

    // 초기화
    private void googleBillingInIt() {
        // The -1, -1 and null arguments are placeholders, because only Restore mode uses the
        // activity-result values.
        googleBilling(GoogleBilingType.Init, -1, -1, null);
    }

    /**
     * Receives the outcome of launchPurchaseFlow, either directly or through the Restore replay in
     * googleBilling.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(int responseCode, IabResult result, Purchase purchase) {
            StoveLogger.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            StoveLogger.d(TAG, "Purchase Response: " + result.getResponse() + "Purchase Message: " + result.getMessage());

            // Stored before the failure check so that later confirm, consume and retry steps use
            // this purchase; on failure it can become null.
            mPurchase = purchase;
            // With a purchase, its serialized form is logged and the IabResult is passed so
            // sendPurchaseLog adds mMessage and mResponse; without one, a PurchaseModel is logged
            // instead and no result is attached.
            if (Stove.getPurchaseExtraLog()) {
                if (purchase != null) {
                    sendPurchaseLog("purchase_transaction_state", StoveGson.gson.toJson(purchase), result);
                } else {
                    sendPurchaseLog("purchase_transaction_state", StoveGson.gson.toJson(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), orderId, payload)), null);
                }
            }

            if (result.isFailure()) {
                StoveLogger.e(TAG, "GooglePlayBilling Error: " + result.getMessage());
                int errorCode = 31002;

                StoveToast.showToast(getActivity(), result.getMessage());

                // Helper codes -1001 to -1008 map to 31101 to 31108, for example -1003 becomes
                // 31103; the numbered store codes 2 to 8 map to 31202 to 31208; user cancel (1)
                // shares 31105 with -1005; any other code, such as 9, falls to 31002.
                switch (result.getResponse()) {
                    case -1001:
                        errorCode = 31101;
                        break;
                    case -1002:
                        errorCode = 31102;
                        break;
                    case -1003:
                        errorCode = 31103;
                        break;
                    case -1004:
                        errorCode = 31104;
                        break;
                    case -1005:
                        errorCode = 31105;
                        break;
                    case -1006:
                        errorCode = 31106;
                        break;
                    case -1007:
                        errorCode = 31107;
                        break;
                    case -1008:
                        errorCode = 31108;
                        break;
                    case 1: // BILLING_RESPONSE_RESULT_USER_CANCELED
                        errorCode = 31105;
                        break;

                    case 2: //BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
                        errorCode = 31202;
                        break;
                    case 3: //BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                        errorCode = 31203;
                        break;
                    case 4: //BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
                        errorCode = 31204;
                        break;
                    case 5: //BILLING_RESPONSE_RESULT_DEVELOPER_ERROR
                        errorCode = 31205;
                        break;
                    case 6: //BILLING_RESPONSE_RESULT_ERROR
                        errorCode = 31206;
                        break;
                    case 7: //BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED
                        errorCode = 31207;
                        break;
                    case 8: //BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
                        errorCode = 31208;
                        break;
                    default:
                        errorCode = 31002;
                        break;
                }

                // The failure is sent with notifyPurchaseFailed under the "purchase_result" tag,
                // and the saved restore info for this orderId is dropped.
                StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, errorCode, result.getMessage(), orderId, payload), "purchase_result");
                StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);


                // This branch tests the responseCode parameter, not result.getResponse(); for 7
                // (item already owned) the purchase is restored from history, and in test mode
                // through StoveBillingTestUtil, which finishes and returns early.
                if (responseCode == 7) {

                    if (StoveConfig.STOVE_TEST_FLAG_BILLING_HISTORY_RESET) {
                        StoveBillingTestUtil test = new StoveBillingTestUtil();
                        test.restorePurchaseFromHistoryForTest(getActivity().getApplicationContext(), itemId, marketItemID, nicknameNo);

                        finish();
                        return;
                    } else {
                        StoveCore.restorePurchaseFromHistory(getActivity().getApplicationContext());
                    }

                } else {
                    // Any other failure switches restore billing back on; it was switched off when
                    // the flow was launched.
                    Stove.setRestoreBilling(true);
                }

                finish();
            } else if (purchase.getSku().equals(marketItemID)) {
                // Outside the "live" launching zone, purchase details are logged, and subscription
                // purchases are confirmed at once without the payload comparison below.
                if(!OnlineSetting.getInstance().getLaunchingZone().equals("live")){
                    StoveLogger.i("GoogleIabFragment" ,"developerPayLoad  : " + purchase.getDeveloperPayload());
                    StoveLogger.i("GoogleIabFragment" ,"marketOrderId  : " + purchase.getOrderId());
                    StoveLogger.i("GoogleIabFragment" ,"orderId  : " + orderId);
                    StoveLogger.i("GoogleIabFragment" ,"originalJosn  : " + purchase.getOriginalJson());
                    if(purchase.getItemType().equals("subs")){
                        confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                        return;
                    }
                }

                // The order id was passed as developer payload to launchPurchaseFlow, so a match
                // ties this purchase to the server order. On a mismatch the restore info is
                // removed, code 31113 is reported, and the activity is ended directly rather than
                // through finish.
                if (!purchase.getDeveloperPayload().equals(orderId)) {
                    //hack or other...
                    StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31113, "Payload verification fail. check hack.", orderId, payload));

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    confirmOrder(purchase.getOrderId(), purchase.getToken(), confirmOrderListener);
                }
            }
        }

    };

    // 아이템 정보 쿼리
	// Listener that's called when we finish querying the skuDetail
    IabHelper.QueryInventoryFinishedListener mGetSkuDetailsListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (inv != null) {
                SkuDetails skuDetail = inv.getSkuDetails(marketItemID);

                if (skuDetail != null) {
                    // Kept as a double, so the price string shows the raw micros with ".0":
                    // currency "USD" and 990000 micros give "USD 990000.0".
                    double marketItemPriceMicro = skuDetail.getPriceAmountMicros();

                    if (!TextUtils.isEmpty(skuDetail.getPriceCurrencyCode()))
                        marketItemPrice = skuDetail.getPriceCurrencyCode() + " " + marketItemPriceMicro;

                    // productInfo is later parsed back into SkuDetails by sendStoveLog for the
                    // purchase log.
                    productInfo = StoveGson.gson.toJson(skuDetail);
                    getOrderId(onOrderLoadListener);
                } else {
                    StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist skuDetails");
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "Failed to query : Not exist skuDetails", payload));
                    finish();
                }
            } else {
                StoveToast.showToast(getActivity(), "Failed to query inventory: Not exist Inventory");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "Failed to query : Not exist Inventory", payload));
                finish();
            }
        }
    };

    // 아이템 정보 쿼리
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            StoveLogger.d(TAG, "Query inventory finished.");

            // The helper can be disposed by onDestroy or onDetach while the query runs, so a null
            // here ends the purchase with code 20000.
            if (mHelper == null) {
                StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null.", payload));
                finish();
            } else if (result.isFailure()) {
                StoveToast.showToast(getActivity(), "Failed to query inventory: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));
                finish();
            } else {
                StoveLogger.d(TAG, "Query inventory was successful.");
                StoveLogger.d(TAG, "inventory = " + inventory.hasPurchase(marketItemID));

                //이전에 구매내역이 있으면
                if (inventory.hasPurchase(marketItemID)) {
                    mPurchase = inventory.getPurchase(marketItemID);
                    // Gson turns a missing SkuDetails into the text "null", which sendStoveLog
                    // later parses back to null and then skips its purchase log.
                    productInfo = StoveGson.gson.toJson(inventory.getSkuDetails(marketItemID));

                    if (mPurchase.getItemType().equals("inapp")) {
                        StoveLogger.d(TAG, "We have Item. Consuming it.");
                        // This local variable hides the payload field; only orderId is changed
                        // here.
                        String payload = inventory.getPurchase(marketItemID).getDeveloperPayload();
                        if (!TextUtils.isEmpty(payload)) {
                            orderId = payload;
                        }

                        if (!StoveUtils.isNull(mPurchase.getOrderId()) && !StoveUtils.isNull(mPurchase.getToken())) {
                            confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                        } else {
                            try {
                                mHelper.consumeAsync(inventory.getPurchase(marketItemID), mConsumeAvalableCheckListener);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        StoveLogger.d(TAG, "We have Item(Subscribe)");
                        mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
                    }
                } else {
                    mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
                }
            }
        }
    };

    /**
     * Reads the in-app billing key, and a null key ends the purchase with 31109. A new helper is
     * created only while the activity exists and is not finishing; otherwise nothing happens and
     * nothing is reported. startSetup is asynchronous, and its callback branches on bilingType.
     */
    private void googleBilling(final GoogleBilingType bilingType, final int requestCode, final int resultCode, final Intent data) {

        StoveLogger.d(TAG, "googleBilling() - " + bilingType);
        //초기화
        String inAppBillingKey = StoveShare.getInAppBillingKey(getActivity());

        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d(TAG, "mInAppBillingKey != null");
            if (getActivity() != null && !getActivity().isFinishing()) {
                mHelper = new IabHelper(getActivity(), inAppBillingKey);
                mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);

                // Helper를 Setup한다
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        StoveLogger.d(TAG, "IabHelper Setup finished.");

                        if (result.isFailure()) {
                            StoveToast.showToast(getActivity(), "IabHelper Problem setting up in-app billing(" + bilingType + "): " + result);
                            // A setup failure reports the helper's own response code and message.
                            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));

                            if (bilingType == GoogleBilingType.Restore) {
                                StoveLogger.d(TAG, "Restore - initHelper is fail");
                            }

                            finish();
                        } else {
                            if (mHelper == null) {
                                StoveToast.showToast(getActivity(), "IabHelper Problem. IabHelper is null.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 20000, "IabHelper Problem. IabHelper is null.", payload));
                                finish();
                            } else {
                                StoveLogger.d(TAG, "IabHelper Setup successful");
                                switch (bilingType) {
                                    case Init: {
                                        StoveLogger.d(TAG, "Querying inventory.");
                                        try {
                                            mHelper.queryInventoryAsync(mGotInventoryListener);
                                        } catch (IllegalStateException e) {
                                            // the inventory query is skipped when the helper is in an illegal state
                                        }
                                    }
                                    break;

                                    case Restore: {
                                        StoveLogger.d(TAG, "Restore Mode - call mPurchaseFinishedListener");
                                        // The stored requestCode, resultCode and data are replayed
                                        // into the new helper so that a purchase result which
                                        // arrived while mHelper was null still reaches
                                        // mPurchaseFinishedListener. If the helper does not take
                                        // it, onActivityResult runs again, now with mHelper set.
                                        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {   // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to in-app billing...
                                            GoogleIabFragment.this.onActivityResult(requestCode, resultCode, data);
                                        } else {
                                            StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        } else {
            StoveLogger.i(TAG, "mInAppBillingKey == null");
            StoveToast.showDevToast(getActivity(), "Purchase", 31109, "InappBillingKey is null");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31109, "InappBillingKey is null", payload));
            finish();
        }
    }

    /**
     * Forwards the purchase screen result to the helper when one exists; when mHelper is null,
     * after disposal or recreation, googleBilling rebuilds it in Restore mode and passes the same
     * arguments on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            StoveLogger.e(TAG, "mHelper is not null");
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {   // not handled, so handle it ourselves (here's where you'd perform any handling of activity results not related to
                // in-app billing...
                super.onActivityResult(requestCode, resultCode, data);
                StoveLogger.d(TAG, "onActivityResult requestCode,  resultCode, data = " + requestCode + "," + resultCode + "," + data);
            } else {
                StoveLogger.d(TAG, "onActivityResult handled by IABUtil.");
            }
        } else {
            // mHelper 가 null 이면 Restore 모드로 helper 를 다시 설정한다
            StoveLogger.e(TAG, "mHelper is null");

            googleBilling(GoogleBilingType.Restore, requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        // onDestroy and onDetach both dispose the helper; the null check plus the null assignment
        // make the second of the two do nothing.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }

        super.onDetach();
    }

    // 이미 소지하고 있는 아이템을 사용(Consume)처리.
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
            }
            StoveLogger.d(TAG, "End consumption flow.");
        }
    };

    // 이미 소지하고 있는 아이템을 사용(Consume)처리.
    IabHelper.OnConsumeFinishedListener mConsumeAvalableCheckListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                mHelper.querySkuAsync(marketItemID, mGetSkuDetailsListener);
            } else {
                StoveToast.showToast(getActivity(), "Error while consuming: " + result);
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, result.getResponse(), result.getMessage(), payload));
                finish();
            }
            StoveLogger.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Handles the server order request. On success the new order id becomes the developer payload
     * of the purchase flow, and restore billing is switched off while the flow runs. Subscriptions
     * use the "subs" overload; other items first call saveRestoreOrderInfo.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int return_code = orderResult.getReturn_code();
                String return_message = orderResult.getReturn_message();

                // The raw order response is logged with its "context" fields moved to the top
                // level by sendPurchaseLogHasContext.
                if (Stove.getPurchaseExtraLog()) {
                    sendPurchaseLogHasContext("purchase_order_id", StoveGson.gson.toJson(orderResult));
                }

                if (return_code == 0) {
                    orderId = orderResult.getContext().getOrderID();
                    if (!StoveUtils.isNull(subscribeYn) && subscribeYn.equals("Y")) {
                        mHelper.launchPurchaseFlow(getActivity(), marketItemID, "subs", RC_REQUEST, mPurchaseFinishedListener, orderId);
                        Stove.setRestoreBilling(false);
                    } else{
                        saveRestoreOrderInfo();
                        mHelper.launchPurchaseFlow(getActivity(), marketItemID, RC_REQUEST, mPurchaseFinishedListener, orderId);
                        Stove.setRestoreBilling(false);
                    }
                } else if (return_code == 90001) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int code, String message, String accessToken) {
                            if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                getOrderId(onOrderLoadListener);
                            } else {
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                finish();
                            }
                        }
                    });
                } else {
                    StoveToast.showDevToast(getActivity(), "Purchase", return_code, return_message);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, return_code, return_message, payload));

                    finish();
                }
            } else {
                // A null result without an error callback is reported as code 40000, "Network
                // Error.".
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Network Error.", payload));

                finish();
            }
        }

        @Override
        public void onLoadFail(int i, String s) {
            StoveToast.showDevToast(getActivity(), "Purchase", i, s);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, i, s, payload));
            finish();
        }
    };

    /**
     * Handles the server confirmation. Code 0 completes the purchase, 90001 refreshes the token
     * and confirms again, and 20025 consumes the item and requests a new order, which launches
     * another purchase flow. Other codes and null results retry through retryOrderConfirm and
     * report failure only once the retries are used up.
     */
    LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener = new LoadTask.OnLoadListener<ConfirmOrderResult>() {
        @Override
        public void onLoadSuccess(ConfirmOrderResult confirmOrderResult) {
            if (confirmOrderResult != null) {
                int return_code = confirmOrderResult.getReturn_code();
                String return_message = confirmOrderResult.getReturn_message();

                if (Stove.getPurchaseExtraLog()) {
                    sendPurchaseLogHasContext("purchase_confirm_response", StoveGson.gson.toJson(confirmOrderResult));
                }

                if (return_code == 0) {
                    // Consumption applies only when the item is not a subscription, so the same
                    // consumable can be bought again.
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Restore billing is switched back on, since this purchase no longer needs
                    // restoring.
                    Stove.setRestoreBilling(true);

                    sendStoveLog(confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());

                    // The reported order id and payload come from the server's confirmation, not
                    // from the local fields.
                    PurchaseModel purchaseModel = new PurchaseModel(requestId, return_code, return_message, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload());

                    if(Stove.getPurchaseExtraLog()){
                        sendPurchaseLog("purchase_result", StoveGson.gson.toJson(purchaseModel), null);
                    }

                    StoveNotifier.notifyPurchase(purchaseModel);
                    // The restore info is removed under the confirmed order id, which matches the
                    // key saved for this order.
                    StoveShare.removePurchaseRestoreInfo(getActivity(), confirmOrderResult.getContext().getOrderID());

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                else if (return_code == 90001) {
                    //token refresh
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int code, String message, String accessToken) {
                            if (code == 0 && !StoveUtils.isNull(accessToken)) {
                                // After a successful refresh, confirmOrder is called again with
                                // the same purchase's order id and token, outside the retry count.
                                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
                            } else {
                                // When the refresh fails, the attempt counts against the retry
                                // limit; only when no retry is left is the failure reported.
                                if (!retryOrderConfirm()) {
                                    StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                    StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload), "purchase_result");
                                }
                            }
                        }
                    });
                } else if (return_code == 20025) {
                    if (StoveUtils.isNull(subscribeYn) || subscribeYn.equals("N")) {
                        try {
                            mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // A new order id is requested, and onOrderLoadListener then launches a fresh
                    // purchase flow for the same item.
                    getOrderId(onOrderLoadListener);

                } else {
                    if (!retryOrderConfirm()) {
                        confirmOrderFailed(return_code, return_message);
                    }
                }
            } else {
                if (!retryOrderConfirm()) {
                    confirmOrderFailed(-1, "confirmOrderResult is null");
                }
            }
        }

        @Override
        public void onLoadFail(int i, String s) {
            // After the retries are used up, the purchase is consumed and the failure is reported
            // through confirmOrderFailed.
            if (!retryOrderConfirm()) {
                try {
                    mHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                confirmOrderFailed(i, s);
            }
        }
    };

    /**
     * Sends the purchase event through StoveLogBridge. Item title, price micros and currency come
     * from productInfo parsed back into SkuDetails, and the "extra" object is the purchase's
     * original JSON with market, order id and payload added. If productInfo parses to null,
     * nothing is sent.
     */
    private void sendStoveLog(String orderId, String payload) {
        if (getActivity() != null) {
            SkuDetails skuDetails = StoveGson.gson.fromJson(productInfo, SkuDetails.class);

            if (skuDetails != null) {
                JsonObject json = new JsonObject();
                // Compared by ordinal: Self is reported as "buy", and every other PurchaseForm as
                // "gift".
                json.addProperty("purchase_type", (purchaseForm.ordinal() == PurchaseForm.Self.ordinal()) ? "buy" : "gift");
                json.addProperty("item_id", itemId);
                json.addProperty("item_name", skuDetails.getTitle());
                json.addProperty("cash_type", marketItemType);
                json.addProperty("price", skuDetails.getPriceAmountMicros() + "");
                json.addProperty("currency", skuDetails.getPriceCurrencyCode());

                JsonObject extra = StoveGson.gson.fromJson(mPurchase.getOriginalJson(), JsonObject.class);

                extra.addProperty("market", "google");
                extra.addProperty("order_id", orderId);
                extra.addProperty("payload", payload);

                // add r_member_no and r_nickname_no
                if (purchaseForm.ordinal() == PurchaseForm.Gift.ordinal() || purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()) {
                    extra.addProperty("r_member_no", Long.valueOf(rMemberNo));
                    extra.addProperty("r_nickname_no", Long.valueOf(rNicknameNo));
                } else {
                    extra.addProperty("r_member_no", -1);
                    extra.addProperty("r_nickname_no", -1);
                }

                json.add("extra", extra);

                StoveLogBridge bridge = StoveLogBridge.getInstance(getActivity());
                bridge.sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(json), null, -1);
            }
        }
    }

    /**
     * Returns true and makes one more confirm call while fewer than three retries have run:
     * failures one to three retry (counts 1, 2, 3) and the fourth returns false. It still returns
     * true when mPurchase is null, though no call is then sent.
     */
    private boolean retryOrderConfirm() {
        StoveLogger.i(TAG, "retryOrderConfirm()");
        boolean isRetry = false;
        if (retryCount < CONST_RETRY_COUNT) {
            retryCount++;
            if (mPurchase != null) {
                confirmOrder(mPurchase.getOrderId(), mPurchase.getToken(), confirmOrderListener);
            }

            isRetry = true;
        }

        return isRetry;
    }

    /**
     * Wraps param, a JSON string, in the custom-action envelope with action_type, empty categories
     * and simple value "0". When an IabResult is given, its message and response are added, and an
     * mOriginalJson string is replaced by the parsed object so the log nests it as JSON. A
     * JSONException is only printed, and whatever was built so far is still sent.
     */
    private void sendPurchaseLog(String actionType, String param, Object iabResult){
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject jsonParam = new JSONObject(param);
            if(iabResult != null){
                jsonParam.put("mMessage", ((IabResult) iabResult).getMessage());
                jsonParam.put("mResponse", ((IabResult) iabResult).getResponse());

                boolean containsOrder = jsonParam.has("mOriginalJson");
                if(containsOrder){
                    String mOriginalJson = jsonParam.getString("mOriginalJson");
                    JSONObject mOriginalJsonObject = new JSONObject(mOriginalJson);

                    jsonParam.remove("mOriginalJson");
                    jsonParam.put("mOriginalJson", mOriginalJsonObject);
                }
            }

            jsonObject.put("action_type", actionType);
            jsonObject.put("action_category1", "");
            jsonObject.put("action_category2", "");
            jsonObject.put("action_param", jsonParam);
            jsonObject.put("action_simple_value", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StoveLogBridge logBridge = StoveLogBridge.getInstance(getActivity());
        logBridge.sendCustomActionJson(jsonObject.toString(), null, -1);
    }

    /**
     * Same envelope as sendPurchaseLog, but a nested "context" object is flattened: for input
     * {"return_code":0,"context":{"order_id":"A","payload":"B"}} the param becomes
     * {"return_code":0,"order_id":"A","payload":"B"}.
     */
    private void sendPurchaseLogHasContext(String actioinType, String param){
        JSONObject jsonObject = new JSONObject();
        try
        {
            JSONObject jsonParam = new JSONObject(param);

            boolean containsContext = jsonParam.has("context");
            if(containsContext){
                JSONObject jsonContext = (JSONObject) jsonParam.get("context");
                // org.json's get throws JSONException for a missing key, so a context without
                // order_id or payload stops the flattening before "context" is removed and jumps
                // to the catch.
                jsonContext.get("order_id");
                jsonContext.get("payload");
                jsonParam.remove("context");

                jsonParam.put("order_id", jsonContext.get("order_id"));
                jsonParam.put("payload", jsonContext.get("payload"));
            }

            jsonObject.put("action_type", actioinType);
            jsonObject.put("action_category1", "");
            jsonObject.put("action_category2", "");
            jsonObject.put("action_param", jsonParam);
            jsonObject.put("action_simple_value", "0");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StoveLogBridge logBridge = StoveLogBridge.getInstance(getActivity());
        logBridge.sendCustomActionJson(jsonObject.toString(), null, -1);
    }

    /**
     * Reads a string extra from an intent and logs each call. For a null intent it returns the
     * value from DexBridge.generateEmptyObject for the String type instead of calling
     * getStringExtra.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
