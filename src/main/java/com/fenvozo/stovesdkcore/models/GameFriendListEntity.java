package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Reply of the game friend list: {result (code as text), message, value, pagination}. value and
 * pagination are passed on to the observer as the server gave them.
 */
public class GameFriendListEntity extends BaseResult {

    private String result;
    private String message;
    private JsonElement value;
    private JsonElement pagination;

    public GameFriendListEntity(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getValue() {
        return value;
    }

    public void setValue(JsonElement value) {
        this.value = value;
    }

    public JsonElement getPagination() {
        return pagination;
    }

    public void setPagination(JsonElement pagination) {
        this.pagination = pagination;
    }
}
