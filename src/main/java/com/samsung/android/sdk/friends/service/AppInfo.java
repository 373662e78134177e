package com.samsung.android.sdk.friends.service;

/**
 * The app side a service client reports to: release on (re)connection, startTimeout on loss.
 */
public interface AppInfo {
    void release(boolean taskCommit);

    void startTimeout();
}
