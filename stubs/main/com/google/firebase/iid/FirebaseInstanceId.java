/*
 * Stand-in for Firebase's instance id (Firebase's servers are not here). This app instance gets a
 * random id and a push token made from it, once per process; the task that gives them has
 * already succeeded.
 */
package com.google.firebase.iid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = random(8) + ":" + random(96);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final InstanceIdResult result = new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        };
        return new Task<InstanceIdResult>() {
            @Override
            public Task<InstanceIdResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super InstanceIdResult> listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Here only a destroyed activity stops the listener; Play services drops
                        // activity-scoped listeners once the activity stops.
                        if (!activity.isDestroyed()) {
                            listener.onSuccess(result);
                        }
                    }
                });
                return this;
            }
        };
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
