/*
 * Adapts an accessory connection and its info record to the FshAccessory interface. Each public
 * request method returns an FshRequest whose execute() asks the connection for an answer directly,
 * and whose enqueue() parks a listener and asks the connection for a later answer. Token,
 * remaining-time and extra key/value requests each have one pending-listener slot guarded by its
 * own lock, so at most one enqueued request of each kind is outstanding per instance. The
 * connection later calls onTokenResult, onRemainingTimeResult or onExtraResult, which empty the
 * slot and hand a built response back through connection.notifyResponse. A closed check, a
 * busy-slot check and, for extra requests, argument validation can each end a request early with
 * an error response instead.
 */
package com.samsung.android.sdk.friends.accessory;

import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshRequest;
import com.samsung.android.sdk.friends.fsh.FshResponse;
import com.samsung.android.sdk.friends.fsh.FshResponseCode;
import com.samsung.android.sdk.friends.fsh.FshResponseExtra;
import com.samsung.android.sdk.friends.fsh.FshResponseRemainingTime;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;
import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * connection and info are package-private and not final, so every operation rechecks them through
 * isClosed rather than trusting the values given to the constructor.
 */
final class AccessoryFshImpl implements FshAccessory {
    /**
     * Listener parked by requestExtra until onExtraResult arrives; while it is non-null, further
     * extra requests, enqueued or executed, are refused with code 4.
     */
    private FshAccessoryListener<FshResponseExtra> extraListener;
    /**
     * Guards extraListener only; each request kind has its own lock, so a pending token request
     * does not block extra or remaining-time requests.
     */
    private final Object extraLock;
    /**
     * Sends requests and carries every response back to listeners; null makes the object count as
     * closed.
     */
    AccessoryManager.AccessoryConnection connection;
    /**
     * Supplies the accessory id and the attached and closed flags; null makes the id getters
     * return null and every request report closed.
     */
    AccessoryInfo info;
    /**
     * Slot for the pending remaining-time listener, with the same rules as extraListener under
     * remainingTimeLock.
     */
    private FshAccessoryListener<FshResponseRemainingTime> remainingTimeListener;
    private final Object remainingTimeLock;
    /**
     * Slot for the pending token listener, with the same rules as extraListener under tokenLock.
     */
    private FshAccessoryListener<FshResponseToken> tokenListener;
    private final Object tokenLock;

    /**
     * Captures both lists in an anonymous response; a null list is reported as a new empty
     * ArrayList on each getter call, so two calls give two separate empty lists, while a non-null
     * list is returned as passed.
     */
    static FshResponseExtra createExtraResponse(String accessoryId, @FshResponseCode int responseCode, final List<String> extraList,
            final List<String> valueList) {
        return new FshResponseExtra(accessoryId, responseCode) {
            @Override
            public final List<String> getKeyList() {
                List<String> list;
                if (extraList == null) {
                    list = new ArrayList();
                } else {
                    list = extraList;
                }
                return list;
            }

            @Override
            public final List<String> getValueList() {
                List<String> list;
                if (valueList == null) {
                    list = new ArrayList();
                } else {
                    list = valueList;
                }
                return list;
            }
        };
    }

    /**
     * Error paths in this class pass -1 as the remaining time, and null as the id when the object
     * is closed.
     */
    static FshResponseRemainingTime createRemainingTimeResponse(String accessoryId, @FshResponseCode int responseCode, final long remainingTime) {
        return new FshResponseRemainingTime(accessoryId, responseCode) {
            @Override
            public final long getRemainingTime() {
                return remainingTime;
            }
        };
    }

    /**
     * Error paths in this class pass a null token and -1 as the expiration time.
     */
    static FshResponseToken createTokenResponse(String accessoryId, @FshResponseCode int responseCode, final String token, final long expirationTime) {
        return new FshResponseToken(accessoryId, responseCode) {
            @Override
            public final String getToken() {
                return token;
            }

            @Override
            public final long getExpirationTime() {
                return expirationTime;
            }
        };
    }

    /**
     * All three listener slots start empty; a null accessoryInfo, such as AccessoryInfo.create
     * yields for a missing id, is accepted and makes every request report closed.
     */
    AccessoryFshImpl(@NonNull AccessoryManager.AccessoryConnection accessoryConnection, AccessoryInfo accessoryInfo) {
        this.tokenLock = new Object();
        this.extraLock = new Object();
        this.remainingTimeLock = new Object();
        this.connection = accessoryConnection;
        this.tokenListener = null;
        this.extraListener = null;
        this.remainingTimeListener = null;
        this.info = accessoryInfo;
    }

    @Override
    public final String getAccessoryId() {
        String str = null;
        if (this.info != null) {
            str = this.info.accessoryId;
        }
        FsLogger.d("AccessoryFshImpl", "getAccessoryId: " + str);
        return str;
    }

    @Override
    public final String getCpServiceId() {
        String str = null;
        if (this.info != null) {
            str = this.info.cpServiceId;
        }
        FsLogger.d("AccessoryFshImpl", "getCpServiceId: " + str);
        return str;
    }

    @Override
    public final boolean isAttached() {
        // False whenever info is null, regardless of any earlier setAttached call.
        boolean z = this.info != null && this.info.attached;
        FsLogger.d("AccessoryFshImpl", "isAttached: " + z);
        return z;
    }

    /**
     * Does nothing when info is null, so the flag cannot be set on an object without info.
     */
    final void setAttached(boolean z) {
        if (this.info != null) {
            this.info.attached = z;
        }
    }

    private boolean isClosed() {
        // A false result is what lets the request methods read info.accessoryId and call
        // connection afterwards without further null checks.
        boolean z = this.info == null || this.connection == null || this.info.closed;
        if (z) {
            FsLogger.w("AccessoryFshImpl", "closed");
        }
        return z;
    }

    /**
     * Equal only when this instance has info and the other is an AccessoryFshImpl whose non-null
     * accessoryId matches; an instance with null info is unequal to everything, itself included.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(this.info == null || obj == null || !(obj instanceof AccessoryFshImpl))) {
            String accessoryId = ((AccessoryFshImpl) obj).getAccessoryId();
            if (!(accessoryId == null || !accessoryId.equals(this.info.accessoryId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes and clears the parked listener under the lock, then delivers outside it, so a listener
     * that enqueues a new token request from its callback finds the slot free; with no parked
     * listener, or when closed, the result is dropped and the slot is left as it was.
     */
    public final void onTokenResult(@FshResponseCode int responseCode, String token, long expirationTime) {
        FshAccessoryListener<FshResponseToken> listener = null;
        if (!isClosed()) {
            // Clearing inside the lock means two racing results can reach the parked listener only
            // once.
            synchronized (this.tokenLock) {
                if (this.tokenListener != null) {
                    listener = this.tokenListener;
                    this.tokenListener = null;
                }
            }
            // info is read again here; if it is null at this point the response is dropped.
            if (listener != null && this.info != null) {
                deliver(listener, createTokenResponse(this.info.accessoryId, responseCode, token, expirationTime));
            }
        }
    }

    /**
     * Same take-and-clear order as onTokenResult, applied to the remaining-time slot.
     */
    public final void onRemainingTimeResult(@FshResponseCode int responseCode, long remainingTime) {
        FshAccessoryListener<FshResponseRemainingTime> listener = null;
        if (!isClosed()) {
            synchronized (this.remainingTimeLock) {
                if (this.remainingTimeListener != null) {
                    listener = this.remainingTimeListener;
                    this.remainingTimeListener = null;
                }
            }
            if (listener != null && this.info != null) {
                deliver(listener, createRemainingTimeResponse(this.info.accessoryId, responseCode, remainingTime));
            }
        }
    }

    /**
     * Same take-and-clear order as onTokenResult; the lists are passed to the response as given,
     * and null lists become empty ones.
     */
    public final void onExtraResult(@FshResponseCode int responseCode, List<String> extraList, List<String> valueList) {
        FshAccessoryListener<FshResponseExtra> listener = null;
        if (!isClosed()) {
            synchronized (this.extraLock) {
                if (this.extraListener != null) {
                    listener = this.extraListener;
                    this.extraListener = null;
                }
            }
            if (listener != null && this.info != null) {
                deliver(listener, createExtraResponse(this.info.accessoryId, responseCode, extraList, valueList));
            }
        }
    }

    /**
     * Success and error responses alike go through connection.notifyResponse rather than to the
     * listener directly; with a null connection nothing is delivered, so a listener enqueued on
     * such a closed object never hears back.
     */
    private void deliver(FshAccessoryListener fshAccessoryListener, FshResponse fshResponse) {
        if (this.connection != null) {
            this.connection.notifyResponse(fshAccessoryListener, fshResponse);
        }
    }

    /**
     * Returns true only when the slot was free and the connection accepted the request. The checks
     * run in order: null listener (false, nothing delivered), closed (code 6), busy slot (code 4).
     * For example, if listener A is parked, enqueuing B delivers code 4 to B and returns false,
     * while A stays parked.
     */
    private boolean requestRemainingTime(FshAccessoryListener<FshResponseRemainingTime> accessoryFshListener) {
        if (accessoryFshListener == null) {
            return false;
        }
        if (isClosed()) {
            deliver(accessoryFshListener, createRemainingTimeResponse(null, 6, -1));
            return false;
        }
        String str = this.info.accessoryId;
        synchronized (this.remainingTimeLock) {
            if (this.remainingTimeListener == null) {
                this.remainingTimeListener = accessoryFshListener;
                // The listener is parked before the connection call and the call runs with the
                // lock held, so a result callback on another thread waits until the call returns;
                // a false return leaves the listener parked.
                return this.connection.requestRemainingTime(str);
            }
        }
        deliver(accessoryFshListener, createRemainingTimeResponse(str, 4, -1));
        return false;
    }

    /**
     * Synchronous counterpart: it returns the connection's response, or code 6 when closed, or
     * code 4 while an enqueued request is pending. Holding the lock during the call keeps an
     * enqueue from parking a listener meanwhile.
     */
    private FshResponseRemainingTime executeRemainingTime() {
        if (isClosed()) {
            return createRemainingTimeResponse(null, 6, -1);
        }
        String str = this.info.accessoryId;
        synchronized (this.remainingTimeLock) {
            if (this.remainingTimeListener == null) {
                return (FshResponseRemainingTime) this.connection.getRemainingTime(str);
            }
        }
        return createRemainingTimeResponse(str, 4, -1);
    }

    /**
     * Same order and codes as requestRemainingTime, using the token slot and
     * connection.requestResourceToken.
     */
    private boolean requestToken(FshAccessoryListener<FshResponseToken> accessoryFshListener) {
        if (accessoryFshListener == null) {
            return false;
        }
        if (isClosed()) {
            deliver(accessoryFshListener, createTokenResponse(null, 6, null, -1));
            return false;
        }
        String str = this.info.accessoryId;
        synchronized (this.tokenLock) {
            if (this.tokenListener == null) {
                this.tokenListener = accessoryFshListener;
                return this.connection.requestResourceToken(str);
            }
        }
        deliver(accessoryFshListener, createTokenResponse(str, 4, null, -1));
        return false;
    }

    /**
     * Same order and codes as executeRemainingTime, returning the connection's token response.
     */
    private FshResponseToken executeToken() {
        if (isClosed()) {
            return createTokenResponse(null, 6, null, -1);
        }
        String str = this.info.accessoryId;
        synchronized (this.tokenLock) {
            if (this.tokenListener == null) {
                return (FshResponseToken) this.connection.getResourceToken(str);
            }
        }
        return createTokenResponse(str, 4, null, -1);
    }

    /**
     * The returned request does nothing until execute or enqueue is called, and the same request
     * object can be run more than once.
     */
    @Override
    public final FshRequest<FshResponseToken> getToken() {
        return new FshRequest<FshResponseToken>() {
            @Override
            public final FshResponseToken execute() {
                FsLogger.d("AccessoryFshImpl", "getToken: execute");
                return AccessoryFshImpl.this.executeToken();
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseToken> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "getToken: enqueue");
                return AccessoryFshImpl.this.requestToken(fshAccessoryListener);
            }
        };
    }

    @Override
    public final FshRequest<FshResponseRemainingTime> getRemainingTime() {
        return new FshRequest<FshResponseRemainingTime>() {
            @Override
            public final FshResponseRemainingTime execute() {
                FsLogger.d("AccessoryFshImpl", "getRemainingTime: execute");
                return AccessoryFshImpl.this.executeRemainingTime();
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseRemainingTime> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "getRemainingTime: enqueue");
                return AccessoryFshImpl.this.requestRemainingTime(fshAccessoryListener);
            }
        };
    }

    /**
     * Each non-null argument is wrapped in a one-element immutable list; a null key or value stays
     * null and is rejected by isInvalidRequest with code 5. This single form uses action 3, and
     * the list form uses 4.
     */
    @Override
    public final FshRequest<FshResponseExtra> saveExtra(String key, String value) {
        final List<String> keyList = key != null ? Collections.singletonList(key) : null;
        final List<String> valueList = value != null ? Collections.singletonList(value) : null;
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "saveExtra: execute");
                return AccessoryFshImpl.this.executeExtra(3, keyList, valueList);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "saveExtra: enqueue");
                return AccessoryFshImpl.this.requestExtra(3, keyList, valueList, fshAccessoryListener);
            }
        };
    }

    /**
     * Both lists are held by reference, so their contents at the time of execute or enqueue are
     * what gets validated and sent.
     */
    @Override
    public final FshRequest<FshResponseExtra> saveExtra(final List<String> keyList, final List<String> valueList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "saveExtraList: execute");
                return AccessoryFshImpl.this.executeExtra(4, keyList, valueList);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "saveExtraList: enqueue");
                return AccessoryFshImpl.this.requestExtra(4, keyList, valueList, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 1 with a null value list; the key list must be non-empty to pass validation.
     */
    @Override
    public final FshRequest<FshResponseExtra> loadExtra(final List<String> extraList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "loadExtraList: execute");
                return AccessoryFshImpl.this.executeExtra(1, extraList, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "loadExtraList: enqueue");
                return AccessoryFshImpl.this.requestExtra(1, extraList, null, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 0; a null extra becomes a null list and fails validation with code 5.
     */
    @Override
    public final FshRequest<FshResponseExtra> loadExtra(String extra) {
        final List<String> extraList = extra != null ? Collections.singletonList(extra) : null;
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "loadExtra: execute");
                return AccessoryFshImpl.this.executeExtra(0, extraList, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "loadExtra: enqueue");
                return AccessoryFshImpl.this.requestExtra(0, extraList, null, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 2 with no lists, which isInvalidRequest accepts as it is.
     */
    @Override
    public final FshRequest<FshResponseExtra> loadAllExtra() {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "loadAllExtra: execute");
                return AccessoryFshImpl.this.executeExtra(2, null, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "loadAllExtra: enqueue");
                return AccessoryFshImpl.this.requestExtra(2, null, null, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 5; a null key fails validation just as in loadExtra.
     */
    @Override
    public final FshRequest<FshResponseExtra> removeExtra(String key) {
        final List<String> keyList = key != null ? Collections.singletonList(key) : null;
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "removeExtra: execute");
                return AccessoryFshImpl.this.executeExtra(5, keyList, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "removeExtra: enqueue");
                return AccessoryFshImpl.this.requestExtra(5, keyList, null, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 6 with the caller's list held by reference.
     */
    @Override
    public final FshRequest<FshResponseExtra> removeExtra(final List<String> extraList) {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "removeExtraList: execute");
                return AccessoryFshImpl.this.executeExtra(6, extraList, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "removeExtraList: enqueue");
                return AccessoryFshImpl.this.requestExtra(6, extraList, null, fshAccessoryListener);
            }
        };
    }

    /**
     * Action 7 with no lists, accepted by validation without checks.
     */
    @Override
    public final FshRequest<FshResponseExtra> clearExtra() {
        return new FshRequest<FshResponseExtra>() {
            @Override
            public final FshResponseExtra execute() {
                FsLogger.d("AccessoryFshImpl", "clearExtra: execute");
                return AccessoryFshImpl.this.executeExtra(7, null, null);
            }

            @Override
            public final boolean enqueue(FshAccessoryListener<FshResponseExtra> fshAccessoryListener) {
                FsLogger.d("AccessoryFshImpl", "clearExtra: enqueue");
                return AccessoryFshImpl.this.requestExtra(7, null, null, fshAccessoryListener);
            }
        };
    }

    /**
     * True if any non-null entry contains ':' or '|'; a null list and null entries pass. For
     * example, ["a:b"] gives true and ["ab", null] gives false.
     */
    private static boolean hasMalformedEntry(List<String> list) {
        if (list != null) {
            for (String str : list) {
                if (str != null && (str.contains(":") || str.contains("|"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Actions 0, 1, 5 and 6 need a non-empty key list, actions 3 and 4 need both lists non-empty,
     * and any other action needs nothing; any list that is present is then scanned for the two
     * characters. For example, action 3 with keys ["k"] and null values is invalid, and action 2
     * with keys ["a|b"] is also invalid through the scan.
     */
    private boolean isInvalidRequest(int action, List<String> extraList, List<String> valueList) {
        boolean invalid;
        switch (action) {
            case 0:
            case 1:
            case 5:
            case 6:
                if (extraList != null && !extraList.isEmpty()) {
                    invalid = false;
                    break;
                }
                invalid = true;
                break;
            case 3:
            case 4:
                if (!(extraList == null || valueList == null || extraList.isEmpty() || valueList.isEmpty())) {
                    invalid = false;
                    break;
                }
                invalid = true;
                break;
            default:
                invalid = false;
                break;
        }
        if (invalid) {
            return true;
        }
        // The scan is reached only after the per-action check has passed.
        if (hasMalformedEntry(extraList) || hasMalformedEntry(valueList)) {
            return true;
        }
        return invalid;
    }

    /**
     * Follows the same order as requestRemainingTime, but validation runs between the closed check
     * and the slot check. An invalid request is answered with code 5 and never touches a parked
     * listener. The order is: null listener, closed (6), invalid (5), busy (4).
     */
    private boolean requestExtra(int action, List<String> extraList, List<String> valueList, FshAccessoryListener<FshResponseExtra> accessoryFshListener) {
        if (accessoryFshListener == null) {
            return false;
        }
        if (isClosed()) {
            deliver(accessoryFshListener, createExtraResponse(null, 6, null, null));
            return false;
        }
        String str = this.info.accessoryId;
        if (isInvalidRequest(action, extraList, valueList)) {
            deliver(accessoryFshListener, createExtraResponse(str, 5, null, null));
            return false;
        }
        synchronized (this.extraLock) {
            if (this.extraListener == null) {
                this.extraListener = accessoryFshListener;
                return this.connection.requestExtra(action, str, extraList, valueList);
            }
        }
        deliver(accessoryFshListener, createExtraResponse(str, 4, null, null));
        return false;
    }

    /**
     * Uses the same order and codes as requestExtra, returning responses instead of delivering
     * them; a valid request with a free slot gets the connection's handleExtra result.
     */
    private FshResponseExtra executeExtra(int action, List<String> extraList, List<String> valueList) {
        if (isClosed()) {
            return createExtraResponse(null, 6, null, null);
        }
        String str = this.info.accessoryId;
        if (isInvalidRequest(action, extraList, valueList)) {
            return createExtraResponse(str, 5, null, null);
        }
        synchronized (this.extraLock) {
            if (this.extraListener == null) {
                return (FshResponseExtra) this.connection.handleExtra(action, str, extraList, valueList);
            }
        }
        return createExtraResponse(str, 4, null, null);
    }
}
