/*
 * A BaseResult whose api_id is fixed at 6, built from request id, return code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class ConfigInfoModel extends BaseResult {

    public ConfigInfoModel(String request_id, int return_code, String return_message) {
        super(6, request_id, return_code, return_message);
    }
}
