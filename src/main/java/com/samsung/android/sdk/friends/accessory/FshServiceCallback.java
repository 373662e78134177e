package com.samsung.android.sdk.friends.accessory;

import com.samsung.android.sdk.friends.dispatch.FsActionHandler;

public interface FshServiceCallback {

    /**
     * The manager side: serves the accessories' requests (AccessoryConnection) and takes the
     * service's answers (FsActionHandler.ResourceFsHandler).
     */
    interface Handler extends AccessoryManager.AccessoryConnection, FsActionHandler.ResourceFsHandler {
    }
}
