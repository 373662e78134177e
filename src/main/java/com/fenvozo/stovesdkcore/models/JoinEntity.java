/*
 * Request body for joining: join type, market game and version, credentials, user and device info,
 * agreed terms, linked Facebook accounts, and push and referrer data. It has setters only, and
 * each field keeps its default of 0 or null until its setter runs.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

public class JoinEntity {

    /**
     * Any int is accepted; no range is checked here.
     */
    private int join_type;
    private String market_game_id;
    private String game_version;
    private String member_id;
    private String password;
    private UserInfo user_info;
    private DeviceInfo device_info;
    /**
     * Both lists are stored by reference, not copied, so later changes the caller makes to them
     * show in this body.
     */
    private List<TermAgreeModel> terms_list;
    private List<FbAccountInfo> fb_account_list;
    private String push_id;
    private String push_type;
    private String referrer;

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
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

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public void setTerms_list(List<TermAgreeModel> terms_list) {
        this.terms_list = terms_list;
    }

    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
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
