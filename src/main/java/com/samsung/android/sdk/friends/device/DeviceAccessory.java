/*
 * An accessory whose id lookup can fail with a checked DeviceException.
 */
package com.samsung.android.sdk.friends.device;

public interface DeviceAccessory {
    String getId() throws DeviceException;
}
