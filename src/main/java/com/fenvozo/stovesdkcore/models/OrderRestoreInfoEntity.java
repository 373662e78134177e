/*
 * Holds one pending store purchase: item ids and type, the store order id, the buyer and gift
 * receiver numbers, the request id, the payload and the purchase time. It has plain getters and
 * setters, and each number field starts at -1, so an unset one reads -1 rather than 0.
 */
package com.fenvozo.stovesdkcore.models;

/**
 * A purchase kept on the device (StoveShare) from the start of the store's purchase until the
 * server confirmed it, so that an unconfirmed purchase can be restored later.
 */
public class OrderRestoreInfoEntity {
    private String itemId;
    private String marketItemId;
    private String marketItemType;
    private String orderId;
    /**
     * A setter can overwrite -1 with any value, including 0 or -1 itself; nothing here validates
     * the numbers.
     */
    private long nickNameNo = -1;
    private long senderNickNameNo = -1;
    /**
     * These receiver numbers line up with ConfirmOrderEntity's r_member_no and r_nickname_no,
     * which also default to -1.
     */
    private long receiverMemberNo = -1;
    private long receiverNickNameNo = -1;
    /**
     * requestId and payload are stored as given, with no check for null or empty text.
     */
    private String requestId;
    private String payload;
    /**
     * purchaseTimestamp also starts at -1, so a caller can see that no time was recorded yet.
     */
    private long purchaseTimestamp = -1;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getMarketItemType() {
        return marketItemType;
    }

    public void setMarketItemType(String marketItemType) {
        this.marketItemType = marketItemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getNickNameNo() {
        return nickNameNo;
    }

    public void setNickNameNo(long nickNameNo) {
        this.nickNameNo = nickNameNo;
    }

    public long getSenderNickNameNo() {
        return senderNickNameNo;
    }

    public void setSenderNickNameNo(long senderNickNameNo) {
        this.senderNickNameNo = senderNickNameNo;
    }

    public long getReceiverMemberNo() {
        return receiverMemberNo;
    }

    public void setReceiverMemberNo(long receiverMemberNo) {
        this.receiverMemberNo = receiverMemberNo;
    }

    public long getReceiverNickNameNo() {
        return receiverNickNameNo;
    }

    public void setReceiverNickNameNo(long receiverNickNameNo) {
        this.receiverNickNameNo = receiverNickNameNo;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public long getPurchaseTimestamp() {
        return purchaseTimestamp;
    }

    public void setPurchaseTimestamp(long purchaseTimestamp) {
        this.purchaseTimestamp = purchaseTimestamp;
    }
}
