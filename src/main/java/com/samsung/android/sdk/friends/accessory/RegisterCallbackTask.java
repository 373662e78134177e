/*
 * Registers the service callback again without collecting the accessory list, by passing null.
 * Only a non-zero result is reported to the listener manager as an error.
 */
package com.samsung.android.sdk.friends.accessory;

public final class RegisterCallbackTask
    implements Runnable {

    private final FshManagerImpl manager;

    private RegisterCallbackTask(
        FshManagerImpl manager) {
        this.manager = manager;
    }

    public static Runnable create(FshManagerImpl manager) {
        return new RegisterCallbackTask(manager);
    }

    @Override
    public final void run() {
        int error = manager.client.registerCallback(null, manager.serviceIds);
        if (error != 0) {
            manager.callback.responseOnError(error);
        }
    }
}
