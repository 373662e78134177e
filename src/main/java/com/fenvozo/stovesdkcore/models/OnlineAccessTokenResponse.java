/*
 * Token reply holding an access token and a refresh token, each null unless filled by reflection.
 */
package com.fenvozo.stovesdkcore.models;

public class OnlineAccessTokenResponse extends BaseResult {

    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
