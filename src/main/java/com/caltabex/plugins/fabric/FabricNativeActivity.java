package com.caltabex.plugins.fabric;

import com.caltabex.plugins.stove.StoveUnityActivity;

/**
 * The crash-reporting plugin's place in the chain of native activities; Crashlytics itself is
 * started by the launcher (MainActivity), so this only hands on to the next plugin.
 */
public class FabricNativeActivity extends StoveUnityActivity {
}
