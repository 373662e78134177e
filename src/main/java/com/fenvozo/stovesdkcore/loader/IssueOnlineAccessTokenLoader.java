/*
 * Requests an online access token for the signed-in member. When the server returns code 0, it
 * saves the token with StoveOnlineAccessTokenShare before returning the response.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveOnlineAccessTokenShare;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResponse;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class IssueOnlineAccessTokenLoader extends LoadTask<OnlineAccessTokenResponse> {
    private static final String TAG = "IssueOnlineAccessTokenLoader";

    private Context mContext;

    public IssueOnlineAccessTokenLoader(Context context, OnLoadListener<OnlineAccessTokenResponse> onLoadListener) {
        super(onLoadListener);
        mContext = context;
    }

    @Override
    public OnlineAccessTokenResponse onTask() {
        OnlineAccessTokenResponse responseInfo = null;
        try {
            responseInfo = issueOnlineAccessToken();
        } catch (Exception e) {
            // Exceptions from issueOnlineAccessToken are reported as 39001 and the task returns
            // null.
            loadFail(39001, "Network Error.");
        }
        return responseInfo;
    }

    /**
     * From Game Server Access Token 을 발급한다.
     */
    private OnlineAccessTokenResponse issueOnlineAccessToken() {
        StoveLogger.d(TAG, "issueOnlineAccessToken()");

        // The member number fills the format slot in the base URL.
        String requestUrl = String.format(StoveURL.STOVE_SERVER_ISSUE_ONLINE_ACCESSTOKEN_URL, Stove.getAccountInfo().getMember_no());
        String gameID = OnlineSetting.getInstance().getGameId();
        Uri.Builder uriBuilder = Uri.parse(requestUrl).buildUpon();

        // game_id is appended only when set. For example, a game id of g1 turns the URL into
        // ...?game_id=g1, with Uri.Builder doing the encoding.
        if (!TextUtils.isEmpty(gameID)) {
            uriBuilder.appendQueryParameter("game_id", gameID);
        }

        requestUrl = uriBuilder.build().toString();

        OnlineAccessTokenResponse responseInfo = new StoveUrlRequest().requestGet(mContext, requestUrl, OnlineAccessTokenResponse.class);
        // Only a zero return code replaces the stored token, so a failed request leaves any
        // earlier token in place.
        if (responseInfo.getReturn_code() == 0) {
            StoveOnlineAccessTokenShare.setOnlineAccessToken(mContext, responseInfo);
        }
        return responseInfo;
    }
}
