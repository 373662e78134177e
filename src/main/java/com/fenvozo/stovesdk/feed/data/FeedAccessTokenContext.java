package com.fenvozo.stovesdk.feed.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "context" of an online access token answer: {access_token, refresh_token, expire_in}.
 * expire_in is the token's lifetime in milliseconds.
 */
public class FeedAccessTokenContext {

    private String access_token;
    private String refresh_token;
    private long expire_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpire_in() {
        return expire_in;
    }

    /**
     * The moment the token expires, counted from now, e.g. "2024-01-31 13:05:00".
     */
    public String getExpireToDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + expire_in));
    }
}
