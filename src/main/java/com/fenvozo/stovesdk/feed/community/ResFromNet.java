package com.fenvozo.stovesdk.feed.community;

/**
 * Answers of CommunityNetwork. reqID 1 issues the online access token, 2 refreshes it and 3 uploads
 * feed media.
 */
public interface ResFromNet {

    /** Token calls pass a CommunityAccessTokenResponse, the media upload its temp_card_no String. */
    void onResponse(int reqID, Object response);

    /** The server answered with a return_code other than 0: the JSONObject it sent. */
    void onErrorResponse(int reqID, Object error);

    /** The request failed (network, timeout, unreadable answer): the VolleyError or the raw answer. */
    void onCommonError(int reqID, Object error);
}
