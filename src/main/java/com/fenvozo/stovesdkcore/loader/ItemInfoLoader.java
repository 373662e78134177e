/*
 * Looks up the market item for one game item with a GET request. onTask wraps itemInfo and turns
 * any exception into loadFail with code 39001 and a null result. itemInfo always sends
 * market_game_id and item_id. It adds currency only when one was given, and StoveUrlRequest parses
 * the reply into an ItemInfoResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

/**
 * Reads the market item behind one of the game's items (market item id, price, item type,
 * subscription flag); currency, when given, asks the price in that currency.
 */
public class ItemInfoLoader extends LoadTask<ItemInfoResult> {
    private static final String TAG = ItemInfoLoader.class.getSimpleName();

    private Context context;
    private String itemId;
    /**
     * Null means no currency is asked for. The two-argument constructor always leaves it null.
     */
    private String currency;

    public ItemInfoLoader(Context context, String itemId, OnLoadListener<ItemInfoResult> listener) {
        // Chains to the full constructor with a null currency, so the request carries no currency
        // parameter.
        this(context, itemId, null, listener);
    }

    public ItemInfoLoader(Context context, String itemId, String currency, OnLoadListener<ItemInfoResult> listener) {
        super(listener);
        this.context = context;
        this.itemId = itemId;
        this.currency = currency;
    }

    @Override
    public ItemInfoResult onTask() {
        ItemInfoResult result = null;
        try {
            result = itemInfo();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private ItemInfoResult itemInfo() {
        StoveLogger.d(TAG, "itemInfo()");
        // Kept as a Uri.Builder rather than a String so the optional currency can still be
        // appended. For example, item "gem_100" with currency "USD" gives
        // ?market_game_id=…&item_id=gem_100&currency=USD.
        Uri.Builder url = Uri.parse(StoveURL.STOVE_SERVER_API_BILLING_ITEM_INFO).buildUpon()
                .appendQueryParameter("market_game_id", OnlineSetting.getInstance().getMarketGameId())
                .appendQueryParameter("item_id", itemId);
        // Only a null is left out. An empty string is still sent as "currency=".
        if (currency != null) {
            url.appendQueryParameter("currency", currency);
        }
        return new StoveUrlRequest().requestGet(context, url.build().toString(), ItemInfoResult.class);
    }
}
