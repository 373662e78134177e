/*
 * Push result for the observer, tagged with api id 9, with no fields of its own.
 */
package com.fenvozo.stovesdkcore.models;

public class SetPushModel extends BaseResult {

    public SetPushModel(String request_id, int return_code, String return_message) {
        super(9, request_id, return_code, return_message);
    }
}
