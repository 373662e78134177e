/*
 * Describes a custom action for a log event: its type, JSON parameters, one simple value and two
 * category levels. It has setters only, and each field stays null until set. The parameters are
 * kept as the JsonObject reference given, not a copy, so later edits to that object show here.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class CustomActionInfo {

    private String action_type;
    private JsonObject action_param;
    private String action_simple_value;
    private String action_category1;
    private String action_category2;

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setAction_param(JsonObject action_param) {
        this.action_param = action_param;
    }

    public void setAction_simple_value(String action_simple_value) {
        this.action_simple_value = action_simple_value;
    }

    public void setAction_category1(String action_category1) {
        this.action_category1 = action_category1;
    }

    public void setAction_category2(String action_category2) {
        this.action_category2 = action_category2;
    }
}
