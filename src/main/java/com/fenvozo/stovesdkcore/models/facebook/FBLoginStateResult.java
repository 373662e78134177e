package com.fenvozo.stovesdkcore.models.facebook;

import com.fenvozo.stovesdkcore.models.BaseResult;

public class FBLoginStateResult extends BaseResult {

    // "Y" or "N"
    private String isLogin;
    private String accessToken;

    public FBLoginStateResult(String request_id, int return_code, String return_message) {
        super(25, request_id, return_code, return_message);
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
