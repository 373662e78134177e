/* Stand-in for Google Play services' task (the Play services app is not here). */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    /** The listener runs on the main thread once the task succeeds, unless the activity is gone by then. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
