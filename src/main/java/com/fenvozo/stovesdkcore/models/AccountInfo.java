/*
 * Holds one account's profile, tokens and yes/no flags as a plain mutable bean with no validation,
 * so every value is exactly what the last setter or mapper stored. Unset fields stay at Java
 * defaults: null for strings and 0 for account_type, member_no and nicknameNo. The member_id field
 * can be reached through two accessor pairs. toString() reports only a subset of the fields.
 */
package com.fenvozo.stovesdkcore.models;

public class AccountInfo {

    private int account_type;
    private long member_no;
    private String member_id;
    private String account_nickname;
    private String profile_img_url;
    private String game_access_token;
    private String refresh_token;
    /**
     * Kept apart from the string account_nickname; no code here relates the two values.
     */
    private long nicknameNo;
    /**
     * Each *_yn field is a free-form String: nothing here limits it to particular letters, and it
     * stays null when never set.
     */
    private String game_first_play_yn;
    private String game_push_yn;
    private String pwd_policy_yn;
    private String policy_agreement_yn;
    private String email;
    private String email_verify_yn;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail_verify_yn() {
        return email_verify_yn;
    }

    public void setEmail_verify_yn(String email_verify_yn) {
        this.email_verify_yn = email_verify_yn;
    }

    public int getAccount_type() {
        return account_type;
    }

    public void setAccount_type(int account_type) {
        this.account_type = account_type;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getAccount_nickname() {
        return account_nickname;
    }

    public void setAccount_nickname(String account_nickname) {
        this.account_nickname = account_nickname;
    }

    /**
     * Same field as getMember_id(); both accessor pairs read and write member_id, so a value set
     * through either name is seen by the other.
     */
    public String getMemberId() {
        return member_id;
    }

    /**
     * Writes member_id just like setMember_id(); the later call wins.
     */
    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }

    @Override
    public String toString() {
        // Prints seven fields, one "name : value" per line, with no newline after the last.
        // nicknameNo, email, the flags and the *_yn strings are left out, while both tokens are
        // printed in full. A null field prints as the word "null".
        final StringBuilder sb = new StringBuilder();
        sb.append("account_type : ").append(this.account_type).append("\n");
        sb.append("member_no : ").append(this.member_no).append("\n");
        sb.append("memberId : ").append(this.member_id).append("\n");
        sb.append("account_nickname : ").append(this.account_nickname).append("\n");
        sb.append("profile_img_url : ").append(this.profile_img_url).append("\n");
        sb.append("game_access_token : ").append(this.game_access_token).append("\n");
        sb.append("refresh_token : ").append(this.refresh_token);
        return sb.toString();
    }

    public long getNicknameNo() {
        return nicknameNo;
    }

    public void setNicknameNo(long nicknameNo) {
        this.nicknameNo = nicknameNo;
    }

    /**
     * Duplicate accessor for member_id, matching getMemberId() but keeping the field's snake_case
     * name.
     */
    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getGame_push_yn() {
        return game_push_yn;
    }

    public void setGame_push_yn(String game_push_yn) {
        this.game_push_yn = game_push_yn;
    }

    public String getPwd_policy_yn() {
        return pwd_policy_yn;
    }

    public void setPwd_policy_yn(String pwd_policy_yn) {
        this.pwd_policy_yn = pwd_policy_yn;
    }

    public String getPolicy_agreement_yn() {
        return policy_agreement_yn;
    }

    public void setPolicy_agreement_yn(String policy_agreement_yn) {
        this.policy_agreement_yn = policy_agreement_yn;
    }

    public String getGame_first_play_yn() {
        return game_first_play_yn;
    }

    public void setGame_first_play_yn(String game_first_play_yn) {
        this.game_first_play_yn = game_first_play_yn;
    }

}
