package com.fenvozo.stovesdkcore.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Nested Bundles become objects, lists and arrays become arrays, other objects (Parcelable
	 * models) go through Gson.
	 */
	public static JSONObject getBundleToJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		if (bundle == null) {
			return json;
		}
		for (String key : bundle.keySet()) {
			json.put(key, toJsonValue(bundle.get(key)));
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Bundle) {
			return getBundleToJson((Bundle) value);
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0, len = Array.getLength(value); i < len; i++) {
				array.put(toJsonValue(Array.get(value, i)));
			}
			return array;
		}
		String json = StoveGson.gson.toJson(value);
		if (json.startsWith("{")) {
			return new JSONObject(json);
		}
		return value.toString();
	}

	/**
	 * Objects become Bundles, arrays of objects ArrayList&lt;Bundle&gt;, arrays of strings or
	 * numbers string/integer/long lists; numbers keep their JSON type (int, long, double).
	 */
	public static Bundle getJsonToBundle(JSONObject json) throws JSONException, UnsupportedEncodingException {
		Bundle bundle = new Bundle();
		if (json == null) {
			return bundle;
		}
		JSONArray names = json.names();
		if (names == null) {
			return bundle;
		}
		for (int i = 0; i < names.length(); i++) {
			String key = names.getString(i);
			Object value = json.get(key);

			if (value == JSONObject.NULL) {
				bundle.putString(key, null);
			} else if (value instanceof JSONObject) {
				bundle.putBundle(key, getJsonToBundle((JSONObject) value));
			} else if (value instanceof JSONArray) {
				putJsonArray(bundle, key, (JSONArray) value);
			} else if (value instanceof Integer) {
				bundle.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				bundle.putLong(key, (Long) value);
			} else if (value instanceof Number) {
				bundle.putDouble(key, ((Number) value).doubleValue());
			} else if (value instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) value);
			} else {
				bundle.putString(key, value.toString());
			}
		}
		return bundle;
	}

	private static void putJsonArray(Bundle bundle, String key, JSONArray array)
			throws JSONException, UnsupportedEncodingException {
		boolean allObjects = true;
		boolean allInts = true;
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			allObjects &= item instanceof JSONObject;
			allInts &= item instanceof Integer;
		}

		if (allObjects) {
			ArrayList<Bundle> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(getJsonToBundle(array.getJSONObject(i)));
			}
			bundle.putParcelableArrayList(key, list);
		} else if (allInts) {
			ArrayList<Integer> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getInt(i));
			}
			bundle.putIntegerArrayList(key, list);
		} else {
			ArrayList<String> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.isNull(i) ? null : array.get(i).toString());
			}
			bundle.putStringArrayList(key, list);
		}
	}

	/**
	 * Headers of the SDK's Volley requests: the same set StoveUrlRequest sends with a POST.
	 */
	public static Map<String, String> jsonObjectRequestHeader(Context context, String token) {
		Map<String, String> header = new HashMap<>();
		Locale locale = Locale.getDefault();

		header.put("User-Agent", "StoveUrlRequest");
		if (!TextUtils.isEmpty(token)) {
			header.put("Authorization", token);
		}
		header.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
		header.put("OS-Type", "A");
		header.put("OS-Version", "" + android.os.Build.VERSION.SDK_INT);
		header.put("SDK-Version", StoveConfig.STOVE_SDK_VERSION);
		String gdsInfo = StoveShare.getGdsInfo(context);
		if (!TextUtils.isEmpty(gdsInfo)) {
			header.put("GDS-Info", gdsInfo);
		}
		if (!TextUtils.isEmpty(Stove.getWorld_id())) {
			header.put("ServerID", Stove.getWorld_id());
		}
		return header;
	}
}
