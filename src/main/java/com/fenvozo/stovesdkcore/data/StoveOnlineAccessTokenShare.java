/*
 * Stores online access and refresh tokens, plus a request timestamp, in one private
 * SharedPreferences file. Each refresh token is tied to the member number returned by
 * Stove.getMemberNo() when it is saved, and getOnlineRefreshToken hands it out only while that
 * member number is still current. isOverTimeResquestOAT and setLastTimeResquestOAT together limit
 * access-token requests to one per five seconds, and initLastTimeResquestOAT resets that limit.
 * removeAllToken clears every value, including the timestamp.
 */
package com.fenvozo.stovesdkcore.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;

import java.util.Date;

public class StoveOnlineAccessTokenShare {

    private static final String COMMNUNITY_TOKEN_SHARED_PREFERENCE = "COMMNUNITY_TOKEN_SHARED_PREFERENCE";
    private static final String ONLINE_ACCESS_TOKEN = "ONLINE_ACCESS_TOKEN";
    private static final String ONLINE_REFRESH_TOKEN = "ONLINE_REFRESH_TOKEN";
    private static final String ISSUE_MEMBER_NO = "ISSUE_MEMBER_NO";
    private static final String ONLINE_ACCESS_TOKEN_EXPIRE_IN = "ONLINE_ACCESS_TOKEN_EXPIRE_IN";
    private static final String LAST_REQUEST_OAT = "LAST_REQUEST_OAT";
    /**
     * Throttle window in milliseconds: 5*1000 = 5000 ms.
     */
    private static final int MAX_OAT_VALIDATE_TIME = 5*1000;


    /**
     * Writes nothing unless both tokens are non-empty; on success it also records the current
     * member number as the owner of the token.
     */
    public static void setOnlineAccessToken(Context context, OnlineAccessTokenResponse oat) {
        if(null != oat && !TextUtils.isEmpty(oat.getAccess_token()) && !TextUtils.isEmpty(oat.getRefresh_token())) {
            final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE,
              Activity.MODE_PRIVATE);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putString(ONLINE_ACCESS_TOKEN, oat.getAccess_token());
            edit.putString(ONLINE_REFRESH_TOKEN, oat.getRefresh_token());
            edit.putLong(ISSUE_MEMBER_NO, Stove.getMemberNo());
            edit.apply();
        }
    }

    /**
     * Returns the stored access token, the empty string if none was stored, or null for a null
     * context; unlike the refresh token, it is not checked against the member number.
     */
    public static String getOnlineAccessToken(Context context) {
        if(context != null) {
            final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE,
              Activity.MODE_PRIVATE);
            if(pref != null) {
                return pref.getString(ONLINE_ACCESS_TOKEN, "");
            }
        }

        return null;
    }

    public static String getOnlineRefreshToken(Context context) {
        if(context != null) {
            final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE,
              Activity.MODE_PRIVATE);
            if(pref != null) {
                final long currentMemberNo = Stove.getMemberNo();
                final long issueMemberNo = pref.getLong(ISSUE_MEMBER_NO, -1L);
                // Requires a positive stored owner equal to the current member; the -1 default,
                // seen when nothing was saved or after clearing, makes the method return null.
                if(issueMemberNo > 0 && issueMemberNo == currentMemberNo) {
                    return pref.getString(ONLINE_REFRESH_TOKEN, "");
                }
            }
        }

        return null;
    }

    /**
     * Overwrites only the access token and leaves the stored owner member number unchanged.
     */
    public static void setOnlineAccessToken(Context context, String accessToken) {
        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putString(ONLINE_ACCESS_TOKEN, accessToken);
        edit.apply();
    }

    /**
     * Stores the expiry string as given; nothing in this class reads it back.
     */
    public static void setOnlineAccessTokenExpireIn(Context context, String expireIn) {
        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putString(ONLINE_ACCESS_TOKEN_EXPIRE_IN, expireIn);
        edit.apply();
    }

    /**
     * Returns true when no request time is stored (0) or when more than 5000 ms have passed. For
     * example, a last request at 10000 and a current time of 14000 give a delta of 4000, so the
     * result is false. A negative stored time also gives false.
     */
    public static boolean isOverTimeResquestOAT(Context context) {
        boolean isSuccess = true;

        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final long lastTime = pref.getLong(LAST_REQUEST_OAT, 0);

        if(lastTime == 0) {
            isSuccess = true;
        } else if (lastTime > 0) {
            final long currentTime = new Date().getTime();
            final long deltaTime = currentTime - lastTime;

            if(deltaTime > MAX_OAT_VALIDATE_TIME) {
                isSuccess = true;
            } else {
                isSuccess = false;
            }
        } else {
            isSuccess = false;
        }

        return isSuccess;
    }


    /**
     * Call this when a request is sent, so that an isOverTimeResquestOAT check within the next
     * 5000 ms returns false.
     */
    public static void setLastTimeResquestOAT(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();

        final long timestamp = new Date().getTime();
        edit.putLong(LAST_REQUEST_OAT, timestamp);
        edit.apply();
    }

    public static void initLastTimeResquestOAT(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        // Zero is the value isOverTimeResquestOAT treats as never requested, so the next check
        // returns true.
        edit.putLong(LAST_REQUEST_OAT, 0);
        edit.apply();
    }

    /**
     * Ignores empty tokens; like the two-token setter, it rebinds the token to the current member
     * number.
     */
    public static void setOnlineRefreshToken(Context context, String refreshToken) {
        if(!TextUtils.isEmpty(refreshToken)) {
            final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE,
              Activity.MODE_PRIVATE);
            final SharedPreferences.Editor edit = pref.edit();
            edit.putString(ONLINE_REFRESH_TOKEN, refreshToken);
            edit.putLong(ISSUE_MEMBER_NO, Stove.getMemberNo());
            edit.apply();
        }
    }

    public static void removeAllToken(Context context) {
        final SharedPreferences pref = context.getSharedPreferences(COMMNUNITY_TOKEN_SHARED_PREFERENCE, Activity.MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        // Clears every key in this file, so the owner number and the throttle timestamp reset as
        // well.
        edit.clear();
        edit.apply();

    }
}
