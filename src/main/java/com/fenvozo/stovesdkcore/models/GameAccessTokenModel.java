/*
 * A BaseResult whose api_id is fixed at 10. The three-argument constructor leaves
 * game_access_token null, and the four-argument one also stores the token.
 */
package com.fenvozo.stovesdkcore.models;

public class GameAccessTokenModel extends BaseResult {

    /**
     * Has no getter. Set only through the four-argument constructor.
     */
    private String game_access_token;

    public GameAccessTokenModel(String request_id, int return_code, String return_message) {
        super(10, request_id, return_code, return_message);
    }

    public GameAccessTokenModel(String request_id, int return_code, String return_message,
            String game_access_token) {
        super(10, request_id, return_code, return_message);
        this.game_access_token = game_access_token;
    }
}
