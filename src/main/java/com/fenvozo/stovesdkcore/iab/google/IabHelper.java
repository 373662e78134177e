/*
 * Wraps Play's billing service for one client. startSetup binds the service; when the connection
 * comes up, it checks API 3 support and sets mSetupDone, which launchPurchaseFlow, every query
 * method and consumeAsync require. A purchase goes out through launchPurchaseFlow and comes back
 * when the activity passes its result to handleActivityResult, which parses and verifies it.
 * Queries and consumes capture the service, make their Play calls on a new thread, and hand the
 * result to post, which drops it once dispose has run.
 */
package com.fenvozo.stovesdkcore.iab.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (service API version 3) for one purchase screen or one restore.
 * Queries and consumes run on a worker thread; every listener is called on the main thread, and
 * none is called any more once the helper is disposed. A purchase counts only when its data
 * carries a valid signature made with the key of the app's Play public key (base64PublicKey).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Play's own response codes: 0 is OK and 3 means billing is unavailable. The helper's codes
     * below are negative, so none can be taken for one of Play's.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    // Errors found by the helper itself
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The bind intent is fixed to Play's package, so the bind goes only there.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String PLAY_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    /**
     * Purchase history needs version 6 of the service API; every other call uses version 3.
     */
    private static final int HISTORY_API_VERSION = 6;
    /**
     * getSkuDetails is asked about at most 20 SKUs per call.
     */
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Tell queryAsync which purchases to load: none, the owned ones through getPurchases, or the
     * history through getPurchaseHistory.
     */
    private static final int PURCHASES_NONE = 0;
    private static final int PURCHASES_OWNED = 1;
    private static final int PURCHASES_HISTORY = 2;

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so posted listeners run on the main thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    /**
     * Set by dispose and never cleared, so a disposed helper cannot be set up again and drops
     * every posted result.
     */
    private volatile boolean mDisposed = false;
    /**
     * True once a setup outcome has been reported or posted. It keeps the setup listener from
     * being called twice and makes a second startSetup throw.
     */
    private boolean mSetupReported = false;
    /**
     * True only after checkBillingSupport succeeded, and cleared by dispose; checkSetupDone throws
     * while it is false.
     */
    private boolean mSetupDone = false;
    private boolean mSubsSupported = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * Together with mRequestCode and mPurchaseListener, this describes one purchase flow.
     * Launching another overwrites all three, so only the latest flow's result is handled.
     */
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /** responseCode is Play's own response code (or the helper's error code when Play gave none). */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int responseCode, IabResult result, Purchase purchase);
    }

    /** inventory is null when the query failed. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds Play's billing service and checks that it supports API version 3 for this app.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Calling startSetup twice, or after dispose, throws, because mSetupReported stays true
        // once any outcome has gone out.
        if (mSetupReported || mDisposed) {
            throw new IllegalStateException("IAB helper is already set up or disposed.");
        }
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Stored even on a reconnect so later calls use the live binder;
                // onServiceDisconnected nulls it in between.
                mService = IInAppBillingService.Stub.asInterface(binder);
                // A reconnect after the service restarted only renews the binder.
                if (mDisposed || mSetupReported) {
                    return;
                }
                mSetupReported = true;
                // A null binder is reported as unavailable; otherwise checkBillingSupport decides,
                // running on the main thread where the connection callback arrives.
                IabResult result = mService == null
                        ? new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                        : checkBillingSupport();
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(PLAY_PACKAGE);
        boolean bound;
        try {
            // bindService can throw SecurityException when the app may not bind Play's service;
            // that counts like a failed bind.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        // After a failed bind no connection callback comes, so the unavailable result is posted
        // instead. mServiceConn stays set, and dispose later tolerates the unbind failing.
        if (!bound) {
            mSetupReported = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                }
            });
        }
    }

    private IabResult checkBillingSupport() {
        try {
            String packageName = mContext.getPackageName();
            // In-app support is required: a nonzero code here fails setup, with Play's own code as
            // the result.
            int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
            if (response != RESULT_OK) {
                return new IabResult(response, "Error checking for billing v3 support.");
            }
            // Subscription support is only probed: a negative answer leaves mSubsSupported false
            // without failing setup.
            mSubsSupported = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == RESULT_OK;
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        mSetupDone = true;
        return new IabResult(RESULT_OK, "Setup successful.");
    }

    /**
     * Unbinds the service. Safe to call more than once; pending listeners are dropped.
     */
    public void dispose() {
        if (mDisposed) {
            return;
        }
        logDebug("Disposing.");
        mDisposed = true;
        // Clearing mSetupDone makes any later launch, query or consume throw through
        // checkSetupDone.
        mSetupDone = false;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // never bound
            }
        }
        mServiceConn = null;
        mService = null;
        // With the listener gone, handleActivityResult returns false for a purchase still in
        // flight.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Starts Play's purchase screen for sku; extraData travels as the developer payload and comes
     * back in the purchase. The outcome arrives through handleActivityResult, or, when the screen
     * cannot be started, is posted to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        // Subscriptions on a device without them fail at once with code 3, posted so the listener
        // does not run inside this call.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubsSupported) {
            postPurchaseFinished(listener, RESULT_BILLING_UNAVAILABLE, new IabResult(RESULT_BILLING_UNAVAILABLE, "Subscriptions are not available."));
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // Play's reply holds the response code and, when that is 0, a BUY_INTENT to start the
            // purchase screen.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != RESULT_OK) {
                postPurchaseFinished(listener, response, new IabResult(response, "Unable to buy item"));
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The flow state is saved before the screen starts, so a result arriving later finds
            // it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The screen never opened, so the saved listener is cleared before the failure is
            // posted; otherwise a later result with the same request code would call it again.
            mPurchaseListener = null;
            postPurchaseFinished(listener, IABHELPER_SEND_INTENT_FAILED, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."));
        } catch (RemoteException e) {
            // getBuyIntent threw before this call saved any flow state, so there is nothing to
            // clear here.
            postPurchaseFinished(listener, IABHELPER_REMOTE_EXCEPTION, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"));
        }
    }

    /**
     * Takes the result of Play's purchase screen. Returns false when it is not the result of the
     * purchase flow this helper started.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests, results after dispose, and a second result for an already
        // handled flow are all passed back as not handled.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any listener call, so each flow reports once, even if the listener starts
        // another purchase.
        mPurchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(IABHELPER_BAD_RESPONSE, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Read from the extras; a missing code counts as 0, as getResponseCode treats it.
        int responseCode = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        logDebug("Purchase result: resultCode " + resultCode + ", response " + responseCode);

        // Both the activity result and Play's code must be OK before the data is read. For
        // example, resultCode OK with response 7 is reported as a failure with result code 7 and
        // no purchase.
        if (resultCode == Activity.RESULT_OK && responseCode == RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(responseCode, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The item type saved at launch is passed in, so the purchase is typed as the flow
                // that bought it.
                purchase = new Purchase(mPurchasingItemType, purchaseData);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(responseCode, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Parsing alone is not enough: a purchase whose signature fails reaches the listener
            // as null, with the verification error.
            if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                StoveLogger.e(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(responseCode, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), null);
                return true;
            }
            listener.onIabPurchaseFinished(responseCode, new IabResult(RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(responseCode, new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, Play's response code stays the first argument, but the result carries the
            // helper's cancel code.
            listener.onIabPurchaseFinished(responseCode, new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(responseCode, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Owned purchases (in-app items and subscriptions) with the SKU details of what is owned. */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryAsync(PURCHASES_OWNED, true, true, null, listener);
    }

    /** Owned purchases when queryPurchases; SKU details of the owned and of moreSkus when querySkuDetails. */
    public void queryInventoryAsync(boolean queryPurchases, boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // Subscriptions are included whenever the device supports them; only the purchases and the
        // details can be switched off.
        queryAsync(queryPurchases ? PURCHASES_OWNED : PURCHASES_NONE, true, querySkuDetails, moreSkus, listener);
    }

    /** Owned in-app purchases (and subscriptions when querySubscriptions), with their SKU details when querySkuDetails. */
    public void queryPurchaseAsync(boolean querySkuDetails, boolean querySubscriptions, QueryInventoryFinishedListener listener) {
        queryAsync(PURCHASES_OWNED, querySubscriptions, querySkuDetails, null, listener);
    }

    /** The SKU details of one SKU. */
    public void querySkuAsync(String sku, QueryInventoryFinishedListener listener) {
        List<String> skus = new ArrayList<String>();
        skus.add(sku);
        // With PURCHASES_NONE no purchases are loaded, so only this SKU's details are asked for:
        // first as an in-app item, then, if still unknown, as a subscription.
        queryAsync(PURCHASES_NONE, true, true, skus, listener);
    }

    /**
     * The most recent purchase of each SKU ever bought (consumed ones included), with the SKU
     * details of those and of the extra SKUs given.
     */
    public void queryPurchaseHistoryAsync(List<String> moreItemSkus, List<String> moreSubsSkus, QueryInventoryFinishedListener listener) {
        List<String> more = new ArrayList<String>();
        if (moreItemSkus != null) more.addAll(moreItemSkus);
        if (moreSubsSkus != null) more.addAll(moreSubsSkus);
        queryAsync(PURCHASES_HISTORY, true, true, more, listener);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        // Token, SKU, service and package are read now on the calling thread, so the worker uses
        // none of the fields dispose clears.
        final String token = purchase.getToken();
        final String sku = purchase.getSku();
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // An empty or null token is reported as missing without asking Play.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + sku);
                } else {
                    try {
                        int response = service.consumePurchase(API_VERSION, packageName, token);
                        // A nonzero code from Play is passed through as the result code.
                        result = response == RESULT_OK
                                ? new IabResult(RESULT_OK, "Successful consume of sku " + sku)
                                : new IabResult(response, "Error consuming sku " + sku);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + sku);
                    }
                }
                final IabResult r = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        }).start();
    }

    private void queryAsync(final int purchases, boolean withSubs, final boolean withSkuDetails,
                            final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        // Captured at call time, so the worker keeps using this service even if dispose runs
        // meanwhile; the result is then dropped by post.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        // Subscriptions are queried only when asked for and supported; the same flag gates the
        // subscription half of loadSkuDetails.
        final boolean subs = withSubs && mSubsSupported;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = loadPurchases(service, packageName, purchases, ITEM_TYPE_INAPP, inventory);
                    // Each step runs only after the previous one succeeded, so the first failure
                    // is the one reported.
                    if (result.isSuccess() && subs) {
                        result = loadPurchases(service, packageName, purchases, ITEM_TYPE_SUBS, inventory);
                    }
                    if (result.isSuccess() && withSkuDetails) {
                        result = loadSkuDetails(service, packageName, inventory, moreSkus, subs);
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult r = result;
                logDebug("Query finished: " + r);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the listener gets null rather than a partial inventory, even
                        // if some purchases were already added.
                        listener.onQueryInventoryFinished(r, r.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /** Adds the purchases of one item type whose signature checks out; others are left out. */
    private IabResult loadPurchases(IInAppBillingService service, String packageName, int purchases, String itemType, Inventory inventory)
            throws RemoteException, JSONException {
        if (purchases == PURCHASES_NONE) {
            return new IabResult(RESULT_OK, "OK");
        }
        // Play pages its answer: the loop repeats with the token each page returns until the token
        // is empty or missing.
        String continuationToken = null;
        do {
            Bundle owned = purchases == PURCHASES_HISTORY
                    ? service.getPurchaseHistory(HISTORY_API_VERSION, packageName, itemType, continuationToken, new Bundle())
                    : service.getPurchases(API_VERSION, packageName, itemType, continuationToken);
            int response = getResponseCode(owned);
            if (response != RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists pair up by index, so a missing list or unequal lengths fail
            // the whole query.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase with a bad signature is logged and skipped; the query itself still
                // succeeds.
                if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(itemType, dataList.get(i)));
                } else {
                    StoveLogger.e(TAG, "Purchase signature verification FAILED; purchase left out: " + dataList.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESULT_OK, "OK");
    }

    /**
     * Asks the details of the owned SKUs and of moreSkus, as in-app items first and then, for what
     * is still unknown, as subscriptions.
     */
    private IabResult loadSkuDetails(IInAppBillingService service, String packageName, Inventory inventory, List<String> moreSkus, boolean subs)
            throws RemoteException, JSONException {
        // Owned in-app SKUs come first, then each extra SKU not yet listed; nulls are skipped.
        List<String> skus = inventory.getOwnedSkus(ITEM_TYPE_INAPP);
        addMissing(skus, moreSkus, null);
        IabResult result = loadSkuDetails(service, packageName, ITEM_TYPE_INAPP, skus, inventory);
        if (result.isFailure() || !subs) {
            return result;
        }
        List<String> subsSkus = inventory.getOwnedSkus(ITEM_TYPE_SUBS);
        // For subscriptions the extras are filtered by the inventory, so an SKU already answered
        // as in-app is not asked about again. With moreSkus ["a","b"] and "a" found as in-app, the
        // subscription query asks for "b" besides the owned subscriptions.
        addMissing(subsSkus, moreSkus, inventory);
        return loadSkuDetails(service, packageName, ITEM_TYPE_SUBS, subsSkus, inventory);
    }

    private static void addMissing(List<String> skus, List<String> more, Inventory known) {
        if (more == null) {
            return;
        }
        for (String sku : more) {
            // known is null on the in-app pass, so there only nulls and duplicates are dropped.
            if (sku != null && !skus.contains(sku) && (known == null || known.getSkuDetails(sku) == null)) {
                skus.add(sku);
            }
        }
    }

    private IabResult loadSkuDetails(IInAppBillingService service, String packageName, String itemType, List<String> skus, Inventory inventory)
            throws RemoteException, JSONException {
        // For example, 45 SKUs go out in three calls covering indexes 0-19, 20-39 and 40-44; an
        // empty list makes no call and succeeds.
        for (int start = 0; start < skus.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(start, Math.min(start + SKU_DETAILS_BATCH, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, packageName, itemType, query);
            int response = getResponseCode(details);
            // A failing batch stops the loop. Details from earlier batches stay in the inventory,
            // but queryAsync then hands the listener null.
            if (response != RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
            if (detailsList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "getSkuDetails() returned a bundle with neither an error nor a detail list.");
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(RESULT_OK, "OK");
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData made with the key
     * whose public half is base64PublicKey. No key, no data or no signature: false.
     */
    private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // A null or empty key, data or signature gives false before any crypto runs.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Both the key and the signature are base64. A bad encoding, a key that is not X.509
            // RSA, or a missing algorithm throws and ends as false in the catch.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            StoveLogger.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    /** RESPONSE_CODE of a reply; Play leaves it out when it is 0 (OK). */
    private static int getResponseCode(Bundle b) {
        // A null bundle counts as a bad response.
        if (b == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object o = b.get("RESPONSE_CODE");
        if (o == null) {
            return RESULT_OK;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            // Some replies carry the code as a long: 3L is narrowed to 3.
            return (int) ((Long) o).longValue();
        }
        // A code of any other type counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void postPurchaseFinished(final OnIabPurchaseFinishedListener listener, final int responseCode, final IabResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(responseCode, result, null);
            }
        });
    }

    /** Runs r on the main thread unless the helper has been disposed by then. */
    private void post(final Runnable r) {
        // The disposed check runs when the runnable runs, not when it is posted, so a result
        // queued before dispose is dropped as well.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    r.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            StoveLogger.d(TAG, msg);
        }
    }
}
