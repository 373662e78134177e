/*
 * Sends a friend invite for the current game in the background. The URL is formatted with the game
 * id and, when a world id is set, gets a game_world query parameter. The friend list from params
 * is rewritten into a JSON array string that becomes the request body, while the access token and
 * character number go in headers. Any exception becomes failure 39001.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.GameFriendInviteEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestFriendInviteLoader extends LoadTask<GameFriendInviteEntity> {
    private static final String TAG = "RequestFriendInviteLoader";

    private Context context = null;
    private JSONObject params = null;
    private String access_token = null;

    public RequestFriendInviteLoader(Context context, JSONObject params, String access_token,
                                     LoadTask.OnLoadListener<GameFriendInviteEntity> l) {
        super(l);
        this.context = context;
        this.params = params;
        this.access_token = access_token;
    }

    @Override
    public GameFriendInviteEntity onTask() {
        try {
            return requestFriendInvite();
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return null;
    }

    private GameFriendInviteEntity requestFriendInvite() {
        StoveLogger.d(TAG, "requestFriendInvite()");

        String game_id = OnlineSetting.getInstance().getGameId();
        Long member_no = Stove.getMemberNo();
        String character_no = String.valueOf(Stove.getAccountInfo().getNicknameNo());


        String url = String.format(StoveURL.STOVE_SERVER_API_REQUEST_QUICK_FRIEND_INVITE, game_id);
        String fri = null;
        // With null params the URL gets no world parameter and the request body stays null.
        if (params != null) {

            Uri.Builder builder = Uri.parse(url).buildUpon();

            // The world parameter is only added inside this branch, so it depends on params being
            // non-null as well as on a non-empty world id.
            if (!TextUtils.isEmpty(Stove.getWorld_id())) {
                builder.appendQueryParameter("game_world", Stove.getWorld_id());
                url = builder.build().toString();
            }

            if (!TextUtils.isEmpty(params.optJSONArray("friends_info").toString())) {

                JSONArray tmp_json = params.optJSONArray("friends_info");
                JSONArray jsonArray = new JSONArray();

                // Each friend is rewritten with to_character_no renamed, for example
                // {"to_member_no":"5","to_character_no":"9"} becomes
                // {"to_member_no":"5","to_character_seq":"9"}.
                for (int i = 0; i < tmp_json.length(); i++) {
                    try {
                        JSONObject tmp = new JSONObject();
                        tmp.put("to_member_no",tmp_json.getJSONObject(i).getString("to_member_no"));
                        tmp.put("to_character_seq",tmp_json.getJSONObject(i).getString("to_character_no"));
                        jsonArray.put(tmp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                fri = jsonArray.toString();
            }
        }
        HashMap<String, String> header = new HashMap<>();
        // The player id header carries the account's nickname number converted to a string.
        header.put("Sg-Param-Access-Token", access_token);
        header.put("Sg-Param-Player-Id", character_no);

        return new StoveUrlRequest().requestPost(context,
                url, header, fri, GameFriendInviteEntity.class);
    }
}
