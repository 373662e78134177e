/*
 * Keeps the feed access token, refresh token and expiry in a private SharedPreferences file.
 * setFeedAccessToken writes all three together, and getFeedAccessToken reads back only the access
 * token.
 */
package com.fenvozo.stovesdk.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

public class QosFeedPreference {
	private static final String QOS_FEED_SHARED_PREFERENCE = "qos_feed_shared_preference";
	private static final String FEED_ACCESS_TOKEN = "OosFeedAccessToken";
	private static final String FEED_REFRESH_TOKEN = "OosFeedRefreshToken";
	private static final String FEED_ACCESS_TOKEN_EXPIRE_IN = "OosFeedAccessTokenExpireIn";
	
	private static SharedPreferences openQosFeedPreference(final Context context) {
		SharedPreferences pref = context.getSharedPreferences(QOS_FEED_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		return pref;
	}
	
	public static void setFeedAccessToken(Context context, FeedAccessTokenContext feedAccessTokenContext) {
		// Nothing is stored unless both tokens are non-empty and expire_in is zero or more, so an
		// incomplete context leaves any earlier values in place.
		if (feedAccessTokenContext == null
				|| QosFeedUtils.isEmptyOrNullString(feedAccessTokenContext.getAccess_token())
				|| QosFeedUtils.isEmptyOrNullString(feedAccessTokenContext.getRefresh_token())
				|| feedAccessTokenContext.getExpire_in() < 0) {
			return;
		}
		
		SharedPreferences pref = openQosFeedPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(FEED_ACCESS_TOKEN, feedAccessTokenContext.getAccess_token());
		editor.putString(FEED_REFRESH_TOKEN, feedAccessTokenContext.getRefresh_token());
		// Expiry is kept as the string from getExpireToDateString, not as the raw expire_in
		// number.
		editor.putString(FEED_ACCESS_TOKEN_EXPIRE_IN, feedAccessTokenContext.getExpireToDateString());
		// commit writes synchronously, so the values are saved by the time this returns.
		editor.commit();
	}
	
	public static String getFeedAccessToken(Context context) {
		// Returns null when context is null, and an empty string when no token has been saved.
		String accessToken = null;
		if (context != null) {
			SharedPreferences pref = openQosFeedPreference(context);
			if (pref != null) {
				accessToken = pref.getString(FEED_ACCESS_TOKEN, "");
			}
		}
		
		return accessToken;
	}
}
