/*
 * Persists community tokens in one private SharedPreferences file that every method here uses. The
 * file holds the online refresh token tagged with the member number it was saved for, the online
 * access token with its expiry string, and the time of the last OAT request. Readers return a
 * stored value only when the stored state allows it: the refresh token goes back only to the
 * member who saved it, and the request throttle compares the stored time with now. removeAllToken
 * clears every key in one step, including the throttle time.
 */
package com.fenvozo.stovesdk.feed.community.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.data.Stove;

import java.util.Date;

/**
 * 커뮤니티 토큰 관리
 */
public class CommunityAccessTokenManager {

    private static final String COMMNUNITY_TOKEN_SHARED_PREFERENCE = "COMMNUNITY_TOKEN_SHARED_PREFERENCE";
    private static final String ONLINE_ACCESS_TOKEN = "ONLINE_ACCESS_TOKEN";
    private static final String ONLINE_ACCESS_TOKEN_EXPIRE_IN = "ONLINE_ACCESS_TOKEN_EXPIRE_IN";
    private static final String ONLINE_REFRESH_TOKEN = "ONLINE_REFRESH_TOKEN";
    private static final String ISSUE_MEMBER_NO = "ISSUE_MEMBER_NO";
    private static final String LAST_REQUEST_OAT = "LAST_REQUEST_OAT";
    /**
     * Window in milliseconds, because it is compared with a difference of Date.getTime() values.
     */
    private static final int MAX_OAT_VALIDATE_TIME = 5000;

    /**
     * ONLINE REFRESH 토큰 세팅
     *
     * @param context
     * @param refresh_token
     */
    public static void setOnlineRefreshToken(Context context, String refresh_token) {
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ONLINE_REFRESH_TOKEN, refresh_token);
        // The current member number is stored beside the token so getOnlineRefreshToken can refuse
        // it after a different member signs in.
        editor.putLong(ISSUE_MEMBER_NO, Stove.getMemberNo());
        editor.apply();
    }

    /**
     * 토큰 전체 삭제
     *
     * @param context
     */
    public static void removeAllToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear() drops every key in this file, so the refresh token, member number, access token,
        // expiry and last request time are all removed together.
        editor.clear();
        editor.apply();
    }

    /**
     * ONLINE REFRESH 토큰 획득
     *
     * @param context
     * @return
     */
    public static String getOnlineRefreshToken(Context context) {
        // Stays null when context is null, when no member number was stored, or when the stored
        // member differs from Stove.getMemberNo().
        String retString = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (preferences != null) {
                long nowMemberNo = Stove.getMemberNo();
                long issueMemberNo = preferences.getLong(ISSUE_MEMBER_NO, -1);
                // The -1 default and the > 0 check mean a token saved under a member number that
                // is not positive is never returned; for example, a stored 0 gives null.
                if (issueMemberNo > 0 && issueMemberNo == nowMemberNo) {
                    // With a matching member but no stored token, this returns the empty string,
                    // not null.
                    retString = preferences.getString(ONLINE_REFRESH_TOKEN, "");
                }
            }
        }
        return retString;
    }

    /**
     * Moblie 토큰 획득
     *
     * @param context
     * @return
     */
    public static String getMobileAccessToken(Context context) {

        return Stove.getAccessToken(context);
    }

    /**
     * OnlineACCESS 토큰 세팅
     *
     * @param context
     */
    public static void setOnlineAccessToken(Context context, FeedAccessTokenContext feedAtc) {
        // Nothing is written unless both the access token and the refresh token are non-empty and
        // the expiry is not negative. Only the access token and the expiry string are saved here;
        // the refresh token is stored by setOnlineRefreshToken.
        if (feedAtc == null || QosFeedUtils.isEmptyOrNullString(feedAtc.getAccess_token()) || QosFeedUtils.isEmptyOrNullString(feedAtc.getRefresh_token()) || feedAtc.getExpire_in() < 0)
            return;
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ONLINE_ACCESS_TOKEN, feedAtc.getAccess_token());
        editor.putString(ONLINE_ACCESS_TOKEN_EXPIRE_IN, feedAtc.getExpireToDateString());
        editor.apply();

    }

    /**
     * ONLINE 토큰 획득
     *
     * @param context
     * @return
     */
    public static String getOnlineAccessToken(Context context) {
        // Null only when context is null; an unset token yields the empty string.
        String retString = null;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (preferences != null) {
                retString = preferences.getString(ONLINE_ACCESS_TOKEN, "");
            }
        }
        return retString;
    }

    /**
     * MAX_OAT_VALIDATE_TIME 초과시 요청 가능한지 여부
     *
     * @return boolean
     */
    public static boolean isOverTimeResquestOAT(Context context) {
        // Returns true when no request time is stored (0), and a negative stored time always
        // blocks. Example: a last request at 10000 and now 13000 gives 3000 <= 5000, so false; now
        // 16000 gives 6000, so true.
        boolean isOverTime = true;
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        long lastRequestTime = preferences.getLong(LAST_REQUEST_OAT, 0);
        if (lastRequestTime != 0) {
            if (lastRequestTime < 0) {
                isOverTime = false;
            } else {
                long nowTime = new Date().getTime();
                if ((nowTime - lastRequestTime) <= MAX_OAT_VALIDATE_TIME)
                    isOverTime = false;
            }
        }
        return isOverTime;
    }

    /**
     * LAST_REQUEST_OAT 세팅
     *
     * @param context
     */
    public static void setLastTimeResquestOAT(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Storing the current time makes isOverTimeResquestOAT return false for the next 5000 ms.
        editor.putLong(LAST_REQUEST_OAT, new Date().getTime());
        editor.apply();

    }

    /**
     * LAST_REQUEST_OAT 초기화
     *
     * @param context
     */
    public static void initLastTimeResquestOAT(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Writing 0 resets the throttle, because isOverTimeResquestOAT treats 0 as no previous
        // request and returns true.
        editor.putLong(LAST_REQUEST_OAT, 0);
        editor.apply();

    }
}
