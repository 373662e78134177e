package com.fenvozo.stovesdk.feed.community;

import android.content.Context;

import com.android.volley.VolleyError;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The community's requests over CommunityNetworkManager, answered through ResFromNet with the
 * request ids below. A token answer is stored (access and refresh token) before onResponse.
 * Server errors (return_code other than 0) reach onErrorResponse as the JSONObject
 * {return_code, return_message} the server sent; failed requests reach onCommonError.
 */
public class CommunityNetwork {

    private static final String TAG = "CommunityNetwork";

    public static final int ISSUE_ONLINE_ACCESS_TOKEN = 1;
    public static final int REFRESH_ONLINE_ACCESS_TOKEN = 2;
    public static final int CREEATE_FEED_MEDIA = 3;

    private Context mContext;
    private ResFromNet mResFromNet;

    public CommunityNetwork(Context context, ResFromNet resFromNet) {
        mContext = context;
        mResFromNet = resFromNet;
    }

    public void issueOnlineAccessToken() {
        new CommunityNetworkManager().issueOnlineAccessToken(mContext, new NetworkListener(ISSUE_ONLINE_ACCESS_TOKEN));
    }

    public void refreshOnlineAccessToken() {
        String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(mContext);
        new CommunityNetworkManager().refreshOnlineAccessToken(mContext, refreshToken, new NetworkListener(REFRESH_ONLINE_ACCESS_TOKEN));
    }

    public void createFeedMedia(Map<String, String> param, File file) {
        new CommunityNetworkManager().createFeedMedia(mContext, new HashMap<String, String>(param), file, new NetworkListener(CREEATE_FEED_MEDIA));
    }

    /**
     * One manager and one listener per request, since a manager answers only its latest listener.
     */
    private class NetworkListener implements CommunityNetworkManager.CommunityNetworkManagerListener {

        private final int mReqID;

        NetworkListener(int reqID) {
            mReqID = reqID;
        }

        @Override
        public void onResponse(Object response) {
            JSONObject json;
            Object result;
            try {
                // Token answers arrive as a JSONObject, the media upload's as a String.
                json = response instanceof JSONObject ? (JSONObject) response : new JSONObject(String.valueOf(response));
                if (json.optInt(CommunityServer.KEY_RETURN_CODE, -1) != 0) {
                    mResFromNet.onErrorResponse(mReqID, json);
                    return;
                }
                JSONObject context = json.getJSONObject("context");
                if (mReqID == CREEATE_FEED_MEDIA) {
                    result = context.getString("temp_card_no");
                } else {
                    CommunityAccessTokenResponse tokenResponse = StoveGson.gson.fromJson(json.toString(), CommunityAccessTokenResponse.class);
                    CommunityAccessTokenManager.setOnlineAccessToken(mContext, tokenResponse.getContext());
                    CommunityAccessTokenManager.setOnlineRefreshToken(mContext, tokenResponse.getContext().getRefresh_token());
                    result = tokenResponse;
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "reqID " + mReqID + " unreadable answer", e);
                mResFromNet.onCommonError(mReqID, response);
                return;
            }
            mResFromNet.onResponse(mReqID, result);
        }

        @Override
        public void onErrorResponse(Object error) {
            // An HTTP error status whose body carries a return_code is still the server's answer.
            if (error instanceof VolleyError && ((VolleyError) error).networkResponse != null) {
                try {
                    JSONObject json = new JSONObject(new String(((VolleyError) error).networkResponse.data, "UTF-8"));
                    if (json.has(CommunityServer.KEY_RETURN_CODE)) {
                        mResFromNet.onErrorResponse(mReqID, json);
                        return;
                    }
                } catch (Exception e) {
                    // not a server answer
                }
            }
            mResFromNet.onCommonError(mReqID, error);
        }
    }
}
