/*
 * Keeps a map of accessory objects keyed by accessory ID and connects them to a service client.
 * Requests from accessories are posted to the callback's thread before they reach the client.
 * Replies from the service are posted the same way, looked up by resource ID and passed to the
 * matching accessory. LoadAccessoriesTask fills the map at start-up and close() tears it down. The
 * public client and serviceIds fields are assigned from outside and must be set before any request
 * or task runs, because only close checks client for null.
 */
package com.samsung.android.sdk.friends.accessory;

import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.FsManager;
import com.samsung.android.sdk.friends.FsState;
import com.samsung.android.sdk.friends.ListenerManager;
import com.samsung.android.sdk.friends.dispatch.FsActionHandler;
import com.samsung.android.sdk.friends.fsh.FshAccessory;
import com.samsung.android.sdk.friends.fsh.FshResponse;
import com.samsung.android.sdk.friends.service.ServiceClient;
import com.samsung.android.sdk.friends.util.FsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class FshManagerImpl
    extends FsManager
    implements FsActionHandler.ResourceFsHandler, FshServiceCallback.Handler {

    /**
     * Insertion-ordered, so snapshotAccessories lists accessories in the order they were first
     * added. Every access locks this map, including the access from LoadAccessoriesTask.
     */
    final HashMap<String, AccessoryFshImpl> entries
        = new LinkedHashMap<>();
    public ServiceClient.FshClient client;
    public List<String> serviceIds;
    public final ListenerManager<FshAccessory> callback;

    public FshManagerImpl(@NonNull ListenerManager<FshAccessory> callback) {
        this.callback = callback;
    }

    // Closes the manager when a non-zero error code is reported.
    public final void closeOnError(int errorCode) {
        if (errorCode != 0) {
            FsLogger.d("MgrFshImpl", "closed internally due to onError: " + errorCode);
            close();
        }
    }

    /**
     * Returns null for an unknown ID, and the reply handlers then drop the reply.
     */
    final AccessoryFshImpl findEntry(String accessoryId) {
        synchronized (entries) {
            return entries.get(accessoryId);
        }
    }

    /**
     * Copies the values under the lock, so callers can iterate the list while other threads change
     * the map.
     */
    final List<FshAccessory> snapshotAccessories() {
        synchronized (entries) {
            return new ArrayList<>(entries.values());
        }
    }

    @Override
    public final void close() {
        FsLogger.d("MgrFshImpl", "[start] close");

        callback.destroy();

        if (client != null) {
            // A failed unregister is only logged, and closing goes on to clear the map.
            if (!client.unregisterCallback()) {
                FsLogger.d("MgrFshImpl", "failed to unregister callback");
            }
        }

        synchronized (entries) {
            Iterator<AccessoryFshImpl> i = entries.values().iterator();
            while (i.hasNext()) {
                AccessoryFshImpl e = i.next();
                if (e != null) {
                    // Nulls each accessory's info and connection before clearing, so accessory
                    // objects the app still holds no longer refer to this session.
                    e.info = null;
                    e.connection = null;
                }
            }
            entries.clear();
        }

        FsLogger.d("MgrFshImpl", "[end] close");
    }

    // Need to protect client by postOnCallThread
    // Response is called asynchronously.

    @Override
    public final boolean requestResourceToken(String resourceId) {
        // The client call runs on the callback thread, and the returned boolean comes from
        // postToThread, not from the client. If the client rejects the request, the accessory is
        // told at once with code 11, no token and -1. These are the same values FshServiceClient
        // returns when a reply is missing.
        return callback.postToThread(() -> {
            boolean result = client.requestResourceToken(resourceId);
            if (!result) {
                // report the failed request
                AccessoryFshImpl acc = findEntry(resourceId);
                if (acc != null) {
                    acc.onTokenResult(
                        11, null, -1L);
                }
            }
        });
    }

    @Override
    public final boolean requestRemainingTime(String resourceId) {
        return callback.postToThread(() -> {
            boolean result = client.requestRemainingTime(resourceId);
            if (!result) {
                // report the failed request
                AccessoryFshImpl acc = findEntry(resourceId);
                if (acc != null) {
                    // Same failure report as for tokens: code 11 and a remaining time of -1.
                    acc.onRemainingTimeResult(
                        11, -1L);
                }
            }
        });
    }

    @Override
    public final boolean requestExtra(int subsetId,
                                      String resourceId,
                                      List<String> ks,
                                      List<String> vs) {
        return callback.postToThread(() -> {
            boolean result = client.requestExtra(
                subsetId, resourceId, ks, vs);
            if (!result) {
                // report the failed request
                AccessoryFshImpl acc = findEntry(resourceId);
                if (acc != null) {
                    // On rejection the accessory gets code 11 with null key and value lists.
                    acc.onExtraResult(
                        11, null, null);
                }
            }
        });
    }

    // Response the result to client.

    // check null listener variable
    // post to response thread
    @Override
    public final boolean notifyResponse(
        FshAccessory.FshAccessoryListener listener, FshResponse data) {
        // Runs through postToListener rather than postToThread. A null listener makes the runnable
        // do nothing. When a listener is given, data must be non-null because its class name is
        // logged.
        return callback.postToListener(() -> {
            if (listener != null) {
                FsLogger.d("MgrFshImpl", "[start] FshAccessoryListener.onResponse(%s)", data.getClass().getSimpleName());
                listener.onResponse(data);
                FsLogger.d("MgrFshImpl", "[end] FshAccessoryListener.onResponse()");
            }
        });
    }

    // Give the response from client synchronously, but take care when close.

    @Override
    public final FshResponse getResourceToken(String resourceId) {
        // Synchronous, unlike the request methods: it calls the client on the caller's thread and
        // returns the client's reply.
        return client.getResourceToken(resourceId);
    }

    @Override
    public final FshResponse getRemainingTime(String resourceId) {
        return client.getRemainingTime(resourceId);
    }

    @Override
    public final FshResponse handleExtra(int subsetId,
                                         String resourceId,
                                         List<String> ks,
                                         List<String> vs) {
        return client.handleExtra(subsetId, resourceId, ks, vs);
    }

    /**
     * The lookup and the insert take the lock separately. New entries are created with false for
     * the flag that registerCallback fills from arrayAttached.
     */
    private AccessoryFshImpl getOrCreateEntry(
        String cpId, String accessoryId) {
        AccessoryFshImpl entry = findEntry(accessoryId);
        if (entry == null) {
            entry = new AccessoryFshImpl(this,
                AccessoryInfo.create(cpId, accessoryId, false));
            synchronized (entries) {
                entries.put(accessoryId, entry);
            }
        }
        return entry;
    }

    @Override
    public final boolean onAccessoryStateChanged(
        String cpId, String accessoryId,
        @FsState final int state) {
        return callback.postToThread(() -> {
            // An unknown ID creates an entry, so a state change for an accessory that was never
            // loaded still reaches the listener.
            AccessoryFshImpl entry = getOrCreateEntry(cpId, accessoryId);
            // States 1 and 4 mark the entry attached and state 2 marks it detached. Any other
            // state leaves the flag alone but is still forwarded.
            switch (state) {
                case 1:
                case 4:
                    entry.setAttached(true);
                    break;

                case 2:
                    entry.setAttached(false);
                    break;

                default:
                    // do nothing
                    break;
            }
            callback.responseOnAccessoryStateChanged(entry,
                state);
        });
    }

    @Override
    public final boolean onAccessoriesRemoved(
        String[] cpIdWithoutOwner, String[] accessoryIds) {
        return callback.postToThread(() -> {
            int count = 0;
            List<AccessoryFshImpl> removeList
                = new ArrayList<>();
            // Pairs the two arrays by index and stops at the shorter one. With three cpIds and two
            // accessory IDs, only two accessories are handled.
            for (int i = 0;
                 i < cpIdWithoutOwner.length
                 && i < accessoryIds.length; i++) {
                AccessoryFshImpl acc
                    = getOrCreateEntry(
                    cpIdWithoutOwner[i], accessoryIds[i]);
                // Marks the info closed instead of deleting the entry from the map.
                if (acc.info != null) {
                    acc.info.closed = true;
                }
                removeList.add(acc);
            }
            Iterator<AccessoryFshImpl> i
                = removeList.iterator();
            while (i.hasNext()) {
                AccessoryFshImpl acc = i.next();
                // Each accessory is reported with state 16, and the first failed report stops the
                // rest.
                boolean result = callback.
                    responseOnAccessoryStateChanged(acc,
                        16);
                if (!result) {
                    break;
                }
                count++;
            }
            // Error 5 is sent once if at least one report succeeded. For example, two successful
            // reports out of three still give a single error call.
            if (count > 0) {
                callback.responseOnError(
                    5);
            }
        });
    }

    @Override
    public final boolean onTokenResponse(
        String resourceId, String token,
        long remainingTime, int responseCode) {
        return callback.postToThread(() -> {
            AccessoryFshImpl acc = findEntry(resourceId);
            if (acc != null) {
                acc.onTokenResult(responseCode, token,
                    remainingTime);
            }
        });
    }

    @Override
    public final boolean onRemainingTimeResponse(
        String resourceId, long remainingTime,
        int responseCode) {
        return callback.postToThread(() -> {
            AccessoryFshImpl acc = findEntry(resourceId);
            if (acc != null) {
                acc.onRemainingTimeResult(responseCode,
                    remainingTime);
            }
        });
    }

    @Override
    public final boolean onExtraResponse(int subsetId,
                                         String resourceId,
                                         String[] ks, String[] vs, int responseCode) {
        return callback.postToThread(() -> {
            AccessoryFshImpl acc = findEntry(resourceId);
            if (acc != null) {
                List<String> ksl = null;
                List<String> vsl = null;
                // The value list is built only when the key list is non-empty. Keys [] with values
                // ["x"] give two null lists.
                if (ks != null && ks.length > 0) {
                    ksl = Arrays.asList(ks);
                    if (vs != null && vs.length > 0) {
                        vsl = Arrays.asList(vs);
                    }
                }
                acc.onExtraResult(responseCode, ksl, vsl);
            }
        });
    }

    @Override
    public final boolean onError(int errorCode) {
        return callback.postToThread(() -> {
            // Forwarded as it is. This does not close the manager; closeOnError does that.
            callback.responseOnError(errorCode);
        });
    }
}
