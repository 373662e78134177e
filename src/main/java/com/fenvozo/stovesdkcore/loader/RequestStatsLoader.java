/*
 * Records or reads statistics for a character as a background load task, with the operation chosen
 * by the integer "type" in params. requestStats formats one stats URL from character_id. It sends
 * the "stats" value as a POST body for the two add operations, or issues a GET for reads, which
 * can be filtered by statName. Recorded results parse as StatsRecordEntity and reads as
 * StatsReadEntity. Exceptions become a loadFail with code 39001 and a null result.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.StatsReadEntity;
import com.fenvozo.stovesdkcore.models.StatsRecordEntity;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestStatsLoader extends LoadTask<Object> {

    private static final String TAG = RequestStatsLoader.class.getSimpleName();
    private Context context;
    private String onlineAccessToken;
    private JSONObject params = null;


    public RequestStatsLoader(Context context, JSONObject params, String onlineAccessToken, LoadTask.OnLoadListener<Object> listener ){
        super(listener);
        this.context = context;
        this.onlineAccessToken = onlineAccessToken;
        this.params = params;
    }


    @Override
    public Object onTask() {

        Object statsEntity = null;

        try {

            statsEntity = requestStats();
        } catch (Exception e) {

            loadFail(39001, "Network Error.");
        }
        return statsEntity;
    }

    private Object requestStats() {

        StoveLogger.d(TAG, "requestStats()");

        // These are the accepted values of params "type"; any other value leads to a null result.
        final int ADD_CHARACTER_STATS = 0;
        final int ADD_MEMBER_STATS = 1;
        final int ADD_MEMBER_GET_STATS = 2;

        String mUrl = "";
        String header_type = "application/json";
        String mData = "";
        String mFields = "";


        Map<String, String> mHeaders = new HashMap<>();
        mHeaders.put("content-type", header_type);
        mHeaders.put("authorization", onlineAccessToken);
        mHeaders.put("accept", header_type);

        if (params != null) {

            // optInt gives 0 for a missing "type", so such a call is treated as
            // ADD_CHARACTER_STATS and posts data.
            int mMethodType = params.optInt("type");
            String character_ProfileURL = StoveURL.STOVE_SERVER_URL_STATS;

            String mCharacterId = params.optString("character_id");

            // All three operations share this one URL, built from character_id; a missing id is
            // formatted in as "".
            mUrl = String.format(character_ProfileURL, mCharacterId);

            if (!TextUtils.isEmpty(params.optString("stats").toString())) {
                mData = params.optString("stats").toString();
            }

            // Spaces are stripped so that "kills, wins" becomes "kills,wins" before it is placed
            // in the filter.
            if (!TextUtils.isEmpty(params.optString("statName").toString())) {
                mFields = params.optString("statName").toString();
                mFields = mFields.replace(" ", "");
            }

            switch (mMethodType) {

                case ADD_CHARACTER_STATS:
                    StoveUrlRequest sc_req = new StoveUrlRequest();
                    StatsRecordEntity sc = sc_req.requestPost(context, mUrl, mHeaders, mData, StatsRecordEntity.class);
                    return sc;

                // Member stats are posted to the same character-based URL, with the same body, as
                // character stats.
                case ADD_MEMBER_STATS:
                    StoveUrlRequest sm_req = new StoveUrlRequest();
                    StatsRecordEntity sm = sm_req.requestPost(context, mUrl, mHeaders, mData, StatsRecordEntity.class);
                    return sm;

                case ADD_MEMBER_GET_STATS:

                    // With no statName the GET reads the unfiltered URL; otherwise the single
                    // query parameter q carries "statName=kills,wins", encoded by Uri.Builder.
                    if (!TextUtils.isEmpty(mFields)) {

                        Uri.Builder mBuilder_mf = Uri.parse(mUrl).buildUpon();
                        mBuilder_mf.appendQueryParameter("q", "statName=" + mFields);
                        mUrl = mBuilder_mf.build().toString();
                    }

                    StoveUrlRequest gm_req = new StoveUrlRequest();
                    StatsReadEntity gm = gm_req.requestGet(context, mUrl, mHeaders, StatsReadEntity.class);
                    return gm;

                // An unknown type returns null, and loadFail is not called.
                default:
                    break;
            }
        }
        return null;
    }

}
