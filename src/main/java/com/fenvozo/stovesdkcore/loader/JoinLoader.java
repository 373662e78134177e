/*
 * Registers a new member. The constructor only stores the join type, member id, password, user
 * info, fbAccountList and agreed terms. join copies these unchanged into a JoinEntity and adds the
 * market game id, app version, device info, stored push id and type, and referrer. It then POSTs
 * the entity to the join endpoint and returns the parsed JoinResult.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinEntity;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.TermAgreeModel;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class JoinLoader extends LoadTask<JoinResult> {
    private static final String TAG = "JoinLoader";

    private Context mContext;

    private int joinType;
    private String memberId;
    private String password;
    private UserInfo userInfo;
    private List<FbAccountInfo> fbAccountList;
    private List<TermAgreeModel> termsList;

    public JoinLoader(
            Context context,
            int joinType,
            String memberId,
            String password,
            UserInfo userInfo,
            List<FbAccountInfo> fbAccountList,
            List<TermAgreeModel> termsList, OnLoadListener<JoinResult> onLoadListener) {
        super(onLoadListener);
        mContext = context;
        this.joinType = joinType;
        this.memberId = memberId;
        this.password = password;
        this.userInfo = userInfo;
        this.fbAccountList = fbAccountList;
        this.termsList = termsList;
    }

    /**
     * 회원가입
     */
    @Override
    public JoinResult onTask() {
        JoinResult resultInfo = null;
        try {
            resultInfo = join();
        } catch (Exception e) {
            // Any exception from join is reported as code 39001, and the task returns null.
            loadFail(39001, "Network Error.");
        }
        return resultInfo;
    }

    /**
     * join
     */
    private JoinResult join() {
        StoveLogger.d(TAG, "join()");

        JoinEntity joinEntity = new JoinEntity();
        // Caller-supplied values go in as given, so a null memberId, password or list stays null
        // in the entity.
        joinEntity.setJoin_type(joinType);
        joinEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        joinEntity.setGame_version(StoveUtils.getAppVersion(mContext));
        joinEntity.setMember_id(memberId);
        joinEntity.setPassword(password);
        joinEntity.setUser_info(userInfo);
        joinEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        joinEntity.setTerms_list(termsList);
        joinEntity.setFb_account_list(fbAccountList);

        // push id
        String pushId = StoveShare.getPushId(mContext);
        // As in the initialize call, a push id or type rejected by StoveUtils.isNull is sent as an
        // empty string rather than left unset.
        if (!StoveUtils.isNull(pushId)) {
            joinEntity.setPush_id(pushId);
        } else {
            joinEntity.setPush_id("");
        }

        // push type
        String pushType = StoveShare.getPushType(mContext);
        if (!StoveUtils.isNull(pushType)) {
            joinEntity.setPush_type(pushType);
        } else {
            joinEntity.setPush_type("");
        }

        // referrer
        joinEntity.setReferrer(StoveShare.getReferrerInfo(mContext));

        // No result code is checked here; the response goes straight back to onTask.
        JoinResult responseInfo = new StoveUrlRequest().requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_JOIN, joinEntity, JoinResult.class);
        return responseInfo;
    }
}
