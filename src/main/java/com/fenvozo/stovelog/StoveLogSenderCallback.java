/*
 * Told whether sending one StoveLogData record succeeded or failed.
 */
package com.fenvozo.stovelog;

import com.fenvozo.stovelog.model.StoveLogData;

public interface StoveLogSenderCallback {
    void success(StoveLogData logData);

    void fail(StoveLogData logData);
}
