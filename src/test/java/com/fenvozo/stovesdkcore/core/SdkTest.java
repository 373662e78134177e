package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.unity.UnityHost;

/**
 * The app as Android starts it, with the stand-in server and services, driven as Unity drives it.
 * The SDK keeps its state in statics, so each test ends by tearing it down as the host's destroy does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    protected UnityHost host;

    @Before
    public void startApp() throws Exception {
        UnityPlayer.messages.clear();
        host = new UnityHost().start();
    }

    @After
    public void tearDownSdk() {
        Stove.destroy(host.app);
        // The SDK keeps the first app's preferences in statics: the next test's device starts empty.
        StoveShare.getInstance(host.app).edit().clear().commit();
        StoveLoginInfoManager.getInstance(host.app, true).edit().clear().commit();
        StoveLoginInfoManager.getInstance(host.app, false).edit().clear().commit();
    }

    /** Unity's invoke(api, json); returns the SDK's answer to that request. */
    protected JSONObject invoke(int api, String json) throws Exception {
        int before = host.messageCount();
        final String requestId = (String) host.run("invoke " + api + " " + json);
        return answer(before, api, requestId);
    }

    /** The first answer from message n on for the api and request id (null id: any). */
    protected JSONObject answer(int n, final int api, final String requestId) throws Exception {
        String message = host.awaitMessage(n, new UnityHost.Match() {
            @Override
            public boolean matches(String message) {
                JSONObject json = json(message);
                return json.optInt("api_id", -1) == api
                        && (requestId == null || requestId.equals(json.optString("request_id")));
            }
        }, 10000);
        assertNotNull("no answer to api " + api + " in " + host.messagesSince(n), message);
        return json(message);
    }

    /** Guest login (api 16) through the terms screen the app shows a new guest; returns the answer. */
    protected JSONObject guestLogin() throws Exception {
        int n = host.messageCount();
        String id = (String) host.run("invoke 16 {}");
        user("tap tb_terms#4", "tap \"Agree and start\"");
        JSONObject login = answer(n, 16, id);
        assertEquals(login.toString(), 0, login.getInt("return_code"));
        return login;
    }

    /** setCharacter (api 7) for the logged-in member; the stand-in server keeps characters across tests. */
    protected void setCharacter(long characterNo) throws Exception {
        JSONObject set = invoke(7, "{\"character_no\":" + characterNo + ",\"character_name\":\"Hero\",\"world_id\":\"w1\"}");
        assertEquals(set.toString(), 0, set.getInt("return_code"));
    }

    /** Runs console lines (taps, typing, back) on the top screen. */
    protected void user(String... lines) throws Exception {
        for (String line : lines) {
            try {
                host.run(line);
            } catch (IllegalArgumentException e) {
                throw new AssertionError(line + ": " + e.getMessage() + " in\n" + host.screen() + host.messagesSince(0));
            }
        }
    }

    protected static JSONObject json(String message) {
        try {
            return new JSONObject(message.split("\\|", 3)[2]);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
