package com.fenvozo.stovesdkcore.models;

/**
 * One market item. currency, price (micros) and isSyncIAB are filled from the store's price query.
 */
public class ItemInfoModel {

    private String item_id;
    private String market_item_id;
    private String subscribe_yn;
    private String currency;
    private long price;
    private boolean isSyncIAB;

    public String getItem_id() {
        return item_id;
    }

    public String getMarket_item_id() {
        return market_item_id;
    }

    public String getSubscribe_yn() {
        return subscribe_yn;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setIsSyncIAB(boolean isSyncIAB) {
        this.isSyncIAB = isSyncIAB;
    }
}
