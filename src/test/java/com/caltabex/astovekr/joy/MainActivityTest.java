/*
 * Launches MainActivity under Robolectric with a VIEW intent carrying a joy link. It checks the
 * application class, the Unity player view and UnityPlayer.currentActivity, then checks that this
 * link reaches UnityPlayer.messages. It then checks that a second link, sent through newIntent,
 * arrives as well. assertScheme polls: each round idles the main looper, scans the messages while
 * holding the list's lock, and sleeps before the next round. This way a message posted late, or
 * from another thread, is still found.
 */
package com.caltabex.astovekr.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher starts the SDK and Unity, and hands deep links on to the game. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsUnityAndForwardsDeepLinks() throws Exception {
        // Clears messages left by earlier tests, so that only this launch's messages are scanned.
        UnityPlayer.messages.clear();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("joy://open/event?id=7"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MainActivity activity = controller.get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof StzApplication);
        assertTrue(activity.findViewById(R.id.unity_player) instanceof UnityPlayer);
        assertEquals(activity, UnityPlayer.currentActivity);
        assertScheme("joy://open/event?id=7");

        // Delivers a second link to the activity that is already running; it must be forwarded to
        // Unity too.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("joy://open/coupon")));
        assertScheme("joy://open/coupon");
    }

    private static void assertScheme(String uri) throws Exception {
        // 300 rounds with a 10 ms sleep each give the link about 3 s to arrive before the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    // Each message is gameObject|method|json; the limit of 3 keeps any '|' inside
                    // the JSON within the third part.
                    String[] parts = message.split("\\|", 3);
                    // The substring check skips messages without a uri field before parsing, so
                    // getString never throws on them.
                    if (parts[2].contains("\"uri\"") && uri.equals(new JSONObject(parts[2]).getString("uri"))) {
                        assertEquals("StoveSDKListenerObject", parts[0]);
                        // A matching message must also come from the SDK listener object and carry
                        // api_id 27.
                        assertEquals(27, new JSONObject(parts[2]).getInt("api_id"));
                        return;
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("the deep link did not reach Unity: " + UnityPlayer.messages);
    }
}
