/*
 * Parent of two handler contracts. ResourceFsHandler takes the service's events and answers:
 * removals, state changes, token, remaining-time and extra replies, and errors, each returning a
 * boolean. AccessoryFsHandler reports whether it is closed and runs a remaining-time request.
 */
package com.samsung.android.sdk.friends.dispatch;

/**
 * What FsActionDispatcher hands the service's calls to.
 */
public interface FsActionHandler {

    interface ResourceFsHandler extends FsActionHandler {
        boolean onAccessoriesRemoved(String[] cpSvcIds, String[] accessoryIds);

        boolean onAccessoryStateChanged(String cpSvcId, String accessoryId, int state);

        boolean onTokenResponse(String resourceId, String token, long timeMilliSec, int responseCode);

        boolean onRemainingTimeResponse(String resourceId, long timeMilliSec, int responseCode);

        boolean onExtraResponse(int subAction, String resourceId, String[] keys, String[] values, int responseCode);

        boolean onError(int error);
    }

    interface AccessoryFsHandler extends FsActionHandler {
        boolean isClosed();

        boolean executeRemainingTime();
    }
}
