/*
 * Sends SDK results to the client as JSON strings through one registered observer. A lazily
 * created singleton holds that observer and an application Context. Each notify method either
 * serializes a result model with StoveGson or builds a JSONObject by hand. It passes the string to
 * observer.onReceive only when isValidObserver finds an observer, and then it logs. The
 * initialize, login, logout, register and failed-purchase paths also report to StoveLogBridge
 * whenever a context has been set, even if no observer is registered, so setContext must come
 * first for those reports to happen.
 */
package com.fenvozo.stovesdkcore.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CancelSubscribeModel;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.ConfigInfoModel;
import com.fenvozo.stovesdkcore.models.ContextModel;
import com.fenvozo.stovesdkcore.models.GameAccessTokenModel;
import com.fenvozo.stovesdkcore.models.GetMarketGameListResult;
import com.fenvozo.stovesdkcore.models.GetPushModel;
import com.fenvozo.stovesdkcore.models.GetSubscribeModel;
import com.fenvozo.stovesdkcore.models.InitializeModel;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.ReceivePushModel;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.SetPushModel;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.ValidCharacterModel;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// 클라이언트에 데이터 송신 담당
// 이 친구를 통해 개별데이터가 옵저버에 도달.
//
public class StoveNotifier {
	private static final String TAG = "StoveNotifier";
	/**
	 * Holds only one observer, and every delivery goes to it; registering another replaces it.
	 */
	private StoveObserver observer;
	/**
	 * This field is volatile so that the double-checked locking in getInstance publishes a fully
	 * built instance to other threads.
	 */
	private static volatile StoveNotifier instance = null;
	/**
	 * Stays null until setContext is called. While it is null, StoveLogBridge reporting is
	 * skipped.
	 */
	private Context context = null; // log 전송용

	private StoveNotifier() {
	}

	/**
	 * The field is checked once without the lock and again inside it, so the lock is taken only
	 * while the instance is still null, and at most one instance is created.
	 */
	private static StoveNotifier getInstance() {
		StoveLogger.i(TAG, "getInstance()");
		if (instance == null) {
			synchronized (StoveNotifier.class) {
				if (instance == null) {
					instance = new StoveNotifier();
				}
			}
		}
		return instance;
	}

	/**
	 * Overwrites any earlier observer instead of adding to a list; passing null stops all
	 * deliveries that go through isValidObserver.
	 */
	public static void addStoveObserver(StoveObserver o) {

		getInstance().observer = o;
    }

	public static void setContext(Context c) {
		// c must be non-null. Storing the application context keeps the singleton from holding on
		// to an Activity.
		getInstance().context = c.getApplicationContext();
	}

	public static void notifyBaseModel(BaseResult model) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(model));

			getInstance().showNotfiyLog(model);
		}
	}
	/**
	 * Writes the code and message twice, under snake_case keys and under resultCode/resultMessage.
	 * notifyStats builds the same payload.
	 */
	public static void notifyPlayerProfile(int api_id, String request_id, int return_code, String return_message) {
		JSONObject jsonReturn = new JSONObject();
		try {
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("request_id", request_id);
			jsonReturn.put("return_code", return_code);
			jsonReturn.put("return_message", return_message);
			jsonReturn.put("resultCode", return_code);
			jsonReturn.put("resultMessage", return_message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			StoveLogger.i(TAG, jsonReturn.toString());
		}
	}

	public static void notifyStats(int api_id, String request_id, int return_code, String return_message) {
		JSONObject jsonReturn = new JSONObject();
		try {
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("request_id", request_id);
			jsonReturn.put("return_code", return_code);
			jsonReturn.put("return_message", return_message);
			jsonReturn.put("resultCode", return_code);
			jsonReturn.put("resultMessage", return_message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			StoveLogger.i(TAG, jsonReturn.toString());
		}
	}

	/**
	 * api_id and return_code are always written. request_id, return_message and the keyed object
	 * are written only when present. For example, key_name "info" with object {"a":1} and an empty
	 * message gives {"request_id":..,"api_id":..,"return_code":..,"info":{"a":1}}.
	 */
	public static void notifyCustom(String request_id,
                                    int api_id,
                                    int return_code, 
                                    String return_message,
                                    String key_name,
                                    JSONObject object) {
		JSONObject jsonReturn = new JSONObject();
		try {
			if(!TextUtils.isEmpty(request_id))
				jsonReturn.put("request_id", request_id);
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("return_code", return_code);
			if(!TextUtils.isEmpty(return_message))
				jsonReturn.put("return_message", return_message);
			
			if (!TextUtils.isEmpty(key_name) && object != null)
				jsonReturn.put(key_name, object);
		} catch (Exception e) {
			// If a put fails, the fields written before it are still sent.
			StoveLogger.e(TAG, "", e);
		}
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			StoveLogger.i(TAG, jsonReturn.toString());
		}
	}

	/**
	 * Same layout as notifyCustom, but the payload under key_name is a JSON array, and it is
	 * skipped when the array is null or key_name is empty.
	 */
	public static void notifyCustomArray(String request_id, int api_id, int return_code, String return_message,
										String key_name, JSONArray array){
		JSONObject jsonReturn = new JSONObject();
		try{
			if (!TextUtils.isEmpty(request_id))
				jsonReturn.put("request_id", request_id);
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("return_code", return_code);
			if (!TextUtils.isEmpty(return_message))
				jsonReturn.put("return_message", return_message);

			if (!TextUtils.isEmpty(key_name) && array != null)
				jsonReturn.put(key_name, array);

		} catch (Exception e){
			StoveLogger.e(TAG, "", e);
		}

		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			StoveLogger.i(TAG, jsonReturn.toString());
		}
	}

	public static void notifyCustomString(String request_id,
									int api_id,
									int return_code,
									String return_message,
									String key_name,
									String object) {
		JSONObject jsonReturn = new JSONObject();
		try {
			if(!TextUtils.isEmpty(request_id))
				jsonReturn.put("request_id", request_id);
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("return_code", return_code);
			if(!TextUtils.isEmpty(return_message))
				jsonReturn.put("return_message", return_message);

			// An empty or null string value drops the key entirely, rather than writing an empty
			// string.
			if (!TextUtils.isEmpty(key_name) && !TextUtils.isEmpty(object))
				jsonReturn.put(key_name, object);
		} catch (Exception e) {
			StoveLogger.e(TAG, "", e);
		}
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			StoveLogger.i(TAG, jsonReturn.toString());
		}
	}

	/**
	 * Unlike notifyPlayerProfile, this payload has no camelCase duplicates. Optional fields are
	 * left out when empty.
	 */
	public static void notifyPasswordChanged(int api_id, String request_id, int return_code, String return_message, String game_access_token) {
		JSONObject jsonReturn = new JSONObject();
		try {
			jsonReturn.put("api_id", api_id);
			jsonReturn.put("return_code", return_code);
			if (!TextUtils.isEmpty(request_id)) {
				jsonReturn.put("request_id", request_id);
			}
			if(!TextUtils.isEmpty(return_message)) {
				jsonReturn.put("return_message", return_message);
			}
			if(!TextUtils.isEmpty(game_access_token)) {
				jsonReturn.put("game_access_token", game_access_token);
			}
		} catch (Exception e) {
			StoveLogger.e(TAG, "", e);
		}
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonReturn.toString());
			// 토큰은 로그에 남기지 않음
			StoveLogger.i(TAG, "api_id:" + api_id + "/returnCode:" + return_code);
		}
	}

	public static void notifyReceivePush(ReceivePushModel pushModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(pushModel));

			getInstance().showNotfiyLog(pushModel);
		}
	}
	/**
	 * initializeResult must be non-null when a context is set. StoveLogBridge.sendInitialize runs
	 * only when the return code is 0.
	 */
	public static void notifyInitialize(InitializeModel initializeResult) {

		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(initializeResult));

			getInstance().showNotfiyLog(initializeResult);
		}
		if(getInstance().context!=null) {
			if(initializeResult.getReturn_code()==0) {
				StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
				logBridge.sendInitialize();
			}
		}
	}

	/**
	 * Unlike initialize and logout, the login JSON goes to StoveLogBridge.sendLogin whatever the
	 * return code is.
	 */
	public static void notifyLogin(LoginModel loginResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(loginResult));

			getInstance().showNotfiyLog(loginResult);
		}
		if(getInstance().context!=null) {
			StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
			logBridge.sendLogin(StoveGson.gson.toJson(loginResult));
		}

	}

	public static void notifyLogout(LogoutModel logoutResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(logoutResult));

			getInstance().showNotfiyLog(logoutResult);
		}
		// StoveLogBridge.sendLogout runs only after a logout with return code 0.
		if(getInstance().context!=null) {
			if(logoutResult.getReturn_code()==0) {
				StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
				logBridge.sendLogout();
			}
		}

	}

	public static void notifyUnregister(UnregisterModel unregisterResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(unregisterResult));

			getInstance().showNotfiyLog(unregisterResult);
		}
	}
	

	public static void notifyConfigInfo(ConfigInfoModel result) {
		if (isValidObserver()) {
			// Removes every backslash from the Gson output before delivery. A string field that
			// holds JSON text and serializes as {\"a\":1} reaches the observer as {"a":1}.
			getInstance().observer.onReceive(StoveGson.gson.toJson(result).replace("\\", ""));
			getInstance().showNotfiyLog(result);
		}

	}

	/**
	 * The raw string is delivered as is. The parse afterwards only feeds the log, where optInt
	 * prints 0 for a missing api_id or return_code, and a parse failure just prints a stack trace.
	 */
	public static void notifyConfigInfo(String result) {
		if (isValidObserver())
			getInstance().observer.onReceive(result);
		
		if(result!=null) {
			try {
				JSONObject object = new JSONObject(result);
				StoveLogger.i(TAG,"api_id:"+object.optInt("api_id")+
						"/returnCode:"+object.optInt("return_code"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void notifyGetSubscribe(GetSubscribeModel result) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(result));
			getInstance().showNotfiyLog(result);
		}
	}

	public static void notifyCancelSubscribe(CancelSubscribeModel result) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(result));

			getInstance().showNotfiyLog(result);
		}
	}

	public static void notifyPurchase(PurchaseModel purchaseResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseResult));

			getInstance().showNotfiyLog(purchaseResult);
		}
	}

	/**
	 * Delivers like notifyPurchase. When Stove.getPurchaseExtraLog() is true and a context is set,
	 * it also sends a custom action to StoveLogBridge: key becomes action_type, and the serialized
	 * model becomes action_param.
	 */
	public static void notifyPurchaseFailed(PurchaseModel purchaseResult, String key)
	{
		if (isValidObserver()) 
		{
			getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseResult));

			getInstance().showNotfiyLog(purchaseResult);
		}
		
		if(Stove.getPurchaseExtraLog()) 
		{
			if(getInstance().context != null) 
			{
				JSONObject obj = new JSONObject();
				try {
					// The model is parsed before any field is put, so if parsing throws, obj stays
					// empty and "{}" is still sent.
					JSONObject item = new JSONObject(StoveGson.gson.toJson(purchaseResult));
					obj.put("action_type", key);
					obj.put("action_category1", "");
					obj.put("action_category2", "");
					obj.put("action_param", item);
					obj.put("action_simple_value", "0");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
				logBridge.sendCustomActionJson(obj.toString(), null, -1);
			}
		}
	}
	
	public static void notifySetCharacter(ValidCharacterModel validCharacterResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(validCharacterResult));

			getInstance().showNotfiyLog(validCharacterResult);
		}
	}

	public static void notifyLaunchUI(LaunchUIModel launchuiResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(launchuiResult));
			getInstance().showNotfiyLog(launchuiResult);
		}
	}
	
	public static void notifyRegister(RegisterModel registerModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(registerModel));

			getInstance().showNotfiyLog(registerModel);
		}
		// The join report receives the same serialized RegisterModel that the observer got.
		if(getInstance().context!=null) {
			StoveLogBridge logBridge = StoveLogBridge.getInstance(getInstance().context);
			logBridge.sendJoin(StoveGson.gson.toJson(registerModel));
		}
	}

	public static void notifyMarketGameList(GetMarketGameListResult result) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(result));
			getInstance().showNotfiyLog(result);
		}
	}

	public static void notifyGameAccessToken(GameAccessTokenModel gameAccessTokenModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(gameAccessTokenModel));
			getInstance().showNotfiyLog(gameAccessTokenModel);
		}
	}

	public static void notifyEmailCertification(CertifiedEmailResult certifiedResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(certifiedResult));
			getInstance().showNotfiyLog(certifiedResult);
		}
	}

	public static void notifySetPush(SetPushModel setPushModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(setPushModel));
			getInstance().showNotfiyLog(setPushModel);
		}
	}

	public static void notifyGetPush(GetPushModel getPushModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(getPushModel));
			getInstance().showNotfiyLog(getPushModel);
		}
	}

	public static void notifyWebGameNotice(String result) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(result);
		}
	}

	public static void notifyHelpMessage(JSONObject jso) {
		if(isValidObserver()) {
			getInstance().observer.onReceive(jso.toString());
		}
	}

	/**
	 * Checks the observer directly instead of calling isValidObserver, so no toast is shown. It
	 * returns true only when an observer exists and the intent carries a data URI, which is then
	 * delivered as {"api_id":27,"uri":...}.
	 */
	public static boolean notifyScheme(Intent intent) {
		if(intent != null && getInstance().observer != null) {
			JSONObject jsonScheme = new JSONObject();
			Uri uri = safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(intent);

			if(uri != null) {
				try {
					jsonScheme.put("api_id", 27);
					jsonScheme.put("uri", uri.toString());

				} catch(Exception e) {
					StoveLogger.e(TAG, "", e);
				}
				getInstance().observer.onReceive(jsonScheme.toString());
				return true;
			}
		}
		return false;
	}

	public static void notifyClose()
	{
		// This fixed result is delivered without a call to showNotfiyLog.
		BaseResult result = new BaseResult(17, "close", 0, "Success");
		if(isValidObserver())
			getInstance().observer.onReceive(StoveGson.gson.toJson(result));	
	}

	public static void notifyContextInfo(ContextModel contextModel) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(contextModel));
			getInstance().showNotfiyLog(contextModel);
		}
	}

	/**
	 * Logs the model's toString; a null model is skipped silently.
	 */
	private void showNotfiyLog(BaseResult data) {
		if (data != null) {
			StoveLogger.i(TAG, data.toString());
		}
	}

	public static void notifyLogin(final Context context, String request_id, int return_code, String return_message, ArrayList<CharacterInfoList> list) {
	}

	/**
	 * Builds the full login result from the state Stove holds. Without account info, it shows the
	 * developer toast and sends a LoginModel carrying only the request id, code and message.
	 * Otherwise it saves the refresh token and login type, records the account by type, and copies
	 * the profile fields into a LoginInfo. The final call goes through notifyLogin(LoginModel), so
	 * the result also reaches StoveLogBridge.
	 */
	public static void notifyLogin(final Context context, String request_id, int return_code, String return_message) {

		UpdateInfo updateInfo = Stove.getUpdateInfo();
		AccountInfo accInfo = Stove.getAccountInfo();
		ArrayList<CharacterInfoList> characterInfoList = Stove.getCharacterInfoList();

		if(accInfo == null)
		{
			StoveToast.showDevToast(context,"Login",return_code,return_message);
			notifyLogin(new LoginModel(request_id, return_code, return_message));
			return;
		}
		StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
		StoveShare.setLoginType(context, accInfo.getAccount_type());

		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setAccountType(accInfo.getAccount_type());
		// Account type 0 saves the refresh token as the guest token. Types 1, 2, 6, 9 and 10 add
		// the account to the recent-login list. Any other type does neither.
		switch (accInfo.getAccount_type()) {
			case 0:
				StoveShare.setGuestRefreshToken(context, accInfo.getRefresh_token());
				break;
			case 1:
			case 2:
			case 6:
			case 9:
			case 10:
				StoveLoginInfoManager.addRecentLoginInfo(context, accInfo, true);
				break;
		}
		
		loginInfo.setMemberId(accInfo.getMemberId());
		loginInfo.setMemberNo(accInfo.getMember_no());
		loginInfo.setNickname(accInfo.getAccount_nickname());
		loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
		loginInfo.setGame_access_token(accInfo.getGame_access_token());
		loginInfo.setEmail(accInfo.getEmail());
		loginInfo.setEmail_verify_yn(accInfo.getEmail_verify_yn());

		StoveToast.showDevToast(context,"Login",return_code,return_message);
		notifyLogin(new LoginModel(request_id, return_code, return_message, loginInfo, updateInfo, characterInfoList));
	}

	public static void notifyFacebook(String jsonString) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(jsonString);
		}
	}

	public static void notifyPurchaseWebShop(PurchaseWebShopResult purchaseWebShopResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(purchaseWebShopResult));
			getInstance().showNotfiyLog(purchaseWebShopResult);
		}
	}

	public static void notifyOnlineAccessToken(OnlineAccessTokenResult onlineAccessTokenResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(onlineAccessTokenResult));
			getInstance().showNotfiyLog(onlineAccessTokenResult);
		}
	}


	public static void notifyLocaleInfo(String localeInfo) {
		if (isValidObserver())
			getInstance().observer.onReceive(localeInfo);
	}

	public static void notifyLoginHistory(String jsonString) {
		if (isValidObserver())
			getInstance().observer.onReceive(jsonString);
	}


	public static void notifyResult (String data){
		if (isValidObserver())
			getInstance().observer.onReceive(data);
	}

	public static void notifyMemberInfo(MemberInfoResult memberInfoResult) {
		if (isValidObserver()) {
			getInstance().observer.onReceive(StoveGson.gson.toJson(memberInfoResult));
			getInstance().showNotfiyLog(memberInfoResult);
		}
	}

 
	/**
	 * Every delivery that goes through this check shows a toast reading "observer Null", using the
	 * stored context, when no observer is registered.
	 */
	public static boolean isValidObserver(){
		if(getInstance().observer == null) {
			StoveToast.showToast(getInstance().context, "observer Null");
			return false;
		}
		return true;
	}
	/**
	 * Gets every notification as a single JSON string. Hand-built payloads carry api_id, except
	 * the heartbeat form of notifyEventIdResult, which carries event_id 1000 instead.
	 */
	public interface StoveObserver {
		void onReceive(String data);
	}

	/**
	 * A heartbeat sends only return_code, return_message and event_id 1000. Otherwise it reads
	 * request_id and api_id from Stove, and adds ui_num when the api number is 4. The observer
	 * check sits inside the try, so a JSONException stops delivery and is only logged.
	 */
	public static void notifyEventIdResult(int return_code, String return_message, boolean isHearbeat) {
		JSONObject jsO = new JSONObject();

		try {
			jsO.put("return_code", return_code);
			jsO.put("return_message", return_message);
			if(isHearbeat) {
				jsO.put("event_id", 1000);
			} else {
				jsO.put("request_id", Stove.getRequestId());
				jsO.put("api_id", Stove.getApiNumber());
				if(Stove.getApiNumber() == 4)
					jsO.put("ui_num", Stove.getUiNumber());
			}
			if(isValidObserver()) {
				getInstance().observer.onReceive(jsO.toString());
			}
		} catch (JSONException e) {
			StoveLogger.e(TAG,"sendingDataToClient Exception : " + e.getLocalizedMessage());
		}
	}

	/**
	 * Logs the call, then returns the intent's data URI, or a DexBridge-generated Uri when the
	 * intent is null.
	 */
	public static Uri safedk_Intent_getData_2ebe776b675128f3fe522db50182bab5(Intent p0) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getData()Landroid/net/Uri;");
		if (p0 == null) {
			return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
		}
		return p0.getData();
	}

}
