/*
 * Fetches the popup ad banners in the background. It posts a JSON body (game id, service type, OS
 * type, access token, optional world id) with nation, language and client headers, and turns the
 * reply into a PopupAdsListInfo. A non-200 status or a nonzero return_code leaves a null banner
 * list and writes an error description into extra_info, which getExtraInfo exposes after the task
 * has run. On success, banners rejected by StoveShare.checkPopupAdsList are dropped and the rest
 * are sorted. Any exception during the request yields null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.PopupAds;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsPopupLoader extends LoadTask<PopupAdsListInfo> {
	
	private static final String TAG = "AdsPopupLoader";
	private Context context;
	/**
	 * Reset to "" on each getAdsPopup call. On error it holds a JSON array with one element, and
	 * that element is the error object serialized as a string.
	 */
	private String extra_info;
	
	public AdsPopupLoader(Context context, OnLoadListener<PopupAdsListInfo> listener) {
		super(listener);
		this.context = context;
	}
	
	@Override
	public PopupAdsListInfo onTask() {
		PopupAdsListInfo result = null;
		
		try {
			// A null from getAdsPopup is returned unchanged and does not trigger loadFail.
			result = getAdsPopup();
		} catch(Exception e) {
			loadFail(39001, "Network Error.");
		}
		
		return result;
	}
	
	private PopupAdsListInfo getAdsPopup() {
		StoveLogger.d(TAG, "getAdsPopup()");
		PopupAdsListInfo result = new PopupAdsListInfo();
		
		StoveUrlRequest request = new StoveUrlRequest();
		extra_info = "";
		
		try {
			JSONObject jsonData = new JSONObject();
			
			jsonData.put("service_id", OnlineSetting.getInstance().getGameId());
			jsonData.put("service_type", "MID");
			jsonData.put("os_type", "1");
			jsonData.put("mobile_access_token", Stove.getAccessToken(context));
			if(!StoveUtils.isNull(Stove.getWorld_id())) jsonData.put("world_id", Stove.getWorld_id());

			// 액세스 토큰은 로그에 남기지 않음
			JSONObject loggedData = new JSONObject(jsonData.toString());
			loggedData.remove("mobile_access_token");
			StoveLogger.d(TAG, "params : " + loggedData.toString());
			
			Locale locale = null;
			HashMap<String, String> headers = new HashMap<String, String>();
			try {
				
				// If the stored GDS info cannot be parsed, or lacks nation or lang, the headers
				// fall back to kr and ko.
				JSONObject jsonObject = new JSONObject(StoveShare.getGdsInfo(context));
				headers.put("X-Nation", jsonObject.getString("nation"));
				headers.put("X-Lang", jsonObject.getString("lang"));
			} catch(JSONException e) {
				e.printStackTrace();
				// Default
				headers.put("X-Nation", "kr");
				headers.put("X-Lang", "ko");
			}
			try {
				locale = Locale.getDefault();
				// For example, a default locale of en_US gives "en-US".
				headers.put("Accept-Language", locale.getLanguage().toLowerCase() + "-" + locale.getCountry());
				headers.put("OS-Type", "A");
				headers.put("OS-Version", Build.VERSION.SDK_INT + "");
				headers.put("SDK-Version", "1.9.7.6");
				String gdsInfo = StoveShare.getGdsInfo(context);
				if (!TextUtils.isEmpty(gdsInfo)) {
					headers.put("GDS-Info", gdsInfo);
				}
			} catch (Exception e) {
				StoveLogger.e(TAG, "Error append headers", e);
			}
			StoveLogger.d(TAG, "headers : " + headers.toString());
			
			String url = StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_ADS;
			
			StoveLogger.d(TAG, "url : " + url);
			
			StoveUrlRequest.StoveHttpResponseWithMessage _response = request.send(context,
					url, headers, jsonData.toString(),
					"application/json",
					locale.getLanguage(),
					locale.getCountry());

			// For example, a 503 response sets return code 39001 and extra_info
			// ["{\"type\":\"ads\",\"error_code\":503,\"error_message\":...}"].
			if(_response.getResponseCode() != 200) {
				StoveLogger.d(TAG, "response.getReturnCode() : " + _response.getResponseCode());
				result.setReturn_code(39001);
				result.setReturn_message("Network Error");
				result.setBanner_list(null);
				JSONObject responseErrorCode = new JSONObject();
				responseErrorCode.put("type", "ads");
				responseErrorCode.put("error_code", _response.getResponseCode());
				responseErrorCode.put("error_message", _response.getResponseMessage());
				extra_info = new JSONArray().put(responseErrorCode.toString()).toString();
			} else {
				StoveLogger.d(TAG, "response.getResponseBody() : " + _response.getResponseBody());
				JSONObject responseBody = new JSONObject(_response.getResponseBody());
				// optInt defaults to 0, so a reply with no return_code is handled as a success.
				result.setReturn_code(responseBody.optInt("return_code"));
				result.setReturn_message(responseBody.optString("return_message"));
				if(result.getReturn_code() != 0) {
					result.setBanner_list(null);
					JSONObject responseErrorCode = new JSONObject();
					responseErrorCode.put("type", "ads");
					responseErrorCode.put("error_code", result.getReturn_code());
					responseErrorCode.put("error_message", result.getReturn_message());
					extra_info = new JSONArray().put(responseErrorCode.toString()).toString();
				} else {
					// A successful reply without a context object leaves the banner list null
					// while the return code stays 0.
					if(responseBody.optJSONObject("context") == null) {
						result.setBanner_list(null);
					} else {
						String  bannerList = responseBody.optJSONObject("context").optString("banner_list");
						
						StoveLogger.d(TAG, "bannerList : " + bannerList);

						ArrayList<PopupAds> banners =  StoveGson.gson.fromJson(bannerList, new TypeToken<ArrayList<PopupAds>>(){}.getType());
						// A null parse result becomes an empty list, so the size checks below
						// never dereference null.
						if(banners == null) banners = new ArrayList<PopupAds>();
						result.setBanner_list(banners);

						/**
						 * checkPopupAdsList를 통과하지 못한 항목을 제거함
						 */
						if(result.getBanner_list().size() > 0)
						{
							for(int i = 0 ; i< result.getBanner_list().size() ; i++)
							{
								if(!StoveShare.checkPopupAdsList(context, result.getBanner_list().get(i).getEvent_no()))
								{
									result.getBanner_list().remove(i);
									// Decrementing i re-checks the element that shifted into the
									// removed slot; for example, removing b from [a,b,c] moves c
									// to index 1, which is tested next.
									i--;
								}
							}
						}
						
						// 정렬
						if(result.getBanner_list().size() > 0)
						{
							// Order로 정렬
							ArrayList<PopupAds> autoList = result.getBanner_list();
							
							for(PopupAds info : autoList)
							{
								StoveLogger.d(TAG, "info(org) : " + info.getDisplay_order());
							}
							// Uses the Comparable ordering of PopupAds, and display_order is
							// logged before and after the sort for comparison.
							Collections.sort(autoList);
							for(PopupAds info : autoList)
							{
								StoveLogger.d(TAG, "info(sorted) : " + info.getDisplay_order());
							}
						}
						
					}
				}
			}
			
		} catch (IllegalStateException e) {
			// Every caught exception discards the partly built result, and extra_info keeps
			// whatever value it had reached.
			StoveLogger.e(TAG, e.toString());
			return null;
		} catch (IOException e) {
			StoveLogger.e(TAG, e.toString());
			return null;
		} catch (Exception e) {
			StoveLogger.e(TAG, e.toString());
			return null;
		}
		return result;
	}
	
	public String getExtraInfo() {
		return extra_info;
	}

}
