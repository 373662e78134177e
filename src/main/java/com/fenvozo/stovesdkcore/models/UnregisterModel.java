/*
 * Unregister result for the observer, tagged with api id 3, with no fields of its own.
 */
package com.fenvozo.stovesdkcore.models;

public class UnregisterModel extends BaseResult {

    public UnregisterModel(String request_id, int return_code, String return_message) {
        super(3, request_id, return_code, return_message);
    }
}
