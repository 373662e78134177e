/*
 * Holds a login response: the base return code and message plus the access token and its expiry,
 * account and notice details, update data, character list, a refresh token, withdrawal date and
 * parent number. Like AutoLoginResult it is built from just a code and message, with no request
 * id. All other data arrives through setters, and unset fields default to null or 0.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class LoginResult extends BaseResult {

    private ArrayList<CharacterInfoList> character_info_list;
    private String access_token;
    /**
     * An int here but a String in AutoLoginResult, so the two results cannot share expiry handling
     * without converting.
     */
    private int expires_in;
    private AccountInfo account_info;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;
    /**
     * Kept separately from AccountInfo's refresh_token; the two fields are never synchronised by
     * code here, so they can differ.
     */
    private String refresh_token;
    private String withdrawal_dt;
    private long parent_no;

    public LoginResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public ArrayList<CharacterInfoList> getCharacter_info_list() {
        return character_info_list;
    }

    /**
     * Keeps the given list reference, so changes made by the caller afterwards are visible through
     * the getter.
     */
    public void setCharacter_info_list(ArrayList<CharacterInfoList> character_info_list) {
        this.character_info_list = character_info_list;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public NoticeInfo getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(NoticeInfo notice_info) {
        this.notice_info = notice_info;
    }

    public UpdateInfo getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(UpdateInfo update_info) {
        this.update_info = update_info;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getWithdrawal_dt() {
        return withdrawal_dt;
    }

    public void setWithdrawal_dt(String withdrawal_dt) {
        this.withdrawal_dt = withdrawal_dt;
    }

    public long getParent_no() {
        return parent_no;
    }

    public void setParent_no(long parent_no) {
        this.parent_no = parent_no;
    }
    
}
