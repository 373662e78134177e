/*
 * Fetches the automatic popup notice list for the device's locale and turns the reply into a
 * PopupNoticeListInfo. getAutoPopup sends the request and copies the server's return code and
 * message. On success it parses the notice list, drops entries that
 * StoveShare.checkPopupNoticeList rejects, and sorts the rest. An HTTP or server-side failure also
 * fills extra_info with a one-element JSON array describing the error, which getExtraInfo returns
 * after the task has run.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoPopupLoader extends LoadTask<PopupNoticeListInfo> {
	private static final String TAG = "AutoPopupLoader";

	private Context context;
	/**
	 * Error details from the latest getAutoPopup run. It is reset to an empty string at the start
	 * of each run, so it stays empty on success or when an exception ends the run.
	 */
	private String extra_info;

	public AutoPopupLoader(Context context, OnLoadListener<PopupNoticeListInfo> onLoadListner) {
		super(onLoadListner);
		this.context = context;
		this.extra_info = "";
	}

	/**
	 * 자동 공지팝업
	 */
	@Override
	public PopupNoticeListInfo onTask() {
		PopupNoticeListInfo resultInfo = null;
		try {
			resultInfo = getAutoPopup();
		} catch (Exception e) {
			// Reached only if getAutoPopup throws; loadFail then gets code 39001 and the method
			// returns null.
			loadFail(39001, "Network Error.");
		}
		return resultInfo;
	}

	/**
	 * 자동 공지팝업 호출
	 */
	private PopupNoticeListInfo getAutoPopup() {
		StoveLogger.d(TAG, "getAutoPopup()");
		PopupNoticeListInfo popupAutoListInfo = new PopupNoticeListInfo();
		StoveUrlRequest request = new StoveUrlRequest();
		extra_info = "";

		try {
			Locale locale = Locale.getDefault();
			// The request carries the default locale's language and country codes, for example
			// "ko" and "KR".
			StoveUrlRequest.StoveHttpResponseWithMessage response = request.send(context, StoveURL.STOVE_SERVER_API_SDKWEB_POPUPNOTICE_AUTO, locale.getLanguage(), locale.getCountry());
			if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
				StoveLogger.d(TAG, "response.getReturnCode() : " + response.getResponseCode()); // HTTP_OK (200)

				// A non-200 status becomes return code 39001 with no list, and the HTTP code and
				// message go into extra_info.
				popupAutoListInfo.setReturn_code(39001);
				popupAutoListInfo.setReturn_message("Network Error");
				popupAutoListInfo.setNotice_list(null);

				JSONObject extra = new JSONObject();
				extra.put("type", "auto");
				extra.put("error_code", response.getResponseCode());
				extra.put("error_message", response.getResponseMessage());

				JSONArray extraArray = new JSONArray();
				// The error object is added as a string, so extra_info is an array holding one
				// JSON-encoded string rather than a nested object.
				extraArray.put(extra.toString());
				this.extra_info = extraArray.toString();

			} else {
				StoveLogger.d(TAG, "response.getResponseBody() : " + response.getResponseBody());
				JSONObject resultJson = new JSONObject(response.getResponseBody());
				StoveLogger.d(TAG, "resultJson : " + (resultJson == null ? "null" : resultJson.toString()));

				// optInt yields 0 when return_code is absent, so a body without it counts as
				// success.
				popupAutoListInfo.setReturn_code(resultJson.optInt("return_code"));
				popupAutoListInfo.setReturn_message(resultJson.optString("return_message"));

				if (popupAutoListInfo.getReturn_code() != 0) {
					popupAutoListInfo.setNotice_list(null);

					JSONObject extra = new JSONObject();
					extra.put("type", "auto");
					extra.put("error_code", popupAutoListInfo.getReturn_code());
					extra.put("error_message", popupAutoListInfo.getReturn_message());

					JSONArray extraArray = new JSONArray();
					extraArray.put(extra.toString());
					this.extra_info = extraArray.toString();
				} else {
					// A missing or non-array notice_list leaves the list null; otherwise optString
					// re-serializes the array as text for Gson.
					if (resultJson.optJSONArray("notice_list") == null) {
						popupAutoListInfo.setNotice_list(null);
					} else {
						String notice_list = resultJson.optString("notice_list");
						StoveLogger.d(TAG, "notice_list : " + notice_list);
						Type type = new TypeToken<ArrayList<NoticeListInfo>>() {
						}.getType();
						ArrayList<NoticeListInfo> listInfos = StoveGson.gson.fromJson(notice_list, type);
						popupAutoListInfo.setNotice_list(listInfos);

						if (popupAutoListInfo.getNotice_list().size() > 0) {
							for (int i = 0; i < popupAutoListInfo.getNotice_list().size(); i++) {
								if (!StoveShare.checkPopupNoticeList(context, popupAutoListInfo.getNotice_list().get(i).getNotice_seq())) {
									popupAutoListInfo.getNotice_list().remove(i);
									// Stepping i back after a removal keeps the element that
									// shifted into slot i from being skipped. With [A, B, C] and B
									// rejected at i = 1, C moves to index 1 and is checked on the
									// next pass.
									i--;
								}
							}

							ArrayList<NoticeListInfo> infos = popupAutoListInfo.getNotice_list();

							for (NoticeListInfo info : infos) {
								StoveLogger.d(TAG, "info(org) : " + info.getNotice_ord());
							}

							// Sorts in place by NoticeListInfo's own ordering; the loops around it
							// log notice_ord before and after.
							Collections.sort(infos);

							for (NoticeListInfo info : infos) {
								StoveLogger.d(TAG, "info(sorted) : " + info.getNotice_ord());
							}
						}
					}
				}
			}

		} catch (IllegalStateException e) {
			StoveLogger.e(TAG, e.toString());
			// Any exception, including a JSON parse error, yields null rather than a partial
			// result.
			popupAutoListInfo = null;
		} catch (IOException e) {
			StoveLogger.e(TAG, e.toString());
			popupAutoListInfo = null;
		} catch (Exception e) {
			StoveLogger.e(TAG, e.toString());
			popupAutoListInfo = null;
		}

		return popupAutoListInfo;
	}

	/**
	 * @return the extra_info
	 */
	public String getExtraInfo() {
		return extra_info;
	}
}
