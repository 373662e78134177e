/*
 * Gson maps return_code and return_message onto code and message, and reads context by its own
 * name. When keys are missing, code stays 0 and message and context stay null, so a missing code
 * reads as success.
 */
package com.fenvozo.stovesdk.feed.community.data;

import com.google.gson.annotations.SerializedName;
import com.fenvozo.stovesdk.feed.data.FeedAccessTokenContext;

/**
 * Answer of GetOnlineAccessToken / GetReOnlineAccessToken:
 * {return_code, return_message, context{access_token, refresh_token, expire_in}}.
 */
public class CommunityAccessTokenResponse {

    @SerializedName("return_code")
    private int code;

    @SerializedName("return_message")
    private String message;

    private FeedAccessTokenContext context;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public FeedAccessTokenContext getContext() {
        return context;
    }
}
