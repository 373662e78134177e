package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.junit.Test;

/** The account-side jobs Unity runs after a guest login, each through invoke to the stand-in server and back. */
public class AccountJobsTest extends SdkTest {

    private static final String CAMERA = "android.permission.CAMERA";

    /** Initialize, then a guest login through the terms screen; returns the login answer. */
    private JSONObject guest() throws Exception {
        invoke(0, "{}");
        return guestLogin();
    }

    /** The guest's own character number (the stand-in server keeps characters across tests). */
    private static long characterOf(JSONObject login) throws Exception {
        // Example: member_no 42 gives 4207. Multiplying by 100 and adding 7 gives different
        // members different numbers.
        return login.getJSONObject("login_info").getLong("member_no") * 100 + 7;
    }

    private static String character(long no, boolean withWorld) {
        // Builds the character JSON. withWorld adds world_id w1, the field whose absence the
        // set-character test expects to be refused.
        return "{\"character_no\":" + no + ",\"character_name\":\"Hero\"" + (withWorld ? ",\"world_id\":\"w1\"}" : "}");
    }

    /** A guest with a character set; returns the login answer. */
    private JSONObject guestWithCharacter() throws Exception {
        JSONObject login = guest();
        setCharacter(characterOf(login));
        return login;
    }

    private static void assertCode(int code, JSONObject answer) throws Exception {
        // Passing the whole answer as the assertion message shows it when the code does not match.
        assertEquals(answer.toString(), code, answer.getInt("return_code"));
    }

    @Test
    public void setCharacterNeedsAWorldThenTheServerTakesIt() throws Exception {
        long no = characterOf(guest());
        // The same character number is refused with 39002 without a world, then accepted with one
        // and echoed back in character_no.
        assertCode(39002, invoke(7, character(no, false)));
        JSONObject set = invoke(7, character(no, true));
        assertCode(0, set);
        assertEquals(no, set.getLong("character_no"));
    }

    @Test
    public void memberSearchFindsTheCharacterSet() throws Exception {
        JSONObject login = guestWithCharacter();
        long memberNo = login.getJSONObject("login_info").getLong("member_no");
        // Searches by member_no, with the number inside the values array.
        JSONObject found = invoke(108, "{\"search_type\":\"member_no\",\"values\":[" + memberNo + "]}");
        assertCode(0, found);
        JSONObject member = found.getJSONArray("account_infos").getJSONObject(0);
        assertEquals(memberNo, member.getLong("member_no"));
        // The character that was set comes back as nickname_no in the member's
        // character_info_list.
        assertEquals(characterOf(login), member.getJSONArray("character_info_list").getJSONObject(0).getLong("nickname_no"));
    }

    @Test
    public void pushSetThenGetReadsItBack() throws Exception {
        guestWithCharacter();
        assertTrue(invoke(8, "{}").getBoolean("is_active")); // agreed with the terms
        // The key must be is_active; the same request under the key active is refused with 39002.
        assertCode(39002, invoke(9, "{\"active\":false}"));
        assertCode(0, invoke(9, "{\"is_active\":false}"));
        JSONObject get = invoke(8, "{}");
        assertCode(0, get);
        assertFalse(get.getBoolean("is_active"));
    }

    @Test
    public void advertisePushSetThenGetReadsItBack() throws Exception {
        guestWithCharacter();
        // Setting type 2 to Y is read back by api 22 as Y in both the night flag and the game
        // service flag.
        assertCode(0, invoke(21, "{\"type\":2,\"value\":\"Y\"}"));
        JSONObject get = invoke(22, "{}");
        assertCode(0, get);
        assertEquals("Y", get.getJSONObject("member_push_info").getString("game_service_push_night_yn"));
        assertEquals("Y", get.getJSONObject("member_push_info").getString("game_service_push_yn"));
    }

    @Test
    public void gameAccessTokenIsTheLoginOne() throws Exception {
        String token = guest().getJSONObject("login_info").getString("game_access_token");
        // api 10 returns the same game_access_token that the login answer held.
        JSONObject answer = invoke(10, "{}");
        assertCode(0, answer);
        assertEquals(token, answer.getString("game_access_token"));
    }

    @Test
    public void mobileAccessTokenIsTheSessionOne() throws Exception {
        guest();
        JSONObject answer = invoke(104, "{}");
        assertCode(0, answer);
        // The non-empty check makes the equality below show that a real token matched.
        assertFalse(answer.getString("access_token").isEmpty());
        assertEquals(host.run("getAccessToken"), answer.getString("access_token"));
    }

    @Test
    public void configInfoHoldsTheOnlineSetting() throws Exception {
        guest();
        JSONObject answer = invoke(6, "{}");
        assertCode(0, answer);
        assertEquals("http://127.0.0.1:38457/gds", answer.getJSONObject("config_info").getString("GDS_URL"));
    }

    @Test
    public void gdsAndLocaleInfoNameTheDevicesRegion() throws Exception {
        guest();
        JSONObject gds = invoke(102, "{}");
        assertCode(0, gds);
        // Nation US and the other region values follow from the test device's default locale.
        assertEquals("US", gds.getJSONObject("gds_info").getString("nation"));
        assertEquals("ETC", gds.getJSONObject("gds_info").getString("regulation"));
        JSONObject locale = invoke(103, "{}");
        assertCode(0, locale);
        assertEquals("en-US", locale.getString("Locale"));
        assertEquals("en", locale.getString("GDS_language"));
        assertEquals("US", locale.getString("GDS_nation"));
    }

    @Test
    public void resourceAnswersTheKeysText() throws Exception {
        guest();
        // api 26 looks up a text resource by key; the value is checked by its opening words only.
        JSONObject answer = invoke(26, "{\"key\":\"DIALOG_MSG_WITHDRAW_GAME\"}");
        assertCode(0, answer);
        assertTrue(answer.getString("value"), answer.getString("value").startsWith("Withdraw from this game?"));
    }

    @Test
    public void emailCertificationSentThenPending() throws Exception {
        guest();
        // A malformed address is refused with 39017 before a valid one is sent.
        assertCode(39017, invoke(105, "{\"email\":\"not-an-email\"}"));
        assertCode(0, invoke(105, "{\"email\":\"player@example.com\"}"));
        JSONObject info = invoke(106, "{}");
        assertCode(0, info);
        assertEquals("player@example.com", info.getString("email"));
        // The mail has been sent but not yet confirmed: the date is valid and the email is not
        // certified.
        assertTrue(info.getBoolean("valid_date"));
        assertFalse(info.getBoolean("certified_email"));
    }

    @Test
    public void couponIsTakenOnce() throws Exception {
        guestWithCharacter();
        assertCode(0, invoke(107, "{\"coupon_id\":\"ABCD-1234\"}"));
        // A second use of the same coupon is refused with 10002.
        assertCode(10002, invoke(107, "{\"coupon_id\":\"ABCD-1234\"}"));
    }

    @Test
    public void jobsNeedALoginAndACharacter() throws Exception {
        invoke(0, "{}");
        // Before any login, api 10 answers 39006 and leaves out the token.
        JSONObject noLogin = invoke(10, "{}");
        assertCode(39006, noLogin);
        assertFalse(noLogin.has("game_access_token"));
        guestLogin();
        // Once logged in but still without a character, the coupon job also gives 39006, with the
        // message spelled as the SDK sends it.
        JSONObject noCharacter = invoke(107, "{\"coupon_id\":\"ABCD-1234\"}");
        assertCode(39006, noCharacter);
        assertEquals("No SetCharcter", noCharacter.getString("return_message"));
    }

    @Test
    public void permissionScreenAnswersAtOnceWhenAllIsGranted() throws Exception {
        // With the permission already granted, api 13 answers 0 without raising a system request.
        shadowOf(host.app).grantPermissions(CAMERA);
        assertCode(0, invoke(13, "{\"append_permissions\":[\"" + CAMERA + "\"]}"));
    }

    @Test
    public void aDeniedPermissionOnceAskedIsNoLongerReAskable() throws Exception {
        shadowOf(host.app).denyPermissions(CAMERA);
        // api 12 checks one permission; while it is denied, the code is -1.
        JSONObject never = invoke(12, "{\"permission\":\"" + CAMERA + "\"}");
        assertCode(-1, never);
        assertTrue(never.getBoolean("isReAsk")); // never asked: the system's false rationale is not taken
        int n = host.messageCount();
        // Sent through host.run without waiting for an answer, since the system request stays
        // pending; n marks where to look for any new message.
        host.run("invoke 11 {\"append_permissions\":[\"" + CAMERA + "\"]}");
        // The top activity's last permission request names CAMERA, which shows that the system was
        // asked.
        assertEquals(CAMERA, shadowOf(host.top()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(host.messagesSince(n).toString(), host.messagesSince(n).isEmpty()); // the system asks; no answer yet
        JSONObject asked = invoke(12, "{\"permission\":\"" + CAMERA + "\"}");
        assertCode(-1, asked);
        // Once asked and still denied, isReAsk turns false.
        assertFalse(asked.getBoolean("isReAsk"));
        shadowOf(host.app).grantPermissions(CAMERA);
        // After the grant, both the request job and the check answer 0.
        assertCode(0, invoke(11, "{\"append_permissions\":[\"" + CAMERA + "\"]}"));
        assertCode(0, invoke(12, "{\"permission\":\"" + CAMERA + "\"}"));
    }
}
