/*
 * Parses one SKU details JSON entry, once and in the constructor, into SKU, title, price in micros
 * and currency code; a malformed entry throws JSONException.
 */
package com.fenvozo.stovesdkcore.iab.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, from an entry of Play's DETAILS_LIST.
 */
public class SkuDetails {
    private String mSku;
    private String mTitle;
    private long mPriceAmountMicros;
    private String mPriceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        // Micros are millionths of the currency unit, so 1990000 with code USD means 1.99 dollars;
        // optLong gives 0 when the key is absent.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
