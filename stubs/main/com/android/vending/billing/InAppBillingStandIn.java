/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's
 * com.android.vending.billing.InAppBillingService), which these machines lack.
 * It answers as a store where nothing has been paid: billing is supported, nothing is owned and
 * the history is empty, SKU details are made from the SKUs asked for (title = SKU, no price; with
 * the setting standin.playPrices=true, the price and currency of its own catalogue), a purchase
 * ends cancelled by the user and a consume finds nothing owned.
 * Under Robolectric it is handed to the billing bind intent (action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending) with
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent(intent, COMPONENT,
 * new InAppBillingStandIn()). A test that needs other answers (a paid store) registers its own
 * subclass; purchases it reports count only when signed with the key the app was given.
 */
package com.android.vending.billing;

import android.content.ComponentName;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", InAppBillingStandIn.class.getName());

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    /** The store's catalogue: SKU, shown price, price in micros, currency. */
    private static final String[][] CATALOGUE = {{"gem_100", "\u20a92,500", "2500000000", "KRW"},
            {"gem_550", "\u20a912,000", "12000000000", "KRW"}, {"monthly_pass", "\u20a95,900", "5900000000", "KRW"}};

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return isKnownType(type) ? RESULT_OK : RESULT_DEVELOPER_ERROR;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || !isKnownType(type)) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            String[] price = {sku, "", "0", ""};
            for (String[] item : CATALOGUE) {
                price = item[0].equals(sku) && Boolean.getBoolean("standin.playPrices") ? item : price;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("title", sku);
                json.put("description", "");
                json.put("price", price[1]);
                json.put("price_amount_micros", Long.parseLong(price[2]));
                json.put("price_currency_code", price[3]);
                details.add(json.toString());
            } catch (JSONException e) {
                return response(RESULT_DEVELOPER_ERROR);
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No store screen exists here: the purchase ends as if the user had cancelled it.
        return response(RESULT_USER_CANCELED);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return emptyPurchaseList(type);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return emptyPurchaseList(type);
    }

    private static boolean isKnownType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    private static Bundle emptyPurchaseList(String type) {
        if (!isKnownType(type)) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
