package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.text.TextUtils;
import com.google.gson.JsonObject;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.iab.google.Purchase;
import com.fenvozo.stovesdkcore.iab.google.SkuDetails;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.IssueOnlineAccessTokenLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.MemberInfoLoader;
import com.fenvozo.stovesdkcore.loader.RequestCouponLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendInviteLoader;
import com.fenvozo.stovesdkcore.loader.RequestFriendListLoader;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.models.PurchaseForm;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request handler below tags every outcome with its own operation code and the caller's
 * requestId, so the caller can match replies. The codes are 105 for sending an email, 106 for
 * email info, 107 for a coupon, 108 for a member search, 200 for adding friends and 201 for the
 * friend list. Precondition failures go through notifyBaseModel, while loader outcomes are sent as
 * JSON through notifyResult.
 */
public class StoveCore {

    private void sendEmailCertification(final Context context, final String requestId, JSONObject value) {
        //  Stove SDK 초기화 여부를 체크합니다.
        //  초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39005, "No Initialized"));
            return;
        }

        //  Stove SDK 로그인 여부를 체크합니다.
        //  로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "sendEmailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(105, requestId, 39006, "No Logged in"));
            return;
        }

        // optString gives an empty string when "email" is absent. Whether that passes is left to
        // sendingEmailCheck.
        boolean isCheck = StoveUtils.sendingEmailCheck(value.optString("email"));
        if( isCheck ){
            LoadManager.startLoad(new VerifyEmailLoader(context, value.optString("email"),
                    new LoadTask.OnLoadListener<BaseResult>() {
                        @Override
                        public void onLoadSuccess(BaseResult result) {

                            if (result != null) {
                                BaseResult baseResult = new BaseResult(105, requestId, result.getReturn_code(), result.getReturn_message());
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            } else {
                                StoveToast.showDevToast(context, "VerifyEmail", 39001, "Network Error");
                                BaseResult baseResult = new BaseResult(105, requestId, 39001, "Network Error");
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            }
                        }

                        @Override
                        public void onLoadFail(int errorCode, String errorMessage) {
                            // The loader's own code is shown only in the dev toast. The caller
                            // always receives 39001.
                            StoveToast.showDevToast(context, "VerifyEmail", errorCode, errorMessage);
                            BaseResult baseResult = new BaseResult(105, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }));
        }else {
            // A failed address check is reported as 39017, with the message taken from the
            // localized string resource.
            BaseResult baseResult = new BaseResult(105, requestId, 39017, context.getString(com.fenvozo.stovesdk.R.string.login_ui_input_email));
            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
        }

    }

    private void getEmailCertificationInfo(final Context context, final String requestId, JSONObject value) {
        //  Stove SDK 초기화 여부를 체크합니다.
        //  초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "emailCertification", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39005, "No Initialized"));
            return;
        }

        //  Stove SDK 로그인 여부를 체크합니다.
        //  로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "emailCertification", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, 39006, "No Logged in"));
            return;
        }

        LoadManager.startLoad(new CertifiedEmailLoader(context, value,
                new LoadTask.OnLoadListener<CertifiedEmailResult>() {
                    @Override
                    public void onLoadSuccess(CertifiedEmailResult result) {

                        if (result != null) {

                            // Only a zero return code stamps the request id and type onto the
                            // server result itself. Other codes are passed on as a plain
                            // BaseResult.
                            if(result.getReturn_code() == 0) {
                                result.setRequest_id(requestId);
                                result.setOb_type(106);

                                StoveNotifier.notifyEmailCertification(result);
                            }
                            else{
                                StoveNotifier.notifyBaseModel(new BaseResult(106, requestId, result.getReturn_code(), result.getReturn_message()));
                            }

                        } else {
                            StoveToast.showToast(context, "Error. Certified Email Server API");
                            BaseResult baseResult = new BaseResult(106, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }

                    @Override
                    public void onLoadFail(int errorCode, String errorMessage) {
                        // The loader's code is only logged here. Every failure reaches the caller
                        // as 39001.
                        StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : "+errorMessage);
                        BaseResult baseResult = new BaseResult(106, requestId, 39001, "Network Error");
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }
                }));
    }

    private static void requestCoupon(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "requestCoupon", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "requestCoupon", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "requestCoupon", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39006, "No SetCharcter"));
            return;
        }

        // A coupon_id that is missing or empty is rejected before any network call.
        if (value == null || TextUtils.isEmpty(value.optString("coupon_id"))) {
            StoveToast.showDevToast(context, "requestCoupon", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, 39002, "Invalid Param"));
            return;
        }

        Map<String, String> configMap = OnlineSetting.getInstance().getSettingInfo().getCONFIG_INFO();
        // A missing COUPON_URL in the online settings is reported as -1, not as one of the 39xxx
        // codes.
        if (configMap.get("COUPON_URL") == null) {
            StoveToast.showDevToast(context, "requestCoupon", -1, "Not Found COUPON Url");
            StoveNotifier.notifyBaseModel(new BaseResult(107, requestId, -1, "Not Found COUPON Url"));
            return;
        }

        LoadManager.startLoad(new RequestCouponLoader(context, configMap.get("COUPON_URL"), value, new LoadTask.OnLoadListener<BaseResult>() {
            @Override
            public void onLoadSuccess(BaseResult result) {
                BaseResult baseResult = new BaseResult(107, requestId, result.getReturn_code(), result.getReturn_message());
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                BaseResult baseResult = new BaseResult(107, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }
        }));
    }

    private static void searchMemberInfo(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39006, "No SetCharcter"));
            return;
        }

        // "values" must be a JSON array with at least one entry. A string or object under that key
        // fails optJSONArray and is rejected.
        if (value == null || TextUtils.isEmpty(value.optString("search_type")) || value.optJSONArray("values") == null
                || value.optJSONArray("values").length() == 0) {
            StoveToast.showDevToast(context, "searchMemberInfo", 39002, "Invalid Param");
            StoveNotifier.notifyBaseModel(new BaseResult(108, requestId, 39002, "Invalid Param"));
            return;
        }

        LoadManager.startLoad(new MemberInfoLoader(context, value, new LoadTask.OnLoadListener<MemberInfoResult>() {
            @Override
            public void onLoadSuccess(MemberInfoResult result) {
                if (result != null) {
                    int resultCode = result.getReturn_code();
                    String resultMsg = result.getReturn_message();

                    // On success, a new MemberInfoResult is built with the caller's requestId
                    // instead of forwarding the server object.
                    if (resultCode == 0) {

                        StoveToast.showDevToast(context, "searchMemberInfo", resultCode, resultMsg);
                        StoveNotifier.notifyMemberInfo(new MemberInfoResult(requestId, resultCode, resultMsg, result.getAccount_infos()));
                    } else {
                        BaseResult baseResult = new BaseResult(108, requestId, result.getReturn_code(), result.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }
                } else {
                    StoveToast.showToast(context, "Error. Member Info Search Server API");
                    BaseResult baseResult = new BaseResult(108, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                BaseResult baseResult = new BaseResult(108, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));

            }
        }));
    }

    private static void stoveGameFriendsAdd(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39006, "No SetCharcter"));
            return;
        }

        int friendaddType = -1;


        // optInt falls back to 0 when the value cannot be read as a number, so a non-numeric
        // "friend_add_type" takes the add path below.
        if(value != null && value.has("friend_add_type")) {
            friendaddType = value.optInt("friend_add_type");
        }

        // Only type 0 does any work. A missing key leaves -1, and any other type returns here
        // without sending any notification to the caller.
        if(friendaddType == 0) {
            if (value == null || TextUtils.isEmpty(value.optString("friends_info"))) {
                StoveToast.showDevToast(context, "stoveGameFriendsAdd", 39002, "Invalid Param");
                StoveNotifier.notifyBaseModel(new BaseResult(200, requestId, 39002, "Invalid Param"));
                return;
            } else {
                // 중복된 친구 정보를 제거합니다.
                try {
                    // getJSONArray throws if "friends_info" is a non-empty string rather than an
                    // array. That case falls into the catch below.
                    JSONArray friendsJsonArray = value.getJSONArray("friends_info");

                    HashSet<String> set = new HashSet<>();

                    if (friendsJsonArray != null) {
                        for (int i = 0; i < friendsJsonArray.length(); i++) {
                            set.add(friendsJsonArray.get(i).toString());
                        }
                    }
                    // Duplicates are found by comparing each entry's JSON text, so two objects
                    // count as equal only when they serialize identically. Because a HashSet holds
                    // them, the rebuilt array does not keep the caller's original order.
                    JSONArray finalJSONArray = new JSONArray(set.toString());
                    value.put("friends_info", finalJSONArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The invite request runs inside this callback because it reads the token from
            // StoveOnlineAccessTokenShare. That read happens only after issuance reports return
            // code 0.
            LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
                @Override
                public void onLoadSuccess(OnlineAccessTokenResponse result) {
                    if (result.getReturn_code() == 0) {

                        String onlineAccessToken = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);

                        LoadManager.startLoad(new RequestFriendInviteLoader(context, value, onlineAccessToken,
                                new LoadTask.OnLoadListener<GameFriendInviteEntity>() {
                                    @Override
                                    public void onLoadSuccess(GameFriendInviteEntity inviteResult) {
                                        if (inviteResult != null) {
                                            // getResult() is parsed with Integer.valueOf, so a
                                            // non-numeric result string throws
                                            // NumberFormatException inside this callback.
                                            GameFriendInviteEntity invite = new GameFriendInviteEntity(Integer.valueOf(inviteResult.getResult()), inviteResult.getMessgae());
                                            invite.setRequest_id(requestId);
                                            invite.setOb_type(200);
                                            invite.setValue(inviteResult.getValue());
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(invite));


                                        } else {
                                            BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                        }
                                    }

                                    @Override
                                    public void onLoadFail(int errorCode, String errorMessage) {
                                        StoveLogger.e("StoveCore", "returnCode : "+errorCode+" returnMessage : " + errorMessage);
                                        BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                                    }
                                }));
                    } else {
                        // A non-zero token issuance code is passed to the caller unchanged, and
                        // the invite is never sent.
                        BaseResult baseResult = new BaseResult(200, requestId, result.getReturn_code(), result.getReturn_message());
                        StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                    }

                }

                @Override
                public void onLoadFail(int errorCode, String errorMessage) {
                    // Any failure to issue the token is reported as 39001.
                    BaseResult baseResult = new BaseResult(200, requestId, 39001, "Network Error");
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }));
        }
    }

    private static void stoveGameFriendList(final Context context, final String requestId, JSONObject value) {
        // Stove SDK 초기화 여부를 체크합니다.
        // 초기화 되지 않고 사용하면 예외처리가 발생합니다.
        if (!Stove.isInitialize()) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39005, "No Initialized");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39005, "No Initialized"));
            return;
        }

        // Stove SDK 로그인 여부를 체크합니다.
        // 로그인 하지 않고 사용하면 예외처리가 발생합니다.
        if (Stove.getMemberNo() < 0) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No Logged in");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39006, "No Logged in"));
            return;
        }

        // 캐릭터 설정 여부 체크.
        if (Stove.getAccountInfo().getNicknameNo() == 0) {
            StoveToast.showDevToast(context, "stoveGameFriendList", 39006, "No SetCharcter");
            StoveNotifier.notifyBaseModel(new BaseResult(201, requestId, 39006, "No SetCharcter"));
            return;
        }


        // The friend list needs a freshly issued online access token, so the list request is
        // chained behind issuance.
        LoadManager.startLoad(new IssueOnlineAccessTokenLoader(context, new LoadTask.OnLoadListener<OnlineAccessTokenResponse>() {
            @Override
            public void onLoadSuccess(OnlineAccessTokenResponse result) {
                if (result.getReturn_code() == 0) {

                    String onlineAccessToken = StoveOnlineAccessTokenShare.getOnlineAccessToken(context);

                    // The caller's value is passed unchanged to the list loader, so paging
                    // parameters come from the caller.
                    LoadManager.startLoad(new RequestFriendListLoader(context, value, onlineAccessToken, new LoadTask.OnLoadListener<GameFriendListEntity>() {
                        @Override
                        public void onLoadSuccess(GameFriendListEntity friendList) {
                            if (friendList != null)      {

                                GameFriendListEntity friendListEntity = new GameFriendListEntity(Integer.valueOf(friendList.getResult()), friendList.getMessage());
                                friendListEntity.setRequest_id(requestId);
                                friendListEntity.setOb_type(201);
                                friendListEntity.setValue(friendList.getValue());
                                // Pagination is copied so the caller can ask for the next page.
                                friendListEntity.setPagination(friendList.getPagination());
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(friendListEntity));

                            } else {
                                BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                            }
                        }

                        @Override
                        public void onLoadFail(int returnCode, String returnMessage) {
                            StoveLogger.e("StoveCore", "returnCode : "+returnCode+" returnMessage : " + returnMessage);
                            BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                            StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                        }
                    }));
                } else {
                    // The token issuer's non-zero code and message reach the caller as they are.
                    BaseResult baseResult = new BaseResult(201, requestId, result.getReturn_code(), result.getReturn_message());
                    StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
                }
            }

            @Override
            public void onLoadFail(int errorCode, String errorMessage) {
                BaseResult baseResult = new BaseResult(201, requestId, 39001, "Network Error");
                StoveNotifier.notifyResult(StoveGson.gson.toJson(baseResult));
            }
        }));
    }

    private static void sendStoveLog(Context context, SkuDetails product, Purchase info, OrderRestoreInfoEntity orderRestoreInfo) {
        // Returns without logging anything if any input is missing.
        if (context == null || product == null || info == null || orderRestoreInfo == null)
            return;

        long receiverMemberNo = orderRestoreInfo.getReceiverMemberNo();
        long receiverNicknameNo = orderRestoreInfo.getReceiverNickNameNo();

        // A receiver member number decides the form before a nickname number is looked at. If both
        // are zero or negative, the purchase is treated as the user's own.
        PurchaseForm purchaseForm;
        if (receiverMemberNo > 0) {
            // Buying for a receiver whose member number matches the logged-in member counts as a
            // self purchase.
            if(receiverMemberNo == Stove.getAccountInfo().getMember_no()) {
                StoveLogger.i("StoveCore", "Purchase Self");
                purchaseForm = PurchaseForm.Self;
            }
            else {
                StoveLogger.i("StoveCore", "Purchase Gift");
                purchaseForm = PurchaseForm.Gift;
            }
        } else if (receiverNicknameNo > 0) {
            // A nickname match with the current character also counts as a self purchase. It is
            // logged separately but sent as Self.
            if(receiverNicknameNo == Stove.getAccountInfo().getNicknameNo()) {
                StoveLogger.i("StoveCore", "Purchase SelfNick");
                purchaseForm = PurchaseForm.Self;
            }
            else {
                StoveLogger.i("StoveCore", "Purchase GiftNick");
                purchaseForm = PurchaseForm.GiftNick;
            }
        } else {
            StoveLogger.i("StoveCore", "Purchase Self");
            purchaseForm = PurchaseForm.Self;
        }


        JsonObject state = new JsonObject();
        // Only Self is logged as "buy". Gift and GiftNick are both logged as "gift".
        state.addProperty("purchase_type", purchaseForm.ordinal() == PurchaseForm.Self.ordinal() ? "buy" : "gift");
        state.addProperty("item_id", orderRestoreInfo.getItemId());
        state.addProperty("item_name", product.getTitle());
        state.addProperty("cash_type", orderRestoreInfo.getMarketItemType());
        // This is the Play price in micros, sent as a string. For example, 1.99 is sent as
        // "1990000".
        state.addProperty("price", product.getPriceAmountMicros()+"");
        state.addProperty("currency", product.getPriceCurrencyCode());

        // extra starts as the store's own purchase JSON. The keys added below replace any keys
        // with the same name in it.
        JsonObject extra = StoveGson.gson.fromJson(info.getOriginalJson(), JsonObject.class);

        extra.addProperty("market", "google");
        extra.addProperty("order_id", orderRestoreInfo.getOrderId());
        extra.addProperty("payload", orderRestoreInfo.getPayload());

        // Receiver numbers are sent only for gifts. A self purchase always records -1 for both.
        if (purchaseForm.ordinal() == PurchaseForm.Gift.ordinal()|| purchaseForm.ordinal() == PurchaseForm.GiftNick.ordinal()) {
            extra.addProperty("r_member_no", receiverMemberNo);
            extra.addProperty("r_nickname_no", receiverNicknameNo);
        } else {
            extra.addProperty("r_member_no", -1);
            extra.addProperty("r_nickname_no", -1);
        }

        state.add("extra", extra);
        StoveLogBridge bridge = StoveLogBridge.getInstance(context);
        // The purchase log is sent as a fixed action, with the state object serialized to JSON.
        bridge.sendFixedAction(StoveLogBridge.ActionType.ACTION_PURCHASE, StoveGson.gson.toJson(state), null, -1);
    }
}
