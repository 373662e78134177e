/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here).
 * It shows nothing; UnitySendMessage records and prints what the Java side sends to the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends View {
    public static Activity currentActivity;

    /** Every message sent to the game, as "gameObject|method|message". */
    public static final List<String> messages = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public void pause() {
    }

    public void resume() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(gameObject + "|" + method + "|" + message);
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
    }
}
