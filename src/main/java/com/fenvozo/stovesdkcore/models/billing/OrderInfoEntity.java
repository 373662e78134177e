package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.PurchaseForm;

/**
 * What a purchase screen hands to ConfirmOrderLoader: the store's order and token, the server's
 * order id, who the purchase is for and the receiver number (rNo).
 */
public class OrderInfoEntity {
    private String marketOrderId;
    private String marketTokenId;
    private String orderID;
    private PurchaseForm purchaseForm;
    private long rNo = -1;
    private String payload;

    public String getMarketOrderId() {
        return marketOrderId;
    }

    public void setMarketOrderId(String marketOrderId) {
        this.marketOrderId = marketOrderId;
    }

    public String getMarketTokenId() {
        return marketTokenId;
    }

    public void setMarketTokenId(String marketTokenId) {
        this.marketTokenId = marketTokenId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public PurchaseForm getPurchaseForm() {
        return purchaseForm;
    }

    public void setPurchaseForm(PurchaseForm purchaseForm) {
        this.purchaseForm = purchaseForm;
    }

    public long getrNo() {
        return rNo;
    }

    public void setrNo(long rNo) {
        this.rNo = rNo;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
