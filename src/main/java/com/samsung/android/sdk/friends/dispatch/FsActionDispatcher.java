/*
 * Receives action calls from the service through a generated AIDL callback stub, unpacks the
 * Bundle for each known action code, and calls the matching method on the wrapped handler. Which
 * codes are recognised depends on whether the handler is a ResourceFsHandler or an
 * AccessoryFsHandler. A handler of neither kind, or an unrecognised code, leaves the result false.
 * The handler's boolean is sent back in a new Bundle.
 */
package com.samsung.android.sdk.friends.dispatch;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.util.FsLogger;

/**
 * The constructor is private, so instances come only from wrap, whose type bound limits the
 * handler to FsActionHandler types.
 */
public final class FsActionDispatcher<T> extends IAgentServiceCallback.Stub {

    private final T handler;
    private static final String TAG = "ActionFsExecute";

    private FsActionDispatcher(T handler) {
        this.handler = handler;
    }

    public static <T extends FsActionHandler> FsActionDispatcher wrap(T t) {
        return new FsActionDispatcher(t);
    }

    @Override
    public final Bundle executeAction(int action, Bundle paramBundle) throws RemoteException {
        // The action code is logged in hexadecimal, at both start and end.
        FsLogger.d(TAG, "[start] executeAction action(0x%x)", action);

        boolean retVal = false;
        // The resource check runs first, so a handler implementing both interfaces only ever
        // receives resource actions.
        if (this.handler instanceof FsActionHandler.ResourceFsHandler) {
            FsActionHandler.ResourceFsHandler resourceFsHandler =
                    (FsActionHandler.ResourceFsHandler) this.handler;
            switch (action) {
                case 8519937:
                    // When this is not the array selector, the same value goes to
                    // onAccessoryStateChanged as its third argument.
                    int size = paramBundle.getInt("paramInt0");
                    // 16 selects the array form of the state update
                    if (size == 16) {
                        retVal = resourceFsHandler.onAccessoriesRemoved(paramBundle.getStringArray
                                        ("paramStrA0"),
                                paramBundle.getStringArray("paramStrA1"));
                        break;
                    }
                    retVal = resourceFsHandler.onAccessoryStateChanged(paramBundle.getString
                                    ("cpSvcId"), paramBundle.getString
                                    ("resourceId"),
                            size);
                    break;
                case 8519938:
                    // A missing responseCode reaches the handler as -1, and a missing timeMilliSec
                    // as 0; missing strings arrive as null.
                    retVal = resourceFsHandler.onTokenResponse(paramBundle.getString
                                    ("resourceId"), paramBundle.getString
                                    ("resourceToken"), paramBundle
                                    .getLong("timeMilliSec"),
                            paramBundle.getInt
                                    ("responseCode", -1));
                    break;
                case 8519939:
                    retVal = resourceFsHandler.onRemainingTimeResponse(paramBundle.getString
                                    ("resourceId"), paramBundle.getLong
                                    ("timeMilliSec"),
                            paramBundle.getInt
                                    ("responseCode", -1));
                    break;
                case 8519940:
                    // subAction and responseCode default to -1, and either string array is null
                    // when its key is absent.
                    retVal = resourceFsHandler.onExtraResponse(paramBundle.getInt
                                    ("subAction", -1), paramBundle
                                    .getString
                                    ("resourceId"), paramBundle
                                    .getStringArray
                                    ("arrayKey"), paramBundle
                                    .getStringArray
                                    ("arrayValue"),
                            paramBundle.getInt
                                    ("responseCode", -1));
                    break;
                case 8519941:
                    // The service's error report (the only source of codes 2, 3, 7, 8 and 9).
                    retVal = resourceFsHandler.onError(paramBundle.getInt
                            ("paramInt0"));
                    break;
            }
        } else if (this.handler instanceof FsActionHandler.AccessoryFsHandler) {
            FsActionHandler.AccessoryFsHandler accessoryFsHandler =
                    (FsActionHandler.AccessoryFsHandler) this.handler;
            switch (action) {
                case 8520193:
                    String cpSvcId = paramBundle.getString("paramStr0");
                    int prevStatus = paramBundle.getInt("paramInt0");
                    int status = paramBundle.getInt("paramInt1");
                    String deviceInfo = paramBundle.getString("paramStr1");
                    String deviceUniqueId = paramBundle.getString("paramStr2");
                    String profileId = paramBundle.getString("paramStr3");
                    long rowId = paramBundle.getLong("paramLong0");
                    int error = paramBundle.getInt("paramInt2");
                    int systemErrorCode = paramBundle.getInt("paramInt3");
                    retVal = accessoryFsHandler.isClosed();
                    break;
                case 8520195:
                    int row = paramBundle.getInt("paramInt0");
                    retVal = accessoryFsHandler.executeRemainingTime();
                    break;
            }
        }
        FsLogger.d(TAG, "[end] executeAction action(0x%x) ret(%s)", action, retVal);
        // A new Bundle is built for every call, so the caller always finds resultBoolean, false
        // when nothing handled the action.
        Bundle bundle = new Bundle();
        bundle.putBoolean("resultBoolean", retVal);
        return bundle;
    }
}
