package com.fenvozo.stovesdk.feed.network;

/**
 * The feed's hosts, unset until QosFeedSDK.initURL (run from StoveURL.initUrls at initialize) sets
 * them: on StoveURL.STOVE_HOST when the SDK has one, else on the launching zone's hosts below.
 * The online config's COMMUNITY_API_* / CREATE_CHARACTER_IMAGE_URL override the endpoints.
 */
public class App {

    public static String QOS_API;
    public static String QOS_WEB_DOMAIN;
    public static String QOS_WEB_URL;
    public static String QOS_SEARCH_URL;
    public static String PLAY_STOVE_API;

    public static String PLAY_STOVE_API_LIVE = "https://api.playhost.example";
    public static String PLAY_STOVE_API_SANDBOX = "https://sandbox-api.playhost.example";
    public static String PLAY_STOVE_API_QA = "https://qa-api.playhost.example";
    public static String PLAY_STOVE_API_DEV = "https://dev-api.playhost.example";
}
