/*
 * Response to an extra request, holding side-by-side key and value lists; the base class keeps the
 * accessory id and code.
 */
package com.samsung.android.sdk.friends.fsh;

import java.util.List;

public abstract class FshResponseExtra extends FshResponse {
    protected FshResponseExtra(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    public abstract List<String> getKeyList();

    public abstract List<String> getValueList();
}
