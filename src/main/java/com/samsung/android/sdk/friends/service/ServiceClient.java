/*
 * Holds FshClient, the client's contract toward the service. It covers a readiness check,
 * registering a callback with an accessory list and service ids (which returns an int), and
 * unregistering. It also carries the same request, get and handle calls that
 * AccessoryManager.AccessoryConnection declares.
 */
package com.samsung.android.sdk.friends.service;

import com.samsung.android.sdk.friends.accessory.AccessoryInfo;
import com.samsung.android.sdk.friends.fsh.FshResponse;

import java.util.List;

public interface ServiceClient {

    interface FshClient {
        boolean isReady();

        int registerCallback(List<AccessoryInfo> list, List<String> cpSvcIds);

        boolean unregisterCallback();

        boolean requestResourceToken(String resourceId);

        boolean requestRemainingTime(String resourceId);

        boolean requestExtra(int subAction, String resourceId, List<String> keys, List<String> values);

        FshResponse getResourceToken(String resourceId);

        FshResponse getRemainingTime(String resourceId);

        FshResponse handleExtra(int subAction, String resourceId, List<String> keys, List<String> values);
    }
}
