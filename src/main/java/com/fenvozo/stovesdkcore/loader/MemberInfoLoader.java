/*
 * Looks up member information by posting a search type and a list of values to the member info
 * endpoint; both come from a caller-supplied JSON object. A JSONException while reading those
 * parameters becomes failure 39002 "Invalid Param". Any other exception becomes failure 39001
 * "Network Error.".
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.models.MemberInfoEntity;
import com.fenvozo.stovesdkcore.models.MemberInfoResult;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoLoader extends LoadTask<MemberInfoResult>
{
    private static final String TAG = "MemberInfoLoader";

    private Context mContext;
    private JSONObject mParmas;

    public MemberInfoLoader(Context context, JSONObject params,
                            OnLoadListener<MemberInfoResult> l)
    {
        super(l);
        mContext = context;
        mParmas = params;
    }

    public MemberInfoResult onTask()
    {
        try
        {
            return getMemberInfo();
        }
        catch (JSONException e)
        {
            loadFail(39002, "Invalid Param");
        }
        catch (Exception e)
        {
            loadFail(39001, "Network Error.");
        }
        return null;
    }

    /**
     * 取得会员情报
     *
     * @return
     * @throws JSONException
     */
    private MemberInfoResult getMemberInfo() throws JSONException
    {
        StoveLogger.d(TAG, "getMemberInfo()");

        MemberInfoEntity memberInfoEntity = new MemberInfoEntity();
        ArrayList<String> value = new ArrayList<>();
        // A missing or non-array "values" entry leaves the list empty. Each element is sent as its
        // toString form, for example the number 123 becomes "123".
        JSONArray jsonArray = mParmas.optJSONArray("values");
        if (jsonArray != null)
        {
            for (int i =0, len = jsonArray.length();i < len; i++)
            {
                value.add(jsonArray.get(i).toString());
            }
        }
        // optString gives an empty string when search_type is missing, so the request is still
        // sent.
        memberInfoEntity.setType(mParmas.optString("search_type"));
        memberInfoEntity.setValue(value);

        return new StoveUrlRequest().requestPost(mContext,
                StoveURL.STOVE_SERVER_API_MEMBER_INFO, memberInfoEntity, MemberInfoResult.class);
    }
}
