/*
 * Persists SDK state in Android SharedPreferences: login and guest tokens, access token and
 * expiry, push, advertising and referrer values, GDS data, pending purchase-restore records, daily
 * popup-shown logs and a capped list of saved links. Most values live in the "StoveSDK" file,
 * reached through the lazily cached instance from getInstance; permission flags and saved links
 * use their own files. Purchase-restore records are one JSON object per member, {"restore":[...]},
 * read and rewritten as a whole by the add, get and remove methods. Popup logs are "/"-separated
 * strings with the newest entry first, and they are matched against today's date string.
 */
package com.fenvozo.stovesdkcore.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovesdkcore.models.OrderRestoreInfoEntity;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static-only helper: every method takes a Context only to reach the preference files, and keeps
 * no other state besides the cached preferences.
 */
public class StoveShare {

	private static final String TAG = "StoveShare";
	/**
	 * Set on the first getInstance call and reused afterwards, so later calls ignore the Context
	 * they pass for this file.
	 */
	private static SharedPreferences preferences;

	private static final String PREFERENCES_NAME = "StoveSDK";
	/**
	 * Separate file whose keys are the item strings given to setPermissionChecked, each mapped to
	 * true.
	 */
	private static final String PERMISSION_PREF_NAME = "StoveSDK_Permission";
	/**
	 * Separate file whose keys are timestamps as decimal strings and whose values are JSON text
	 * holding "url" and "execute".
	 */
	private static final String STOVELINK_PREF_NAME = "StoveSDK_StoveLink";

	private static final String KEY_AUTO_LOGIN_YN = "key_auto_login_yn";
	private static final String KEY_LOGIN_TYPE = "key_login_type";
	private static final String KEY_LOGIN_REFRESH_TOKEN = "key_login_refresh_token";
	private static final String KEY_GUEST_REFRESH_TOKEN = "key_geust_refresh_token";
	private static final String KEY_GUEST_FRAGMENT_OK = "key_guest_fragment_ok";

	private static final String KEY_ACCESS_TOKEN = "key_access_token";
	private static final String KEY_ACCESS_TOKEN_EXPIRE_TIME = "key_access_token_expire_time";

	private static final String KEY_ADVERTISING_ID = "key_advertising_id";

	private static final String KEY_PUSH_ID = "key_push_id";
	private static final String KEY_PUSH_TYPE = "key_push_type";
	private static final String KEY_PUSH_EXPOSURE_TYPE = "key_push_exposure_type";

	private static final String KEY_ORDER_CONFIRM = "key_order_confirm";

	private static final String KEY_UNCAUGHT_EXCEPTION = "key_uncaught_exception";

	private static final String KEY_INAPPBILLINGKEY = "key_inappbillingkey";

	private static final String KEY_REFERRER_INFO = "key_referrer_info";

	private static final String KEY_POPUP_NOTICELIST_USER_INFO = "key_popup_noticelist_user_info";

	private static final String KEY_POPUP_NOTICELIST_INFO = "key_popup_noticelist_info";

	private static final String KEY_POPUP_ADSLIST_INFO = "key_popup_adslist_info";

	private static final String KEY_CROSS_PROMOTION = "key_cross_promotion";

	private static final String KEY_GDS_INFO = "key_gds_info";
	
	private static final String KEY_GDS_NATION = "key_gds_nation";

	/**
	 * Returns the cached "StoveSDK" preferences, opening them in private mode on first use; the
	 * popup methods open the same file by name directly.
	 */
	public static SharedPreferences getInstance(Context context) {

		if (preferences == null) {
			preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}

		return preferences;
	}

	public static void setGuestFragmentOk(final Context context, boolean isOk) {

        // This flag is cleared together with the guest refresh token in removeGuestRefreshToken.
        getInstance(context).edit().putBoolean(KEY_GUEST_FRAGMENT_OK, isOk).apply();
    }

    public static boolean isGuestFragmentOk(final Context context) {

        return getInstance(context).getBoolean(KEY_GUEST_FRAGMENT_OK, false);
    }

	/**
	 * 유저의 GDS 정보를 저장하는 함수 
	 */
	public static void setGdsInfo(final Context context, JSONObject gdsObj) {
		// A null object is ignored, so any previously stored GDS text stays in place.
		if( gdsObj != null )
			getInstance(context).edit().putString(KEY_GDS_INFO, gdsObj.toString()).apply();
	}

	/**
	 * 유저의 GDS 정보를 가져오는 함수 
	 */
	public static String getGdsInfo(final Context context) {
		// Returns the JSON text written by setGdsInfo, or an empty string if nothing has been
		// stored.
		return getInstance(context).getString(KEY_GDS_INFO, "");
	}
	
	public static void setGdsNation(final Context context, String nation) {
		// Null or empty values are not written, so they cannot erase a stored nation.
		if( !TextUtils.isEmpty(nation) ) {
			getInstance(context).edit().putString(KEY_GDS_NATION, nation).apply();
		}
	}
	
	public static String getGdsNation(final Context context) {
		
		String nation = getInstance(context).getString(KEY_GDS_NATION, "");
		
		// With no stored nation, the default locale's country code is returned instead; it is not
		// saved back.
		if( TextUtils.isEmpty(nation) ) {
			Locale locale = Locale.getDefault();
			nation = locale.getCountry();
		}
		
		return nation;
	}

	public static void setAutoLogin(final Context context, boolean isAutoLogin) {

		getInstance(context).edit().putBoolean(KEY_AUTO_LOGIN_YN, isAutoLogin).apply();
	}

	/**
	 * 메시지 수신 타입 저장
	 */
	public static void setPushExposureType(final Context context, String type) {
		getInstance(context).edit().putString(KEY_PUSH_EXPOSURE_TYPE, type).apply();
	}

	public static String getPushExposureType(final Context context) {
		// Falls back to "INDIVIDUAL" when no type has been stored.
		return getInstance(context).getString(KEY_PUSH_EXPOSURE_TYPE, "INDIVIDUAL");
	}

	public static void setAdvertisingId(final Context context, String adid) {

		getInstance(context).edit().putString(KEY_ADVERTISING_ID, adid).apply();
	}

	public static String getAdvertisingId(Context context) {

		return getInstance(context).getString(KEY_ADVERTISING_ID, "");
	}

	public static void setAccessToken(final Context context, String accessToken) {

		getInstance(context).edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
	}

	public static String getAccessToken(Context context) {
		// Unlike the advertising id, a missing access token reads as null, not as an empty string.
		return getInstance(context).getString(KEY_ACCESS_TOKEN, null);
	}

	public static void setAccessTokenExpireTime(final Context context, long expireTime) {

		getInstance(context).edit().putLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, expireTime).apply();
	}

	public static long getAccessTokenExpireTime(Context context) {

		// A value of 0 means that no expiry time has ever been stored.
		return getInstance(context).getLong(KEY_ACCESS_TOKEN_EXPIRE_TIME, 0);
	}

	public static void setLoginRefreshToken(final Context context, String refreshToken) {

        getInstance(context).edit().putString(KEY_LOGIN_REFRESH_TOKEN, refreshToken).apply();
	}

    public static void setGuestRefreshToken(final Context context, String refreshToken) {

        getInstance(context).edit().putString(KEY_GUEST_REFRESH_TOKEN, refreshToken).apply();
    }

    public static void removeGuestRefreshToken(final Context context) {

		SharedPreferences.Editor editor = getInstance(context).edit();
		editor.remove(KEY_GUEST_REFRESH_TOKEN);
		editor.remove(KEY_GUEST_FRAGMENT_OK);
		// commit writes synchronously, so both removals are on disk once this returns; its boolean
		// result is not checked.
		editor.commit();
	}

    /**
     * 저장된 guest계정이 있는지 여부 확인
     */
    public static boolean isGuestExist(final Context context) {

    	String guestToken = getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, "");

        // Both a missing key and a stored empty string count as "no guest".
        if(TextUtils.isEmpty(guestToken) ) {
            return false;
        }
        else {
        	return true;
        }
    }

    public static String getGuestRefreshToken(final Context context) {

        return getInstance(context).getString(KEY_GUEST_REFRESH_TOKEN, "");
    }

    public static void setLoginType(final Context context, int loginType) {

        getInstance(context).edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }

    public static int getLoginType(final Context context) {

        // With no stored value the login type reads as 1.
        return getInstance(context).getInt(KEY_LOGIN_TYPE, 1);
    }

	public static String getLoginRefreshToken(Context context) {

		return getInstance(context).getString(KEY_LOGIN_REFRESH_TOKEN, null);
	}

	public static void setPermissionChecked(final Context context, String item) {

		// Null or empty item names are ignored, so no empty key is written to the permission file.
		if (TextUtils.isEmpty(item)) {
			return;
		}

		context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE)
			.edit().putBoolean(item, true).apply();
	}

	public static boolean isPermissionChecked(Context context, String item) {

		// Items that were never marked read as false.
		return context.getSharedPreferences(PERMISSION_PREF_NAME, Context.MODE_PRIVATE)
			.getBoolean(item, false);
	}

	public static void addPurchaseRestoreInfo(final Context context, OrderRestoreInfoEntity orderRestoreInfoEntity) {
		
		StoveLogger.i(TAG, "addPurchaseRestoreInfo()");
		
		// Records are kept per member: the key is the constant prefix followed by the current
		// member number, so each member's list is separate.
		String hashKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
		JSONObject orderReStoreListObject;
		JSONArray orderReStoreArray;
		
		// Stamps the caller's own entity object with the current time before it is serialized, so
		// the stored record and the passed object carry the same timestamp.
		orderRestoreInfoEntity.setPurchaseTimestamp(System.currentTimeMillis()); 
		
		try {
			orderReStoreListObject = getOrderRestoreJson(context);
			
			// With no stored list for this member, a new empty container object is started.
			if( orderReStoreListObject == null ) {
				orderReStoreListObject = new JSONObject();
			}
			orderReStoreArray      = orderReStoreListObject.optJSONArray("restore"); // JSONArray
			JSONObject restoreInfoJson = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity)); // OrderRestoreInfoEntity
			
			// Appends to the existing "restore" array, or creates it on the first add; for
			// example, one stored record plus this one gives an array of two.
			if(orderReStoreArray != null){
				orderReStoreArray.put(restoreInfoJson);
			}else{
				orderReStoreArray = new JSONArray();
				orderReStoreArray.put(restoreInfoJson);
				orderReStoreListObject.put("restore", orderReStoreArray);
			}
			StoveLogger.i(TAG, "addPurchaseRestoreInfo : " + orderReStoreListObject.toString());
			// The whole object is rewritten under the member key, so every add costs a full JSON
			// rewrite.
			getInstance(context).edit().putString(hashKey, orderReStoreListObject.toString()).apply();
			
		} catch (JSONException e) {
			
			// If building the JSON fails, nothing is written and the stored list is left
			// unchanged.
			e.printStackTrace();
			return;
		}
	}
	
	public static JSONObject getOrderRestoreJson(final Context context){
		
		StoveLogger.i(TAG, "getOrderRestoreJson()");
		String hashKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();
		// Returns null when this member has no stored entry, and also when the text does not
		// parse.
		String orderReStoreString = getInstance(context).getString(hashKey, null);
		JSONObject orderReStoreListObject = null;
	
		if (!StoveUtils.isNull(orderReStoreString)) {
			try {
				orderReStoreListObject = new JSONObject(orderReStoreString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StoveLogger.i(TAG, "getOrderRestoreJson : " + orderReStoreListObject.toString());
		}
		
		return orderReStoreListObject;
	}
	
	public static ArrayList<OrderRestoreInfoEntity>getPurchaseRestoreInfoList(final Context context){
		
		StoveLogger.i(TAG, "getPurchaseRestoreInfoList()");
		ArrayList<OrderRestoreInfoEntity> orderReStoreInfoList = null;
		JSONObject orderReStoreListObject = getOrderRestoreJson(context);
		JSONArray restoreList = null;
		int restoreCount = 0;
		
		// Returns null for every empty case (no object, no "restore" array, or a zero-length
		// array), so callers never get an empty list.
		if(orderReStoreListObject == null){
			StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - orderRestoreList is null");
			return null;
		}else{
			restoreList = orderReStoreListObject.optJSONArray("restore"); // JSONArray
			
			if( restoreList == null ) {
				StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreList is null");
				return null;
			}
			else {
				restoreCount =  restoreList.length();
				
				if(restoreCount==0){
					StoveLogger.i(TAG, "getPurchaseRestoreInfoList() - restoreCount is zero");
					return null;
				}else{
					orderReStoreInfoList = new ArrayList<OrderRestoreInfoEntity>();
					for(int i = 0; i<restoreCount; i++){
						try {
							// Each array element goes back through JSON text and Gson into an
							// OrderRestoreInfoEntity, in stored order.
							orderReStoreInfoList.add(StoveGson.gson.fromJson(restoreList.getJSONObject(i).toString(), OrderRestoreInfoEntity.class)); // OrderRestoreInfoEntity
						} catch (JsonSyntaxException e) {
							
							e.printStackTrace();
							// A single bad element makes the whole method return null, not a
							// partial list.
							return null;
						} catch (JSONException e) {
							
							e.printStackTrace();
							return null;
						}
					}
				}
				
			}
		}
		
		return orderReStoreInfoList;
	}
	
	/**
	 * Synchronized on the class, so only one removal at a time can read and rewrite a member's
	 * list.
	 */
	public static synchronized void removePurchaseRestoreInfo(final Context context, String orderId) {

		StoveLogger.i(TAG, "removePurchaseRestoreInfo()");

		String hashKey = KEY_ORDER_CONFIRM + Stove.getMemberNo();

		// The literal "all" drops every record for the current member.
		if (orderId.equals("all")) {
			
			// Putting null for a key in SharedPreferences works the same as removing that key.
			getInstance(context).edit().putString(hashKey, null).apply();
		} else {
			
			ArrayList<OrderRestoreInfoEntity> orderReStoreInfoList = getPurchaseRestoreInfoList(context);
			JSONObject orderReStoreListObject = new JSONObject();
			JSONArray orderReStoreArray = new JSONArray();
			JSONObject restoreInfoJson;
			
			// If no records could be read, nothing is written and the stored text is left as it
			// is.
			if (orderReStoreInfoList != null && orderReStoreInfoList.size() != 0 ) {
				
				for (OrderRestoreInfoEntity orderRestoreInfoEntity : orderReStoreInfoList) {

					// Keeps every record whose order id differs; for example, removing B from
					// records A, B, C writes back A and C.
					if (!orderRestoreInfoEntity.getOrderId().equals(orderId)) {

						try {
							restoreInfoJson = new JSONObject(StoveGson.gson.toJson(orderRestoreInfoEntity)); // OrderRestoreInfoEntity
							orderReStoreArray.put(restoreInfoJson);
						} catch (JSONException e) {

							// A record that cannot be turned back into JSON is left out of the
							// rewritten list.
							e.printStackTrace();
						}
					}
				}
				// If removing the id leaves no records, the member key is deleted and not stored
				// as an empty array.
				if( orderReStoreArray.length() == 0 ) {

					getInstance(context).edit().putString(hashKey, null).apply();
				}
				else {

					try {
						orderReStoreListObject.put("restore", orderReStoreArray);
						getInstance(context).edit().putString(hashKey, orderReStoreListObject.toString()).apply();
					} catch (JSONException e) {
						e.printStackTrace();

						// If the rebuilt object cannot be built, the member key is deleted
						// outright.
						getInstance(context).edit().putString(hashKey, null).apply();
						return;
					}
				}
			}
		}
	}

	public static void removeLoginRefreshToken(final Context context) {

		getInstance(context).edit().remove(KEY_LOGIN_REFRESH_TOKEN).apply();
	}

	public static void removeUncaughtInfo(final Context context) {

		getInstance(context).edit().remove(KEY_UNCAUGHT_EXCEPTION).apply();
	}

	public static void setPushId(final Context context, String regID) {

        getInstance(context).edit().putString(KEY_PUSH_ID, regID).apply();
    }

    public static String getPushId(final Context context) {

        return getInstance(context).getString(KEY_PUSH_ID, null);
    }

    public static void setPushType(final Context context, String pushType) {

        getInstance(context).edit().putString(KEY_PUSH_TYPE, pushType).apply();
    }

    public static String getPushType(final Context context) {

        return getInstance(context).getString(KEY_PUSH_TYPE, null);
    }

    public static void setReferrerInfo(final Context context, String referrer) {
    	
    	getInstance(context).edit().putString(KEY_REFERRER_INFO, referrer).apply();
    }
    
    public static String getReferrerInfo(final Context context) {
    	
    	return getInstance(context).getString(KEY_REFERRER_INFO, null);
    }

    public static void setUncaughtInfo(final Context context, String uncaughtInfo) {

		getInstance(context).edit().putString(KEY_UNCAUGHT_EXCEPTION, uncaughtInfo).apply();
	}

	public static String getUncaughtInfo(final Context context) {

		return getInstance(context).getString(KEY_UNCAUGHT_EXCEPTION, null);
	}

	public static void setInAppBillingKey (final Context context, String billingKey) {
		getInstance(context).edit().putString(KEY_INAPPBILLINGKEY, billingKey).apply();
	}

	public static String getInAppBillingKey(final Context context) {
		return getInstance(context).getString(KEY_INAPPBILLINGKEY, null);
	}

	@SuppressLint("DefaultLocale")
	private static String getCurrentDate() {
		String rtnData = null;

		Calendar calendar = Calendar.getInstance();
		// Builds a digits-only day key: the year padded to four digits, then the Calendar MONTH
		// field and the day, each padded to two; popup entries compare it as plain text.
		rtnData = String.format("%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		return rtnData;
	}

	public static String getPopupNoticeListTable(final Context context) {

		// Opens the same "StoveSDK" file by name instead of using getInstance; the method returns
		// null if nothing was ever stored, or "" after a clear.
		String table = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_POPUP_NOTICELIST_INFO, null);
		return table;
	}

	public static String getPopupAdsListTable(final Context context) {
		String table = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_POPUP_ADSLIST_INFO, null);
		return table;
	}

	public static boolean checkPopupNoticeList(final Context context, String postSeq) {
		// The lookup id is postSeq with the member number appended, the same form
		// setPopupNoticeTime writes.
		String currentInfo =  postSeq + String.valueOf(Stove.getMemberNo());
		String table = getPopupNoticeListTable(context);

		if (null != table) {

			// Entries look like "<id>_<day>" and are joined by "/", newest first.
			String[] info = table.split("/");

			// An empty stored string splits into one empty element, so this check treats a cleared
			// table as empty.
			if (info.length > 0 && !info[0].equals("")) {
				for (String item : info) {
					String[] seqs = item.split("_");

					String seq = seqs[0];
					String timestamp = seqs[1];

					// Returns false only when this id was logged with today's day string; entries
					// from other days do not block the popup.
					if (seq.equals(currentInfo) && getCurrentDate().equals(timestamp)) {
						return false;
					}
				}
			}
		}

		// Returns true, meaning the popup may be shown, when the table is missing, empty, or holds
		// no match for today.
		return true;
	}

	public static boolean checkPopupAdsList(final Context context, long adsNum) {
		// Same check as checkPopupNoticeList, keyed by the ads number followed by the member
		// number.
		String currentInfo =  adsNum + String.valueOf(Stove.getMemberNo());
		String table = getPopupAdsListTable(context);

		if (null != table) {

			String[] info = table.split("/");

			if (info.length > 0 && !info[0].equals("")) {
				for (String item : info) {
					String[] adss = item.split("_");

					String ads = adss[0];
					String timestamp = adss[1];

					if (ads.equals(currentInfo) && getCurrentDate().equals(timestamp)) {
						return false;
					}
				}
			}
		}

		return true;
	}


	public static void setPopupNoticeTime(final Context context, String postSeq) {
		String table = getPopupNoticeListTable(context);
		String date = getCurrentDate();
		String tmp = "";

		if (table == null) {
			tmp = postSeq+Stove.getMemberNo()+"_"+date;
		} else {
			// Prepends the new entry, so the table grows by one entry per call; after a clear the
			// table is "", which leaves a trailing "/" that split later drops.
			tmp = postSeq+Stove.getMemberNo()+"_"+date+"/"+table;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_POPUP_NOTICELIST_INFO, tmp);
		editor.apply();
	}

	public static void setPopupAdsTime(final Context context, long ads) {
		String adsInfo = String.valueOf(ads);
		String table = getPopupAdsListTable(context);
		String date = getCurrentDate();
		String tmp = "";

		if (table == null) {
			tmp = adsInfo+Stove.getMemberNo()+"_"+date;
		} else {
			// Same prepend scheme as setPopupNoticeTime, with the ads number as the id.
			tmp = adsInfo+Stove.getMemberNo()+"_"+date+"/"+table;
		}

		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_POPUP_ADSLIST_INFO, tmp);
		editor.apply();
	}

	public static void clearPopupNoticeTime(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Stores an empty string, not null, so the getters then return "" and the check methods
		// allow every popup.
		editor.putString(KEY_POPUP_NOTICELIST_INFO, "");
		editor.apply();
	}

	public static void clearPopupAdsTime(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_POPUP_ADSLIST_INFO, "");
		editor.apply();
	}

	public static void setCrossPromotionResult(final Context context, String json) {
		getInstance(context).edit().putString(KEY_CROSS_PROMOTION, json).apply();
	}

	public static String getCrossPromotionResult(final Context context) {
		return getInstance(context).getString(KEY_CROSS_PROMOTION, null);
	}

	public static void addStoveLink(final Context context, long timestamp, String url) {

		SharedPreferences shared = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);

		if( shared != null ) {

			SharedPreferences.Editor editor = shared.edit();

			if( editor != null ) {

				// Reads a snapshot of all saved links to count them before this write.
				Map<String, String> lmap = (Map<String, String>) shared.getAll();
				// 100개가 차면 가장 앞선 키를 제거한다.
				if( lmap != null && lmap.size() == 100 ) {

					Set<String> ts = lmap.keySet();
					// The TreeSet orders the keys as strings, so first() is the smallest key in
					// string order.
					TreeSet tt = new TreeSet(ts);
					editor.remove(tt.first()+"");
				}

				JSONObject js = new JSONObject();
				try {
					js.put("url", url);
					// New links start with an execute count of 0, which getStoveLink increments.
					js.put("execute", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The timestamp becomes the key, so adding again with the same timestamp replaces
				// that entry.
				editor.putString(timestamp+"", js.toString());
				editor.apply();
			}
		}
	}

	public static Map<String, String> getStoveLinkList(final Context context) {
		
		SharedPreferences shared = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);

		if( shared != null ) {
			// Returns every saved link as key to JSON text; the map comes straight from getAll.
			return (Map<String, String>) shared.getAll();
		}
		
		return null;
	}
	
	public static String getStoveLink(final Context context, boolean isExecute, String key) {
		
		SharedPreferences shared = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);
		String res = null;
		
		if( shared != null ) {
			
			// Returns the stored JSON text, or null for an unknown key.
			res = shared.getString(key, null);
			
			// The counter is only updated when the caller asks for it and a value exists.
			if( isExecute && !StoveUtils.isNull(res) ) {
				
				SharedPreferences.Editor editor = shared.edit();
				
				if( editor != null ) {
					
					// execute 를 1 증가 시킨다.
					try {
						JSONObject js = new JSONObject(res);
						String key_url = js.optString("url", null);
						// A missing or non-numeric "execute" gives -1, which skips the update
						// below.
						int execute = js.optInt("execute", -1);
						
						// Updates only entries that have a url and a counter of 0 or more; for
						// example, {"url":…,"execute":2} is rewritten with "execute" set to 3.
						if( !StoveUtils.isNull(key_url) && execute > -1 ) {
							js.remove("execute");
							execute += 1;
							js.put("execute", execute);
							editor.remove(key);
							editor.putString(key, js.toString());
							editor.apply();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Returns the text read before the increment, so the caller sees the old execute count.
		return res;
	}
	
	public static Set<String> removeStoveLink(final Context context, boolean isAll, String[] keys) {
		
		SharedPreferences shared = context.getSharedPreferences(STOVELINK_PREF_NAME, Context.MODE_PRIVATE);
		Set<String> res = null;
		
		if( shared != null ) {
			SharedPreferences.Editor editor = shared.edit();
			
			if( editor != null ) {
				
				// Snapshot taken before any edits, used for the returned key set and for the
				// existence checks.
				Map<String, String> smap = (Map<String, String>) shared.getAll();
				
				/**
				 * All 이면 Shared 파일 내의 값을 clear 한다
				 * */
				if( isAll ) {
					editor.clear();
					// With isAll, every link is cleared and the returned set holds all the keys
					// that existed before the clear.
					res = smap.keySet();
				}
				/**
				 * 받은 String[] 배열 내에 있는 키를 탐색하여 제거한다.
				 * */
				else {
					// Only keys that were present and are now being removed are added; null, empty
					// or unknown keys are skipped.
					res = new HashSet<>();
					
					if( keys != null ) {
						
						for( String k : keys ) {
							
							if( !StoveUtils.isNull(k) ) {
								
								if( smap.containsKey(k) ) {
									editor.remove(k);
									res.add(k);
								}
							}
						}
					}
				}
				
				// One apply covers every removal, so a bulk removal is a single write.
				editor.apply();
			}
		}
		
		return res;
	}
}
