package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RefreshAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.RefreshAccessTokenResult;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Static entry points that open SDK screens, restore pending Google Play orders and refresh the
 * access token.
 */
public class StoveCore {
    private static boolean isLaunchUICalled = false;

    // Maps each action to the screen number that StoveActivity opens.
    private static void displayPalmpleUI(Context context, String strActionName, Bundle bundle) {
        StoveLogger.e("StoveCore", "Action Name : " + strActionName);

        // bundle and strActionName must be non-null, because both are dereferenced without a
        // check.
        String isManual = bundle.getString("isManual");
        Intent intent = new Intent(context, StoveActivity.class);

        // PURCHASE is started without FLAG_ACTIVITY_NEW_TASK, so it joins the caller's task. Its
        // context must be able to start an activity without a new task.
        if (!"com.palmple.action.PURCHASE".equalsIgnoreCase(strActionName)) {
            safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(intent, (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        // Only TERMS_JOIN catches launch exceptions and prints them. A failure in any other branch
        // reaches the caller. JOIN below uses the same screen number 25 but also sets
        // is_launch_ui.
        if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
            try {
                safedk_Intent_putExtras_42642d73f7d46c78fd467aa967dca426(intent, bundle);
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 25);
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The caller's bundle is copied first, so the screen number written afterwards
            // replaces any value under the same key. The TERMS_JOIN branch uses the same order.
            safedk_Intent_putExtras_42642d73f7d46c78fd467aa967dca426(intent, bundle);

            if (strActionName.equalsIgnoreCase("com.palmple.action.SLEEP")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 99);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.UNREGISTER_CANCEL")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 30);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.PERMISSION")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 98);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 1);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 22);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.START")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 0);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.BAN")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 5);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.NOTICE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 6);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.UPDATE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 7);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.PURCHASE")) {
                // getMarketType must be non-null. Any market type not listed falls back to screen
                // 9, the same as GOOGLE_PLAY.
                if (Stove.getMarketType().equalsIgnoreCase("GOOGLE_PLAY")) {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 9);
                } else if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 11);
                } else if (Stove.getMarketType().equalsIgnoreCase("MYCARD_STORE")) {
                    isLaunchUICalled = true;
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 12);

                } else {
                    safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 9);
                }
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SETTING")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 14);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 26);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.LAUNCHUI")) {
                // adsOnly takes precedence over isManual. Any adsOnly value other than "true"
                // (ignoring case) counts as false. The chosen screen goes under UIID, while
                // PalmpleUI_Number is always 13. With neither key present, only 13 is set.
                if (bundle.getString("adsOnly") != null) {
                    if (bundle.getString("adsOnly").equalsIgnoreCase("true")) {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "adsOnly", "true");
                        safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "UIID", 24);
                    } else {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "adsOnly", "false");
                        safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "UIID", 8);
                    }

                } else if (isManual != null) {
                    if (isManual.equalsIgnoreCase("true")) {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "isManual", "true");
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "noticeUrl", bundle.getString("noticeUrl"));
                    } else {
                        safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "isManual", "false");
                        safedk_Intent_putParcelableArrayListExtra_096b34cc15d638d8e580903da2b252b9(intent, "notice_list", bundle.getParcelableArrayList("notice_list"));
                    }
                }
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 13);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 20);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.SMS_AGREE_GUEST")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 21);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.GETFBFRIENDS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 123);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.INVITEFBFRIENDS")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 124);
            } else if ("com.palmple.action.PUSH".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 301);
            } else if ("com.palmple.action.QURARE.LOGIN".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 125);
            } else if ("com.palmple.action.JOIN".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 25);
                safedk_Intent_putExtra_953d7b916bcb76133b3109abc28b3fc0(intent, "is_launch_ui", true);
            } else if ("com.palmple.action.LOGIN_INPUT_ACCOUNT".equalsIgnoreCase(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 23);
            } else if (strActionName.equalsIgnoreCase("com.palmple.action.DIALOG")) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 100);
            } else if ("com.palmple.action.app.auth".equals(strActionName)) {
                safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 101);
            }

            // An action that matches no branch still starts StoveActivity, only without a screen
            // number.
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, intent);
        }
    }

    /**
     * Nothing happens, and nothing is reported, when no in-app billing key is stored. Each call
     * builds its own IabHelper, which is disposed only when setup fails.
     */
    private static void restoreGoogleStore(final Context context, final ArrayList<OrderRestoreInfoEntity> purchaseRestoreInfoEntityArrayList, final int apiNum, final String requestId, final JSONObject params) {
        String inAppBillingKey = StoveShare.getInAppBillingKey(context);
        if (!StoveUtils.isNull(inAppBillingKey)) {
            StoveLogger.d("StoveCore", "mInAppBillingKey != null");
            final IabHelper mHelper = new IabHelper(context, inAppBillingKey);
            mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    StoveLogger.d("StoveCore", "IabHelper Setup finished.");

                    if (result.isFailure()) {
                        mHelper.dispose();

                        // Only apiNum 37 gets failure notices. Setup and query failures for other
                        // apiNum values end quietly.
                        if (apiNum == 37) {
                            StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 31002, result.getMessage()));
                        }
                    } else {
                        StoveLogger.d("StoveCore", "IabHelper Setup successful");
                        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                                StoveLogger.d("StoveCore", "Query inventory finished.");

                                if (result.isFailure()) {
                                    if (apiNum == 37) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 31002, result.getMessage()));
                                    }
                                } else if (Stove.getMemberNo() <= 0L) {
                                    if (apiNum == 37) {
                                        StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39006, "No Logged in"));
                                    }
                                } else {
                                    long now = System.currentTimeMillis();
                                    int originalInventoryCount = 0;

                                    // The count is taken before the loop, because erasePurchase
                                    // can shrink the inventory later.
                                    if (inventory != null && inventory.getAllOwnedSkus() != null) {
                                        originalInventoryCount = inventory.getAllOwnedSkus().size();
                                    }

                                    if (purchaseRestoreInfoEntityArrayList != null) {
                                        for (final OrderRestoreInfoEntity purchaseRestoreInfoEntity : purchaseRestoreInfoEntityArrayList) {
                                            // Orders younger than three minutes are left for the regular purchase flow.
                                            if (apiNum != 37) {
                                                long purchaseTimeStamp = purchaseRestoreInfoEntity.getPurchaseTimestamp();
                                                // A timestamp of -1 never skips the entry. Example:
                                                // stamped at 1,000,000 ms and now is 1,100,000 ms,
                                                // so 1,100,000 < 1,180,000 and the entry is left for
                                                // a later pass. apiNum 37 ignores the age.
                                                if (purchaseTimeStamp > -1 && now < (purchaseTimeStamp + 180000L)) {
                                                    continue;
                                                }
                                            }

                                            // An order whose SKU is not owned by the current
                                            // account is deleted from local storage.
                                            if (inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()) == null) {
                                                //No purchase data in current account then remove database data.
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                continue;
                                            }

                                            final Purchase localPurchase = inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId());

                                            final SkuDetails details = inventory.getSkuDetails(purchaseRestoreInfoEntity.getMarketItemId());

                                            // The developer payload must equal our own order id. A
                                            // null payload drops the local record without notice.
                                            // A different payload drops it and reports 31113.
                                            if (localPurchase.getDeveloperPayload() == null) {
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());

                                            } else if (localPurchase.getDeveloperPayload().equals(purchaseRestoreInfoEntity.getOrderId())) {
                                                RestoreConfirmOrderLoader loader = new RestoreConfirmOrderLoader(
                                                        context,
                                                        purchaseRestoreInfoEntity.getOrderId(),
                                                        inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()).getOrderId(),
                                                        inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()).getToken(),
                                                        purchaseRestoreInfoEntity.getNickNameNo(),
                                                        purchaseRestoreInfoEntity.getReceiverMemberNo(),
                                                        purchaseRestoreInfoEntity.getSenderNickNameNo(),
                                                        purchaseRestoreInfoEntity.getReceiverNickNameNo(),
                                                        purchaseRestoreInfoEntity.getPayload(),
                                                        new LoadTask.OnLoadListener<ConfirmOrderResult>() {
                                                            @Override
                                                            public void onLoadSuccess(ConfirmOrderResult result) {
                                                                if (result != null) {
                                                                    int return_code = result.getReturn_code();
                                                                    String return_message = result.getReturn_message();
                                                                    if (return_code == 0) {
                                                                        // The local record is removed using the order id
                                                                        // sent back by the server, not the entity's own id.
                                                                        StoveShare.removePurchaseRestoreInfo(context, result.getContext().getOrderID());
                                                                        StoveNotifier.notifyPurchase(new PurchaseModel(apiNum,
                                                                                purchaseRestoreInfoEntity.getRequestId(),
                                                                                return_code,
                                                                                return_message,
                                                                                result.getContext().getOrderID(),
                                                                                result.getContext().getPayload()));
                                                                        sendStoveLog(context, details, localPurchase, purchaseRestoreInfoEntity);
                                                                    } else {
                                                                        // For a nonzero code, the record is dropped only
                                                                        // when the server sent no context. Otherwise it
                                                                        // stays for a later restore, and so does every
                                                                        // record when the load fails.
                                                                        if (result.getContext() == null) {
                                                                            // remove order history before item has been consumed
                                                                            StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onLoadFail(int return_code, String return_message) {
                                                            }
                                                        });
                                                loader.execute();

                                                // Consumption is requested right after the confirm
                                                // request is sent, without waiting for its result.
                                                // Errors here are logged, and the loop goes on to
                                                // the next entry.
                                                try {
                                                    if (inventory.hasPurchase(purchaseRestoreInfoEntity.getMarketItemId())) {
                                                        StoveLogger.d("StoveCore", "We have Item. Consuming it.");
                                                        mHelper.consumeAsync(inventory.getPurchase(purchaseRestoreInfoEntity.getMarketItemId()),
                                                                new IabHelper.OnConsumeFinishedListener() {
                                                                    @Override
                                                                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                                        StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                                        if (result.isSuccess()) {
                                                                            StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
                                                                        }
                                                                        StoveLogger.d("StoveCore", "End consumption flow.");
                                                                    }
                                                                });
                                                    }
                                                } catch (Exception e) {
                                                    StoveLogger.e("StoveCore", "", e);
                                                }

                                                if (apiNum == 37) {
                                                    inventory.erasePurchase(localPurchase.getSku());
                                                }
                                            } else {
                                                StoveShare.removePurchaseRestoreInfo(context, purchaseRestoreInfoEntity.getOrderId());
                                                StoveNotifier.notifyPurchase(new PurchaseModel(apiNum,
                                                        purchaseRestoreInfoEntity.getRequestId(),
                                                        31113,
                                                        "Payload verification fail. check hack.",
                                                        purchaseRestoreInfoEntity.getOrderId(),
                                                        purchaseRestoreInfoEntity.getPayload()));
                                            }
                                            // With apiNum 37 the listener returns after the first
                                            // entry whose SKU is owned, so later entries and the
                                            // summary step below are skipped. Entries dropped at
                                            // the inventory check use continue and do not end the
                                            // loop.
                                            if (apiNum == 37) {
                                                return;
                                            }
                                        }
                                    }

                                    // For apiNum 37 this runs only when no list entry matched an
                                    // owned SKU. Any owned SKUs are passed to
                                    // restoreGooglePurchaseInternal, and 39102 is reported only
                                    // when nothing was owned at query time.
                                    if (Stove.isLogin() && apiNum == 37) {
                                        if (inventory.getAllOwnedSkus().size() > 0) {
                                            restoreGooglePurchaseInternal(context, apiNum, requestId, mHelper, inventory, params);
                                        } else if (originalInventoryCount == 0) {
                                            StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * The result is delivered through callback, except for codes 11243 and 11244 and for a null
     * result.
     */
    public static void refreshAccessToken(final Context context, final StoveCoreInterface.OnRefreshAccessTokenCallback callback) {
        RefreshAccessTokenLoader loader = new RefreshAccessTokenLoader(context, new LoadTask.OnLoadListener<RefreshAccessTokenResult>() {
            @Override
            public void onLoadSuccess(RefreshAccessTokenResult result) {
                if (result != null) {
                    int return_code = result.getReturn_code();
                    String return_message = result.getReturn_message();

                    // Codes 11243 and 11244 go to stoveEventAction and never reach the callback. A
                    // null result shows a toast and also skips the callback.
                    switch (return_code) {
                        case 11243:
                        case 11244: {
                            StoveUtils.stoveEventAction(context, return_code, return_message);
                            break;
                        }
                        case 0: {
                            Stove.setExpiresIn(result.getExpires_in());
                            Stove.setExpire_time(context, Stove.getNewExpiresTime());

                            // These defaults are used when there was no account info before the
                            // refresh. In that case the new account info gets nickname number 0,
                            // empty nickname and world id, and parent member -1.
                            long nickNameNo = 0L;
                            String nickName = "";
                            String worldId = "";
                            long parent_member_no = -1L;
                            // The values are read before setAccountInfo replaces the object.
                            // Reading them afterwards would return the server's values.
                            if (Stove.getAccountInfo() != null) {
                                nickNameNo = Stove.getAccountInfo().getNicknameNo();
                                nickName = Stove.getAccountInfo().getAccount_nickname();
                                worldId = Stove.getWorld_id();
                                parent_member_no = Stove.getParent_member_no();
                            }

                            Stove.setAccessToken(context, result.getAccess_token());
                            Stove.setAccountInfo(result.getAccount_info());

                            // Keep the nickname and world data from before the refresh.
                            if (Stove.getAccountInfo() != null) {
                                Stove.getAccountInfo().setNicknameNo(nickNameNo);
                                Stove.getAccountInfo().setAccount_nickname(nickName);
                                Stove.setWorld_id(worldId);
                                Stove.setParent_member_no(parent_member_no);
                            }

                            callback.onComplete(return_code, return_message, result.getAccess_token());

                            break;
                        }
                        default:
                            callback.onComplete(return_code, return_message, result.getAccess_token());
                    }
                } else {
                    StoveToast.showToast(context, com.fenvozo.stovesdk.R.string.common_ui_label_networkcontents);
                }
            }

            @Override
            public void onLoadFail(int return_code, String return_message) {
                // On load failure the callback receives a null token. callback must be non-null on
                // every path that reaches it.
                callback.onComplete(return_code, return_message, null);
            }
        });
        LoadManager.startLoad(loader);

    }
}
