/*
 * Runs one player-profile operation, chosen by the integer "type" in params, as a background load
 * task. requestProfile builds one set of JSON and authorization headers. It reads the character
 * id, profile body, id lists and field list from params. It then sends a PUT, DELETE or GET to
 * either the character-profile URL or the member-profile URL. Set, update and field reads are
 * parsed as PlayerProfilesEntity, and "other" lookups as PlayerProfilesOtherEntity. Exceptions
 * reach onTask, which reports code 39001 through loadFail and returns null.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.PlayerProfilesEntity;
import com.fenvozo.stovesdkcore.models.PlayerProfilesOtherEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestPlayerProfilesLoader extends LoadTask<Object> {

    private static final String TAG = RequestPlayerProfilesLoader.class.getSimpleName();
    private Context context;
    private String onlineAccessToken;
    private JSONObject params = null;


    public RequestPlayerProfilesLoader(Context context, JSONObject params, String onlineAccessToken, LoadTask.OnLoadListener<Object> listener ){
        super(listener);
        this.context = context;
        this.onlineAccessToken = onlineAccessToken;
        this.params = params;
    }


    @Override
    public Object onTask() {

        Object profilesEntity = null;

        try {

            profilesEntity = requestProfile();
        } catch (Exception e) {

            loadFail(39001, "Network Error.");
        }
        return profilesEntity;
    }

    private Object requestProfile() {

        StoveLogger.d(TAG, "requestProfile()");

        // These codes are the accepted values of params "type"; any other value reaches the
        // default branch.
        final int SET_CHARACTER_PROFILE = 0;
        final int SET_MEMBER_PROFILE = 1;
        final int UPDATE_CHARACTER_PROFILE = 2;
        final int UPDATE_MEMBER_PROFILE = 3;
        final int DELETE_CHARACTER_PROFILE = 4;
        final int DELETE_MEMBER_PROFILE = 5;
        final int GET_CHARACTER_PROFILE_FIELDS = 6;
        final int GET_MEMBER_PROFILE_FIELDS = 7;
        final int GET_CHARACTER_PROFILE_OTHER = 8;
        final int GET_MEMBER_PROFILE_OTHER = 9;

        String mUrl = "";
        String header_type = "application/json";
        String mData = "";
        String mCharactersNo = "";
        String mUserids = "";


        // Every operation below shares these headers, and the raw access token is sent as the
        // authorization value.
        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("content-type", header_type);
        mHeaders.put("authorization", onlineAccessToken);
        mHeaders.put("accept", header_type);

        // With null params no request is sent and the method returns null without calling
        // loadFail.
        if (params != null) {

            // optInt gives 0 when "type" is missing or not numeric, so such a call runs
            // SET_CHARACTER_PROFILE and issues a PUT.
            int mMethodType = params.optInt("type");
            String mCharacter_ProfileURL = StoveURL.STOVE_SERVER_URL_PLAYER_PROFILE_CHARACTER;


            String mProfile_UrlURL = StoveURL.STOVE_SERVER_URL_PLAYER_PROFILE;
            String mProfile_UrlURL_other = StoveURL.STOVE_SERVER_URL_PLAYER_PROFILE + "/other";

            String chacterNo = params.optString("character_id");

            // The character URL is always formatted, even for member operations; those operations
            // ignore it and use mProfile_UrlURL instead.
            mUrl = String.format(mCharacter_ProfileURL, chacterNo);

            // The profile value is sent unchanged as the PUT body; when it is missing the body
            // stays "".
            if (!TextUtils.isEmpty(params.optString("profile").toString())) {
                mData = params.optString("profile").toString();
            }

            // Spaces are stripped so that an id list like "11, 12" is sent as "11,12".
            if (!TextUtils.isEmpty(params.optString("character_ids").toString())) {
                mCharactersNo = params.optString("character_ids").toString();
                mCharactersNo = mCharactersNo.replace(" ", "");
            }

            if (!TextUtils.isEmpty(params.optString("member_ids").toString())) {
                mUserids = params.optString("member_ids").toString();
                mUserids = mUserids.replace(" ", "");
            }

            switch (mMethodType) {

                case SET_CHARACTER_PROFILE:
                    StoveUrlRequest sc_req = new StoveUrlRequest();
                    PlayerProfilesEntity sc = sc_req.requestPut(context, mUrl, mHeaders, mData, PlayerProfilesEntity.class);
                    return sc;

                case SET_MEMBER_PROFILE:
                    StoveUrlRequest sm_req = new StoveUrlRequest();
                    PlayerProfilesEntity sm = sm_req.requestPut(context, mProfile_UrlURL, mHeaders, mData, PlayerProfilesEntity.class);
                    return sm;

                // Updating and setting a member profile send the same PUT to the same URL with the
                // same body, so they behave the same here.
                case UPDATE_MEMBER_PROFILE:
                    StoveUrlRequest um_req = new StoveUrlRequest();
                    PlayerProfilesEntity um = um_req.requestPut(context, mProfile_UrlURL, mHeaders, mData, PlayerProfilesEntity.class);
                    return um;
                case UPDATE_CHARACTER_PROFILE:
                    StoveUrlRequest uc_req = new StoveUrlRequest();
                    PlayerProfilesEntity uc = uc_req.requestPut(context, mUrl, mHeaders, mData, PlayerProfilesEntity.class);
                    return uc;


                case DELETE_CHARACTER_PROFILE:
                    StoveUrlRequest dc_req = new StoveUrlRequest();
                    PlayerProfilesEntity dc = dc_req.requestDelete(context, mUrl, mHeaders, PlayerProfilesEntity.class);
                    return dc;
                case DELETE_MEMBER_PROFILE:
                    StoveUrlRequest dm_req = new StoveUrlRequest();
                    PlayerProfilesEntity dm = dm_req.requestDelete(context, mProfile_UrlURL, mHeaders, PlayerProfilesEntity.class);
                    return dm;

                // userIds is added even when empty, which gives a query like "?userIds=" when
                // member_ids is absent.
                case GET_MEMBER_PROFILE_OTHER:
                    Uri.Builder mBuilder_m_other = Uri.parse(mProfile_UrlURL_other).buildUpon();
                    mBuilder_m_other.appendQueryParameter("userIds", mUserids);
                    mUrl = mBuilder_m_other.build().toString();
                    StoveUrlRequest gmo_req = new StoveUrlRequest();
                    PlayerProfilesOtherEntity gmo = gmo_req.requestGet(context, mUrl, mHeaders, PlayerProfilesOtherEntity.class);
                    return gmo;
                case GET_CHARACTER_PROFILE_OTHER:

                    // "/other" is appended to the formatted character URL, so the character id
                    // from params becomes part of this path.
                    Uri.Builder mBuilder_c_other = Uri.parse(mUrl + "/other").buildUpon();
                    mBuilder_c_other.appendQueryParameter("characterNos", mCharactersNo);
                    mUrl = mBuilder_c_other.build().toString();

                    StoveUrlRequest gco_req = new StoveUrlRequest();
                    PlayerProfilesOtherEntity gco = gco_req.requestGet(context, mUrl, mHeaders, PlayerProfilesOtherEntity.class);
                    return gco;
                case GET_CHARACTER_PROFILE_FIELDS:
                    String mFields = "";

                    if (!TextUtils.isEmpty(params.optString("fields").toString())) {

                        mFields = params.optString("fields").toString();
                        mFields = mFields.replace(" ", "");
                    }
                    // fields is added to the query only when something is left after the spaces
                    // are stripped; otherwise the plain character URL is requested.
                    if (!TextUtils.isEmpty(mFields)) {

                        Uri.Builder mBuilder_cf = Uri.parse(mUrl).buildUpon();
                        mBuilder_cf.appendQueryParameter("fields", mFields);
                        mUrl = mBuilder_cf.build().toString();
                    }

                    StoveUrlRequest gcf_req = new StoveUrlRequest();
                    PlayerProfilesEntity gcf = gcf_req.requestGet(context, mUrl, mHeaders, PlayerProfilesEntity.class);
                    return gcf;

                case GET_MEMBER_PROFILE_FIELDS:
                    String m_mFields = "";

                    if (!TextUtils.isEmpty(params.optString("fields").toString())) {

                        m_mFields = params.optString("fields").toString();
                        m_mFields = m_mFields.replace(" ", "");
                    }
                    if (!TextUtils.isEmpty(m_mFields)) {

                        // This overwrites the local member URL, which is safe here because the
                        // case returns right after the request.
                        Uri.Builder mBuilder_mf = Uri.parse(mProfile_UrlURL).buildUpon();
                        mBuilder_mf.appendQueryParameter("fields", m_mFields);
                        mProfile_UrlURL = mBuilder_mf.build().toString();
                    }

                    StoveUrlRequest gmf_req = new StoveUrlRequest();
                    PlayerProfilesEntity gmf = gmf_req.requestGet(context, mProfile_UrlURL, mHeaders, PlayerProfilesEntity.class);
                    return gmf;
                // An unknown type falls out of the switch to the null return, and the listener is
                // not told of a failure.
                default:
                    break;
            }
        }
        return null;
    }

}
