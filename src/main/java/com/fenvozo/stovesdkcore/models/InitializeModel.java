/*
 * Initialization result for the observer, with api id 0, carrying the server config and the game
 * id.
 */
package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class InitializeModel extends BaseResult {

    // Kept as a Gson tree so that config_info reaches the observer as a JSON object.
    private JsonElement config_info;
    private String game_id;

    /**
     * Short form that leaves config_info and game_id null.
     */
    public InitializeModel(String request_id, int return_code, String return_message) {
        super(0, request_id, return_code, return_message);
    }

    public InitializeModel(String request_id, int return_code, String return_message,
            JSONObject config_info, String game_id) {
        super(0, request_id, return_code, return_message);
        // Converts the org.json object to a Gson tree through its text, so {"a":1} becomes a
        // JsonObject holding a=1; a null config is kept as null and not parsed.
        this.config_info = (config_info != null) ? JsonParser.parseString(config_info.toString()) : null;
        this.game_id = game_id;
    }
}
