/*
 * Permission result with api id 12, carrying the permission string and the isReAsk flag that the
 * caller passes in.
 */
package com.fenvozo.stovesdkcore.models;

public class HasGrantedPermission extends BaseResult {

    private String permission;
    private boolean isReAsk;

    public HasGrantedPermission(String request_id, int return_code, String return_message,
            String permission, boolean isReAsk) {
        super(12, request_id, return_code, return_message);
        this.permission = permission;
        this.isReAsk = isReAsk;
    }
}
