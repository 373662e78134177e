package com.fenvozo.stovesdkcore.models;

/**
 * Reply of a join; read like LoginResult (expires_in in ms, as an int).
 */
public class JoinResult extends BaseResult {

    private String access_token;
    private int expires_in;
    private AccountInfo account_info;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public NoticeInfo getNotice_info() {
        return notice_info;
    }

    public UpdateInfo getUpdate_info() {
        return update_info;
    }
}
