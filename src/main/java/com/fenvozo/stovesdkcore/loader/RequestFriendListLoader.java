/*
 * Fetches the current player's game friend list over an HTTP GET as a background load task. onTask
 * wraps requestFriendList, and any exception becomes a loadFail call with code 39001 and a null
 * result. The URL is filled from the game id, the member number and the nickname number. When
 * params are given, page, size and game_world query parameters may be added. The access token and
 * nickname number are sent as headers.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GameFriendListEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RequestFriendListLoader  extends LoadTask<GameFriendListEntity> {

    private static final String TAG = "RequestFriendInviteLoader";
    private Context context;
    private String access_token;
    /**
     * Accepts only strings made of ASCII digits, such as "20"; a value like "-1" or "2a" fails and
     * is left out of the URL rather than sent.
     */
    private Pattern mPattern = Pattern.compile("(^[0-9]*$)");
    private JSONObject params = null;

    public RequestFriendListLoader(Context context, JSONObject params, String access_token, OnLoadListener<GameFriendListEntity> listener ){
        super(listener);
        this.context = context;
        this.params = params;
        this.access_token = access_token;
    }

    @Override
    public GameFriendListEntity onTask() {

        GameFriendListEntity GameFriendListEntity = null;
        try {
            GameFriendListEntity = requestFriendList();
        } catch (Exception e) {

            // Any exception raised while the URL is built or the request is sent ends here, so the
            // listener gets code 39001 and onTask returns null.
            loadFail(39001, "Network Error.");
        }
        return GameFriendListEntity;
    }

    private GameFriendListEntity requestFriendList() {

        StoveLogger.d(TAG, "requestFriendList()");

        String mGameId = OnlineSetting.getInstance().getGameId();
        Long mMemberNo = Stove.getMemberNo();
        // The nickname number is used twice: once in the URL path, and again as the
        // Sg-Param-Player-Id header below.
        String mNickname_no = String.valueOf(Stove.getAccountInfo().getNicknameNo()).toString();
        String mUrl  = String.format(StoveURL.STOVE_SERVER_API_REQUEST_GAME_FRIEND_LIST, mGameId, mMemberNo, mNickname_no );

        // With null params no query string is added at all, so game_world is left off even when a
        // world id is set.
        if (params != null){
            Uri.Builder builder;
            builder = Uri.parse(mUrl).buildUpon();
            // optString gives "" for a missing key, so an absent page is skipped; {"page":3} gives
            // "3", which passes the digit check and becomes page=3.
            if (!TextUtils.isEmpty(params.optString("page"))  && mPattern.matcher(params.optString("page")).matches() ) {
                builder.appendQueryParameter("page", params.optString("page"));
            }
            if (!TextUtils.isEmpty(params.optString("size"))  && mPattern.matcher(params.optString("size")).matches() ) {
                builder.appendQueryParameter("size", params.optString("size"));
            }

            if (!TextUtils.isEmpty(Stove.getWorld_id())  ) {
                builder.appendQueryParameter("game_world", Stove.getWorld_id());
            }
            mUrl = builder.build().toString();
        }

        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Sg-Param-Access-Token",  access_token);
        mHeaders.put("Sg-Param-Player-Id", mNickname_no);


        StoveUrlRequest req = new StoveUrlRequest();
        GameFriendListEntity requestFriednList = req.requestGet(context, mUrl, mHeaders, GameFriendListEntity.class);

        return requestFriednList;
    }

}
