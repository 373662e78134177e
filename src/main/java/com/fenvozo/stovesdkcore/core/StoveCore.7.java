package com.fenvozo.stovesdkcore.core;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.iab.tstore.OneStoreUtils;
import com.fenvozo.stovesdkcore.iab.tstore.Response;
import com.fenvozo.stovesdkcore.loader.CrossPromotionLoader;
import com.fenvozo.stovesdkcore.loader.GetMarketGameListLoader;
import com.fenvozo.stovesdkcore.loader.ItemInfoLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.ValidCharacterLoader;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.CrossPromotionResult;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.ItemInfoModel;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.models.ValidCharacterResult;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class StoveCore {

    private void setCharacter(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "setCharacter()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "SetCharacter", 39005, "No Initialized");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39005, "No Initialized"));
            return;
        } else if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "SetCharacter", 39006, "No Logged in");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39006, "No Logged in"));
            return;
        }

        if ((params == null) || params.optLong("character_no") <= 0 || TextUtils.isEmpty(params.optString("character_name")) || params.has("world_id") == false) {
            StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
        } else {
            if (params.length() > 0) {
                // "N" applies the given character locally without waiting for server validation
                if (TextUtils.isEmpty(params.optString("api_call_yn")) == false && "N".equals(params.optString("api_call_yn"))) {
                    validCharacter(context, params.optLong("character_no"), params.optString("character_name"), params.optString("world_id"), null, "");
                    StoveToast.showDevToast(context, "SetCharacter", 0, "Success");

                    LoadManager.startLoad(new ValidCharacterLoader(context, params.optLong("character_no"), new LoadTask.OnLoadListener<ValidCharacterResult>() {
                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {

                        }

                        @Override
                        public void onLoadSuccess(ValidCharacterResult object) {

                        }
                    }));

                } else if (Stove.isValidAccessToken(context)) {
                    try {
                        final long nickNameNo = params.getLong("character_no");

                        if (nickNameNo < 0) {
                            StoveToast.showDevToast(context, "SetCharacter", 39002, "39002nicknameNo is mismatch");
                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "39002nicknameNo is mismatch"));
                        } else {
                            LoadManager.startLoad(new ValidCharacterLoader(context, nickNameNo, new LoadTask.OnLoadListener<ValidCharacterResult>() {
                                @Override
                                public void onLoadFail(int returnCode, String returnMessage) {
                                    StoveToast.showDevToast(context, "SetCharacter", returnCode, returnMessage);
                                    StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, returnCode, returnMessage));
                                }

                                @Override
                                public void onLoadSuccess(ValidCharacterResult object) {
                                    if (object != null) {
                                        if (object.getReturn_code() == 0) {
                                            validCharacter(context, nickNameNo, object.getCharacter_name(), object.getWorld_id(), object, requestId);
                                            if (Stove.getCharacterInfoList() == null || Stove.getCharacterInfoList().size() == 0) {
                                                ArrayList<CharacterInfoList> tempList = new ArrayList<>();
                                                CharacterInfoList listModel = new CharacterInfoList();
                                                listModel.setNickname_no(nickNameNo);
                                                listModel.setNickname(object.getCharacter_name());
                                                listModel.setWorld_id(object.getWorld_id());
                                                listModel.setGame_id(OnlineSetting.getInstance().getGameId());

                                                tempList.add(listModel);
                                                Stove.setCharacterInfoList(tempList);
                                            } else {

                                                boolean isCheck = false;
                                                for (CharacterInfoList model : Stove.getCharacterInfoList()) {
                                                    if (model.getWorld_id().equals(object.getWorld_id()) && model.getNickname_no() == nickNameNo) {

                                                        isCheck = true;
                                                        break;
                                                    }
                                                }
                                                if (isCheck == false) {

                                                    ArrayList<CharacterInfoList> tempList = Stove.getCharacterInfoList();
                                                    CharacterInfoList listModel = new CharacterInfoList();
                                                    listModel.setNickname_no(nickNameNo);
                                                    listModel.setNickname(object.getCharacter_name());
                                                    listModel.setWorld_id(object.getWorld_id());
                                                    listModel.setGame_id(OnlineSetting.getInstance().getGameId());

                                                    tempList.add(listModel);
                                                    Stove.setCharacterInfoList(tempList);
                                                }
                                            }

                                        } else if (object.getReturn_code() == 11236 || object.getReturn_code() == 90001) {
                                            // Session expired: refresh the token and retry
                                            refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                                @Override
                                                public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                                    if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                        StoveCore.this.setCharacter(context, requestId, params);
                                                    } else {
                                                        StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                                    }
                                                }
                                            });
                                        } else {
                                            StoveToast.showDevToast(context, "SetCharacter", object.getReturn_code(), object.getReturn_message());
                                            StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, object.getReturn_code(), object.getReturn_message()));
                                        }

                                    } else {
                                        StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                                    }
                                }
                            }));
                        }
                    } catch (JSONException e) {
                        StoveLogger.e("StoveCore", e.toString());

                        StoveToast.showDevToast(context, "SetCharacter", 39002, "Invalid Params.");
                        StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 39002, "Invalid Params."));
                    }
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.setCharacter(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "SetCharacter", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, 40000, "Session Error. Check Platform Server."));
                            }
                        }
                    });
                }
            }
        }
    }

    public void validCharacter(final Context context, final long nickNameNo, String nickname, String worldId, ValidCharacterResult object, String requestId) {
        Stove.setLogin(true);
        Stove.getAccountInfo().setNicknameNo(nickNameNo);
        Stove.getAccountInfo().setAccount_nickname(nickname);
        Stove.setWorld_id(worldId);

        StoveServiceUtil.getInstance().enableHeartbeatService(context.getApplicationContext(), true, true);

        if (Stove.getRestoreState()) {
            restorePurchase(context);
        }

        if (object != null) {
            if (!TextUtils.isEmpty(requestId)) {
                StoveToast.showDevToast(context, "SetCharacter", object.getReturn_code(), object.getReturn_message());
                StoveNotifier.notifySetCharacter(new ValidCharacterModel(requestId, object.getReturn_code(), object.getReturn_message(), object.getCharacter_no(), object.getCharacter_name()));
            }
        }

        StoveLogBridge bridge = StoveLogBridge.getInstance(context);
        bridge.sendCustomAction("set_character", null, null, null, "stove_mobile_sdk", -1);

        if (Stove.getMarketType().equalsIgnoreCase("SKT_T_STORE")) {
            // Cancel subscription items whose OneStore history status is not PH00
            LoadManager.startLoad(new GetMarketGameListLoader(context, new LoadTask.OnLoadListener<GetMarketGameListResult>() {
                @Override
                public void onLoadSuccess(GetMarketGameListResult object) {
                    if (object != null) {
                        int returnCode = object.getReturn_code();
                        if (returnCode == 0) {
                            for (ItemInfoModel item : object.getContext().getItem_info()) {
                                if ("Y".equals(item.getSubscribe_yn())) {
                                    final String itemID = item.getItem_id();
                                    OneStoreUtils.historyRequest(null, context, item.getMarket_item_id(), new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, Response.Product product) {
                                            if (success && !"PH00".equals(product.status.code)) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                                                            @Override
                                                            public void onResponse(boolean success) {
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                }
            }));
        }

        LoadManager.startLoad(new CrossPromotionLoader(context, new LoadTask.OnLoadListener<CrossPromotionResult>() {
            @Override
            public void onLoadSuccess(CrossPromotionResult object) {
                if (object != null) {
                    int returnCode = object.getReturn_code();
                    if (returnCode == 0) {
                        StoveShare.setCrossPromotionResult(context, object.toString());
                    }
                }
            }

            @Override
            public void onLoadFail(int returnCode, String returnMessage) {
            }
        }));
    }

    private void historySubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Get Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39006, "No Login State."));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    String itemID = params.optString("item_id");

                    LoadManager.startLoad(new ItemInfoLoader(context, itemID, new LoadTask.OnLoadListener<ItemInfoResult>() {
                        @Override
                        public void onLoadSuccess(final ItemInfoResult itemInfoResult) {
                            if (itemInfoResult != null) {
                                int returnCode = itemInfoResult.getReturn_code();
                                if (returnCode == 0) {
                                    final String itemID = itemInfoResult.getContext().getMarketItemID();

                                    OneStoreUtils.historyRequest(null, context, itemID, new OneStoreUtils.OnHistoryListener() {
                                        @Override
                                        public void onResponse(boolean success, Response.Product product) {
                                            int code = (success && "PH00".equals(product.status.code)) ? 0 : -1;
                                            String message = (success && "PH00".equals(product.status.code)) ? "Success" : "Fail";
                                            StoveToast.showDevToast(context, "Cancel Subscription", code, message);
                                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, code, message));
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {
                            StoveToast.showDevToast(context, "Cancel Subscription", -1, "Fail");
                            StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, -1, "Fail"));
                        }
                    }));
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.historySubscribe(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 40000, "check platform server."));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Get Subscribe", 39002, "Invalid Params.");
                StoveNotifier.notifyGetSubscribe(new GetSubscribeModel(requestId, 39002, "Invalid Params."));
            }
        }
    }

    private void cancelSubscribe(final Context context, final String requestId, final JSONObject params) {
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39005, "No Initialized");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39005, "No Initialized"));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Cancel Subscribe", 39006, "No Login State.");
            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39006, "No Login State."));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    String itemID = params.optString("item_id");

                    OneStoreUtils.cancelRequest(null, context, itemID, new OneStoreUtils.OnCancelListener() {
                        @Override
                        public void onResponse(boolean success) {
                            int code = success ? 0 : -1;
                            String message = success ? "Success" : "Fail";

                            StoveToast.showDevToast(context, "Cancel Subscription", code, message);
                            StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, code, message));
                        }
                    });
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.cancelSubscribe(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "cancelSubscribe", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 40000, "check platform server."));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Cancel Subscribe", 39002, "Invalid Params.");
                StoveNotifier.notifyCancelSubscribe(new CancelSubscribeModel(requestId, 39002, "Invalid Params."));
            }
        }
    }

    private void purchase(final Context context, final String requestId, final JSONObject params) {
        StoveLogger.d("StoveCore", "purchase()");
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "Purchase", 39005, "No Initialized");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39005, "No Initialized", params.optString("payload")));
        } else if (!Stove.isLogin()) {
            StoveToast.showDevToast(context, "Purchase", 39006, "No Login State.");
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39006, "No Login State.", params.optString("payload")));
        } else {
            if (params.length() > 0) {
                if (Stove.isValidAccessToken(context)) {
                    StoveCore.displayPalmpleUI(context, requestId, "com.palmple.action.PURCHASE", params.toString());
                } else {
                    refreshAccessToken(context, new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                StoveCore.this.purchase(context, requestId, params);
                            } else {
                                StoveToast.showDevToast(context, "purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "check platform server.", params.optString("payload")));
                            }
                        }
                    });
                }
            } else {
                StoveToast.showDevToast(context, "Purchase", 39002, "Invalid Params.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 39002, "Invalid Params.", params.optString("payload")));
            }
        }
    }
}
