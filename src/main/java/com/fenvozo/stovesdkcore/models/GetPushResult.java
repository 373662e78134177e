/*
 * Reply whose is_active flag has no setter, so it is filled only by reflection.
 */
package com.fenvozo.stovesdkcore.models;

public class GetPushResult extends BaseResult {

    private boolean is_active;

    public boolean isIs_active() {
        return is_active;
    }
}
