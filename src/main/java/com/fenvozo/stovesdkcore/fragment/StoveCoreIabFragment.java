/*
 * Runs the start of an in-app purchase: it parses a JSON request string into an item id, a payload
 * and buyer and receiver numbers, checks them against the signed-in account, and classifies the
 * purchase as self, gift or nickname gift. The protected fields are the shared state for the later
 * steps: item info and order loaders, order confirmation, restore records and result notifications
 * all read them. initPurchase must succeed first, because it sets itemId, purchaseForm, rNo and
 * isMultiCharacterGame. Failures are reported through StoveNotifier, and the hosting activity is
 * then closed.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.support.v4.app.Fragment;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.ConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.OrderLoader;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderInfoEntity;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveCoreIabFragment extends Fragment {
	private final String TAG = "StoveCoreIabFragment";
	
	protected String itemId;
	protected String payload;
	protected String productInfo;
	protected String orderId;
	protected String requestId;
	
	protected long nicknameNo = -1;	// 구매자의 (사용자가 선택한 캐릭터) NICKNAME NO
	protected long rMemberNo = -1;	// 아이템 구매 대상자(GIFT) MEMBER_NO, 자신에게 GIFT를 사용하면 자신의 memberNo와 같게 처리
	protected long sNicknameNo = -1;// 아이템 선물자(GIFT) NICKNAME NO
	protected long rNicknameNo = -1;// 아이템 구매대상자(GIFT) NICKNAME NO, 자신에게 GIFT를 사용하면 자신의 NICKNAME_NO와 같게 처리  
	/**
	 * Stays -1 when the request names neither a receiver member nor a receiver nickname, and that
	 * -1 is what getOrderInfo sends.
	 */
	protected long rNo = -1;	// 구매 대상 번호 (rMemberNo 또는 rNicknameNo)
	
	/**
	 * Remains Unknown until initPurchase gets past the account check.
	 */
	protected PurchaseForm purchaseForm = PurchaseForm.Unknown;
	
	/**
	 * Becomes true when nickname_no is positive or the nickname-gift route is taken, and is passed
	 * to both OrderLoader and ConfirmOrderLoader.
	 */
	protected boolean isMultiCharacterGame = false;
	
	protected String marketOrderId;
	protected String marketTokenId;
	protected String marketItemType;
	protected String marketItemID;
	protected String marketItemPrice;
	
	/**
	 * The parameter holds a whole JSON object string, not a bare id. Each rejection returns false,
	 * and all of them except a missing account also notify code 39002 and finish the activity. A
	 * null account info returns false silently.
	 */
	protected boolean initPurchase(String item_id) {
		StoveLogger.e(TAG, "initPurchase() " + item_id);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(item_id);
		} catch (JSONException e) {
			// On a first call payload is still null here, because it has not been parsed yet.
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", payload));
			if(this != null) finish();
			return false;
		}
		
		try {
			this.itemId = jsonObject.getString("item_id");
			// getString throws when item_id is absent, which takes the rejection branch; optString
			// gives an empty payload instead.
			this.payload = jsonObject.optString("payload");
			StoveLogger.i(TAG, "itemId : " + this.itemId);
			StoveLogger.i(TAG, "payload : " + this.payload);
		} catch(JSONException e) {
			StoveLogger.e(TAG, "itemId is null");
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "item_id is null.", payload));
			if(this != null) finish();
			return false;
		}
		
		// optLong defaults to -1, and the checks below test for values above 0, so a 0, a negative
		// or a missing key are all treated as absent.
		nicknameNo = jsonObject.optLong("nickname_no", -1);
		rMemberNo = jsonObject.optLong("r_member_no", -1);
		sNicknameNo = jsonObject.optLong("s_nickname_no", -1);
		rNicknameNo = jsonObject.optLong("r_nickname_no", -1);
		
		if(Stove.getAccountInfo() == null) return false;
		
		// For example, nickname_no 5 while the account's nickname number is 7 is rejected; when
		// nickname_no is absent the game is treated as single-character.
		if(nicknameNo > 0) {
			if(nicknameNo != Stove.getAccountInfo().getNicknameNo()) {
				StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
				if(this != null) finish();
				return false;
			}
			isMultiCharacterGame = true;
		} else {
			isMultiCharacterGame = false;
		}
		
		// A receiver member number takes precedence over a receiver nickname. For example, if
		// r_member_no equals the account's member_no the form is Self, otherwise Gift, and either
		// way rNo holds r_member_no.
		if(rMemberNo > 0) {
			if(rMemberNo == Stove.getAccountInfo().getMember_no()) {
				StoveLogger.i(TAG, "Purchase Self");
				purchaseForm = PurchaseForm.Self;
			} else {
				StoveLogger.i(TAG, "Purchase Gift");
				purchaseForm = PurchaseForm.Gift;
			}
			rNo = rMemberNo;
		} else if(rNicknameNo > 0) {
			if(rNicknameNo == Stove.getAccountInfo().getNicknameNo()) {
				StoveLogger.i(TAG, "Purchase SelfNick");
				purchaseForm = PurchaseForm.Self;
			} else {
				StoveLogger.i(TAG, "Purchase GiftNick");
				purchaseForm = PurchaseForm.GiftNick;
			}

			// Nickname gifts require s_nickname_no to equal the account's nickname number, so an
			// absent sender (-1) is rejected. purchaseForm has already been assigned by the time
			// this check runs.
			if(sNicknameNo != Stove.getAccountInfo().getNicknameNo()) {
				StoveToast.showDevToast(getActivity(), "Purchase", 39002, "Invalid Params _ nickname number is mismatch.");
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params _ nickname number is mismatch.", payload));
				if(this != null) finish();
				return false;
			}
			isMultiCharacterGame = true;
			rNo = rNicknameNo;
		} else {
			// With no receiver, rNo stays -1 and isMultiCharacterGame keeps the value set by the
			// nickname_no check.
			StoveLogger.i(TAG, "Purchase Self");
			purchaseForm = PurchaseForm.Self;
		}
		
		return true;
	}
	
	protected void getItemInfo(LoadTask.OnLoadListener<ItemInfoResult> listener) {
		LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, listener));
	}
	
	/**
	 * Same as the overload above, except that the currency is passed through to ItemInfoLoader.
	 */
	protected void getItemInfo(String currency, LoadTask.OnLoadListener<ItemInfoResult> listener) {
		LoadManager.startLoad(new ItemInfoLoader(getActivity(), itemId, currency, listener));
	}
	
	protected void getOrderId(LoadTask.OnLoadListener<OrderResult> listener) {
		StoveLogger.d(TAG, "getOrderId()");
		// Relies on marketItemID and marketItemPrice, which initPurchase does not set, so they
		// must already be filled.
		LoadManager.startLoad(new OrderLoader(getActivity(), marketItemID, marketItemPrice, isMultiCharacterGame, payload, productInfo, listener));
	}
	
	/**
	 * The store order id and token are kept in the fields, so a retry can send them again.
	 */
	protected void confirmOrder(String marketOrderId, String marketTokenId, LoadTask.OnLoadListener<ConfirmOrderResult> confirmOrderListener) {
		StoveLogger.d(TAG, "confirmOrder()");
		this.marketOrderId = marketOrderId;
		this.marketTokenId = marketTokenId;
		// The test flag makes the call report code -1 and finish without contacting the server.
		if(StoveConfig.STOVE_TEST_FLAG_BILLING_BLOCK_CONFIRM_ORDER) {
			StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1, "Confirm Order Fail. (For Test)", orderId, payload));
			if(this != null) finish();
		}
		else
		{
			// A member number of 0 or less stops the confirmation with code -1. Otherwise
			// ConfirmOrderLoader is executed directly, not through LoadManager.
			if(Stove.getMemberNo() > 0) {
				new ConfirmOrderLoader(getActivity(), getOrderInfo(marketOrderId, marketTokenId, orderId), isMultiCharacterGame, confirmOrderListener).execute();
			} else {
				StoveNotifier.notifyPurchase(new PurchaseModel(requestId, -1, "Confirm Order Fail. MemberNo is -1", orderId, payload));
				if(this != null) finish();
			}
		}
	}
	
	/**
	 * Combines the store ids and orderId with purchaseForm, rNo and payload as set by
	 * initPurchase.
	 */
	protected OrderInfoEntity getOrderInfo(String marketOrderId, String marketTokenId, String orderId) {
		OrderInfoEntity orderInfoEntity = new OrderInfoEntity();
		orderInfoEntity.setMarketOrderId(marketOrderId);
		orderInfoEntity.setMarketTokenId(marketTokenId);
		orderInfoEntity.setOrderID(orderId);
		orderInfoEntity.setPurchaseForm(purchaseForm);
		orderInfoEntity.setrNo(rNo);
		orderInfoEntity.setPayload(payload);
		return orderInfoEntity;
	}
	
	protected void failToConfirmOrder(int code, String errorMsg) {
		// Reports through notifyPurchase, while confirmOrderFailed uses notifyPurchaseFailed
		// tagged "purchase_result". Both close the activity.
		StoveNotifier.notifyPurchase(new PurchaseModel(requestId, code, errorMsg, orderId, payload));
		if(this != null) finish();
	}
	
	protected void confirmOrderFailed(int code, String errorMsg) {
		StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, code, errorMsg, orderId, payload), "purchase_result");
		if(this != null) finish();
	}
	
	protected void saveRestoreOrderInfo() {
		// Any record already stored for this orderId is removed first, so the new record with the
		// current fields replaces it.
		StoveShare.removePurchaseRestoreInfo(getActivity(), orderId);
		OrderRestoreInfoEntity info = new OrderRestoreInfoEntity();
		info.setMarketItemType(marketItemType);
		info.setItemId(itemId);
		info.setMarketItemId(marketItemID);
		info.setOrderId(orderId);
		info.setNickNameNo(nicknameNo);
		info.setSenderNickNameNo(sNicknameNo);
		info.setReceiverMemberNo(rMemberNo);
		info.setReceiverNickNameNo(rNicknameNo);
		info.setRequestId(requestId);
		info.setPayload(payload);
		StoveShare.addPurchaseRestoreInfo(getActivity(), info);
	}
	
	protected void finish() {
		// Does nothing once the fragment is detached and getActivity returns null.
		if(getActivity() != null) getActivity().finish();
	}
}
