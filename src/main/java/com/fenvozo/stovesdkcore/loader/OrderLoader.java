/*
 * Opens a server order for a market item with a POST built in order(). onTask wraps order and
 * turns any exception into loadFail with code 39001 and a null result. The body has the market
 * game id, the member and nickname numbers from Stove, and the item, price, payload and product
 * info given to the constructor. StoveUrlRequest parses the reply into an OrderResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens a server order for a market item before the store's purchase starts; the server's order
 * id goes to the store as the purchase's payload. productInfo is the store's SKU details (JSON),
 * when known.
 */
public class OrderLoader extends LoadTask<OrderResult> {
    private static final String TAG = OrderLoader.class.getSimpleName();

    private Context context;
    private String marketItemId;
    private String price;
    private boolean isMultiCharacterGame;
    private String payload;
    /**
     * Sent unchanged as product_info. When it is null, the key is still put into the body with a
     * null value.
     */
    private String productInfo;

    public OrderLoader(Context context, String marketItemId, String price, boolean isMultiCharacterGame, String payload, String productInfo, OnLoadListener<OrderResult> listener) {
        super(listener);
        this.context = context;
        this.marketItemId = marketItemId;
        this.price = price;
        this.isMultiCharacterGame = isMultiCharacterGame;
        this.payload = payload;
        this.productInfo = productInfo;
    }

    @Override
    public OrderResult onTask() {
        OrderResult result = null;
        try {
            result = order();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return result;
    }

    private OrderResult order() {
        StoveLogger.d(TAG, "order()");
        // Insertion order is kept, so the body keys go out in the order written below.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // Read from Stove when the request runs, not when the loader is built.
        body.put("member_no", Stove.getMemberNo());
        // As in the confirm request, single-character games send -1.
        body.put("nickname_no", isMultiCharacterGame ? Stove.getAccountInfo().getNicknameNo() : -1L);
        body.put("market_item_id", marketItemId);
        body.put("price", price);
        body.put("payload", payload);
        // Unlike the MyCard order, this body has no subscription flag or receiver numbers, only
        // product_info.
        body.put("product_info", productInfo);
        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_BILLING_ORDER, body, OrderResult.class);
    }
}
