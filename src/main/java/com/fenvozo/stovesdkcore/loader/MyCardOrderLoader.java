/*
 * Opens a MyCard order on the server with a POST whose body is built in order(). onTask wraps
 * order and turns any exception into loadFail with code 39001 and a null result. The body joins
 * the current member from Stove, the item, price and payload passed in, a Y/N subscription flag,
 * and the receiver numbers. StoveUrlRequest parses the reply into an OrderResult.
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
 * Opens a server order paid on MyCard's web page. MyCard has no confirm step on the device, so
 * the order carries the receiver too; the answer's auth code opens the payment page.
 */
public class MyCardOrderLoader extends LoadTask<OrderResult> {
    private static final String TAG = MyCardOrderLoader.class.getSimpleName();

    private Context context;
    /**
     * Sent as subscribe_yn "Y" when true, "N" when false.
     */
    private boolean isSubscription;
    private String marketItemId;
    private String price;
    private boolean isMultiCharacterGame;
    private String payload;
    /**
     * Sent unchanged as r_member_no. Nothing here checks it.
     */
    private long rMemberNo;
    /**
     * Sent unchanged as r_nickname_no.
     */
    private long rNicknameNo;

    public MyCardOrderLoader(Context context, boolean isSubscription, String marketItemId, String price, boolean isMultiCharacterGame, String payload, long rMemberNo, long rNicknameNo, OnLoadListener<OrderResult> listener) {
        super(listener);
        this.context = context;
        this.isSubscription = isSubscription;
        this.marketItemId = marketItemId;
        this.price = price;
        this.isMultiCharacterGame = isMultiCharacterGame;
        this.payload = payload;
        this.rMemberNo = rMemberNo;
        this.rNicknameNo = rNicknameNo;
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
        // LinkedHashMap iterates in insertion order, so the body keys come out in the order they
        // are put below.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        body.put("member_no", Stove.getMemberNo());
        // For a single-character game the body gets -1L and Stove.getAccountInfo() is never
        // called. Otherwise the current account's nickname number is sent.
        body.put("nickname_no", isMultiCharacterGame ? Stove.getAccountInfo().getNicknameNo() : -1L);
        body.put("market_item_id", marketItemId);
        body.put("price", price);
        body.put("payload", payload);
        // For example, isSubscription true gives "subscribe_yn":"Y". The flag is sent as text, not
        // as a JSON boolean.
        body.put("subscribe_yn", isSubscription ? "Y" : "N");
        body.put("r_member_no", rMemberNo);
        body.put("r_nickname_no", rNicknameNo);
        return new StoveUrlRequest().requestPost(context, StoveURL.STOVE_SERVER_API_BILLING_MYCARD_ORDER, body, OrderResult.class);
    }
}
