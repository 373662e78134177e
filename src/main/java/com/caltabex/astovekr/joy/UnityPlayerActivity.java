package com.caltabex.astovekr.joy;

/**
 * The app's Unity player activity: Unity's own, under the app's package.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {
}
