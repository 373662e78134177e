/*
 * Carries an access token and its expiry alongside the base result; neither field has accessors
 * here, and the four-argument constructor leaves them null and 0.
 */
package com.fenvozo.stovesdkcore.models;

public class OnlineAccessTokenResult extends BaseResult {

    private String access_token;
    private long expire_in;

    public OnlineAccessTokenResult(int api_id, String request_id, int result_code, String result_message) {
        super(api_id, request_id, result_code, result_message);
    }

    public OnlineAccessTokenResult(int api_id, String request_id, int result_code, String result_message,
     String access_token, long expire_in) {
        super(api_id, request_id, result_code, result_message);
        this.access_token = access_token;
        this.expire_in = expire_in;
    }

}
