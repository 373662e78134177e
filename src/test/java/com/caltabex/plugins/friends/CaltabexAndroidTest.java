/*
 * Drives the Friends plugin's JSON actions as Unity sends them through sendMessageToNative, with
 * AgentService bound in place of the device's accessory service. setUp clears the messages and the
 * singleton, gives Unity a current activity, and seeds three accessories: acc1 attached and acc2
 * detached under cp1, and acc3 attached under cp2. It then creates a fresh plugin. call notes the
 * message count, sends, and next polls the main looper until a newer message appears. ok checks
 * the success envelope of each answer, and init binds the agent before sending INIT_SDK for cp1.
 */
package com.caltabex.plugins.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.samsung.android.mateagent.interact.AgentService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The Friends plugin's jobs as Unity calls them, over the stand-in accessory agent service. */
@RunWith(RobolectricTestRunner.class)
public class CaltabexAndroidTest {
    /**
     * The component the plugin binds to. init maps it to the seeded device, and the no-device test
     * declares it unbindable instead.
     */
    private static final ComponentName AGENT = new ComponentName("com.samsung.android.mateagent",
            "com.samsung.android.mateagent.interact.AgentService");
    private static final String INIT = "{\"action\":\"INIT_SDK\",\"serviceIdList\":\"cp1\",\"debug\":0}";

    private AgentService device;
    private ShadowApplication app;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // Nulling the static instance makes createInstance build a new plugin, so no initialized
        // state carries over from an earlier test.
        CaltabexAndroid.instance = null;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        app = shadowOf(RuntimeEnvironment.getApplication());
        device = new AgentService();
        device.setAccessory("cp1", "acc1", true);
        device.setAccessory("cp1", "acc2", false);
        device.setAccessory("cp2", "acc3", true);
        CaltabexAndroid.createInstance();
    }

    /** Sends a request as Unity does and returns the answer it gets: {gameObject, method, json}. */
    private String[] call(String json) throws Exception {
        // Taking the size before sending makes next return the first message that arrives after
        // this call, not an older one.
        int before = UnityPlayer.messages.size();
        CaltabexAndroid.instance.sendMessageToNative(json);
        return next(before);
    }

    private String[] next(int before) throws Exception {
        // 500 rounds of idle plus a 10 ms sleep give an answer about 5 s to reach Unity.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                if (UnityPlayer.messages.size() > before) {
                    // Splits into gameObject, method and JSON; the limit of 3 keeps any '|' inside
                    // the JSON intact.
                    return UnityPlayer.messages.get(before).split("\\|", 3);
                }
            }
            Thread.sleep(10);
        }
        fail("no answer reached Unity");
        // fail always throws; this return only satisfies the compiler.
        return null;
    }

    private static JSONObject ok(String[] message, String action) throws Exception {
        assertEquals("FriendsResponseHandler", message[0]);
        assertEquals("OnResponseComplete", message[1]);
        JSONObject json = new JSONObject(message[2]);
        assertEquals(action, json.getString("action"));
        // Success answers carry status 1; the error answers checked below carry -1.
        assertEquals(1, json.getInt("status"));
        return json;
    }

    private JSONArray init() throws Exception {
        app.setComponentNameAndServiceForBindService(AGENT, device);
        return ok(call(INIT), "INIT_SDK").getJSONArray("data");
    }

    @Test
    public void initSdkAnswersTheAccessoriesOfTheServices() throws Exception {
        JSONArray list = init();
        // Only cp1 was asked for, so acc3 under cp2 is left out: two entries, in the order they
        // were seeded.
        assertEquals(2, list.length());
        assertEquals("cp1", list.getJSONObject(0).getString("cpServiceId"));
        assertEquals("acc1", list.getJSONObject(0).getString("accessoryId"));
        // attached is reported as the int 1 or 0, not as a boolean.
        assertEquals(1, list.getJSONObject(0).getInt("attached"));
        assertEquals("acc2", list.getJSONObject(1).getString("accessoryId"));
        assertEquals(0, list.getJSONObject(1).getInt("attached"));
    }

    @Test
    public void requestTokenAnswersEachTokenAndExpiry() throws Exception {
        init();
        // now is read before the request so that the expiry must be at least now plus the
        // lifetime; the extra 60 s bound leaves room for processing time.
        long now = System.currentTimeMillis();
        JSONArray tokens = ok(call("{\"action\":\"REQUEST_TOKEN\"}"), "REQUEST_TOKEN").getJSONArray("data");
        assertEquals(2, tokens.length());
        JSONObject first = tokens.getJSONObject(0);
        assertEquals("acc1", first.getString("accessoryId"));
        assertEquals("acc2", tokens.getJSONObject(1).getString("accessoryId"));
        // Each accessory gets its own token.
        assertNotEquals(first.getString("token"), tokens.getJSONObject(1).getString("token"));
        long expiry = first.getLong("expirationTime");
        assertTrue(expiry >= now + AgentService.TOKEN_LIFETIME && expiry < now + AgentService.TOKEN_LIFETIME + 60000);
    }

    @Test
    public void stateListenerPushesALaterChange() throws Exception {
        init();
        // Sent directly rather than through call, because call would wait for an answer. The next
        // message expected is the pushed change, so before is counted after this send.
        CaltabexAndroid.instance.sendMessageToNative("{\"action\":\"REGITST_STATE_LISTENER\"}");
        int before = UnityPlayer.messages.size();
        // Attaching acc2 on the device is what makes the plugin push a state change.
        device.setAccessory("cp1", "acc2", true);
        JSONObject change = ok(next(before), "REGITST_STATE_LISTENER").getJSONObject("data");
        assertEquals("acc2", change.getString("accessoryId"));
        assertEquals("cp1", change.getString("cpServiceId"));
        assertEquals(1, change.getInt("attached"));
        // State 1 is the value FsState lists as attached.
        assertEquals(1, change.getInt("state"));
        assertEquals(36, change.getString("token").length());
    }

    @Test
    public void accessoryStateAnswersTheListWithTokens() throws Exception {
        init();
        JSONArray list = ok(call("{\"action\":\"ACCESSORY_STATE\"}"), "ACCESSORY_STATE").getJSONArray("data");
        assertEquals(2, list.length());
        assertEquals("acc1", list.getJSONObject(0).getString("accessoryId"));
        assertEquals(1, list.getJSONObject(0).getInt("attached"));
        assertEquals(0, list.getJSONObject(1).getInt("attached"));
        JSONArray tokens = ok(call("{\"action\":\"REQUEST_TOKEN\"}"), "REQUEST_TOKEN").getJSONArray("data");
        // The token that ACCESSORY_STATE lists for acc2 equals the one REQUEST_TOKEN returns, so
        // an accessory's token stays the same across the two calls.
        assertEquals(tokens.getJSONObject(1).getString("token"), list.getJSONObject(1).getString("token"));
    }

    @Test
    public void actionBeforeInitAnswersNotInitialized() throws Exception {
        // No INIT_SDK has run, so the plugin answers with an error carrying the requested action
        // and the message as the plugin spells it.
        String[] answer = call("{\"action\":\"REQUEST_TOKEN\"}");
        assertEquals("OnResponseError", answer[1]);
        JSONObject json = new JSONObject(answer[2]);
        assertEquals("Not Intitialized", json.getString("message"));
        assertEquals(-1, json.getInt("status"));
        assertEquals("REQUEST_TOKEN", json.getString("action"));
    }

    @Test
    public void noDeviceServiceGivesAnError() throws Exception {
        // With the agent unbindable, the bind made by INIT_SDK fails and the plugin reports
        // NOT_SUPPORTED_DEVICE.
        app.declareComponentUnbindable(AGENT);
        String[] answer = call(INIT);
        assertEquals("OnResponseError", answer[1]);
        JSONObject json = new JSONObject(answer[2]);
        assertEquals("NOT_SUPPORTED_DEVICE", json.getString("message"));
        assertEquals("INIT_SDK", json.getString("action"));
    }
}
