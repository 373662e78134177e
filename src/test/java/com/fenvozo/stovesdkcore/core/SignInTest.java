/*
 * Runs each sign-in api through the Unity host and checks its return code, its login_info and the
 * getAutoLoginStatus and getAccessToken getters. Logins that need screens are driven by console
 * lines: ticking the terms box, tapping buttons by label or id, typing into fields found by their
 * hint, and reading TextViews by id. Notices, updates, bans and old passwords are switched on
 * through system properties named standin.* before the step that should meet them. The properties
 * are cleared in finally blocks so they can't carry into later tests. restart ends the SDK's state
 * but keeps the stored login, and expireOnServer ages a server session by reflection.
 */
package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltabex.astovekr.joy.MainActivity;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.service.HeartbeatService;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** The sign-in jobs as Unity drives them: guest, email join and login, auto login, logout, unregister, passwords. */
public class SignInTest extends SdkTest {

    /** The SDK keeps its preference files in statics that outlive a test's app data: empty them as a new install has them. */
    @Test
    public void jobsBeforeInitializeAnswerNotInitialized() throws Exception {
        // Each of these apis answers 39005 before api 0 has run.
        for (int api : new int[] {1, 16, 29, 2, 3, 33, 34}) {
            assertEquals("api " + api, 39005, code(invoke(api, "{\"email\":\"a@example.com\"}")));
        }
        assertEquals(0, code(invoke(0, "{}")));
        // After initialize, logout (2) and change password (33) answer 39006 instead, since no one
        // is logged in yet.
        assertEquals(39006, code(invoke(2, "{}")));
        assertEquals(39006, code(invoke(33, "{\"current_password\":\"abcd1234\",\"new_password\":\"efgh5678\"}")));
    }

    @Test
    public void guestLoginThroughTheTermsScreen() throws Exception {
        invoke(0, "{}");
        // Before any login, auto login is off and the access token is empty.
        assertFalse((Boolean) host.run("getAutoLoginStatus"));
        assertTrue(TextUtils.isEmpty((String) host.run("getAccessToken")));

        JSONObject login = guestLogin();
        assertEquals(login.toString(), 0, code(login));
        // A guest login reports account_type 0 and a positive member_no, and turns auto login on.
        assertEquals(0, login.getJSONObject("login_info").getInt("account_type"));
        assertTrue(login.getJSONObject("login_info").getLong("member_no") > 0);
        assertTrue((Boolean) host.run("getAutoLoginStatus"));
        assertFalse(TextUtils.isEmpty((String) host.run("getAccessToken")));
        // A second guest login while already signed in is refused with 39008.
        assertEquals(39008, code(invoke(16, "{}")));
    }

    @Test
    public void storedLoginSignsBackInAfterARestart() throws Exception {
        invoke(0, "{}");
        // With no stored login, api 29 answers 39015.
        assertEquals(39015, code(invoke(29, "{}")));
        long member = guestLogin().getJSONObject("login_info").getLong("member_no");

        restart();
        // Api 1 with no arguments signs back in from the stored login and returns the same member;
        // after another restart, api 29 does the same.
        JSONObject auto = invoke(1, "{}");
        assertEquals(auto.toString(), 0, code(auto));
        assertEquals(member, auto.getJSONObject("login_info").getLong("member_no"));

        restart();
        JSONObject checked = invoke(29, "{}");
        assertEquals(checked.toString(), 0, code(checked));
        assertEquals(member, checked.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void emailJoinThroughTheJoinScreen() throws Exception {
        invoke(0, "{}");
        JSONObject join = joinByEmail("signin.join@example.com", "abcd1234");
        assertEquals(join.toString(), 0, code(join));
        // The join also logs in: account_type 1, member_id equal to the email, and auto login on.
        assertEquals(1, join.getJSONObject("login_info").getInt("account_type"));
        assertEquals("signin.join@example.com", join.getJSONObject("login_info").getString("member_id"));
        assertTrue((Boolean) host.run("getAutoLoginStatus"));
    }

    @Test
    public void joinTakesAPasswordWithAHyphen() throws Exception {
        invoke(0, "{}");
        // abcd-1234 checks that the password rules accept a hyphen.
        JSONObject join = joinByEmail("signin.hyphen@example.com", "abcd-1234");
        assertEquals(join.toString(), 0, code(join));
    }

    @Test
    public void emailLoginOnTheLoginScreenAndWithCredentials() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the login history file
        invoke(0, "{}");
        String email = "signin.login@example.com";
        long member = joinByEmail(email, "abcd1234").getJSONObject("login_info").getLong("member_no");
        // Logging out turns auto login off, so the logins below have to go through the screen or
        // credentials.
        assertEquals(0, code(invoke(2, "{}")));
        assertFalse((Boolean) host.run("getAutoLoginStatus"));

        // account type 1: the login screen; a wrong password shows the server's message
        int n = host.messageCount();
        // account_type 1 opens the login screen; a wrong password shows the server's message, and
        // only after OK does the answer come, with code 10101.
        String id = (String) host.run("invoke 1 {\"account_type\":1}");
        type(email, "wrong1234");
        user("tap \"Log in\"");
        // Looking up the dialog's text checks that it is on screen.
        host.view("\"The password does not match.\"");
        user("tap \"OK\"");
        assertEquals(10101, code(answer(n, 1, id)));
        // A failed login leaves auto login off.
        assertFalse((Boolean) host.run("getAutoLoginStatus"));
        id = (String) host.run("invoke 1 {\"account_type\":1}");
        type(email, "abcd1234");
        user("tap \"Log in\"");
        JSONObject login = answer(n, 1, id);
        assertEquals(login.toString(), 0, code(login));
        assertEquals(member, login.getJSONObject("login_info").getLong("member_no"));

        // Api 31 returns the login history; its first entry is the email just used, with type 1.
        JSONObject history = invoke(31, "{}");
        assertEquals(email, history.getJSONArray("email_list").getJSONObject(0).getString("email"));
        assertEquals(1, history.getJSONArray("email_list").getJSONObject(0).getInt("type"));

        // account type 10: email and password given, no screen to fill
        assertEquals(0, code(invoke(2, "{}")));
        // A five-character password is refused with 39016; a wrong password of valid form reaches
        // the server and answers 10101.
        assertEquals(39016, code(invoke(1, credentials(email, "abc12"))));
        assertEquals(10101, code(invoke(1, credentials(email, "wrong1234"))));
        login = invoke(1, credentials(email, "abcd1234"));
        assertEquals(login.toString(), 0, code(login));
        assertEquals(member, login.getJSONObject("login_info").getLong("member_no"));
    }

    @Test
    public void joinAnsweredWithANoticeOrAnUpdateShowsTheServersOwn() throws Exception {
        invoke(0, "{}");
        try {
            // With standin.notice set, the join meets a notice: its text fills tv_notice_content,
            // and bt_notice_notice answers 39004.
            System.setProperty("standin.notice", "Down until noon.");
            int n = host.messageCount();
            String id = startJoin("signin.notice@example.com", "abcd1234");
            assertEquals("Down until noon.", text("tv_notice_content"));
            user("tap bt_notice_notice");
            assertEquals(39004, code(answer(n, 1, id)));

            System.clearProperty("standin.notice");
            invoke(2, "{}");
            // With standin.minVersion at 1.1, the join shows the update screen with the server's
            // version.
            System.setProperty("standin.minVersion", "1.1");
            startJoin("signin.update@example.com", "abcd1234");
            assertEquals("Latest version: 1.1", text("tv_update_version"));
        } finally {
            System.clearProperty("standin.notice");
            System.clearProperty("standin.minVersion");
        }
    }

    @Test
    public void optionalUpdateLaterGoesOnWithTheLogin() throws Exception {
        invoke(0, "{}");
        // standin.latestVersion at 1.1 brings up the update screen during the guest login.
        System.setProperty("standin.latestVersion", "1.1");
        try {
            int n = host.messageCount();
            String id = (String) host.run("invoke 16 {}");
            // The update screen is left by tapping update, then cancelling the wifi prompt and the
            // update screen itself, after which the guest login still answers 0.
            user("tap tb_terms#4", "tap \"Agree and start\"", "tap bt_update_update", "tap bt_wifi_cancel", "tap bt_update_cancel");
            assertEquals(0, code(answer(n, 16, id)));
        } finally {
            System.clearProperty("standin.latestVersion");
        }
    }

    @Test
    public void returnNoticeModeAnswersNoticesAndUpdatesWithoutAScreen() throws Exception {
        // With standin.returnNotice set, notices and updates come back inside answers instead of
        // opening screens.
        System.setProperty("standin.returnNotice", "true");
        try {
            invoke(0, "{}");
            guestLogin();
            System.setProperty("standin.notice", "Down until noon.");
            int n = host.messageCount();
            user("wait " + (HeartbeatService.HEART_BEAT_TIME / 1000 + 1)); // the interval is half the last token's life
            // The heartbeat's notice reaches Unity as an api 2 message with request id
            // "HeartBeat", carrying notice_info.
            assertEquals("Down until noon.", answer(n, 2, "HeartBeat").getJSONObject("notice_info").getString("notice_message"));

            JSONObject notice = invoke(16, "{}");
            // The guest login answers 39004 with the same notice_info, and no screen opens over
            // MainActivity.
            assertEquals(39004, code(notice));
            assertEquals("Down until noon.", notice.getJSONObject("notice_info").getString("notice_message"));
            assertEquals(MainActivity.class, host.top().getClass());

            System.clearProperty("standin.notice");
            System.setProperty("standin.latestVersion", "1.1");
            n = host.messageCount();
            JSONObject update = answer(n, 1, startJoin("signin.return@example.com", "abcd1234"));
            // In this mode the join still answers 0 and carries update_info with update_code 1.
            assertEquals(0, code(update));
            assertEquals(1, update.getJSONObject("update_info").getInt("update_code"));
        } finally {
            System.clearProperty("standin.returnNotice");
            System.clearProperty("standin.notice");
            System.clearProperty("standin.latestVersion");
        }
    }

    @Test
    public void linkingJoinOfABannedEmailShowsTheBan() throws Exception {
        invoke(0, "{}");
        // The character number is derived from the member number, e.g. member 5 becomes character
        // 501.
        setCharacter(guestLogin().getJSONObject("login_info").getLong("member_no") * 100 + 1);
        String email = "signin.banned@example.com";
        host.run("invoke 4 {\"ui_num\":4}");
        // From settings, Link account, ImageButton #3, Sign up and the terms lead to the join
        // screen.
        user("tap \"Link account\"", "tap <ImageButton>#3", "tap \"Sign up\"", "tap tb_terms#4", "tap \"Agree and start\"");
        type(email, "abcd1234", "abcd1234");
        try {
            // The ban is set only after the fields are filled, right before OK, so only the join
            // request meets it.
            System.setProperty("standin.banned", email);
            user("tap \"OK\"");
        } finally {
            System.clearProperty("standin.banned");
        }
        // The ban screen shows the server's reason text.
        assertEquals("Restricted by the operator", text("tv_ban_member_reason"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        invoke(0, "{}");
        guestLogin();
        // After the logout, auto login is off, and api 104 and a second logout both answer 39006.
        assertEquals(0, code(invoke(2, "{}")));
        assertFalse((Boolean) host.run("getAutoLoginStatus"));
        assertEquals(39006, code(invoke(104, "{}")));
        assertEquals(39006, code(invoke(2, "{}")));
    }

    @Test
    public void unregisterWithdrawsTheAccount() throws Exception {
        invoke(0, "{}");
        guestLogin();
        assertEquals(0, code(invoke(3, "{}")));
        assertFalse((Boolean) host.run("getAutoLoginStatus"));
        // A second unregister answers 39006, since the first one left no one logged in.
        assertEquals(39006, code(invoke(3, "{}")));

        // the device's guest signs in to the member again: the server holds it as being withdrawn
        host.run("invoke 16 {}");
        // The prompt to cancel the deletion is the check that the server still holds the account.
        host.view("\"Cancel the account deletion and log in?\"");
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        invoke(0, "{}");
        guestLogin();
        String token = (String) host.run("getAccessToken");
        // The session runs out on the server only, while the SDK still holds the old token.
        expireOnServer(token);
        // The call still answers 0 and the token changes, so the SDK fetched a new token and
        // repeated the call.
        assertEquals(0, code(invoke(3, "{}")));
        assertNotEquals(token, host.run("getAccessToken"));
    }

    @Test
    public void changePassword() throws Exception {
        invoke(0, "{}");
        String email = "signin.change@example.com";
        joinByEmail(email, "abcd1234");
        // A missing new_password answers 39002, a short one such as "short" answers 39016, and a
        // wrong current password answers 10101.
        assertEquals(39002, code(invoke(33, "{\"current_password\":\"abcd1234\"}")));
        assertEquals(39016, code(invoke(33, "{\"current_password\":\"abcd1234\",\"new_password\":\"short\"}")));
        assertEquals(10101, code(invoke(33, "{\"current_password\":\"zzzz1234\",\"new_password\":\"efgh5678\"}")));
        assertEquals(0, code(invoke(33, "{\"current_password\":\"abcd1234\",\"new_password\":\"efgh5678\"}")));
        // With logout_of_all_game "Y" the change still answers 0 and returns a non-empty
        // game_access_token.
        JSONObject all = invoke(33, "{\"current_password\":\"efgh5678\",\"new_password\":\"ijkl9012\",\"logout_of_all_game\":\"Y\"}");
        assertEquals(all.toString(), 0, code(all));
        assertFalse(TextUtils.isEmpty(all.optString("game_access_token")));

        assertEquals(0, code(invoke(2, "{}")));
        // Only the latest password works: efgh5678 now answers 10101.
        assertEquals(10101, code(invoke(1, credentials(email, "efgh5678"))));
        assertEquals(0, code(invoke(1, credentials(email, "ijkl9012"))));
    }

    @Test
    public void oldPasswordLoginOpensTheChangeScreenUntilItChanges() throws Exception {
        invoke(0, "{}");
        String email = "signin.old@example.com";
        joinByEmail(email, "abcd1234");
        assertEquals(0, code(invoke(2, "{}")));
        // standin.oldPasswords marks this email's password as old, so each credentials login opens
        // the change screen.
        System.setProperty("standin.oldPasswords", email);
        try {
            int n = host.messageCount();
            String id = (String) host.run("invoke 1 " + credentials(email, "abcd1234"));
            user("tap ib_close", "tap \"Close\"");
            // Closing without a change answers -1; a missing code would show -12345, so -1 is the
            // real return code.
            assertEquals(-1, code(answer(n, 1, id)));

            n = host.messageCount();
            id = (String) host.run("invoke 1 " + credentials(email, "abcd1234"));
            // Opening the page's own URL with new_password appended changes the password; the
            // close then answers 0, and the new password logs in.
            user("open " + ((WebView) host.view("webview")).getUrl() + "&new_password=efgh5678", "tap ib_close");
            assertEquals(0, code(answer(n, 1, id)));
            assertEquals(0, code(invoke(2, "{}")));
            assertEquals(0, code(invoke(1, credentials(email, "efgh5678"))));
        } finally {
            System.clearProperty("standin.oldPasswords");
        }
    }

    @Test
    public void findPassword() throws Exception {
        invoke(0, "{}");
        joinByEmail("signin.find@example.com", "abcd1234");
        // A missing email answers 39002, an address over the length limit 39017, and an unknown
        // address 10102.
        assertEquals(39002, code(invoke(34, "{}")));
        assertEquals(39017, code(invoke(34, "{\"email\":\"signin.a.much.too.long.address.to.look.up@example.com\"}"))); // 53 > 49
        assertEquals(10102, code(invoke(34, "{\"email\":\"signin.nobody@example.com\"}")));
        assertEquals(0, code(invoke(34, "{\"email\":\"signin.find@example.com\"}")));
    }

    // ---- helpers

    private static int code(JSONObject answer) {
        // -12345 marks an answer with no return_code, so such an answer can't pass as 0 or as any
        // code the tests expect.
        return answer.optInt("return_code", -12345);
    }

    private static String credentials(String email, String password) {
        // Builds the api 1 json for account_type 10; the values are inserted unescaped, so they
        // must contain no quotes.
        return "{\"account_type\":10,\"email\":\"" + email + "\",\"password\":\"" + password + "\"}";
    }

    /** Email join (api 1, account type 12): terms, then the join screen's email, password and its confirmation. */
    private JSONObject joinByEmail(String email, String password) throws Exception {
        // The count is read before startJoin sends the request, so the lookup sees the join's
        // answer.
        int n = host.messageCount();
        return answer(n, 1, startJoin(email, password));
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** An email join through the terms and join screens, up to its OK; returns the request id. */
    private String startJoin(String email, String password) throws Exception {
        // account_type 12 starts the email join; the password is typed twice, into the password
        // field and its retype field.
        String id = (String) host.run("invoke 1 {\"account_type\":12}");
        user("tap tb_terms#4", "tap \"Agree and start\"");
        type(email, password, password);
        user("tap \"OK\"");
        return id;
    }

    /** The app's next start: the SDK's state goes as the host's destroy takes it, the stored login stays. */
    private void restart() throws Exception {
        Stove.destroy(host.app);
        // api 0 must succeed again after destroy, as the next start of the app would.
        assertEquals(0, code(invoke(0, "{}")));
    }

    /** Types into the top screen's e-mail, password and (when given) its retyped password field, by their hints. */
    private void type(String email, String... passwords) throws Exception {
        // passwords must hold at least one entry; a second entry fills the retype field.
        user("type \"E-mail\" " + email, "type \"Password\" " + passwords[0]);
        if (passwords.length > 1) {
            user("type \"Retype password\" " + passwords[1]);
        }
    }

    /** Lets the stand-in server's session of the access token run out (its expiry in the past). */
    private static void expireOnServer(String accessToken) throws Exception {
        // sessions is a private static map keyed by access token; a missing session fails with an
        // assertion message rather than a NullPointerException, and an expiry of 0 ends the
        // session.
        Field sessions = Class.forName("standin.platform.Accounts").getDeclaredField("sessions");
        sessions.setAccessible(true);
        Object session = ((Map<?, ?>) sessions.get(null)).get(accessToken);
        assertNotNull("no server session for " + accessToken, session);
        Field expiry = session.getClass().getDeclaredField("expiry");
        expiry.setAccessible(true);
        expiry.setLong(session, 0L);
    }
}
