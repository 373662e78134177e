/*
 * Item reply holding a nested context whose four strings are read through getters.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Server answer about one market item:
 * {return_code, return_message, context:{market_item_id, price, item_type, subscribe_yn}}.
 */
public class ItemInfoResult extends BaseResult {
    /**
     * Null unless filled, so callers should check it before calling its getters.
     */
    private ItemContext context;

    public ItemContext getContext() {
        return context;
    }

    public static class ItemContext {
        private String market_item_id;
        /**
         * The price is text here, not a number, so a caller that needs a value must parse it.
         */
        private String price;
        private String item_type;
        private String subscribe_yn;

        public String getMarketItemID() {
            return market_item_id;
        }

        public String getPrice() {
            return price;
        }

        public String getItemType() {
            return item_type;
        }

        public String getSubscribe_yn() {
            return subscribe_yn;
        }
    }
}
