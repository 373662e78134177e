/*
 * Declares the calls an accessory makes to its manager, each request in two forms: request methods
 * that return only a boolean, and get or handle methods that return an FshResponse. notifyResponse
 * hands a finished response to the listener that asked for it.
 */
package com.samsung.android.sdk.friends.accessory;

import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshResponse;

import java.util.List;

public interface AccessoryManager {

    /**
     * What an accessory sends its requests through and has its answers delivered by.
     */
    interface AccessoryConnection {
        boolean notifyResponse(FshAccessory.FshAccessoryListener listener, FshResponse response);

        boolean requestResourceToken(String resourceId);

        boolean requestRemainingTime(String resourceId);

        boolean requestExtra(int subAction, String resourceId, List<String> keys, List<String> values);

        FshResponse getResourceToken(String resourceId);

        FshResponse getRemainingTime(String resourceId);

        FshResponse handleExtra(int subAction, String resourceId, List<String> keys, List<String> values);
    }
}
