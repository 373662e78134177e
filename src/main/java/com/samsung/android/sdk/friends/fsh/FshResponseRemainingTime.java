/*
 * Response to a remaining-time request; subclasses supply the time.
 */
package com.samsung.android.sdk.friends.fsh;

public abstract class FshResponseRemainingTime extends FshResponse {
    protected FshResponseRemainingTime(String accessoryId, @FshResponseCode int responseCode) {
        super(accessoryId, responseCode);
    }

    public abstract long getRemainingTime();
}
