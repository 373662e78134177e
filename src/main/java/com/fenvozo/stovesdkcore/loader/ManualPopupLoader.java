/*
 * Fetches a manual popup URL from a given address in the background and turns the JSON reply into
 * a PopupNoticeListManualInfo. getManualPopup sends the request with the device's default language
 * and country. It then records either the returned URL or an error code, and on failure it also
 * fills extra_info with a JSON array describing the error. Callers read that array through
 * getExtraInfo once the task finishes. A null from getManualPopup makes onTask record 39001, so
 * the listener gets onLoadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class ManualPopupLoader
 */
public class ManualPopupLoader extends LoadTask<PopupNoticeListManualInfo> {
	private static final String TAG = "ManualPopupLoader";

	private Context context = null;
	private String url = null;

	/**
	 * Empty on success; otherwise a JSON array whose single element is a JSON object serialized as
	 * a string, not a nested object.
	 */
	private String extra_info = "";

	/**
	 * @param context
	 * @param url
	 * @param l
	 */
	public ManualPopupLoader(Context context, String url,
			OnLoadListener<PopupNoticeListManualInfo> l) {
		super(l);
		this.context = context;
		this.url = url;
		this.extra_info = "";
	}

	@Override
	public PopupNoticeListManualInfo onTask() {
		try {
			PopupNoticeListManualInfo info = getManualPopup();
			// Null means an exception was caught. A non-zero return code is still returned as a
			// result and reaches onLoadSuccess.
			if (info == null) {
				loadFail(39001, "Network Error.");
			}
			return info;
		} catch (Exception e) {
			loadFail(39001, "Network Error.");
		}
		return null;
	}

	/**
	 * Method getManualPopup
	 *
	 *
	 * @return PopupNoticeListManualInfo
	 */
	private PopupNoticeListManualInfo getManualPopup() {
		StoveLogger.d(TAG, "getManualPopup()");

		PopupNoticeListManualInfo result = new PopupNoticeListManualInfo();

		StoveUrlRequest urlRequest = new StoveUrlRequest();
		extra_info = "";

		try {
			Locale defLocale = Locale.getDefault();
			StoveUrlRequest.StoveHttpResponseWithMessage response = urlRequest.send(context, url,
					defLocale.getLanguage(), defLocale.getCountry());

			// Any HTTP status other than 200, for example 500, yields return code 39001, a null
			// URL and an extra_info entry carrying that status code and message.
			if (response.getResponseCode() != 200) {
				StoveLogger.d(TAG, "response.getReturnCode() : " + response.getResponseCode());
				result.setReturn_code(39001);
				result.setReturn_url(null);
				JSONObject extra_info_json = new JSONObject();
				extra_info_json.put("type", "manual");
				extra_info_json.put("error_code", response.getResponseCode());
				extra_info_json.put("error_message", response.getResponseMessage());

				JSONArray jsonArray = new JSONArray();
				jsonArray.put(extra_info_json.toString());
				extra_info = jsonArray.toString();
			} else {
				StoveLogger.d(TAG, "response.getResponseBody() : " + response.getResponseBody());

				JSONObject resultJson = new JSONObject(response.getResponseBody());
				StoveLogger.d(TAG, "resultJson : " + (resultJson == null ? "null" : resultJson.toString()));
				// optInt gives 0 when return_code is absent, so a body without that key is treated
				// as success.
				result.setReturn_code(resultJson.optInt("return_code"));
				result.setReturn_url(resultJson.optString("return_url"));

				// A server-side error code clears the URL. Unlike the HTTP branch, no
				// error_message is added to extra_info here.
				if (result.getReturn_code() != 0) {
					result.setReturn_url(null);
					JSONObject extra_info_json = new JSONObject();
					extra_info_json.put("type", "manual");
					extra_info_json.put("error_code", result.getReturn_code());

					JSONArray jsonArray = new JSONArray();
					jsonArray.put(extra_info_json.toString());
					extra_info = jsonArray.toString();
				} else if (StoveUtils.isNull(result.getReturn_url())) {
					result.setReturn_url(null);
				}
			}
		} catch (IllegalStateException e2) {
			StoveLogger.e(TAG, e2.toString());
			return null;
		} catch (IOException e3) {
			StoveLogger.e(TAG, e3.toString());
			return null;
		} catch (Exception e4) {
			StoveLogger.e(TAG, e4.toString());
			return null;
		}

		return result;
	}

	/**
	 * Method getExtraInfo
	 *
	 *
	 * @return  String
	 */
	public String getExtraInfo() {
		return extra_info;
	}

}
