/*
 * Subscription reply with only BaseResult's fields, tagged with api id 8882.
 */
package com.fenvozo.stovesdkcore.models;

public class GetSubscribeModel extends BaseResult {

    public GetSubscribeModel(String request_id, int return_code, String return_message) {
        super(8882, request_id, return_code, return_message);
    }
}
