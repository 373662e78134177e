package com.fenvozo.stovesdkcore.models.facebook;

import com.facebook.AccessToken;

/**
 * Holds the Facebook access token of the last social login, for the friend list and invite screens.
 */
public class StoveFacebookAccessTokenManager {

    private static StoveFacebookAccessTokenManager instance;

    private AccessToken accessToken;

    public static synchronized StoveFacebookAccessTokenManager getInstance() {
        if (instance == null) {
            instance = new StoveFacebookAccessTokenManager();
        }
        return instance;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
