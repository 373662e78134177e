/*
 * Holds an action's type and its JSON parameters; the parameters can be read back and amended in
 * place, the type can only be set.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class ActionInfo {

    private String action_type;
    private JsonObject action_param;

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public JsonObject getAction_param() {
        return action_param;
    }

    public void setAction_param(JsonObject action_param) {
        this.action_param = action_param;
    }
}
