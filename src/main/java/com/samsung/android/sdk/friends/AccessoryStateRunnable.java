/*
 * Delivers one accessory state change from a ListenerManager to its FsListener when run; create
 * captures the manager, accessory and state. ListenerManager.responseOnAccessoryStateChanged
 * builds the task and posts it to the listener handler, so the callback runs on that handler's
 * thread.
 */
package com.samsung.android.sdk.friends;

import com.samsung.android.sdk.friends.device.DeviceAccessory;
import com.samsung.android.sdk.friends.device.DeviceException;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.util.FsLogger;

final class AccessoryStateRunnable implements Runnable {
    private final Object accessory;
    private final ListenerManager manager;
    private final int state;

    @Override
    public final void run() {
        ListenerManager listenerManager = this.manager;
        Object obj = this.accessory;
        int i = this.state;
        // The listener is read when the task runs, not when it is posted, so a manager destroyed
        // in between (listener set to null) drops the event.
        if (listenerManager.listener != null) {
            boolean debugEnabled = FsLogger.isDebugEnabled();
            if (debugEnabled) {
                // The accessory id is only resolved for the debug log.
                String accessoryId;
                if (obj instanceof FshAccessory) {
                    accessoryId = ((FshAccessory) obj).getAccessoryId();
                } else if (obj instanceof DeviceAccessory) {
                    try {
                        accessoryId = ((DeviceAccessory) obj).getId();
                    } catch (DeviceException e) {
                        accessoryId = null;
                    }
                } else {
                    accessoryId = null;
                }
                FsLogger.debug("ListenerMgr", "[start] FsListener.onAccessoryStateChanged(accessory:%s, state:0x%x)", accessoryId, Integer.valueOf(i));
            }
            listenerManager.listener.onAccessoryStateChanged(obj, i);
            // The end line uses the flag captured before the callback, so the start and end log
            // lines always pair up even if debug logging is toggled meanwhile.
            if (debugEnabled) {
                FsLogger.debug("ListenerMgr", "[end] FsListener.onAccessoryStateChanged()");
            }
        }
    }

    private AccessoryStateRunnable(ListenerManager<?> manager, Object accessory, int state) {
        this.manager = manager;
        this.accessory = accessory;
        this.state = state;
    }

    public static Runnable create(ListenerManager<?> listenerManager, Object obj, int i) {
        return new AccessoryStateRunnable(listenerManager, obj, i);
    }
}
