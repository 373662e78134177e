/*
 * Drives the SDK through the Unity host as a game would: each test runs api 0, logs in where a
 * screen needs it, then opens launch UIs with api 4 and closes them by a tap, the back key or the
 * page's own script. The tests then check that exactly one answer carrying the request id arrives,
 * and only after the close. Other tests feed in push payloads, an install referrer, pause and
 * resume calls and custom log actions. They then inspect notifications, stored preferences, the
 * heartbeat timestamp and the events list the log collector keeps. The message count is read
 * before each request, so lookups only search the messages that came after it.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.caltabex.astovekr.joy.MainActivity;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Launch UI screens closed by the user, push, referrer, lifecycle, back stack and custom logs. */
public class ScreensAndEventsTest extends SdkTest {

    @Test
    public void autoPopupAnswersOnceAndDoNotShowTodayHidesItsNotice() throws Exception {
        gameLogin();
        // ui 8 opens the notice page for id 1, and its bt_close button closes it.
        JSONObject closed = openAndClose("{\"ui_num\":8}", "/sdkweb/notice/1", "tap bt_close");
        assertClosed(closed, 8);

        // the notice closed with "Do not show today" is left out: nothing opens
        JSONObject again = invoke(4, "{\"ui_num\":8}");
        // With nothing left to show, the answer is a plain 0 "Success" rather than "Closed UI -
        // 8", and MainActivity stays on top, so no StoveActivity was started.
        assertEquals(again.toString(), 0, again.getInt("return_code"));
        assertEquals("Success", again.getString("return_message"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void manualPopupAnswersOnceWhenClosedAndNeedsItsParam() throws Exception {
        gameLogin();
        // An empty popupnotice_param is refused with 39002 before any screen opens; a non-empty
        // one such as "spring" becomes the page path /sdkweb/notice/spring.
        assertEquals(39002, invoke(4, "{\"ui_num\":9,\"popupnotice_param\":\"\"}").getInt("return_code"));
        assertClosed(openAndClose("{\"ui_num\":9,\"popupnotice_param\":\"spring\"}", "/sdkweb/notice/spring", "tap ib_close"), 9);
    }

    @Test
    public void adsSettingsAndCrossPromotionAnswerOnceWhenClosed() throws Exception {
        long memberNo = gameLogin();
        // Three screens closed three ways: back for ads (ui 24), back for settings (ui 4), whose
        // screen shows the member number gameLogin returned, and the page's own close button for
        // cross promotion (ui 7).
        assertClosed(openAndClose("{\"ui_num\":24}", "/sdkweb/ads/1", "back"), 24);
        assertClosed(openAndClose("{\"ui_num\":4}", "Member No. " + memberNo, "back"), 4);
        assertClosed(openAndClose("{\"ui_num\":7}", "Sky Runner", "tap bt_cross_promotion_close"), 7);
    }

    @Test
    public void pageClosedByItsScriptAnswersOnce() throws Exception {
        gameLogin();
        // A null close line makes openAndClose call closeWebview through the page's JavaScript
        // bridge; ui 1 uses the "webview" layout and ui 9 the popup notice layout.
        assertClosed(openAndClose("{\"ui_num\":1}", "webview", null), 1);
        assertClosed(openAndClose("{\"ui_num\":9,\"popupnotice_param\":\"js\"}", "/sdkweb/notice/js", null), 9);
    }

    @Test
    public void transferPageShowsItsCloseButtonAsThePageAsksAndItCancels() throws Exception {
        invoke(0, "{}");
        guestLogin();
        int n = host.messageCount();
        // Api 30 runs after a guest login with no setCharacter call.
        String id = (String) host.run("invoke 30 {}");
        // The page's closeButtonVisibility call removes btnClose from the screen dump; a second
        // call with true brings it back so it can be tapped.
        host.run("js closeButtonVisibility {\"visible\":false}");
        assertFalse(host.screen(), host.screen().contains("btnClose"));
        host.run("js closeButtonVisibility {\"visible\":true}");
        user("tap btnClose");
        // Closing the transfer page with btnClose answers 39003 instead of a "Closed UI" answer.
        assertEquals(39003, only(n, id).getInt("return_code"));
    }

    @Test
    public void settingsLogoutEndsTheGameLogin() throws Exception {
        gameLogin();
        int n = host.messageCount();
        String id = (String) host.run("invoke 4 {\"ui_num\":4}");
        user("tap \"Log out\"", "tap \"Log out\""); // the row, then the confirm dialog's button
        // The logout is reported as its own api 2 message with request id "logout", separate from
        // the api 4 answer that closes the settings screen.
        JSONObject logout = answer(n, 2, "logout");
        assertEquals(logout.toString(), 0, logout.getInt("return_code"));
        assertClosed(only(n, id), 4);
        // After the logout the member number is -1, and settings is refused with 39006 as when
        // there is no game login.
        assertEquals(-1, Stove.getMemberNo());
        assertEquals(39006, invoke(4, "{\"ui_num\":4}").getInt("return_code"));
    }

    @Test
    public void launchUiNeedsInitAndGameLoginExceptTheLoginScreen() throws Exception {
        // Before api 0, api 4 is refused with 39005.
        assertEquals(39005, invoke(4, "{\"ui_num\":4}").getInt("return_code"));
        invoke(0, "{}");
        guestLogin(); // member login without a character: no game login yet
        JSONObject refused = invoke(4, "{\"ui_num\":4}");
        assertEquals(39006, refused.getInt("return_code"));
        // The refusal echoes the ui_num that was asked for.
        assertEquals(4, refused.getInt("ui_num"));

        int n = host.messageCount();
        // ui 17 opens even without a game login.
        String id = (String) host.run("invoke 4 {\"ui_num\":17}");
        assertTrue(host.screen(), host.screen().contains("Start a new game"));
        assertEquals(-1, Stove.getMemberNo()); // the login screen logs the member out first
        user("tap \"Start a new game\"");
        // settle lets the new game start and the screen close before the answer is looked up.
        host.settle();
        assertClosed(only(n, id), 17);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void overlayPopupIsClosedByIsPopBackStack() throws Exception {
        gameLogin();
        int n = host.messageCount();
        // launch_overlay_type draws the popup over MainActivity rather than starting
        // StoveActivity, so MainActivity stays on top while the notice shows.
        String id = (String) host.run("invoke 4 {\"ui_num\":9,\"popupnotice_param\":\"over\",\"launch_type\":\"launch_overlay_type\"}");
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(host.screen(), host.screen().contains("/sdkweb/notice/over"));

        // The first isPopBackStack call finds the overlay open, closes it and returns true.
        assertEquals(true, host.callUnityStatic("isPopBackStack", ""));
        assertEquals("a second call within 500 ms is taken as handled", true, host.callUnityStatic("isPopBackStack", ""));
        host.settle();
        assertClosed(only(n, id), 9);
        assertFalse(host.screen().contains("/sdkweb/notice/over"));
        // Once 500 ms of main-looper time have passed with no overlay left, the call returns
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(false, host.callUnityStatic("isPopBackStack", ""));
    }

    @Test
    public void pushReachesUnityAndItsNotificationOpensTheLink() throws Exception {
        int n = host.messageCount();
        user("push {\"P\":\"M\",\"T\":\"Chat\",\"M\":\"hi\"}"); // messenger pushes are not the SDK's
        user("push {\"P\":\"P\",\"T\":\"Hello\",\"M\":\"World\",\"MG\":\"com.caltabex.astovekr.joy\",\"L\":\"joy%3A%2F%2Fevent%2F7\",\"id\":\"55\",\"E\":\"x\"}");
        // A null value matches every message that has a title key, so a forwarded messenger push
        // would raise the count to 2.
        List<JSONObject> pushes = since(n, "title", null);
        assertEquals(pushes.toString(), 1, pushes.size());
        assertEquals("Hello", pushes.get(0).getString("title"));
        assertEquals("World", pushes.get(0).getString("message"));
        assertEquals("joy://event/7", pushes.get(0).getString("link_url"));

        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        n = host.messageCount();
        // The notification's content intent is delivered to the receivers declared in the
        // manifest; the link then reaches Unity as an api 27 message carrying the decoded uri.
        host.broadcastToManifest(shadowOf(shown.get(0).contentIntent).getSavedIntent()); // the user taps it
        host.settle();
        List<JSONObject> schemes = since(n, "api_id", "27");
        assertEquals(host.messagesSince(n).toString(), 1, schemes.size());
        assertEquals("joy://event/7", schemes.get(0).getString("uri"));
    }

    @Test
    public void installReferrerIsStoredForTheNextInitialize() throws Exception {
        // The referrer arrives URL-encoded and is stored decoded:
        // utm_source%3Dads%26utm_medium%3Dcpc is kept as utm_source=ads&utm_medium=cpc.
        user("referrer utm_source%3Dads%26utm_medium%3Dcpc");
        assertEquals("utm_source=ads&utm_medium=cpc", StoveShare.getReferrerInfo(host.app));
        // Initialize succeeds with the stored referrer present.
        assertEquals(0, invoke(0, "{}").getInt("return_code"));
    }

    @Test
    public void heartbeatRunsAfterLoginStopsOnPauseAndResumes() throws Exception {
        gameLogin();
        // The test counts a change in BEFORE_PING across one HEART_BEAT_TIME of looper time as a
        // heartbeat having run.
        long before = HeartbeatService.BEFORE_PING;
        passHeartbeatTime();
        assertNotEquals("no heartbeat after login", before, HeartbeatService.BEFORE_PING);

        // Api 9991 pauses the heartbeat: a full interval later BEFORE_PING is still the same.
        user("invoke 9991 {}");
        before = HeartbeatService.BEFORE_PING;
        passHeartbeatTime();
        assertEquals("heartbeat while paused", before, HeartbeatService.BEFORE_PING);

        // Clearing the collected events first means awaitLog can only find a heartbeat sent after
        // the resume.
        logs().clear();
        // Api 9992 resumes, and BEFORE_PING changes without any looper time passing.
        user("invoke 9992 {}");
        assertNotEquals("no heartbeat on resume", before, HeartbeatService.BEFORE_PING);
        assertNotNull("the server's answer to the heartbeat", awaitLog("\"action_type\":\"heartbeat\""));
    }

    @Test
    public void customLogReachesTheServerOnceLoggingIsOn() throws Exception {
        String quest = "{\"action_type\":\"quest_clear\",\"action_param\":{\"stage\":3}}";
        // sendAction takes the action json, the character json and a trailing 0 as one
        // space-separated argument, and returns false before api 0.
        assertEquals("logging is off before initialize", false, host.callUnityStatic("sendAction", quest + " {} 0"));
        invoke(0, "{}");
        // setLogSettings turns logging on with source type "game", which the sent event then
        // carries as log_source_type.
        user("setLogSettings {\"logSourceType\":\"game\"}");
        logs().clear();
        assertEquals(true, host.callUnityStatic("sendAction", quest + " {\"character_name\":\"Hero\"} 0"));
        JSONObject event = new JSONObject(awaitLog("quest_clear"));
        // The action_param arrives nested under custom_action_info, and the character json under
        // character_info.
        assertEquals(3, event.getJSONObject("custom_action_info").getJSONObject("action_param").getInt("stage"));
        assertEquals(event.toString(), "Hero", event.getJSONObject("character_info").getString("character_name"));
        assertEquals("game", event.getString("log_source_type"));
    }

    // ---- helpers

    /** Guest login and a character: the game login the launch UIs need. */
    private long gameLogin() throws Exception {
        // The order matters: api 0 first, then the guest login sets the member number, which is
        // then reused as the character number.
        invoke(0, "{}");
        guestLogin();
        long memberNo = Stove.getMemberNo();
        setCharacter(memberNo);
        return memberNo;
    }

    /**
     * Opens a launch UI that shows `shown`, closes it with the console line (null: the page's
     * script calls closeWebview) and returns its one answer.
     */
    private JSONObject openAndClose(String json, String shown, String close) throws Exception {
        int n = host.messageCount();
        String id = (String) host.run("invoke 4 " + json);
        String screen = host.screen();
        assertTrue(screen, host.top() instanceof StoveActivity && screen.contains(shown));
        // A launch UI answers only once it is closed, so no message with this request id may exist
        // while it is open.
        assertTrue("answered while open: " + host.messagesSince(n), since(n, "request_id", id).isEmpty());
        if (close != null) {
            user(close);
        } else {
            WebView page = null;
            // Each layout uses a different WebView id; a name that is not on screen throws
            // IllegalArgumentException and is skipped, and a later match overwrites an earlier
            // one.
            for (String name : new String[] {"webview", "activity_popupnotice_webview"}) {
                try {
                    page = (WebView) host.view(name);
                } catch (IllegalArgumentException e) {
                    // the other layout
                }
            }
            ((StoveJSBridge) shadowOf(page).getJavascriptInterface(StoveJSBridge.BRIDGE_KEYWORD)).invoke("closeWebview", "{}", "1");
            // settle runs the queued close so that MainActivity is on top before the check.
            host.settle();
        }
        assertTrue(host.top() instanceof MainActivity);
        return only(n, id);
    }

    /** The single launch UI answer to the request from message n on. */
    private JSONObject only(int n, String requestId) throws Exception {
        List<JSONObject> answers = since(n, "request_id", requestId);
        // Counting the matches catches a screen that answers twice as well as one that never
        // answers.
        assertEquals("answers to one request: " + answers, 1, answers.size());
        return answers.get(0);
    }

    private static void assertClosed(JSONObject answer, int uiNum) throws Exception {
        // Every close answer has api 4, code 0, the message "Closed UI - " followed by the ui
        // number (e.g. "Closed UI - 8" for ui 8), and echoes ui_num.
        assertEquals(answer.toString(), 4, answer.getInt("api_id"));
        assertEquals(0, answer.getInt("return_code"));
        assertEquals("Closed UI - " + uiNum, answer.getString("return_message"));
        assertEquals(uiNum, answer.getInt("ui_num"));
    }

    /** Messages from n on that have the key (with the value, when given). */
    private List<JSONObject> since(int n, String key, String value) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String message : host.messagesSince(n)) {
            JSONObject json = json(message);
            // has() is checked first, so a null value matches any message with the key, and a
            // given value must equal the key's string form.
            if (json.has(key) && (value == null || value.equals(json.optString(key)))) {
                found.add(json);
            }
        }
        return found;
    }

    private void passHeartbeatTime() throws Exception {
        // Advances main-looper time by one heartbeat interval, then settle runs the work that
        // advance released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeartbeatService.HEART_BEAT_TIME));
        host.settle();
    }

    /** The events the stand-in log collector received. */
    @SuppressWarnings("unchecked")
    private static List<String> logs() throws Exception {
        // logEvents is a private static list on the log collector class, read by reflection; the
        // live list comes back, so clear() on it empties the collector itself.
        Field events = Class.forName("standin.platform.Community").getDeclaredField("logEvents");
        events.setAccessible(true);
        return (List<String>) events.get(null);
    }

    private String awaitLog(String part) throws Exception {
        // Up to 20 rounds: each scans a copy of the list, so events added during settle don't
        // disturb the scan, then settles; null means the event never arrived.
        for (int i = 0; i < 20; i++) {
            for (String event : logs().toArray(new String[0])) {
                if (event.contains(part)) {
                    return event;
                }
            }
            host.settle();
        }
        return null;
    }
}
