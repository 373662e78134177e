package com.samsung.android.sdk.friends.connection;

import com.samsung.android.sdk.friends.service.AppInfo;

/**
 * What the service client reports its connection events to (release and startTimeout, declared
 * by AppInfo).
 */
public interface ConnectionListener extends AppInfo {
}
