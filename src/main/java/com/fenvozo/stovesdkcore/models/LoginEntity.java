/*
 * Login request body with the same fields as JoinEntity, except that it adds grant_type, uses
 * login_type in place of join_type and has no terms list. Its only getter is for grant_type.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

public class LoginEntity {

    /**
     * No setter or constructor sets grant_type, so it stays null unless reflection fills it.
     */
    private String grant_type;
    private String game_version;
    private String member_id;
    private String password;
    /**
     * Any int is accepted; no range is checked here.
     */
    private int login_type;
    private String market_game_id;
    private DeviceInfo device_info;
    /**
     * The list reference is kept as passed, so the caller's later edits to it show here.
     */
    private List<FbAccountInfo> fb_account_list;
    private UserInfo user_info;
    private String push_id;
    private String push_type;
    private String referrer;

    public String getGrant_type() {
        return grant_type;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
