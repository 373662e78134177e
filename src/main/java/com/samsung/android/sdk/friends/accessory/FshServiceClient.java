/*
 * Sends accessory commands to a bound service as Bundle messages and turns the replies into
 * results. Each method checks the connection, builds a Bundle with BundleBuilder, calls
 * sendMessage with a message code and reads named fields from the reply. The request methods
 * include the svcCb handle and return only whether the service accepted them. The get methods and
 * handleExtra send the same codes without svcCb and build a response object from the reply.
 * unregisterCallback sends nothing unless an earlier registerCallback succeeded.
 */
package com.samsung.android.sdk.friends.accessory;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.friends.fsh.FshResponseExtra;
import com.samsung.android.sdk.friends.fsh.FshResponseRemainingTime;
import com.samsung.android.sdk.friends.fsh.FshResponseToken;
import com.samsung.android.sdk.friends.service.AppInfo;
import com.samsung.android.sdk.friends.service.BaseServiceClient;
import com.samsung.android.sdk.friends.service.ServiceClient;
import com.samsung.android.sdk.friends.util.BundleBuilder;
import com.samsung.android.sdk.friends.util.FsLogger;
import com.samsung.android.sdk.friends.util.ListUtils;

import java.util.Arrays;
import java.util.List;

public final class FshServiceClient
    extends BaseServiceClient
    implements ServiceClient.FshClient {

    /**
     * Set only by registerCallback from its result. unregisterCallback skips the message while it
     * is false.
     */
    private boolean registered;

    public FshServiceClient(Context context,
                            @NonNull AppInfo appData,
                            @NonNull IBinder binder) {
        super(context, appData, binder);
    }

    @Override
    public final int registerCallback(List<AccessoryInfo> list, List<String> cpSvcIds) {
        FsLogger.d("SvcFshClient", "[start] registerCallback");

        // The result stays 6 when cpSvcIds is null, when sendMessage throws, or when the reply has
        // no paramInt0.
        int result = 6;
        if (cpSvcIds != null) {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("svcCb", serviceCallback)
                    .put("arrayCpSvcId", cpSvcIds)
                    .put("sdkVersion", "1.3.7.20");
                Bundle args = builder.bundle;
                args = sendMessage(2621697, args);
                if (args != null) {
                    result = args.getInt("paramInt0",
                        6);
                    // The list is filled only on result 0 and only if the caller passed one.
                    // RegisterCallbackTask passes null.
                    if (result == 0 &&
                        list != null) {
                        String[] cpS = args.getStringArray("arrayCpSvcId");
                        String[] rid = args.getStringArray("arrayResId");
                        boolean[] att = args.getBooleanArray("arrayAttached");
                        // The three reply arrays are parallel and read by index up to the
                        // shortest. For example, three resource IDs with two attached flags give
                        // two entries. If any array is missing, registration still returns 0 with
                        // no entries added.
                        if (rid != null && att != null && cpS != null) {
                            for (int i = 0;
                                 i < rid.length && i < att.length
                                     && i < cpS.length; i++) {
                                list.add(AccessoryInfo.create(cpS[i], rid[i], att[i]));
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // Any Throwable is caught and only logged. A throw after the result was read keeps
                // that result.
                FsLogger.error("SvcFshClient", e);
            }
        }

        // Follows the latest call's result, so a failed re-registration clears it.
        registered = result == 0;

        FsLogger.d("SvcFshClient", "[end] registerCallback " + result);
        return result;
    }

    @Override
    public final boolean unregisterCallback() {
        boolean result = true;
        FsLogger.d("SvcFshClient", "[start] unregisterCallback");

        // When not connected, nothing is sent and true is returned without calling release.
        if (isConnected()) {
            try {
                if (!registered) {
                    FsLogger.d("SvcFshClient", "already unregistered");
                    // This return still runs the finally block, so release is called even when
                    // nothing was registered.
                    return true;
                }

                BundleBuilder builder = (new BundleBuilder())
                    .put("svcCb", serviceCallback);
                Bundle args = builder.bundle;
                args = sendMessage(2621698, args);
                result = BundleBuilder.isResultTrue(args);
            } catch (SecurityException
                | RemoteException e) {
                FsLogger.error("SvcFshClient", e);
                // A SecurityException or RemoteException gives false. release still runs in
                // finally.
                result = false;
            } finally {
                release();
                FsLogger.d("SvcFshClient", "[end] unregisterCallback");
            }
        }
        return result;
    }

    @Override
    public final boolean requestResourceToken(String resourceId) {
        boolean result = false;
        FsLogger.d("SvcFshClient", "[start] requestResourceToken(%s)", resourceId);

        if (isConnected()) {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("svcCb", serviceCallback)
                    .put("resourceId", resourceId);
                Bundle args = builder.bundle;
                // Same message code as getResourceToken, but this reply is reduced to a boolean.
                // The method returns false when disconnected or on RemoteException.
                args = sendMessage(2621699, args);
                result = BundleBuilder.isResultTrue(args);
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] requestResourceToken");
            }
        }
        return result;
    }

    @Override
    public final boolean requestRemainingTime(String resourceId) {
        boolean result = false;
        FsLogger.d("SvcFshClient", "[start] requestRemainingTime(%s)", resourceId);

        if (isConnected()) {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("svcCb", serviceCallback)
                    .put("resourceId", resourceId);
                Bundle args = builder.bundle;
                // Shares its message code with getRemainingTime and returns only whether the
                // service accepted the request.
                args = sendMessage(2621700, args);
                result = BundleBuilder.isResultTrue(args);
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] requestRemainingTime");
            }
        }
        return result;
    }

    @Override
    public final boolean requestExtra(int subsetId,
                                      String resourceId,
                                      List<String> ks,
                                      List<String> vs) {
        boolean result = false;
        FsLogger.d("SvcFshClient", "[start] requestExtra(%s,%d,%d,%d)", resourceId,
            subsetId, ListUtils.size(ks), ListUtils.size(vs));

        if (isConnected()) {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("subAction", subsetId)
                    .put("svcCb", serviceCallback)
                    .put("resourceId", resourceId)
                    .put("arrayKey", ks)
                    .put("arrayValue", vs);
                Bundle args = builder.bundle;
                // Shares its message code with handleExtra. ks and vs are sent as arrayKey and
                // arrayValue.
                args = sendMessage(2621701, args);
                result = BundleBuilder.isResultTrue(args);
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] requestExtra");
            }
        }
        return result;
    }

    @Override
    public final FshResponseToken getResourceToken(String resourceId) {
        FsLogger.d("SvcFshClient", "[start] getResourceToken(%s)", resourceId);

        // Three outcomes: code 6 and -1 when disconnected, the service's values when a reply
        // arrives, and code 11 with no token and -1 when the reply is null or sendMessage throws.
        if (!isConnected()) {
            return AccessoryFshImpl.createTokenResponse(
                resourceId,
                6, null,
                -1L);
        } else {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("resourceId", resourceId);
                Bundle args = builder.bundle;
                args = sendMessage(2621699, args);
                if (args != null) {
                    return AccessoryFshImpl.createTokenResponse(
                        resourceId,
                        args.getInt("responseCode", -1),
                        args.getString("resourceToken"),
                        args.getLong("timeMilliSec"));
                }
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] getResourceToken");
            }
        }
        // Reached when the reply was null or a RemoteException was caught.
        return AccessoryFshImpl.createTokenResponse(
            resourceId,
            11, null,
            -1L);
    }

    @Override
    public final FshResponseRemainingTime getRemainingTime(String resourceId) {
        FsLogger.d("SvcFshClient", "[start] getRemainingTime(%s)", resourceId);

        if (!isConnected()) {
            // Disconnected gives code 6 and -1, with no message sent.
            return AccessoryFshImpl.createRemainingTimeResponse(
                resourceId,
                6,
                -1L);
        } else {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("resourceId", resourceId);
                Bundle args = builder.bundle;
                args = sendMessage(2621700, args);
                if (args != null) {
                    return AccessoryFshImpl.createRemainingTimeResponse(
                        resourceId,
                        args.getInt("responseCode", -1),
                        args.getLong("timeMilliSec"));
                }
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] getRemainingTime");
            }
        }
        // A null reply or a RemoteException gives code 11 and -1.
        return AccessoryFshImpl.createRemainingTimeResponse(
            resourceId,
            11,
            -1L);
    }

    @Override
    public final FshResponseExtra handleExtra(int subsetId,
                                              String resourceId,
                                              List<String> ks,
                                              List<String> vs) {
        FsLogger.d("SvcFshClient", "[start] handleExtra" +
            "(%s,%d,%d,%d)", resourceId, subsetId, ListUtils.size(ks), ListUtils.size(vs));

        if (!isConnected()) {
            return AccessoryFshImpl.createExtraResponse(resourceId,
                6, null, null);
        } else {
            try {
                BundleBuilder builder = (new BundleBuilder())
                    .put("subAction", subsetId)
                    .put("resourceId", resourceId)
                    .put("arrayKey", ks)
                    .put("arrayValue", vs);
                Bundle args = builder.bundle;
                args = sendMessage(2621701, args);
                if (args != null) {
                    String[] ks0 = args.getStringArray("arrayKey");
                    String[] vs0 = args.getStringArray("arrayValue");
                    List<String> ksl = null;
                    List<String> vsl = null;
                    // Same rule as FshManagerImpl.onExtraResponse: values are kept only when there
                    // are keys, so empty or missing keys give two null lists.
                    if (ks0 != null && ks0.length > 0) {
                        ksl = Arrays.asList(ks0);
                        if (vs0 != null && vs0.length > 0) {
                            vsl = Arrays.asList(vs0);
                        }
                    }
                    return AccessoryFshImpl.createExtraResponse(
                        resourceId,
                        args.getInt("responseCode", -1),
                        ksl, vsl);
                }
            } catch (RemoteException e) {
                FsLogger.error("SvcFshClient", e);
            } finally {
                FsLogger.d("SvcFshClient", "[end] handleExtra");
            }
        }
        // A null reply or a RemoteException gives code 11 with null lists.
        return AccessoryFshImpl.createExtraResponse(resourceId,
            11, null, null);
    }
}
