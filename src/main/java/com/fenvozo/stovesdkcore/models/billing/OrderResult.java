package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to a new order: {return_code, return_message, context:{order_id, payload,
 * auth_code}}; auth_code (the payment page's key) only for MyCard orders.
 */
public class OrderResult extends BaseResult {
    private OrderContext context;

    public OrderContext getContext() {
        return context;
    }

    public static class OrderContext {
        private String order_id;
        private String payload;
        private String auth_code;

        public String getOrderID() {
            return order_id;
        }

        public String getPayload() {
            return payload;
        }

        public String getAuthCode() {
            return auth_code;
        }
    }
}
