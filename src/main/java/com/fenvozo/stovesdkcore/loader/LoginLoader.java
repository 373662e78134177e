/*
 * Posts a login request to the auth login endpoint in the background and returns the parsed
 * LoginResult. The constructor stores the login type, member id, password and account list. onTask
 * builds a LoginEntity from these values plus the app version, market game id, device info, push
 * settings and referrer, then sends it. Any exception becomes failure 39001 "Network Error."
 * through loadFail, so the listener receives onLoadFail.
 */
package com.fenvozo.stovesdkcore.loader;

import android.content.Context;

import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.LoginEntity;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.UserInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.network.StoveUrlRequest;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.List;

public class LoginLoader extends LoadTask<LoginResult> {

    private static final String TAG = "LoginLoader";

    private Context mContext;
    private int loginType;
    private String memberId;
    private String password;
    private List<FbAccountInfo> fbAccountList;

    public LoginLoader(Context context, int loginType, String memberId, String password,
            List<FbAccountInfo> fbAccountList,
            OnLoadListener<LoginResult> l) {
        super(l);
        mContext = context;
        this.loginType = loginType;
        this.memberId = memberId;
        this.password = password;
        this.fbAccountList = fbAccountList;
    }

    @Override
    public LoginResult onTask() {
        try {
            return login(loginType, memberId, password);
        } catch (Exception e) {
            loadFail(39001, "Network Error.");
        }
        return null;
    }

    /**
     * Builds the login request and posts it to the auth login API.
     *
     * @return
     */
    private LoginResult login(int LoginType, String memberId, String password) {
        StoveLogger.d(TAG, "login()");

        LoginEntity loginEntity = new LoginEntity();
        loginEntity.setGame_version(StoveUtils.getAppVersion(mContext));
        loginEntity.setMember_id(memberId);
        loginEntity.setPassword(password);
        loginEntity.setLogin_type(loginType);
        loginEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
        loginEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));
        loginEntity.setFb_account_list(fbAccountList);

        // A UserInfo built from memberId in both positions is attached only for login type 1 when
        // the entity reports grant type "password". The null check keeps equals from being called
        // on a missing grant type.
        if (1 == loginType && loginEntity.getGrant_type() != null && loginEntity
                .getGrant_type().equals("password")) {
            UserInfo userInfo = new UserInfo(memberId, memberId);
            loginEntity.setUser_info(userInfo);
        }

        // A missing push id is sent as an empty string rather than left unset, so the entity
        // always holds a non-null value.
        String pushId = StoveShare.getPushId(mContext);
        if (!StoveUtils.isNull(pushId)) {
            loginEntity.setPush_id(pushId);
        } else {
            loginEntity.setPush_id("");
        }

        // Push type follows the same rule as push id: an empty string stands in for a missing
        // stored value.
        String pushType = StoveShare.getPushType(mContext);
        if (!StoveUtils.isNull(pushType)) {
            loginEntity.setPush_type(pushType);
        } else {
            loginEntity.setPush_type("");
        }

        // The referrer is passed on exactly as read from shared storage, with no null check.
        loginEntity.setReferrer(StoveShare.getReferrerInfo(mContext));

        // The response body is parsed into LoginResult, the class given to requestPost.
        return new StoveUrlRequest()
                .requestPost(mContext, StoveURL.STOVE_SERVER_API_AUTH_LOGIN, loginEntity,
                        LoginResult.class);
    }
}
