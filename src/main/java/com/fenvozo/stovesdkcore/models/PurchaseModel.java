/*
 * Reports a purchase outcome with an order id and payload. Two constructors fix the API id at 5,
 * and the third lets the caller choose it.
 */
package com.fenvozo.stovesdkcore.models;

public class PurchaseModel extends BaseResult {

    private String order_id;
    private String payload;

    public PurchaseModel(String request_id, int return_code, String return_message,
            String orderId,
            String payload) {
        super(5, request_id, return_code, return_message);
        this.order_id = orderId;
        this.payload = payload;
    }

    /**
     * order_id stays null here; only payload is recorded.
     */
    public PurchaseModel(String request_id, int return_code, String return_message,
            String payload) {
        super(5, request_id, return_code, return_message);
        this.payload = payload;
    }

    /**
     * Same as the first constructor, but the API id comes from apiNum rather than the fixed 5.
     */
    public PurchaseModel(int apiNum, String request_id, int return_code, String return_message,
            String orderId,
            String payload) {
        super(apiNum, request_id, return_code, return_message);
        this.order_id = orderId;
        this.payload = payload;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

}
