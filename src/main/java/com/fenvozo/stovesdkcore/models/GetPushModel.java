/*
 * Push-status reply for the observer, tagged with api id 8 as BaseResult's first argument; the
 * short constructor leaves is_active false.
 */
package com.fenvozo.stovesdkcore.models;

public class GetPushModel extends BaseResult {

    private boolean is_active;

    public GetPushModel(String request_id, int return_code, String return_message) {
        super(8, request_id, return_code, return_message);
    }

    public GetPushModel(String request_id, int return_code, String return_message, boolean is_active) {
        super(8, request_id, return_code, return_message);
        this.is_active = is_active;
    }
}
