/*
 * A purchase for logging: purchase and cash type, item id and name, price and currency. It has
 * setters only. price is a String, so its format is whatever the caller passes; nothing here
 * parses or checks it.
 */
package com.fenvozo.stovelog.model.data;

public class PurchaseInfo {

    private String purchase_type;
    private String item_id;
    private String item_name;
    private String cash_type;
    private String price;
    private String currency;

    public void setPurchase_type(String purchase_type) {
        this.purchase_type = purchase_type;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public void setCash_type(String cash_type) {
        this.cash_type = cash_type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
