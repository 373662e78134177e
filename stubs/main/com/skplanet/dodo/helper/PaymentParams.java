/*
 * Stand-in for OneStore's (T store) IAP plugin payment parameters,
 * com.skplanet.dodo.helper.PaymentParams, which is not published on Maven Central.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
    private final String appId;
    private final String productId;
    private final String tid;

    private PaymentParams(Builder b) {
        appId = b.appId;
        productId = b.productId;
        tid = b.tid;
    }

    public static class Builder {
        private final String appId;
        private final String productId;
        private String tid;

        public Builder(String appId, String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        public Builder addTid(String tid) {
            this.tid = tid;
            return this;
        }

        public PaymentParams build() {
            return new PaymentParams(this);
        }
    }
}
