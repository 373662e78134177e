/* Stand-in for the AppLovin ad SDK (an ad service not served here): starting it does nothing. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
