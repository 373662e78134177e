package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer to a confirmed (paid) order: {return_code, return_message, context:{order_id,
 * payload}}; context may be missing on failure.
 */
public class ConfirmOrderResult extends BaseResult {
    private OrderContext context;

    public OrderContext getContext() {
        return context;
    }

    public static class OrderContext {
        private String order_id;
        private String payload;

        public String getOrderID() {
            return order_id;
        }

        public String getPayload() {
            return payload;
        }
    }
}
