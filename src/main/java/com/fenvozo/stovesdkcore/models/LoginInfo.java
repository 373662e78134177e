/*
 * Mutable holder for a logged-in member's identity, token and p_-prefixed companion fields, used
 * by the login, change-user and register models. The six-argument constructor fills only the core
 * identity and token. The p_ fields and both email fields can only be filled through setters.
 */
package com.fenvozo.stovesdkcore.models;

public class LoginInfo {

    /**
     * Filled from the constructor's loginType argument and exposed as getAccountType() and
     * setAccountType().
     */
    private int account_type;
    private long member_no;
    private String nickname;
    private String member_id;
    private String profile_img_url;
    private String game_access_token;

    /**
     * A String, unlike the long member_no, so it holds whatever text it is given and is not
     * checked as a number.
     */
    private String p_member_no;
    private String p_member_id;
    private String p_nickname;
    private String email;


    private String email_verify_yn;

    /**
     * Copies the arguments straight into fields with no null or range checks. p_member_no,
     * p_member_id, p_nickname, email and email_verify_yn remain null.
     */
    public LoginInfo(int loginType, long memberNo, String nickname, String memberId,
                     String profileImgUrl, String game_access_token) {
        this.account_type = loginType;
        this.member_no = memberNo;
        this.nickname = nickname;
        this.member_id = memberId;
        this.profile_img_url = profileImgUrl;
        this.game_access_token = game_access_token;
    }

    /**
     * Leaves every field at its default, null or 0, for callers that fill the object through
     * setters.
     */
    public LoginInfo() {

    }

    public int getAccountType() {
        return account_type;
    }

    public void setAccountType(int accountType) {
        this.account_type = accountType;
    }

    public long getMemberNo() {
        return member_no;
    }

    public void setMemberNo(long memberNo) {
        this.member_no = memberNo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMemberId() {
        return member_id;
    }

    public void setMemberId(String memberId) {
        this.member_id = memberId;
    }

    public String getProfileImgUrl() {
        return profile_img_url;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profile_img_url = profileImgUrl;
    }

    /**
     * The token keeps its snake_case accessor name while most other core fields use camelCase, so
     * both styles must be used when reading one instance.
     */
    public String getGame_access_token() {
        return game_access_token;
    }

    public void setGame_access_token(String game_access_token) {
        this.game_access_token = game_access_token;
    }

    public String getP_member_no() {
        return p_member_no;
    }

    public void setP_member_no(String p_member_no) {
        this.p_member_no = p_member_no;
    }

    public String getP_member_id() {
        return p_member_id;
    }

    public void setP_member_id(String p_member_id) {
        this.p_member_id = p_member_id;
    }

    public String getP_nickname() {
        return p_nickname;
    }

    public void setP_nickname(String p_nickname) {
        this.p_nickname = p_nickname;
    }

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
}
