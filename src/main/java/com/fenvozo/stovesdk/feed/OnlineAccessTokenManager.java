/*
 * Turns one online access-token request, described by a JSON object holding request_id and api_id,
 * into a CommunityNetwork issue or refresh call and reports the outcome through StoveNotifier. The
 * manager registers itself as the network's ResFromNet callback, so whichever callback fires
 * answers with this request's api and request ids. Success reads the token from
 * CommunityAccessTokenManager's store and the expiry from the response; failures send a BaseResult
 * with a return code and message.
 */
package com.fenvozo.stovesdk.feed;

import android.content.Context;

import com.fenvozo.stovesdk.feed.community.CommunityNetwork;
import com.fenvozo.stovesdk.feed.community.ResFromNet;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.OnlineAccessTokenResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAccessTokenManager implements ResFromNet {

    private static final String TAG = "OnlineAccessTokenManager";
    private Context mContext;

    private CommunityNetwork mCommunityNetwork;
    private String mRequestId;
    private int    mApiId;

    public OnlineAccessTokenManager(Context context, JSONObject jsonObject) {
        mContext = context;

        try {
            // getString throws on a missing request_id before api_id is read, leaving mRequestId
            // null and mApiId 0; a missing api_id alone leaves mApiId 0.
            mRequestId = jsonObject.getString("request_id");
            mApiId = jsonObject.getInt("api_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Created after the ids are parsed and given this object, so every network answer arrives
        // at the callbacks below.
        mCommunityNetwork = new CommunityNetwork(mContext, this);
    }

    public void issueOnlineAccessToken() {
        StoveLogger.i(TAG, "issueOnlineAccessToken");
        mCommunityNetwork.issueOnlineAccessToken();
    }


    public void refreshOnlineAccessToken() {
        StoveLogger.i(TAG, "refreshOnlineAccessToken");
        mCommunityNetwork.refreshOnlineAccessToken();
    }

    @Override
    public void onResponse(int reqID, Object response) {

        // The token is read from the stored value rather than the response object, and reqID is
        // ignored, so issue and refresh report success the same way.
        String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
        // The cast expects a CommunityAccessTokenResponse; its context supplies the expiry passed
        // on unchanged.
        CommunityAccessTokenResponse tokenResponse = (CommunityAccessTokenResponse) response;
        long expire_in = tokenResponse.getContext().getExpire_in();

        OnlineAccessTokenResult result = new OnlineAccessTokenResult(mApiId, mRequestId, 0, "Success", accessToken, expire_in);
        StoveNotifier.notifyOnlineAccessToken(result);
    }

    @Override
    public void onErrorResponse(int reqID, Object error) {
        // These defaults are sent for a null error or any error that is not a JSONObject.
        int return_code = 39001;
        String return_message = "Network Error";
        if (error != null) {
            if (error instanceof JSONObject) {
                try {
                    JSONObject errorJSONObject = (JSONObject) error;
                    // return_code arrives as a string and is parsed, e.g. "41002" becomes 41002;
                    // if return_message is then missing, the parsed code goes out with the default
                    // message.
                    return_code = Integer.parseInt(errorJSONObject.getString("return_code"));
                    return_message = errorJSONObject.getString("return_message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            BaseResult result = new BaseResult(mApiId, mRequestId, return_code, return_message);
            StoveNotifier.notifyBaseModel(result);
        } else {
            BaseResult result = new BaseResult(mApiId, mRequestId, return_code, return_message);
            StoveNotifier.notifyBaseModel(result);
        }
    }

    @Override
    public void onCommonError(int reqID, Object error) {
        // The error argument is not inspected; the default code and message are always sent.
        int return_code = 39001;
        String return_message = "Network Error";
        BaseResult result = new BaseResult(mApiId, mRequestId, return_code, return_message);
        StoveNotifier.notifyBaseModel(result);
    }

}
