/*
 * Holds a market item list reply: the common result fields plus a context object wrapping the
 * item_info list of ItemInfoModel. The constructor sets only the common fields, so context stays
 * null until a parsed reply fills it.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Market item list of the game: {return_code, return_message, context:{item_info:[...]}}.
 */
public class GetMarketGameListResult extends BaseResult {

    /**
     * Null when built through the constructor or when the reply has no context key.
     */
    private MarketContext context;

    public GetMarketGameListResult(int api_id, String request_id, int return_code, String return_message) {
        super(api_id, request_id, return_code, return_message);
    }

    public MarketContext getContext() {
        return context;
    }

    /**
     * Static, so an instance can be created without an enclosing GetMarketGameListResult, which
     * Gson needs for nested classes.
     */
    public static class MarketContext {
        private List<ItemInfoModel> item_info;

        public List<ItemInfoModel> getItem_info() {
            return item_info;
        }

        public void setItem_info(List<ItemInfoModel> item_info) {
            this.item_info = item_info;
        }
    }
}
