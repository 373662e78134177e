/*
 * Logout result for the observer, tagged with api id 2, with no fields of its own.
 */
package com.fenvozo.stovesdkcore.models;

public class LogoutModel extends BaseResult {

    public LogoutModel(String request_id, int return_code, String return_message) {
        super(2, request_id, return_code, return_message);
    }
}
