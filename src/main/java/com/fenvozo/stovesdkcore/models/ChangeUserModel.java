/*
 * Wraps the outcome of a user change under the fixed API id 18, with optional login, update and
 * character data.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class ChangeUserModel extends BaseResult{

    private LoginInfo login_info;
    private UpdateInfo update_info;
    private ArrayList<CharacterInfoList> character_info_list;

    /**
     * Stores all three references as given; any of them may be null.
     */
    public ChangeUserModel(String request_id, int return_code, String return_message,
            LoginInfo loginInfo, UpdateInfo updateInfo,
            ArrayList<CharacterInfoList> characterInfoList) {
        super(18, request_id, return_code, return_message);
        this.login_info = loginInfo;
        this.update_info = updateInfo;
        this.character_info_list = characterInfoList;
    }

    /**
     * Leaves login_info, update_info and character_info_list null. Only login_info has accessors
     * in this class, so the other two can be set only through the longer constructor.
     */
    public ChangeUserModel(String request_id, int return_code, String return_message) {
        super(18, request_id, return_code, return_message);
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.login_info = loginInfo;
    }
}
