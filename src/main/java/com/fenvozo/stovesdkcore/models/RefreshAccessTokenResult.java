/*
 * Token refresh reply: the new access token, its lifetime as a long, and account info, all read
 * through getters.
 */
package com.fenvozo.stovesdkcore.models;

public class RefreshAccessTokenResult extends BaseResult {

    private String access_token;
    // milliseconds
    private long expires_in;
    private AccountInfo account_info;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }
}
