package com.fenvozo.stovesdkcore.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.facebook.login.LoginManager;
import com.fenvozo.stovesdkcore.models.facebook.StoveFacebookAccessTokenManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** Friends, profiles, stats, online tokens, stove links, Facebook, share, account link and community as Unity drives them. */
public class SocialJobsTest extends SdkTest {

    /**
     * Runs before each test method. The Facebook state checks in the Facebook test expect no
     * signed-in user at the start, so leftovers from an earlier test would break them.
     */
    @Before
    public void freshInstall() {
        // The Facebook SDK's signed-in user is kept in statics, which outlive one test.
        LoginManager.getInstance().logOut();
        // Clears the SDK's own copy of the token as well as the Facebook SDK's login.
        StoveFacebookAccessTokenManager.getInstance().setAccessToken(null);
    }

    /** The server keeps players across tests: each test plays its own characters. */
    private final long character = System.nanoTime() % 1000000000L + 1;

    /** Initialize, a guest login and a character; returns the member number. */
    private long guestWithCharacter() throws Exception {
        // Api 0 with an empty object initializes the SDK; the guest login and the character both
        // come after it.
        invoke(0, "{}");
        JSONObject login = guestLogin();
        // Sets this instance's character number, so calls that need a character can pass it as
        // character_id.
        setCharacter(character);
        return memberNo(login);
    }

    /** The terms screen comes the first time an account signs in to the game. */
    private void agreeToTermsIfAsked() throws Exception {
        // The screen dump quotes each view's text, so this matches a shown view whose text is
        // exactly Agree and start.
        if (host.screen().contains("\"Agree and start\"")) {
            // tb_terms#4 names the fourth shown view with that id, as the dump numbers repeated
            // ids; the agree button is tapped after it.
            user("tap tb_terms#4", "tap \"Agree and start\"");
        }
    }

    /**
     * Reads the member number from the login_info object of a login or account answer.
     */
    private static long memberNo(JSONObject login) throws Exception {
        return login.getJSONObject("login_info").getLong("member_no");
    }

    /**
     * Fails with the whole answer in the message unless the array holds exactly one element, then
     * returns that element.
     */
    private static JSONObject only(JSONObject answer, String key) throws Exception {
        JSONArray array = answer.getJSONArray(key);
        assertEquals(answer.toString(), 1, array.length());
        return array.getJSONObject(0);
    }

    /** A link opened from outside: a VIEW intent with host stovelink to the SDK's activity. */
    private void openLink(String uri) throws Exception {
        // Targets the SDK's activity by class name in the app's package; NEW_TASK is needed
        // because the start comes from the application context, not from an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setClassName(host.app, "com.fenvozo.stovesdk.activity.StoveActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.app.startActivity(intent);
        // Runs the app until it is quiet, so the link's message to Unity has arrived before the
        // caller reads it.
        host.settle();
    }

    /** A Facebook sign-in through the login screen; returns the member number. */
    private long facebookLogin() throws Exception {
        // Counted before the call so that answer looks only at messages sent after it.
        int n = host.messageCount();
        // Started through host.run rather than invoke because the login screen and the terms
        // screen must be tapped before the answer comes; run returns the request id.
        String id = (String) host.run("invoke 1 {\"account_type\":2}");
        agreeToTermsIfAsked();
        JSONObject login = answer(n, 1, id);
        // Passing login.toString() as the message shows the full answer if the sign-in failed.
        assertEquals(login.toString(), 0, login.getInt("return_code"));
        assertEquals(2, login.getJSONObject("login_info").getInt("account_type"));
        return memberNo(login);
    }

    @Test
    public void friendsInvitedByAnotherPlayerAreListed() throws Exception {
        // Two players of this device: a guest, then a Facebook member.
        long guest = guestWithCharacter();
        // Api 2 must succeed here, before the Facebook sign-in that follows.
        assertEquals(0, invoke(2, "{}").getInt("return_code"));
        // The Facebook sign-in must give a member other than the guest.
        assertNotEquals(guest, facebookLogin());

        // No character has been set since the Facebook sign-in, so the friend list is refused with
        // this code and message, spelling included.
        JSONObject noCharacter = invoke(201, "{}");
        assertEquals(39006, noCharacter.getInt("return_code"));
        assertEquals("No SetCharcter", noCharacter.getString("return_message"));
        // A different number from the guest's character, since both players use this test's base
        // number.
        setCharacter(character + 1);
        // A request with no friends_info is refused.
        assertEquals(39002, invoke(200, "{\"friend_add_type\":0}").getInt("return_code"));

        // Member and character numbers go as JSON strings.
        String friend = "{\"to_member_no\":\"" + guest + "\",\"to_character_no\":\"" + character + "\"}";
        // Sends the guest's entry twice, plus member 999, which is expected to come back as
        // not_found.
        JSONObject added = invoke(200, "{\"friend_add_type\":0,\"friends_info\":[" + friend + "," + friend
                + ",{\"to_member_no\":\"999\",\"to_character_no\":\"1\"}]}");
        assertEquals(added.toString(), 0, added.getInt("return_code"));
        JSONArray value = added.getJSONArray("value");
        assertEquals("the repeated friend is sent once", 2, value.length());
        for (int i = 0; i < value.length(); i++) {
            JSONObject v = value.getJSONObject(i);
            // Entries for the guest are sent; the others must be not_found. For example, an entry
            // with to_member_no 999 expects not_found.
            assertEquals(v.getLong("to_member_no") == guest ? "sent" : "not_found", v.getString("status"));
        }

        // Page and size are passed as strings.
        JSONObject list = invoke(201, "{\"page\":\"1\",\"size\":\"10\"}");
        assertEquals(list.toString(), 0, list.getInt("return_code"));
        JSONObject listed = only(list, "value");
        assertEquals(guest, listed.getLong("member_no"));
        assertEquals(character, listed.getLong("character_no"));
        assertEquals("sent", listed.getString("status"));
        // The pagination total counts the one listed friend.
        assertEquals(1, list.getJSONObject("pagination").getInt("total"));
    }

    @Test
    public void playerProfileWrittenIsReadBack() throws Exception {
        guestWithCharacter();
        // Without character_id the profile write is refused.
        assertEquals(39002, invoke(500, "{\"type\":0,\"profile\":{\"level\":5}}").getInt("return_code"));

        JSONObject written = invoke(500, "{\"type\":0,\"character_id\":\"" + character + "\",\"profile\":{\"level\":5,\"title\":\"Knight\"}}");
        assertEquals(written.toString(), 0, written.getInt("return_code"));
        // Type 6 reads only the fields named, so title is written but must not come back.
        JSONObject read = invoke(500, "{\"type\":6,\"character_id\":\"" + character + "\",\"fields\":\"level\"}");
        assertEquals(read.toString(), 0, read.getInt("return_code"));
        assertEquals(5, read.getJSONObject("result").getInt("level"));
        assertFalse(read.getJSONObject("result").has("title"));

        // Type 1 writes a member profile with no character id; type 7 reads it back.
        assertEquals(0, invoke(500, "{\"type\":1,\"profile\":{\"motto\":\"Onward\"}}").getInt("return_code"));
        JSONObject member = invoke(500, "{\"type\":7}").getJSONObject("result");
        assertEquals("Onward", member.getString("motto"));
        assertFalse("the member's profile is apart from the character's", member.has("level"));
    }

    @Test
    public void statsRecordedAreReadBack() throws Exception {
        guestWithCharacter();
        assertEquals(39002, invoke(600, "{\"type\":2}").getInt("return_code"));

        JSONObject recorded = invoke(600, "{\"type\":0,\"character_id\":\"" + character + "\",\"stats\":{\"statName\":\"kills\",\"value\":3}}");
        assertEquals(recorded.toString(), 0, recorded.getInt("return_code"));
        // A second stat is recorded so the read by statName has something to filter out.
        invoke(600, "{\"type\":0,\"character_id\":\"" + character + "\",\"stats\":{\"statName\":\"deaths\",\"value\":1}}");

        JSONObject read = invoke(600, "{\"type\":2,\"character_id\":\"" + character + "\",\"statName\":\"kills\"}");
        assertEquals(read.toString(), 0, read.getInt("return_code"));
        // Only the kills entry may come back under result.info.
        JSONObject kills = only(read.getJSONObject("result"), "info");
        assertEquals("kills", kills.getString("statName"));
        assertEquals(3, kills.getInt("value"));
    }

    @Test
    public void onlineAccessTokenIsIssuedThenRefreshed() throws Exception {
        // Asked before initialize and before any login.
        assertEquals(39005, invoke(100, "{}").getInt("return_code"));
        guestWithCharacter();
        JSONObject refusedRefresh = invoke(101, "{}"); // nothing issued yet: no refresh token
        assertEquals(refusedRefresh.toString(), 11235, refusedRefresh.getInt("return_code"));

        JSONObject issued = invoke(100, "{}");
        assertEquals(issued.toString(), 0, issued.getInt("return_code"));
        // The issued token must carry a positive lifetime.
        assertTrue(issued.getLong("expire_in") > 0);
        JSONObject refreshed = invoke(101, "{}");
        assertEquals(refreshed.toString(), 0, refreshed.getInt("return_code"));
        String token = refreshed.getString("access_token");
        // Refreshing must give a different token from the one first issued.
        assertNotEquals(issued.getString("access_token"), token);

        // The refreshed token serves the game's calls; the one it replaced no longer does.
        String read = "{\"type\":2,\"character_id\":\"" + character + "\",\"token\":\"%s\"}";
        JSONObject withNew = invoke(600, String.format(read, token));
        assertEquals(withNew.toString(), 0, withNew.getInt("return_code"));
        // The answer echoes under oat the token that was passed in.
        assertEquals(token, withNew.getString("oat"));
        // The token that was replaced is refused with 11243.
        assertEquals(11243, invoke(600, String.format(read, issued.getString("access_token"))).getInt("return_code"));
    }

    @Test
    public void stoveLinksArriveAreListedExecutedAndRemoved() throws Exception {
        guestWithCharacter();
        int n = host.messageCount();
        // The query parameter pin arrives in the link's data object in an api 306 message with no
        // request id.
        openLink("joy://stovelink/coupon?pin=ABCD-1234");
        JSONObject arrived = answer(n, 306, null);
        String coupon = arrived.getJSONObject("stovelink").getString("stovelink_id");
        assertEquals("ABCD-1234", arrived.getJSONObject("stovelink").getJSONObject("data").getString("pin"));
        // Counted again so the second link's 306 message is not confused with the first.
        n = host.messageCount();
        openLink("joy://stovelink/popup/manual?popupnotice_param=7");
        String popup = answer(n, 306, null).getJSONObject("stovelink").getString("stovelink_id");

        // Api 302 lists both stored links.
        assertEquals(2, invoke(302, "{}").getJSONArray("stovelink").length());
        // Api 300 returns only the popup link, not the coupon.
        assertEquals(popup, only(invoke(300, "{}"), "stovelink").getString("stovelink_id"));
        JSONObject byId = only(invoke(301, "{\"stovelink_id\":\"" + coupon + "\"}"), "stovelink");
        assertEquals("/coupon", byId.getString("type"));
        // The coupon has not been executed yet, so execute is 0.
        assertEquals(0, byId.getInt("execute"));

        // Executing the coupon link uses the coupon under the same request id, then drops the link.
        n = host.messageCount();
        String id = (String) host.run("invoke 303 {\"stovelink_id\":\"" + coupon + "\",\"remove_after_execute\":true}");
        JSONObject executed = answer(n, 303, id);
        assertEquals(executed.toString(), 0, executed.getInt("return_code"));
        assertEquals(coupon, executed.getString("stovelink_id"));
        // The coupon's own answer under api 107 is sent with the same request id as the 303
        // answer.
        JSONObject used = answer(n, 107, id);
        assertEquals(used.toString(), 0, used.getInt("return_code"));
        assertEquals(popup, only(invoke(302, "{}"), "stovelink").getString("stovelink_id"));
        // The coupon was removed after it ran, so executing it again answers -1.
        assertEquals(-1, invoke(303, "{\"stovelink_id\":\"" + coupon + "\"}").getInt("return_code"));

        // Removing a key that is already gone answers -1; removing with no keys at all answers
        // 39002.
        JSONObject removedNone = invoke(304, "{\"remove_keys\":[\"" + coupon + "\"]}");
        assertEquals(-1, removedNone.getInt("return_code"));
        assertEquals(39002, invoke(304, "{}").getInt("return_code"));
        assertEquals(popup, invoke(305, "{}").getJSONArray("stovelink_ids").getString(0));
        assertEquals(-1, invoke(302, "{}").getInt("return_code"));
    }

    @Test
    public void facebookStateFriendsAndInviteFollowTheFacebookUser() throws Exception {
        guestWithCharacter();
        // freshInstall signed Facebook out, so the state reads N.
        JSONObject state = invoke(25, "{}");
        assertEquals(39006, state.getInt("return_code"));
        assertEquals("N", state.getString("isLogin"));
        assertEquals("no Facebook user to send from", -1, invoke(24, "{\"message\":\"Join me\"}").getInt("return_code"));

        // The friends screen signs the Facebook user in, then lists the friends who play.
        JSONObject friends = invoke(23, "{\"limit\":10}");
        assertEquals(friends.toString(), 0, friends.getInt("return_code"));
        assertEquals("Facebook Friend One", only(friends, "friendList").getString("name"));

        state = invoke(25, "{}");
        assertEquals(0, state.getInt("return_code"));
        assertEquals("Y", state.getString("isLogin"));
        // After the friends call a non-empty access token is reported.
        assertFalse(state.getString("accessToken").isEmpty());
        assertEquals(0, invoke(24, "{\"message\":\"Join me\"}").getInt("return_code"));
    }

    @Test
    public void shareAnswersUnderItsRequestId() throws Exception {
        guestWithCharacter();
        // The sns_type alone is refused; facebook with a url share but no content_url is refused
        // with 39114.
        assertEquals(39002, invoke(20, "{\"sns_type\":\"google\"}").getInt("return_code"));
        assertEquals(39114, invoke(20, "{\"sns_type\":\"facebook\",\"share_type\":\"url\"}").getInt("return_code"));
        // No app here takes the share sheet, so the share comes back cancelled.
        JSONObject shared = invoke(20, "{\"sns_type\":\"google\",\"share_type\":\"url\",\"content_url\":\"http://example.com/a\"}");
        // The host hands RESULT_CANCELED back to the caller when no activity resolves the share
        // intent.
        assertEquals(-1, shared.getInt("return_code"));
    }

    @Test
    public void guestLinksToFacebookAndKeepsItsMemberNumber() throws Exception {
        long guest = guestWithCharacter();
        // Linking with an empty argument is refused.
        assertEquals(39002, invoke(36, "{}").getInt("return_code"));

        int n = host.messageCount();
        // Started through host.run because the link needs taps on the terms screen, the overwrite
        // button and two OK buttons before it answers.
        String id = (String) host.run("invoke 36 {\"account_type\":0}");
        agreeToTermsIfAsked();
        user("tap bt_overwrite", "tap \"OK\"", "tap \"OK\"");
        JSONObject linked = answer(n, 36, id);
        assertEquals(linked.toString(), 0, linked.getInt("return_code"));

        JSONObject account = invoke(16, "{}"); // 39008 with the signed-in account
        // The account keeps the guest's member number while its type becomes 2.
        assertEquals(guest, memberNo(account));
        assertEquals(2, account.getJSONObject("login_info").getInt("account_type"));
        // A second link attempt on the linked account answers 39025.
        assertEquals(39025, invoke(36, "{\"account_type\":0}").getInt("return_code"));
    }

    @Test
    public void communityOpensAndAnswersWhenClosed() throws Exception {
        guestWithCharacter();
        int n = host.messageCount();
        // Started through host.run because the answer comes only when the screen closes.
        String id = (String) host.run("invoke 4 {\"ui_num\":200}");
        // A web view's text in the dump is its URL, quoted, so this matches the community home
        // page being shown.
        assertTrue(host.screen(), host.screen().contains("/community/home\"")); // the feed's web view
        // Any api 4 message would show api_id 4 in the list of messages since n.
        assertFalse("no answer while open", host.messagesSince(n).toString().contains("\"api_id\":4"));

        user("tap btnClose");
        JSONObject closed = answer(n, 4, id);
        assertEquals(closed.toString(), 0, closed.getInt("return_code"));
        // The answer echoes the ui_num that was opened.
        assertEquals(200, closed.getInt("ui_num"));
        // No shown view may carry the text stove_content after the close.
        assertFalse(host.screen(), host.screen().contains("stove_content"));
    }
}
