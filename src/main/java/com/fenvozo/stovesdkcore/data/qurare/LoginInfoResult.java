package com.fenvozo.stovesdkcore.data.qurare;

/**
 * Login info a transfer page hands over, written into the old SDK's login file.
 */
public class LoginInfoResult {

    private int login_type;
    private String transfer_token;
    private long member_no;
    private String nickname;

    public int getLogin_type() {
        return login_type;
    }

    public String getTransfer_token() {
        return transfer_token;
    }

    public void setTransfer_token(String transfer_token) {
        this.transfer_token = transfer_token;
    }

    public long getMember_no() {
        return member_no;
    }

    public String getNickname() {
        return nickname;
    }
}
