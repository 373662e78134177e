/*
 * A BaseResult whose api_id is fixed at 8881. Callers give only the request id, return code and
 * message.
 */
package com.fenvozo.stovesdkcore.models;

public class CancelSubscribeModel extends BaseResult {

    public CancelSubscribeModel(String request_id, int return_code, String return_message) {
        super(8881, request_id, return_code, return_message);
    }
}
