/*
 * Stand-in for the accessory agent service of the device (component
 * com.samsung.android.mateagent/.interact.AgentService), a device program these machines lack.
 * It is the binder a bind to that component hands back (under Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindService). It keeps the paired accessories,
 * their tokens and extras in memory, answers the app's messages and pushes state changes and
 * asynchronous answers through the callbacks the app registered.
 */
package com.samsung.android.mateagent.interact;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentService;
import com.samsung.android.mateservice.IAgentServiceCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AgentService extends IAgentService.Stub {
    /** A token is valid for one hour from its issue. */
    public static final long TOKEN_LIFETIME = 60 * 60 * 1000L;

    private static final class Accessory {
        final String cpSvcId;
        final String resourceId;
        boolean attached;
        String token;
        long expiresAt;
        final Map<String, String> extras = new LinkedHashMap<String, String>();

        Accessory(String cpSvcId, String resourceId) {
            this.cpSvcId = cpSvcId;
            this.resourceId = resourceId;
        }
    }

    private final String secret = UUID.randomUUID().toString();
    /** Paired accessories by resource id. */
    private final Map<String, Accessory> accessories = new LinkedHashMap<String, Accessory>();
    /** Registered callbacks and the cp service ids each asked for. */
    private final Map<IBinder, List<String>> callbacks = new LinkedHashMap<IBinder, List<String>>();

    /**
     * Pairs an accessory or changes whether it is attached; the callbacks registered for its cp
     * service hear state 1 (attached) or 2 (detached).
     */
    public void setAccessory(String cpSvcId, String resourceId, boolean attached) {
        List<IBinder> targets = new ArrayList<IBinder>();
        synchronized (this) {
            Accessory a = accessories.get(resourceId);
            if (a != null && a.attached == attached) {
                return;
            }
            if (a == null) {
                a = new Accessory(cpSvcId, resourceId);
                accessories.put(resourceId, a);
            }
            a.attached = attached;
            for (Map.Entry<IBinder, List<String>> e : callbacks.entrySet()) {
                if (e.getValue().contains(cpSvcId)) {
                    targets.add(e.getKey());
                }
            }
        }
        Bundle state = new Bundle();
        state.putInt("paramInt0", attached ? 1 : 2);
        state.putString("cpSvcId", cpSvcId);
        state.putString("resourceId", resourceId);
        for (IBinder target : targets) {
            push(target, 0x820101, state);
        }
    }

    @Override
    public Bundle executeAction(int action, Bundle in) throws RemoteException {
        switch (action) {
            case 0x280101:
                return register(in);
            case 0x280102:
                synchronized (this) {
                    Bundle out = new Bundle();
                    out.putBoolean("resultBoolean", callbacks.remove(in.getBinder("svcCb")) != null);
                    return out;
                }
            case 0x280103:
                return answer(in, 0x820102, token(in.getString("resourceId"), false));
            case 0x280104:
                return answer(in, 0x820103, token(in.getString("resourceId"), true));
            case 0x280105:
                return answer(in, 0x820104, extra(in));
            default:
                return null;
        }
    }

    @Override
    public void executeSysAction(int action, Bundle in) {
    }

    private synchronized Bundle register(Bundle in) {
        IBinder callback = in.getBinder("svcCb");
        String[] cpSvcIds = in.getStringArray("arrayCpSvcId");
        Bundle out = new Bundle();
        if (callback == null || cpSvcIds == null) {
            out.putInt("paramInt0", 6);
            return out;
        }
        List<String> wanted = Arrays.asList(cpSvcIds);
        callbacks.put(callback, wanted);
        List<Accessory> found = new ArrayList<Accessory>();
        for (Accessory a : accessories.values()) {
            if (wanted.contains(a.cpSvcId)) {
                found.add(a);
            }
        }
        String[] cp = new String[found.size()];
        String[] res = new String[found.size()];
        boolean[] attached = new boolean[found.size()];
        for (int i = 0; i < found.size(); i++) {
            cp[i] = found.get(i).cpSvcId;
            res[i] = found.get(i).resourceId;
            attached[i] = found.get(i).attached;
        }
        out.putInt("paramInt0", 0);
        out.putStringArray("arrayCpSvcId", cp);
        out.putStringArray("arrayResId", res);
        out.putBooleanArray("arrayAttached", attached);
        return out;
    }

    /**
     * The accessory's current token, issued anew once expired; timeMilliSec is its expiration
     * time, or with remaining set the milliseconds left until then. Unknown accessories get 5.
     */
    private synchronized Bundle token(String resourceId, boolean remaining) {
        Bundle out = new Bundle();
        out.putString("resourceId", resourceId);
        Accessory a = accessories.get(resourceId);
        if (a == null) {
            out.putInt("responseCode", 5);
            return out;
        }
        long now = System.currentTimeMillis();
        if (a.token == null || a.expiresAt <= now) {
            a.token = UUID.nameUUIDFromBytes((secret + ":" + resourceId + ":" + now).getBytes()).toString();
            a.expiresAt = now + TOKEN_LIFETIME;
        }
        if (!remaining) {
            out.putString("resourceToken", a.token);
        }
        out.putLong("timeMilliSec", remaining ? a.expiresAt - now : a.expiresAt);
        out.putInt("responseCode", 1);
        return out;
    }

    /**
     * Sub-actions: 0/1 load the keys given, 2 load all, 3/4 save the pairs given, 5/6 remove the
     * keys given, 7 clear. The answer lists the pairs the action found, saved or removed.
     */
    private synchronized Bundle extra(Bundle in) {
        int subAction = in.getInt("subAction", -1);
        String resourceId = in.getString("resourceId");
        String[] keys = in.getStringArray("arrayKey");
        String[] values = in.getStringArray("arrayValue");
        Bundle out = new Bundle();
        out.putInt("subAction", subAction);
        out.putString("resourceId", resourceId);
        Accessory a = accessories.get(resourceId);
        if (a == null || subAction < 0 || subAction > 7) {
            out.putInt("responseCode", 5);
            return out;
        }
        List<String> asked = subAction == 2 || subAction == 7 ? new ArrayList<String>(a.extras.keySet())
                : keys != null ? Arrays.asList(keys) : Collections.<String>emptyList();
        List<String> outKeys = new ArrayList<String>();
        List<String> outValues = new ArrayList<String>();
        for (int i = 0; i < asked.size(); i++) {
            String key = asked.get(i);
            String value;
            if (subAction == 3 || subAction == 4) {
                value = values != null && i < values.length ? values[i] : null;
                if (value != null) {
                    a.extras.put(key, value);
                }
            } else if (subAction >= 5) {
                value = a.extras.remove(key);
            } else {
                value = a.extras.get(key);
            }
            if (value != null) {
                outKeys.add(key);
                outValues.add(value);
            }
        }
        out.putStringArray("arrayKey", outKeys.toArray(new String[0]));
        out.putStringArray("arrayValue", outValues.toArray(new String[0]));
        out.putInt("responseCode", 1);
        return out;
    }

    /**
     * With a callback in the request (the asynchronous form) the answer goes to it and the reply
     * only acknowledges; otherwise the answer is the reply.
     */
    private Bundle answer(Bundle in, int callbackAction, Bundle result) {
        IBinder callback = in.getBinder("svcCb");
        if (callback == null) {
            return result;
        }
        Bundle ack = new Bundle();
        ack.putBoolean("resultBoolean", push(callback, callbackAction, result));
        return ack;
    }

    private static boolean push(IBinder callback, int action, Bundle bundle) {
        try {
            Bundle reply = IAgentServiceCallback.Stub.asInterface(callback).executeAction(action, bundle);
            return reply != null && reply.getBoolean("resultBoolean");
        } catch (RemoteException e) {
            return false;
        }
    }
}
