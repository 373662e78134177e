/*
 * Wraps a login outcome with optional login, update and character data on top of BaseResult. Three
 * constructors take the API id explicitly. The other three call Stove.getLoginAPIId() for it at
 * construction time, so the id is whatever that call returns when each object is built. Only
 * login_info has accessors in this class.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.data.Stove;

import java.util.ArrayList;

public class LoginModel extends BaseResult {

    /**
     * The explicit null initializers run after super() and before each constructor body, so the
     * assignments in the bodies still take effect. Any field a constructor does not take stays
     * null.
     */
    private LoginInfo login_info = null;
    private UpdateInfo update_info = null;
    private ArrayList<CharacterInfoList> character_info_list = null;

    /**
     * Sets only login_info; update_info and character_info_list stay null.
     */
    public LoginModel(int api_id, String request_id, int return_code, String return_message,
            LoginInfo loginInfo) {
        super(api_id, request_id, return_code, return_message);
        this.login_info = loginInfo;
    }

    public LoginModel(int api_id, String request_id, int return_code, String return_message,
            LoginInfo loginInfo, UpdateInfo updateInfo) {
        super(api_id, request_id, return_code, return_message);
        this.login_info = loginInfo;
        this.update_info = updateInfo;
    }

    public LoginModel(int api_id, String request_id, int return_code, String return_message,
            LoginInfo loginInfo, UpdateInfo updateInfo,
            ArrayList<CharacterInfoList> characterInfoList) {
        super(api_id, request_id, return_code, return_message);
        this.login_info = loginInfo;
        this.update_info = updateInfo;
        this.character_info_list = characterInfoList;
    }

    /**
     * Carries status only; all three data fields stay null.
     */
    public LoginModel(String request_id, int return_code, String return_message) {
        super(Stove.getLoginAPIId(), request_id, return_code, return_message);
    }

    /**
     * Same as the explicit-id five-argument form, but asks Stove for the API id.
     */
    public LoginModel(String request_id, int return_code, String return_message,
            LoginInfo loginInfo, UpdateInfo updateInfo) {
        super(Stove.getLoginAPIId(), request_id, return_code, return_message);
        this.login_info = loginInfo;
        this.update_info = updateInfo;
    }

    public LoginModel(String request_id, int return_code, String return_message,
            LoginInfo loginInfo, UpdateInfo updateInfo,
            ArrayList<CharacterInfoList> characterInfoList) {
        super(Stove.getLoginAPIId(), request_id, return_code, return_message);
        this.login_info = loginInfo;
        this.update_info = updateInfo;
        this.character_info_list = characterInfoList;
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.login_info = loginInfo;
    }

}
