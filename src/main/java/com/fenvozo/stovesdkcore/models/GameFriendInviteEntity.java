package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Reply of the quick friend invite: {result (code as text), messgae (so spelled), value}.
 */
public class GameFriendInviteEntity extends BaseResult {

    private String result;
    private String messgae;
    private JsonElement value;

    public GameFriendInviteEntity(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getResult() {
        return result;
    }

    public String getMessgae() {
        return messgae;
    }

    public JsonElement getValue() {
        return value;
    }

    public void setValue(JsonElement value) {
        this.value = value;
    }
}
