/*
 * Requests a new online access token in the background and stores it when the server accepts the
 * request. The endpoint comes from the online config key COMMUNITY_API_REONLINE_ACCESSTOKEN_URL
 * when that key holds a non-empty value, and from StoveURL otherwise. The refresh token is read
 * from shared storage first, falling back to the one given to the constructor. Any exception
 * becomes failure 39001.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

public class RefreshOnlineAccessTokenLoader extends LoadTask<OnlineAccessTokenResponse> {
    private static final String TAG = "RefreshOnlineAccessTokenLoader";
    private Context mContext;
    /**
     * Stays null with the two-argument constructor, in which case only the stored token can be
     * sent.
     */
    private String mRefreshToken;

    public RefreshOnlineAccessTokenLoader(Context context, OnLoadListener<OnlineAccessTokenResponse> l) {
        super(l);
        mContext = context;
    }

    public RefreshOnlineAccessTokenLoader(Context context, String refreshToken, OnLoadListener<OnlineAccessTokenResponse> l) {
        super(l);
        mContext = context;
        mRefreshToken = refreshToken;
    }

    @Override
    public OnlineAccessTokenResponse onTask() {
        try {
            return refreshOnlineAccessToken();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return null;
    }

    /**
     * refresh OnlineAccessToken
     *
     * @return
     */
    private OnlineAccessTokenResponse refreshOnlineAccessToken() {
        StoveLogger.d(TAG, "refreshOnlineAccessToken()");

        String url;

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL")
                && !TextUtils.isEmpty((CharSequence) OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL"))) {
            url = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_API_REONLINE_ACCESSTOKEN_URL");
        } else
            url = StoveURL.REFRESH_ONLINE_ACCESSTOKEN_URL;
        HashMap<String, String> header = new HashMap<>();
        // The game id travels as a "gameno" header, not as a form parameter.
        header.put("gameno", OnlineSetting.getInstance().getGameId());
        HashMap<String, String> params = new HashMap<>();
        // The stored token wins over the constructor's token. If neither is non-empty, no
        // refresh_token parameter is sent at all.
        if (!TextUtils.isEmpty(StoveOnlineAccessTokenShare.getOnlineRefreshToken(mContext)))
            params.put("refresh_token", StoveOnlineAccessTokenShare.getOnlineRefreshToken(mContext));
        else if (!TextUtils.isEmpty(mRefreshToken))
            params.put("refresh_token", mRefreshToken);
        OnlineAccessTokenResponse onlineAccessTokenResponse = new StoveUrlRequest().requestPost(mContext,
                url, header, params, OnlineAccessTokenResponse.class);
        // Only return code 0 saves the response as the current token. Other codes are returned to
        // the listener without touching storage.
        if (onlineAccessTokenResponse.getReturn_code() == 0)
            StoveOnlineAccessTokenShare.setOnlineAccessToken(mContext, onlineAccessTokenResponse);
        return onlineAccessTokenResponse;
    }
}
