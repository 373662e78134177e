/*
 * Runs an AsyncTask with the given parameters after logging a debug line and sending a thread
 * report tagged with the messaging package, then returns whatever execute returns.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

public class FirebaseCloudMessagingThreadBridge {




    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask task, Object... params) {
        Logger.d("FirebaseCloudMessagingThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/FirebaseCloudMessagingThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.google.firebase.messaging");
        return task.execute(params);
    }



}
