/*
 * Holds shared constants for the community calls (response keys, a 15000 ms timeout, API action
 * names) and getUrl, which builds App.PLAY_STOVE_API + root + "/v1/" + action.
 */
package com.fenvozo.stovesdk.feed.community;

import com.fenvozo.stovesdk.feed.network.App;

public class CommunityServer {

    public static final String KEY_RETURN_CODE = "return_code";
    public static final String KEY_RETURN_MESSAGE = "return_message";

    public static final int RESPONSE_TIME_OUT = 15000;

    public static final String API_ROOT_GAMEINFO = "/gameinfo";

    public static final String API_GET_ONLINE_ACCESS_TOKEN = "GetOnlineAccessToken";
    public static final String API_GET_RE_ONLINE_ACCESS_TOKEN = "GetReOnlineAccessToken";

    public static final String API_CREATE_FEED_MEDIA = "CreateFeedMedia";
    public static final String API_CREATE_CHARACTER_IMAGE = "CreateCharacterImage";


    /**
     * get request url
     * @param root root
     * @param action action
     * @return request url
     */
    public static String getUrl(String root, String action) {
        // For example, getUrl("/gameinfo", "CreateCharacterImage") gives PLAY_STOVE_API +
        // "/gameinfo/v1/CreateCharacterImage".
        String url = App.PLAY_STOVE_API + root + "/v1/" + action;
        return url;
    }
}
