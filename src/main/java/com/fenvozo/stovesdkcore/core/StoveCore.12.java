package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StovePlayerProfiles;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.StoveStats;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {
    public StoveCoreInterface.StoveEventListener viewListener;
    public StoveCoreInterface.StoveEventListener getViewListener() {
        return viewListener;
    }
    public void setViewListener(StoveCoreInterface.StoveEventListener viewListener) {
        this.viewListener = viewListener;
    }

    public StoveCoreInterface.StoveEventListener communityViewListener;
    public StoveCoreInterface.StoveEventListener getCommunityViewListener() {
        return communityViewListener;
    }
    public void setCommunityViewListener(StoveCoreInterface.StoveEventListener communityViewListener) {
        this.communityViewListener = communityViewListener;
    }

    private void linkAccount(Context context, String requestId, JSONObject data) {
        // The checks run in a fixed order, and the first one that fails decides the error code.
        // Each failure shows a dev toast and notifies a type 36 result carrying that code.
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "linkAccount", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39005, "No Initialized"));
            return;
        }
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "linkAccount", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39006, "No Logged in"));
            return;
        }
        // Linking is only allowed while the current account type is 0.
        if(Stove.getAccountType() != 0) {
            StoveToast.showDevToast(context, "linkAccount", 39025, "Unsupported Account type");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39025, "Unsupported Account type"));
            return;
        }
        if(data == null || !data.has("account_type")) {
            StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
            return;
        }
        int accountType = -1;
        if(data.has("account_type"))
            accountType = data.optInt("account_type");
        try {
            // Each supported account_type maps to a fixed ui_num. Type 3 additionally needs a
            // non-empty email and password, which are forwarded in the launch parameters.
            if(accountType == 1) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",20);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 0) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",19);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 2) {
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",30);
                accountLinkParam.put("stove_transfer", true);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else if(accountType == 3) {
                if(data == null || TextUtils.isEmpty(data.optString("email")) || TextUtils.isEmpty(data.optString("password"))) {
                    StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                    StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                    return;
                }
                String email = data.optString("email");
                String password = data.optString("password");
                JSONObject accountLinkParam = new JSONObject();
                accountLinkParam.put("ui_num",22);
                accountLinkParam.put("stove_transfer", true);
                accountLinkParam.put("email", email);
                accountLinkParam.put("password", password);
                displayPalmpleUI(context, requestId, "com.palmple.action.LAUNCHUI", accountLinkParam.toString());
            } else {
                StoveToast.showDevToast(context, "linkAccount", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(36, requestId, 39002, "Invalid Param"));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void playerProFile(Context context, String requestId, JSONObject data) {
        StovePlayerProfiles.playerProFile(context, requestId, data);
    }

    private void statsRecord(Context context, String requestId, JSONObject data) { StoveStats.statsRecord(context, requestId, data); }

    /**
     * 구글 인앱 아이템 가격정보 요청
     */
    private void getGoogleItemsPrice(final Context context, final String requestId, String key, final GetMarketGameListResult result) {
        final IabHelper iabHelper = new IabHelper(context, key);
        iabHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                if (iabResult.isFailure()) {
                    StoveNotifier.notifyMarketGameList(result);
                    if (iabHelper != null) {
                        iabHelper.dispose();
                    }
                    return;
                }

                // An empty item list is delivered as is, without running any inventory query.
                final List<ItemInfoModel> itemInfo = result.getContext().getItem_info();
                if(itemInfo == null || itemInfo.size() <= 0) {
                    StoveNotifier.notifyMarketGameList(result);
                    if(iabHelper != null)
                        iabHelper.dispose();
                    return;
                }

                LinkedList<Map<String, ItemInfoModel>> queryItemQueue = getQueryItemQueue(itemInfo);
                if(queryItemQueue == null || queryItemQueue.size() <= 0) {
                    StoveNotifier.notifyMarketGameList(result);
                    if(iabHelper != null)
                        iabHelper.dispose();
                    return;
                }

                queryMoreInventory(iabHelper, result, itemInfo, queryItemQueue);
            }
        });
    }

    // Splits the items into batches of at most QUERY_MAX skus, one batch per inventory query.
    private LinkedList<Map<String, ItemInfoModel>> getQueryItemQueue(List<ItemInfoModel> itemInfo) {
        int count = 0;
        final int QUERY_MAX = 20;
        LinkedList<Map<String, ItemInfoModel>> queryItemQueue = new LinkedList<Map<String, ItemInfoModel>>();
        Map<String, ItemInfoModel> skuInfo = new HashMap<String, ItemInfoModel>();
        for (ItemInfoModel item : itemInfo) {
            if(skuInfo == null)
                skuInfo = new HashMap<String, ItemInfoModel>();
            skuInfo.put(item.getMarket_item_id(), item);

            count++;
            // A batch is queued when the 20th item is added, and the map is only recreated when
            // the next item arrives, so no empty batch is queued. For example, 45 items give
            // batches of 20, 20 and 5, while 40 items give exactly two batches. Items sharing a
            // market item id overwrite each other in the map, so a batch can hold fewer than 20
            // skus.
            if(count == QUERY_MAX) {
                queryItemQueue.offer(skuInfo);
                skuInfo = null;
                count = 0;
            }
        }
        if(count > 0)
            queryItemQueue.offer(skuInfo);
        return queryItemQueue;
    }
    private void queryMoreInventory(final IabHelper iabHelper, final GetMarketGameListResult result, final List<ItemInfoModel> itemInfo, final LinkedList<Map<String, ItemInfoModel>> queryItemQueue) {
        // An empty queue on the first call delivers the result unchanged.
        final Map<String, ItemInfoModel> skuInfo = queryItemQueue.poll();
        if(skuInfo != null) {
            iabHelper.queryInventoryAsync(false, true, new ArrayList<String>(skuInfo.keySet()), new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult iabResult, Inventory inv) {
                    // A failed batch ends the whole chain. The result is delivered with whatever
                    // prices earlier batches set, and the remaining batches are never queried.
                    if (iabResult.isFailure()) {
                        StoveNotifier.notifyMarketGameList(result);
                        if (iabHelper != null) {
                            iabHelper.dispose();
                        }
                        return;
                    }
                    List<SkuDetails> skuDetailsList = inv.getAllSkuDetails();
                    for (SkuDetails sDetails : skuDetailsList) {
                        ItemInfoModel item = skuInfo.get(sDetails.getSku());
                        if (item != null) {
                            // The matched item is removed and appended again, so every priced item
                            // moves to the end of the list in the order the query returned it.
                            // Unmatched items keep their original positions ahead of them.
                            itemInfo.remove(item);
                            item.setCurrency(sDetails.getPriceCurrencyCode());  //iso4217
                            // The price is stored in micros, as the billing library reports it.
                            // For example, 1.99 is stored as 1990000.
                            item.setPrice(sDetails.getPriceAmountMicros());
                            item.setIsSyncIAB(true);
                            itemInfo.add(item);
                        }
                    }
                    result.getContext().setItem_info(itemInfo);
                    // This is the only success exit. The result is delivered once, after the last
                    // batch, and the helper is disposed here.
                    if (queryItemQueue.size() == 0) {
                        StoveNotifier.notifyMarketGameList(result);
                        if(iabHelper != null)
                            iabHelper.dispose();
                        return;
                    }
                    // Batches are queried strictly one after another. The next query starts only
                    // from this callback, so only one inventory query is in flight on the helper
                    // at a time.
                    queryMoreInventory(iabHelper, result, itemInfo, queryItemQueue);
                }
            });
        } else {
            StoveNotifier.notifyMarketGameList(result);
            if(iabHelper != null)
                iabHelper.dispose();
            return;
        }
    }

    private static void restoreGoogleStoreByHistory(final Context context, final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities) {
        String mInAppBillingKey = StoveShare.getInAppBillingKey(context);
        // Without a stored billing key, the restore is skipped silently and no listener is
        // notified.
        if (StoveUtils.isNull(mInAppBillingKey)) {
            return;
        }
        StoveLogger.d(StoveCore.class.getSimpleName(), "mInAppBillingKey != null");
        final IabHelper mHelper = new IabHelper(context, mInAppBillingKey);
        mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // A setup failure disposes the helper and ends the restore without notifying anyone.
            public void onIabSetupFinished(IabResult result) {
                StoveLogger.d(StoveCore.class.getSimpleName(), "IabHelper Setup finished.");
                if (result.isFailure()) {
                    mHelper.dispose();
                    return;
                }
                StoveLogger.d(StoveCore.class.getSimpleName(), "IabHelper Setup successful");
                queryGooglePurchaseHistory(context, mHelper, 0, restoreInfoEntities);
            }
        });
    }

    // Queries the purchase history, retrying on failure up to RETRY_MAX times, and confirms
    // and consumes every stored restore order whose purchase payload matches its order id.
    private static void queryGooglePurchaseHistory(final Context context, final IabHelper mHelper, final int retryCount,final ArrayList<OrderRestoreInfoEntity> restoreInfoEntities){
        if (mHelper == null) {
            return;
        }
        final int RETRY_MAX = 5;
        // retryCount starts at 0, so up to five history queries are made. The sixth call, with
        // retryCount 5, only disposes the helper.
        if (retryCount >= RETRY_MAX) {
            if (mHelper != null) {
                mHelper.dispose();
            }
            return;
        }

        mHelper.queryPurchaseHistoryAsync(null, null, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                StoveLogger.d(StoveCore.class.getSimpleName(), "Query inventory finished.");
                if (result.isFailure()) {
                    // A failed query is retried immediately with no delay, reusing the same
                    // helper.
                    queryGooglePurchaseHistory(context, mHelper, retryCount + 1,restoreInfoEntities);
                    return;
                }

                long no = Stove.getMemberNo();
                // With no member number, nothing is confirmed or removed, and the stored restore
                // orders are left as they are.
                if (no <= 0) {
                    return;
                }
                final long restoreTIme = System.currentTimeMillis();
                for (final OrderRestoreInfoEntity restoreInfoEntity : restoreInfoEntities) {
                    final OrderRestoreInfoEntity orderRestoreInfoEntity = restoreInfoEntity;

                    boolean isValidOrderid=false;
                    if(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()) != null) {
                        if (inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload() != null) {
                            isValidOrderid = true;
                        }else{
                            isValidOrderid = false;
                            // Removals go to the stored restore info, not to restoreInfoEntities,
                            // so the loop can keep iterating the same list.
                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                        }
                    }else{
                        isValidOrderid = false;
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                    }


                    // A stored order is confirmed only when the purchase for its market item id
                    // carries a developer payload equal to its order id. Every other stored order
                    // is removed from the stored restore info without being confirmed.
                    if (isValidOrderid  && inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getDeveloperPayload().equals(orderRestoreInfoEntity.getOrderId())) {
                        final Purchase purchaseInfo = inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId());
                        final SkuDetails skuDetails = inventory.getSkuDetails(orderRestoreInfoEntity.getMarketItemId());
                        // The server confirmation and the consume below are started together. The
                        // consume does not wait for the confirmation result.
                        RestoreConfirmOrderLoader rementoreConfimrlOrderLoader = new RestoreConfirmOrderLoader(context, orderRestoreInfoEntity.getOrderId(), inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getOrderId(),
                                inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()).getToken(), orderRestoreInfoEntity.getNickNameNo(), orderRestoreInfoEntity.getReceiverMemberNo(), orderRestoreInfoEntity.getSenderNickNameNo(), orderRestoreInfoEntity.getReceiverNickNameNo(), orderRestoreInfoEntity.getPayload(), new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                            @Override
                            public void onLoadSuccess(ConfirmOrderResult result) {
                                if (result != null) {
                                    int errCode = result.getReturn_code();
                                    String errMsg = result.getReturn_message();

                                    // Stored restore info is removed only when the server returns
                                    // code 0, or returns an error with no context. On any other
                                    // error, or on onLoadFail, it stays stored and can be retried
                                    // by a later restore.
                                    if (result.getReturn_code() == 0) {
                                        StoveShare.removePurchaseRestoreInfo(context, result.getContext().getOrderID());

                                        PurchaseModel purchase = new PurchaseModel(orderRestoreInfoEntity.getRequestId(), errCode, errMsg, result.getContext().getOrderID(), result.getContext().getPayload());
                                        StoveNotifier.notifyPurchase(purchase);

                                        sendStoveLog(context, skuDetails, purchaseInfo, orderRestoreInfoEntity);
                                    } else {
                                        if (result.getContext() == null) {
                                            StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadFail(int errorCode, String errorMessage) {
                            }
                        });
                        rementoreConfimrlOrderLoader.execute();

                        try {
                            // The consume result is only logged. Its success or failure does not
                            // change the stored restore info.
                            if (inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId())) {
                                StoveLogger.d(StoveCore.class.getSimpleName(), "We have Item. Consuming it.");
                                mHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                        StoveLogger.d(StoveCore.class.getSimpleName(), "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                        if (result.isSuccess()) {
                                            StoveLogger.d(StoveCore.class.getSimpleName(), "Consumption successful. Provisioning.");
                                        }
                                        StoveLogger.d(StoveCore.class.getSimpleName(), "End consumption flow.");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            StoveLogger.e(StoveCore.class.getSimpleName(), "", e);
                        }
                    } else if (isValidOrderid) {
                        StoveShare.removePurchaseRestoreInfo(context, orderRestoreInfoEntity.getOrderId());
                    }
                }
            }
        });
    }

    private void getStoveLinkList(Context context, String requestId, int requestType, boolean isAll, boolean isLatest, JSONObject data) {
        if(!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39005, "No Initialized");
            StoveNotifier.notifyCustom(requestId, requestType, 39005, "No Initialized", null, null);
            return;
        }
        if(!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get StoveLink", 39006, "No Login State.");
            StoveNotifier.notifyCustom(requestId, requestType, 39006, "No Login State." , null, null);
            return;
        }

        JSONArray stoveLinkJsonArray = new JSONArray();
        // isAll takes precedence over isLatest, and both take precedence over looking up a single
        // id in data. The notified type is always 302, 300 or 301, whatever requestType was
        // passed.
        if(isAll) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);
            if(stoveLinkList != null && stoveLinkList.size() > 0) {
                for(String stoveLinkId:stoveLinkList.keySet()) {
                    String jsonString = stoveLinkList.get(stoveLinkId);
                    String url = null;
                    int execute = -1;
                    if(!StoveUtils.isNull(jsonString)) {
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(jsonString);
                            url = jsonObj.optString("url", null);
                            execute = jsonObj.optInt("execute", -1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Entries without a url, or with a negative execute, are skipped. The call
                    // still reports success, even if this leaves the array empty.
                    if(StoveUtils.isNull(url) || execute <= -1) continue;

                    Uri uri = Uri.parse(url);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("stovelink_id", stoveLinkId);
                        // "type" is the path of the link url. Each query parameter goes into
                        // "data" with its first value only, so repeated parameter names keep the
                        // first occurrence.
                        object.put("type", uri.getPath());
                        object.put("execute", execute);
                        Set<String> paramNames = uri.getQueryParameterNames();
                        // Without query parameter names, the entry is added without a "data"
                        // field.
                        if(paramNames == null) {
                            stoveLinkJsonArray.put(object);
                            continue;
                        }

                        JSONObject paramObj = new JSONObject();
                        for(String paramName:paramNames) {
                            try {
                                paramObj.put(paramName, uri.getQueryParameter(paramName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        object.put("data", paramObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    stoveLinkJsonArray.put(object);
                }
                StoveNotifier.notifyCustomArray(requestId, 302, 0, "Success", "stovelink", stoveLinkJsonArray);
            } else
                StoveNotifier.notifyCustomArray(requestId, 302, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
            return;
        }

        if(isLatest) {
            Map<String, String> stoveLinkList = StoveShare.getStoveLinkList(context);
            if(stoveLinkList != null && stoveLinkList.size() > 0) {
                // Keys are ordered as plain strings, so "latest" means the greatest key in string
                // order. For example, "9" sorts after "10".
                SortedSet<String> keys = new TreeSet<String>(stoveLinkList.keySet());
                String jsonString = stoveLinkList.get(keys.last());
                String url = null;
                int execute = -1;
                if(!StoveUtils.isNull(jsonString)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(jsonString);
                        url = jsonObj.optString("url", null);
                        execute = jsonObj.optInt("execute", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(!StoveUtils.isNull(url) && execute > -1) {
                    Uri uri = Uri.parse(url);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("stovelink_id", keys.last());
                        object.put("type", uri.getPath());
                        object.put("execute", execute);
                        Set<String> paramNames = uri.getQueryParameterNames();
                        if(paramNames != null) {
                            JSONObject paramObj = new JSONObject();
                            for(String paramName:paramNames) {
                                try {
                                    paramObj.put(paramName, uri.getQueryParameter(paramName));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            object.put("data", paramObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    stoveLinkJsonArray.put(object);
                }
                StoveNotifier.notifyCustomArray(requestId, 300, 0, "Success", "stovelink", stoveLinkJsonArray);
            } else
                StoveNotifier.notifyCustomArray(requestId, 300, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
            return;
        }

        if(data == null) {
            StoveNotifier.notifyCustom(requestId, requestType, 39002, "Invalid Param" , null, null);
            return;
        } else {
            String stoveLinkId = data.optString("stovelink_id", null);
            if(StoveUtils.isNull(stoveLinkId)) {
                // A missing stovelink_id is reported with code -1 under type 301, not as an
                // invalid parameter.
                StoveNotifier.notifyCustomArray(requestId, 301, -1, "does not exist data", "stovelink", stoveLinkJsonArray);
                return;
            }
            String jsonString = StoveShare.getStoveLink(context, false, stoveLinkId);
            String url = null;
            int execute = -1;
            if(!StoveUtils.isNull(jsonString)) {
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(jsonString);
                    url = jsonObj.optString("url", null);
                    execute = jsonObj.optInt("execute", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!StoveUtils.isNull(url) && execute > -1) {
                Uri uri = Uri.parse(url);
                JSONObject object = new JSONObject();
                try {
                    object.put("stovelink_id", stoveLinkId);
                    object.put("type", uri.getPath());
                    object.put("execute", execute);
                    Set<String> paramNames = uri.getQueryParameterNames();
                    if(paramNames != null) {
                        JSONObject paramObj = new JSONObject();
                        for(String paramName:paramNames) {
                            try {
                                paramObj.put(paramName, uri.getQueryParameter(paramName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        object.put("data", paramObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stoveLinkJsonArray.put(object);
            }
            // An id whose stored record lacks a usable url or execute still reports success, with
            // an empty array.
            StoveNotifier.notifyCustomArray(requestId, 301, 0, "Success", "stovelink", stoveLinkJsonArray);
            return;
        }
    }
}
