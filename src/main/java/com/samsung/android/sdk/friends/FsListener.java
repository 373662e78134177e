package com.samsung.android.sdk.friends;

import java.util.List;

/**
 * Receives the manager's results on the listener handler (main looper).
 */
public interface FsListener<T> {
    void onInitialized(List<T> list);

    void onError(@FsError int error);

    void onAccessoryStateChanged(T accessory, @FsState int state);
}
