/*
 * Builds a purchase Event. The purchase fields are collected as strings, and each unset one
 * becomes "". build() serializes them into the action param and attaches optional purchaseData
 * JSON under "extra".
 */
package com.fenvozo.stovelog.model.builder;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovelog.model.data.ActionInfo;
import com.fenvozo.stovelog.model.data.Event;
import com.fenvozo.stovelog.model.data.PurchaseInfo;

public class PurchaseLogBuilder extends BaseLogBuilder {

    // purchaseInfo
    private String purchaseType = null;
    private String itemId = null;
    private String itemName = null;
    private String cashType = null;
    private String price = null;
    private String currency = null;
    //존재할경우 extra를 붙혀준다.
    private String purchaseData = null;

    public PurchaseLogBuilder setPurchaseType(String type) {
        this.purchaseType = type;
        return this;
    }

    public PurchaseLogBuilder setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PurchaseLogBuilder setItemName(String itemName) {
        this.itemName = itemName;
        return this;
    }

    public PurchaseLogBuilder setCashType(String cashType) {
        this.cashType = cashType;
        return this;
    }

    public PurchaseLogBuilder setPrice(String price) {
        this.price = price;
        return this;
    }

    public PurchaseLogBuilder setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public PurchaseLogBuilder setPurchaseData(String purchaseData){
        this.purchaseData = purchaseData;
        return this;
    }

    @Override
    public Event build() {
        Event collectedLog = super.build();

        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPurchase_type(purchaseType == null ? "" : purchaseType);
        purchaseInfo.setItem_id(itemId == null ? "" : itemId);
        purchaseInfo.setItem_name(itemName == null ? "" : itemName);
        purchaseInfo.setCash_type(cashType == null ? "" : cashType);
        purchaseInfo.setPrice(price == null ? "" : price);
        purchaseInfo.setCurrency(currency == null ? "" : currency);


        ActionInfo actionInfo = collectedLog.getAction_info();
        // The action type is forced to "purchase". The purchase fields then replace the whole
        // action param, so anything set through setActionParam or putActionParam is lost.
        actionInfo.setAction_type("purchase");
        actionInfo.setAction_param(gson.fromJson(gson.toJson(purchaseInfo), JsonObject.class));

        // Blank purchaseData is not tried. Otherwise it is parsed as a JSON object and added under
        // the "extra" key; text Gson cannot parse is skipped, and the Event is built without it.
        if(purchaseData != null && purchaseData.trim().length() > 0){
            try {
                actionInfo.getAction_param().add("extra", gson.fromJson(purchaseData, JsonObject.class));
            }catch(JsonSyntaxException e){
                //Json 문자열이 아닐경우 무시한다.
            }
        }

        collectedLog.setAction_info(actionInfo);

        return collectedLog;
    }
}
