/*
 * Request item that pairs a type string with a list of values; the list is stored as given.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class MemberInfoEntity {

    private String type;
    private ArrayList<String> value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }
}
