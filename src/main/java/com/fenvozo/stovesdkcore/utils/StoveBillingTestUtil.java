/*
 * When no purchase-restore records are stored locally, this test path builds an IabHelper from the
 * stored billing key and queries the purchase history for one item id. It then sends that
 * purchase's developer payload, order id and token to the server through
 * RestoreConfirmOrderLoader, and consumes the purchase. Control moves through chained asynchronous
 * callbacks: setup finished, then history query finished, then the loader result and consumption
 * in parallel. A zero return code removes the matching stored restore record and notifies purchase
 * listeners through StoveNotifier.
 */
package com.fenvozo.stovesdkcore.utils;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;

import java.util.ArrayList;

public class StoveBillingTestUtil {

    private final String TAG = StoveBillingTestUtil.class.getSimpleName();

    /**
     * Entry point. Only a null or empty stored restore list leads on to the store query; if any
     * record exists, the method returns having done nothing.
     */
    public void restorePurchaseFromHistoryForTest(Context ctx, String oid, String Itemid, long usn) {

        ArrayList<OrderRestoreInfoEntity> entities = StoveShare.getPurchaseRestoreInfoList(ctx);
        if (entities == null || entities.size() == 0) {
            StoveLogger.d(TAG, "Restore Billing Info Null");
            restoreGoogleStoreByHistoryForTest(ctx, oid, Itemid, usn);
        }

    }

    private void restoreGoogleStoreByHistoryForTest(final Context ctx, String oid, String Itemid, long usn) {

        // The stored billing key is needed to build the IabHelper. If StoveUtils.isNull reports it
        // missing, nothing runs and no callback ever fires.
        final String inAppBillingKey = StoveShare.getInAppBillingKey(ctx);
        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d(TAG, "mInAppBillingKey != null");

            final IabHelper mHelper = new IabHelper(ctx, inAppBillingKey);

            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            // Setup is asynchronous, so the history query can start only inside this callback. On
            // failure the helper is disposed and the flow stops.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    StoveLogger.d(TAG, "IabHelper Setup finished.");

                    if (result.isFailure()) {
                        mHelper.dispose();

                    } else {
                        StoveLogger.d(TAG, "IabHelper Setup successful");
                        queryGooglePurchaseHistoryForTest(ctx, mHelper, oid, Itemid, usn);
                    }
                }
            });
        }

    }

    private void queryGooglePurchaseHistoryForTest(final Context ctx, final IabHelper helper, final String oid,
            final String Itemid, final long usn) {

        if (helper == null)
            return;

        // The history query's callback delivers an Inventory, and every later step reads the
        // purchase for Itemid from it.
        helper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                StoveLogger.d(TAG, "Query inventory finished.");

                if (!result.isFailure()) {

                    // Confirmation and consumption both run only when a member number above zero
                    // is set. With a member number of 0 or less, the query result is dropped.
                    if (Stove.getMemberNo() > 0) {

                        System.currentTimeMillis();

                        Purchase firstPurchase = inv.getPurchase(Itemid);
                        inv.getSkuDetails(Itemid);

                        // The request is built from the purchase's developer payload, order id and
                        // token plus usn. Fixed -1L values and an empty string fill the remaining
                        // loader arguments.
                        final RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(
                                ctx, firstPurchase.getDeveloperPayload(), inv.getPurchase(Itemid).getOrderId(),
                                inv.getPurchase(Itemid).getToken(), usn, -1L, -1L, -1L, "",
                                new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                    @Override
                                    public void onLoadSuccess(ConfirmOrderResult info) {

                                        if (info != null) {
                                            final int returnCode = info.getReturn_code();
                                            final String message = info.getReturn_message();

                                            // Return code 0 counts as confirmed. The stored record
                                            // keyed by the order id the server returned is
                                            // removed, and listeners receive a PurchaseModel with
                                            // "-1" as its first argument.
                                            if (returnCode == 0) {
                                                StoveShare.removePurchaseRestoreInfo(ctx, info.getContext().getOrderID());
                                                StoveNotifier.notifyPurchase(new PurchaseModel("-1", returnCode, message,
                                                        info.getContext().getOrderID(), info.getContext().getPayload()));

                                            }
                                            else if (info.getContext() == null) {
                                                // With no context in the result, there is no server
                                                // order id, so the record is removed by the local
                                                // purchase's developer payload. A nonzero code that
                                                // comes with a context leaves the record in place.
                                                StoveShare.removePurchaseRestoreInfo(ctx, inv.getPurchase(Itemid).getDeveloperPayload());

                                            }

                                        }
                                    }

                                    // A load failure does nothing, so the stored record stays.
                                    @Override
                                    public void onLoadFail(int errorCode, String message) {

                                    }

                                });
                        // The loader starts before consumption, and consumeAsync does not wait for
                        // its result. Consumption can therefore finish before the server replies.
                        loader.execute();


                        try {
                            // Consumption happens only if the inventory holds a purchase for
                            // Itemid. Any exception from starting it is logged and swallowed.
                            if (inv.hasPurchase(Itemid)) {
                                StoveLogger.d(TAG, "We have Item. Consuming it.");

                                helper.consumeAsync(inv.getPurchase(Itemid),
                                        new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase,
                                                    IabResult result) {

                                                StoveLogger.d(TAG, "Consumption finished. Purchase: " + purchase
                                                        + ", result: " + result);

                                                // A successful consumption only logs; nothing is
                                                // provisioned here.
                                                if (result.isSuccess()) {
                                                    StoveLogger.d(TAG, "Consumption successful. Provisioning.");
                                                }
                                                StoveLogger.d(TAG, "End consumption flow.");
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            StoveLogger.e(TAG, "", e);

                        }

                    }

                }
            }

        });

    }

}
