/*
 * Re-sends an order confirmation for a purchase that is being restored, as a background load task.
 * The constructor stores order, market and recipient ids. restoreConfirmOrder copies them into a
 * ConfirmOrderEntity and adds the member number of the current session. It picks the self-purchase
 * or gift URL from the recipient ids and sends a PUT that is parsed as ConfirmOrderResult.
 * Exceptions lead to loadFail with code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderEntity;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class RestoreConfirmOrderLoader extends LoadTask<ConfirmOrderResult> {

    private static final String TAG = RestoreConfirmOrderLoader.class.getSimpleName();
    private Context context;
    private String market_order_id = "";
    private String order_id = "";
    private String market_token_id = "";
    /**
     * -1 marks an id as unset; only positive values count in the checks that choose the sender
     * nickname and the gift form.
     */
    private long nickname_no = -1;
    private long r_member_no = -1;
    private long r_nickname_no =-1;
    private long s_nickname_no =-1;
    private String payload = "";
    private String fromCode;

    public RestoreConfirmOrderLoader(Context context, String order_id, final String market_order_id, String market_token_id, long nickname_no, long r_member_no, long s_nickname_no, long r_nickname_no, String payload, String fromCode, OnLoadListener<ConfirmOrderResult> listener ){
        super(listener);
        this.context = context;
        this.order_id = order_id;
        this.market_order_id = market_order_id;
        this.market_token_id = market_token_id;
        this.nickname_no = nickname_no;
        this.r_member_no = r_member_no;
        this.r_nickname_no = r_nickname_no;
        this.s_nickname_no = s_nickname_no;
        this.payload = payload;
        this.fromCode = fromCode;
    }

    /**
     * Same as the main constructor, with fromCode left null.
     */
    public RestoreConfirmOrderLoader(Context context, String order_id, final String market_order_id, String market_token_id, long nickname_no, long r_member_no, long s_nickname_no, long r_nickname_no, String payload, OnLoadListener<ConfirmOrderResult> listener ){
        this(context, order_id, market_order_id, market_token_id, nickname_no, r_member_no, s_nickname_no, r_nickname_no, payload, null, listener);
    }

    @Override
    public ConfirmOrderResult onTask() {

        ConfirmOrderResult confirmorderEntity = null;
        try {
            confirmorderEntity = restoreConfirmOrder();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return confirmorderEntity;
    }

    private ConfirmOrderResult restoreConfirmOrder() {
        StoveLogger.d(TAG, "restoreConfirmOrder()");
        PurchaseForm purchaseFlag = PurchaseForm.Self;

        //build Parameter data
        ConfirmOrderEntity data = new ConfirmOrderEntity();
        data.setMarket_order_id(market_order_id);
        data.setMarket_token_id(market_token_id);
        // The member number comes from the Stove session when the task runs, not from a
        // constructor argument.
        data.setMember_no(Stove.getMemberNo());
        data.setOrder_id(order_id);
        data.setNickname_no(nickname_no);
        // A positive sender nickname replaces nickname_no in the payload; for example, nickname_no
        // 5 with s_nickname_no 9 sends 9.
        if (s_nickname_no > 0){

            data.setNickname_no(s_nickname_no);
        }
        data.setR_member_no(r_member_no);
        data.setR_nickname_no(r_nickname_no);

        // Recipient member wins over recipient nickname: r_member_no 0 with r_nickname_no 77 gives
        // GiftNick, while r_member_no 3 gives Gift whatever the nickname is.
        if(r_member_no > 0 ) {
            purchaseFlag = PurchaseForm.Gift;
        }
        else if( r_nickname_no > 0 ) {
            purchaseFlag = PurchaseForm.GiftNick;
        }

        //send http request
        StoveUrlRequest req = new StoveUrlRequest();

        // Gift and GiftNick both use the gift confirm URL; only a self purchase uses the plain
        // one.
        String URL = (purchaseFlag == PurchaseForm.Self) ? StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER :
                StoveURL.STOVE_SERVER_API_BILLING_CONFIRM_ORDER_GIFT;
        ConfirmOrderResult confirmOrderResult = req.requestPut(context, URL, data, ConfirmOrderResult.class, true);
        return confirmOrderResult;
    }
}
