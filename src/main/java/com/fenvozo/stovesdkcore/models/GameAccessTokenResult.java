/*
 * A parsed reply carrying a game access token, read through its only getter.
 */
package com.fenvozo.stovesdkcore.models;

public class GameAccessTokenResult extends BaseResult {

    private String game_access_token;

    public String getGame_access_token() {
        return game_access_token;
    }
}
