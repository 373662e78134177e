/*
 * Response to a token request; subclasses supply the token and its expiration time.
 */
package com.samsung.android.sdk.friends.fsh;

public abstract class FshResponseToken extends FshResponse {
    protected FshResponseToken(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    public abstract String getToken();

    public abstract long getExpirationTime();
}
