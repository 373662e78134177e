/*
 * Holds an accessory's service id and accessory id, both fixed at creation, plus the attached and
 * closed flags that AccessoryFshImpl reads and updates; create returns null unless both ids are
 * given.
 */
package com.samsung.android.sdk.friends.accessory;

public final class AccessoryInfo {
    final String accessoryId;
    boolean attached;
    boolean closed;
    final String cpServiceId;

    private AccessoryInfo(String cpServiceId, String accessoryId, boolean attached) {
        this.cpServiceId = cpServiceId;
        this.accessoryId = accessoryId;
        this.attached = attached;
        this.closed = false;
    }

    public static AccessoryInfo create(String cpServiceId, String accessoryId, boolean attached) {
        if (cpServiceId == null || accessoryId == null) {
            return null;
        }
        return new AccessoryInfo(cpServiceId, accessoryId, attached);
    }
}
