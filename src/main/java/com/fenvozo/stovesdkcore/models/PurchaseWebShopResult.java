package com.fenvozo.stovesdkcore.models;

/**
 * Sent when a web shop page asks to buy an item; not the answer to an API call, so it carries no
 * api id.
 */
public class PurchaseWebShopResult extends BaseResult {

    private String item_id;

    public PurchaseWebShopResult(int return_code, String return_message, String item_id) {
        super(return_code, return_message);
        this.item_id = item_id;
    }
}
