/*
 * A connect call, plus a callback told of connections, rebinds and disconnections.
 */
package com.samsung.android.sdk.friends.service;

public interface Connector {
    boolean connect();

    interface ConnectionCallback {
        void onConnected(boolean isReBinder);

        void onDisconnected();
    }
}
