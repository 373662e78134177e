package com.fenvozo.stovesdkcore.core;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.google.IabHelper;
import com.fenvozo.stovesdkcore.iab.google.IabResult;
import com.fenvozo.stovesdkcore.iab.google.Inventory;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.RestoreConfirmOrderLoader;
import com.fenvozo.stovesdkcore.loader.ValidateOrderLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ConfirmOrderResult;
import com.fenvozo.stovesdkcore.network.StoveHttpResponse;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore
{
	/**
	 * Restores one Google purchase. It fetches the market game list, maps market item id to item
	 * id for non-subscription items, then confirms the restore with the server and consumes the
	 * purchase in the store.
	 */
	private static void restoreGooglePurchaseInternal(final Context context, final int apiNum, final String requestId, final IabHelper iabHelper, final Inventory inventory, final JSONObject params)
	{
		// nickname_no falls back to -1 when params is null or lacks the key. The value is copied
		// into a final local so the anonymous listeners can capture it.
		long nickNameNoValue = -1;
		if (params != null) {
			nickNameNoValue = params.optLong("nickname_no", -1);
		}
		final long nickNameNo = nickNameNoValue;

		LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>()
		{
			@Override
			public void onLoadSuccess(final GetMarketGameListResult result)
			{
				if(result != null && result.getContext() != null)
				{
					final int return_code = result.getReturn_code();
					if(return_code == 0)
					{
						List<ItemInfoModel> itemList = result.getContext().getItem_info();
						HashMap<String, String> items = new HashMap<String, String>();
						for(ItemInfoModel item : itemList)
						{
							// The flag is compared in lower case, so both "N" and "n" mark a
							// non-subscription item.
							if(item.getSubscribe_yn().toLowerCase().equals("n"))
							{
								items.put(item.getMarket_item_id(), item.getItem_id());
							}
						}

						for (String s : inventory.getAllOwnedSkus())
						{
							if (s != null)
							{
								Purchase purchaseInfo = inventory.getPurchase(s);

								SkuDetails skuDetail = inventory.getSkuDetails(s);
								OrderRestoreInfoEntity orderRestoreInfoEntity = new OrderRestoreInfoEntity();
								if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload()))
								{
									String developerPayload = purchaseInfo.getDeveloperPayload();
									JSONObject validateOrderInfo = Stove.getValidateOrderInfo();
									// Only orders that checkRestore's validate response flagged
									// true are restored, so checkRestore must run first. Stove
									// clears that map at the start of each checkRestore, and an
									// absent or false entry skips the purchase.
									if (validateOrderInfo != null && validateOrderInfo.optBoolean(developerPayload, false))
									{
										// This is null when the SKU is a subscription or is not in
										// the game list, because only items with subscribe_yn "n"
										// are mapped.
										orderRestoreInfoEntity.setItemId(items.get(purchaseInfo.getSku()));
										orderRestoreInfoEntity.setMarketItemId(purchaseInfo.getSku());
										orderRestoreInfoEntity.setOrderId(developerPayload);
										orderRestoreInfoEntity.setNickNameNo(nickNameNo);
										orderRestoreInfoEntity.setReceiverMemberNo(-1);
										orderRestoreInfoEntity.setSenderNickNameNo(-1);
										orderRestoreInfoEntity.setReceiverNickNameNo(-1);
										orderRestoreInfoEntity.setPayload("");

										confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
										try
										{
											// Consumption is started right after confirmRestore is
											// called, not from its callback, so it never depends
											// on the confirm result.
											if(inventory.hasPurchase(orderRestoreInfoEntity.getMarketItemId()))
											{
												StoveLogger.d("StoveCore", "We have Item. Consuming it.");
												iabHelper.consumeAsync(inventory.getPurchase(orderRestoreInfoEntity.getMarketItemId()), new IabHelper.OnConsumeFinishedListener() {
													public void onConsumeFinished(Purchase purchase, IabResult result) {
														StoveLogger.d("StoveCore", "Consumption finished. Purchase: " + purchase + ", result: " + result);

														if (result.isSuccess()) {
															StoveLogger.d("StoveCore", "Consumption successful. Provisioning.");
														}
														StoveLogger.d("StoveCore", "End consumption flow.");
													}
												});
											}
										}
										catch (Exception e)
										{
											StoveLogger.e("StoveCore", "", e);
										}

										// Only the first owned purchase whose order was marked
										// restorable is confirmed and consumed in one call. Any
										// others stay owned until a later call picks them up, so
										// the 39102 notice below is never sent once a match is
										// found.
										return;
									}
								}
							}
						}
						// Reached when no owned SKU has a payload that the last validation marked
						// restorable.
						StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39102, "does not exist data"));
					}
					else if(return_code == 11236 || return_code == 90001)
					{
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback()
						{
							@Override
							public void onComplete(int returnCode, String returnMessage, String returnValue)
							{
								if(returnCode == 0 && !StoveUtils.isNull(returnValue))
								{
									restoreGooglePurchaseInternal(context, apiNum, requestId, iabHelper, inventory, params);
								}
								else
								{
									StoveToast.showDevToast(context, "confirmRestore", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 40000, "Session Error. Check Platform Server."));
								}
							}
						});
					}
					else
					{
						StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, result.getReturn_message());
						StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, result.getReturn_message()));
					}
				}
				else
				{
					StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", 39001, "Network Error");
					StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, 39001, "Network Error"));
				}
			}

			@Override
			public void onLoadFail(int return_code, String return_message)
			{
				StoveToast.showDevToast(context, "restoreGooglePurchaseInternal", return_code, return_message);
				StoveNotifier.notifyBaseModel(new BaseResult(apiNum, requestId, return_code, return_message));
			}
		}));
	}

	/**
	 * The developer payload serves as the server order id, and the store order id and token go
	 * along with it. Receiver and sender fields use -1 and the payload is empty for a restore.
	 */
	private static void confirmRestore(final Context context, final int apiNum, final String requestId, final SkuDetails skuDetail, final Purchase purchaseInfo, final OrderRestoreInfoEntity orderRestoreInfoEntity)
	{
		RestoreConfirmOrderLoader confirmOrderLoader = new RestoreConfirmOrderLoader(context
				, orderRestoreInfoEntity.getOrderId()
				, purchaseInfo.getOrderId()
				, purchaseInfo.getToken()
				, orderRestoreInfoEntity.getNickNameNo()
				, orderRestoreInfoEntity.getReceiverMemberNo()
				, orderRestoreInfoEntity.getSenderNickNameNo()
				, orderRestoreInfoEntity.getReceiverNickNameNo()
				, orderRestoreInfoEntity.getPayload()
				, "market"
				, new LoadTask.OnLoadListener<ConfirmOrderResult>()
		{
			@Override
			public void onLoadSuccess(ConfirmOrderResult confirmOrderResult)
			{
				if(confirmOrderResult != null)
				{
					int returnCode = confirmOrderResult.getReturn_code();
					String returnMessage = confirmOrderResult.getReturn_message();

					if(returnCode == 0)
					{
						// The saved restore entry is removed using the order id the server
						// returned, not the local one.
						StoveShare.removePurchaseRestoreInfo(context, confirmOrderResult.getContext().getOrderID());
						StoveNotifier.notifyPurchase(new PurchaseModel(apiNum, requestId, returnCode, returnMessage
								, confirmOrderResult.getContext().getOrderID(), confirmOrderResult.getContext().getPayload()));
						StoveCore.sendStoveLog(context, skuDetail, purchaseInfo, orderRestoreInfoEntity);
					}
					else if(returnCode == 90001)
					{
						// Only 90001 triggers a refresh here. On success the same confirm request
						// is sent again.
						refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback()
						{
							@Override
							public void onComplete(int returnCode, String returnMessage, String returnValue)
							{
								if(returnCode == 0 && !StoveUtils.isNull(returnValue))
								{
									confirmRestore(context, apiNum, requestId, skuDetail, purchaseInfo, orderRestoreInfoEntity);
								}
								else
								{
									StoveToast.showDevToast(context, "confirmRestore", 40000, "Session Error. Check Platform Server.");
									StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server."
											, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
								}
							}
						});
					}
					else
					{
						StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, returnCode, returnMessage
								, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
					}
				}
				else
				{
					StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, -1, "RestoreConfirmOrder is null", orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "restore_purchase_result");
				}
			}

			@Override
			public void onLoadFail(int return_code, String return_msg)
			{
				StoveNotifier.notifyPurchaseFailed(new PurchaseModel(requestId, return_code, return_msg
						, orderRestoreInfoEntity.getOrderId(), orderRestoreInfoEntity.getPayload()), "purchase_restore_result");
			}
		});

		confirmOrderLoader.execute();
	}

	/**
	 * Reports through sendResult with api id 38 whether a restore is pending. Only GOOGLE_PLAY is
	 * checked; any other market reports false.
	 */
	public void checkRestore(final Context context, final String requestId, final JSONObject params)
	{
		long nickNameNoValue = -1;
		if (params != null) {
			nickNameNoValue = params.optLong("nickname_no", -1);
		}

		final long nickNameNo = nickNameNoValue;

		if(Stove.getMarketType().equals("GOOGLE_PLAY"))
		{
			// Clearing first keeps marks from an earlier check from approving purchases in this
			// one. The map is filled again only after a successful validate response.
			Stove.clearValidateOrderInfo();

			ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
			if(restoreInfoEntities != null && restoreInfoEntities.size() != 0)
			{
				// Locally saved restore info counts as something to restore without querying the
				// store or the validate server.
				sendResult(requestId, true);
			}
			else
			{
				String inAppBillingKey = StoveShare.getInAppBillingKey(context);

				if(!StoveUtils.isNull(inAppBillingKey))
				{
					StoveLogger.d("StoveCore", "mInAppBillingKey != null");

					final IabHelper mHelper = new IabHelper(context, inAppBillingKey);
					mHelper.enableDebugLogging(StoveConfig.STOVE_FLAG_SHOW_LOG);
					mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
					{
						public void onIabSetupFinished(IabResult result)
						{
							StoveLogger.d("StoveCore", "IabHelper Setup finished.");

							if (result.isFailure())
							{
								mHelper.dispose();

								sendResult(requestId, false);
							}
							else
							{
								StoveLogger.d("StoveCore", "IabHelper Setup successful");

								mHelper.queryPurchaseAsync(true, false, new IabHelper.QueryInventoryFinishedListener()
								{
									@Override
									public void onQueryInventoryFinished(IabResult result, Inventory inv)
									{
										if(result.isSuccess())
										{
											// Owned purchases are sent for validation only when
											// the query returned some SKU details.
											if(!(inv.getAllSkuDetails() == null || inv.getAllSkuDetails().size() <= 0))
											{
												long memberNo = Stove.getMemberNo();

												JSONArray requestParams = new JSONArray();
												for (String s : inv.getAllOwnedSkus())
												{
													if (s != null)
													{
														Purchase purchaseInfo = inv.getPurchase(s);
														// Purchases without a developer payload are left
														// out, because the payload is the order id the
														// server validates.
														if (purchaseInfo != null && !StoveUtils.isNull(purchaseInfo.getDeveloperPayload()))
														{
															String developerPayload = purchaseInfo.getDeveloperPayload();
															JSONObject requestParam = new JSONObject();
															try
															{
																requestParam.put("order_id", developerPayload);
																requestParam.put("member_no", memberNo);
																requestParam.put("nick_name_no", nickNameNo);
																requestParams.put(requestParam);
															}
															catch (Exception e)
															{
																StoveLogger.e("StoveCore", "", e);
															}
														}
													}
												}

												LoadManager.startLoad(new ValidateOrderLoader(context, requestParams, new LoadTask.OnLoadListener<StoveHttpResponse>()
												{
													@Override
													public void onLoadSuccess(StoveHttpResponse validateOrderResult)
													{
														StoveLogger.d("StoveCore", "onLoadSuccess(), ValidateOrderLoader, validateOrderResult : " + validateOrderResult.toString());
														boolean hasRestore = false;

														// A 200 status only means transport success. The
														// body's own return_code decides the outcome.
														if(validateOrderResult.getReturnCode() == 200) {
															try {
																JSONObject resultJson = new JSONObject(validateOrderResult.getReturnMessage());

																int returnCode = resultJson.optInt("return_code", -1);
																String returnMessage = resultJson.optString("return_message", "Fail");

																StoveLogger.d("StoveCore", "returnCode : " + returnCode + ", returnMessage : " + returnMessage);

																if (returnCode == 0) {
																	JSONObject validateOrderInfo = resultJson.optJSONObject("context");
																	if (validateOrderInfo != null)
																	{

																		Iterator<String> iter = validateOrderInfo.keys();
																		while (iter.hasNext())
																		{
																			// The loop keeps going after a true value. The whole
																			// object, false entries included, is stored for
																			// restoreGooglePurchaseInternal.
																			if (validateOrderInfo.optBoolean(iter.next(), false))
																			{
																				hasRestore = true;
																			}
																		}

																		Stove.setValidateOrderInfo(validateOrderInfo);

																	}
																} else {
																	sendResult(requestId, false, returnCode, returnMessage);
																	return;
																}
															} catch (JSONException e) {
																// A body that is not valid JSON leaves hasRestore
																// false, which is reported as success with the value
																// false.
																e.printStackTrace();
															}
														}else {
															sendResult(requestId, false, 39001, "Network Error");
															return;
														}

														if(hasRestore)
														{
															sendResult(requestId, true);

														}
														else
														{
															sendResult(requestId, false);
														}
													}

													@Override
													public void onLoadFail(int returnCode, String returnMessage)
													{
														StoveLogger.d("StoveCore", "onLoadFail(), ValidateOrderLoader, returnMessage : " + returnMessage);
														sendResult(requestId, false, returnCode, returnMessage);
													}
												}));
											}
											else
											{
												sendResult(requestId, false);
											}
										}
										else
										{
											sendResult(requestId, false);
										}
									}
								});
							}
						}
					});
				}
				else
				{
					sendResult(requestId, false);
				}
			}
		}
		else
		{
			sendResult(requestId, false);
		}
	}

	private void sendResult(String requestId, boolean checkRestore)
	{
		sendResult(requestId, checkRestore, 0, "Success");
	}

	/**
	 * return_value is added only when returnCode is 0. Failures carry just the code and message.
	 */
	private void sendResult(String requestId, boolean checkRestore, int returnCode, String returnMessage)
	{
		JSONObject jsO = new JSONObject();

		try
		{
			jsO.put("return_code", returnCode);
			jsO.put("return_message", returnMessage);
			jsO.put("request_id", requestId);
			jsO.put("api_id", 38);
			if(returnCode == 0)
			{
				jsO.put("return_value", checkRestore);
			}
		}
		catch (JSONException e)
		{
			BaseResult baseResult = new BaseResult(38, requestId, -1, "Fail");
			StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			return;
		}
		StoveNotifier.notifyResult(jsO.toString());
	}

	/**
	 * Replies with api id 39. When enable_restore is absent, the state is left unchanged and the
	 * reply reports false. A value that is not a boolean is read as true.
	 */
	public static void setRestore(Context context, String requestId, JSONObject params)
	{
		boolean isRestore = false;

		if (params != null && params.has("enable_restore"))
		{
			isRestore = params.optBoolean("enable_restore", true);
			Stove.setRestoreState(isRestore);
		}

		JSONObject jsO = new JSONObject();
		try
		{
			jsO.put("return_code", 0);
			jsO.put("return_message", "Success");
			jsO.put("request_id", requestId);
			jsO.put("api_id", 39);
			jsO.put("return_value", isRestore);
		}
		catch (JSONException e)
		{
			BaseResult baseResult = new BaseResult(39, requestId, -1, "Fail");
			StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
			return;
		}
		StoveNotifier.notifyResult(jsO.toString());
	}

	/**
	 * With no network, only a 39001 notice is sent. SKT and MyCard only drop all saved restore
	 * info. Google receives the list even when it is null or empty, which happens only for API 37.
	 */
	public static void restorePurchase(Context context, int apiNum, String requestId, JSONObject params)
	{
		StoveLogger.d("StoveCore", "Stove Restore Billing Start");

		if(!StoveUtils.isAvailableNetwork(context))
		{
			BaseResult result = new BaseResult(apiNum, requestId, 39001, "Network Error");
			StoveLogger.e("StoveCore", "NETWORK ERROR");
			StoveToast.showDevToast(context, "restorePurchase", 39001, "Network Error");
			StoveNotifier.notifyBaseModel(result);
		}
		else
		{
			ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
			if (restoreInfoEntities == null || restoreInfoEntities.size() == 0)
			{
				StoveLogger.d("StoveCore", "Restore Billing Info Null");
				// Without saved restore info only API 37 goes on to the store restore
				if(apiNum != 37)
				{
					return;
				}
			}

			if(Stove.getMarketType().equals("SKT_T_STORE")) {
				//SKT T Store Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else if(Stove.getMarketType().equals("MYCARD_STORE")){
				//MyCard In-App Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else {
				//Google In-App Restore
				restoreGoogleStore(context, restoreInfoEntities, apiNum, requestId, params);
			}
		}
	}

	/**
	 * Uses API 5 with no request id or params, so nothing runs unless saved restore info exists.
	 */
	public static void restorePurchase(Context context)
	{
		restorePurchase(context, 5, "", null);
	}

	/**
	 * Runs only when saved restore info exists. Unlike restorePurchase, it does not check the
	 * network first.
	 */
	public static void restorePurchaseFromHistory(Context context)
	{
		ArrayList<OrderRestoreInfoEntity> restoreInfoEntities = StoveShare.getPurchaseRestoreInfoList(context);
		if (restoreInfoEntities != null && restoreInfoEntities.size() != 0)
		{
			if(Stove.getMarketType().equals("SKT_T_STORE")) {
				//SKT T Store Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else if(Stove.getMarketType().equals("MYCARD_STORE")){
				//MyCard In-App Restore
				StoveShare.removePurchaseRestoreInfo(context, "all");
			}else {
				//Google In-App Restore
				restoreGoogleStoreByHistory(context, restoreInfoEntities);
			}
		}
		else
		{
			StoveLogger.d("StoveCore", "Restore Billing Info Null");
		}
	}
}
