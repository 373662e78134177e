/*
 * Parses one purchase JSON into order id, SKU, developer payload and token, and tags it with the
 * item type the caller passes in. The unparsed text is stored next to these fields. Parsing
 * happens once, in the constructor, and the getters only return stored fields.
 */
package com.fenvozo.stovesdkcore.iab.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it (INAPP_PURCHASE_DATA). The original JSON is kept as given,
 * because its signature is checked against exactly that text.
 */
public class Purchase {
    private String mItemType;
    private String mOrderId;
    private String mSku;
    private String mDeveloperPayload;
    private String mToken;
    private String mOriginalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Malformed JSON throws JSONException here, so no Purchase is built. Missing keys do not
        // throw, because optString gives its default instead of failing.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        // The SKU comes from productId, and Inventory keys purchases by this value.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
