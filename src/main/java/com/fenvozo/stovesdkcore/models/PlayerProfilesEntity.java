package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonElement;

/**
 * Reply of the stats/profile server: {resultCode, resultMessage, result}. result is passed on to
 * the observer as the server gave it.
 */
public class PlayerProfilesEntity extends BaseResult {

    private int resultCode;
    private String resultMessage;
    private JsonElement result;
    private String oat;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setOat(String oat) {
        this.oat = oat;
    }
}
