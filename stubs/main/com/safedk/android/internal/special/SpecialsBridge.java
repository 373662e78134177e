/* Stand-in for the SafeDK runtime's special-case bridges (an ads/analytics SDK not served here). */
package com.safedk.android.internal.special;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class SpecialsBridge {
    /** Starts crash reporting with the kit; the reporting service is not here, so nothing is sent. */
    public static void fabricWith(Context context, Crashlytics kit) {
    }

    public static GoogleApiClient.Builder googleApiClientBuilder_addApi(GoogleApiClient.Builder builder, Api<GoogleSignInOptions> api, GoogleSignInOptions options) {
        return builder.addApi(api, options);
    }
}
