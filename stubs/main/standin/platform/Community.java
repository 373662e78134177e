/*
 * Stands in for the platform's game-community services: online access tokens (with the feed's token
 * and media endpoints), friends, player profiles, stats, coupons, notices and popups, the sdkweb,
 * community and account web pages, resources, the GDS region lookup and the log collector. In memory.
 * The setting standin.popups (a system property) is how many entries each popup list holds (1).
 */
package standin.platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.*;

import static standin.platform.PlatformServer.*;

final class Community {

    static final int COUPON_USED = 10002;

    /** An online access token: the member it speaks for, its refresh token and expiry. */
    static final class Online {
        long memberNo, expiry = Accounts.clock() + Accounts.TOKEN_TTL;
        String token = token(), refreshToken = token();
    }

    static final Map<String, Online> online = new HashMap<String, Online>();
    /** friend invitations: {from member, from character, to member, to character} */
    static final List<long[]> invites = new ArrayList<long[]>();
    static final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
    static final Map<String, JSONObject> stats = new HashMap<String, JSONObject>();
    static final Set<String> usedCoupons = new HashSet<String>();
    static final List<String> logEvents = new ArrayList<String>();
    private static int nextCard = 1;
    private static final List<String> GDPR = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR",
            "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB");

    static Object route(Req r) {
        String p = r.path;
        String[] seg = p.split("/");
        switch (r.method + " " + p) {
            case "POST /online/token/refresh": return tokens(refreshOnline(r.str("refresh_token")), false);
            case "POST /feed/v1/GetOnlineAccessToken":
                return tokens(issue(Accounts.session(r.str("mobile_access_token")).account.memberNo), true);
            case "POST /feed/v1/GetReOnlineAccessToken": return tokens(refreshOnline(r.str("refresh_token")), true);
            case "POST /feed/v1/CreateFeedMedia": // multipart: the media is taken, a temporary card names it
                onlineMember(r.header("Authorization"));
                require(r.body.contains("name=\"media_file\""), "media_file");
                return ok("context", obj("temp_card_no", "T" + nextCard++));
            case "POST /gameinfo/v1/CreateCharacterImage":
                Accounts.session(r.header("Authorization"));
                require(r.body.contains("name=\"profile_img\""), "profile_img");
                return ok();
            case "POST /coupon/use": { // a coupon code is taken once per member and character
                Accounts.Session s = Accounts.auth(r);
                require(r.str("coupon_id").matches("[A-Za-z0-9-]{4,32}"), "coupon_id");
                check(usedCoupons.add(s.account.memberNo + ":" + r.header("characterno") + ":" + r.str("coupon_id").toUpperCase(Locale.US)),
                        COUPON_USED, "The coupon was already used.");
                return ok();
            }
            case "GET /sdkweb/popup/auto": {
                JSONArray notices = new JSONArray();
                for (int i = 1; i <= Integer.getInteger("standin.popups", 1); i++) {
                    notices.put(obj("notice_seq", String.valueOf(i), "notice_ord", i, "notice_seq_sub", "1",
                            "notice_url", r.host + "/sdkweb/notice/" + i + "?lang=" + r.lang()));
                }
                return ok("notice_list", notices);
            }
            case "POST /sdkweb/popup/ads": {
                require(!r.str("service_id").isEmpty(), "service_id");
                JSONArray banners = new JSONArray();
                for (int i = 1; i <= Integer.getInteger("standin.popups", 1); i++) {
                    banners.put(obj("event_no", (long) i, "display_order", i, "url", r.host + "/sdkweb/ads/" + i + "?lang=" + r.lang()));
                }
                return ok("context", obj("banner_list", banners));
            }
            case "POST /sdkweb/resource":
                check("DIALOG_MSG_WITHDRAW_GAME".equals(r.str("key")), BAD_REQUEST, "Unknown resource key: " + r.str("key"));
                return ok("value", "Withdraw from this game? Your game data is deleted after 7 days.");
            case "GET /gds": { // the region's rules from the device's nation
                String nation = r.str("device_nation").toUpperCase(Locale.US);
                return obj("res_code", 0, "res_data", obj("nation", nation, "lang", r.str("client_lang"),
                        "regulation", "KR".equals(nation) ? "KOREA" : GDPR.contains(nation) ? "GDPR" : "ETC"));
            }
            case "POST /log": // the collector keeps the last events it got
                logEvents.add(r.body);
                if (logEvents.size() > 200) logEvents.remove(0);
                return obj("result", 200);
            default:
                break;
        }
        if (p.startsWith("/online/token/") && "GET".equals(r.method)) {
            Accounts.Session s = Accounts.auth(r);
            require(seg[3].equals(String.valueOf(s.account.memberNo)), "member_no");
            return tokens(issue(s.account.memberNo), false);
        }
        boolean friends = p.startsWith("/friends/");
        if (friends || p.startsWith("/profile") || p.startsWith("/stats/")) {
            try {
                long me = onlineMember(r.header(friends ? "Sg-Param-Access-Token" : "authorization"));
                return friends ? friends(r, seg, me) : p.startsWith("/stats/") ? stats(r, seg[2], me) : profile(r, seg, me);
            } catch (Fail f) { // these services answer in their own shapes
                return friends ? obj("result", String.valueOf(f.code), "message", f.getMessage(), "messgae", f.getMessage())
                        : obj("resultCode", f.code, "resultMessage", f.getMessage());
            }
        }
        if (p.startsWith("/sdkweb/popup/manual/") && "GET".equals(r.method)) {
            return ok("return_url", r.host + "/sdkweb/notice/" + enc(seg[4]) + "?lang=" + r.lang());
        }
        if (p.startsWith("/sdkweb/community/") && seg.length == 5 && "GET".equals(r.method)) {
            return ok("value", r.host + "/community/" + enc(seg[4]));
        }
        return "GET".equals(r.method) ? page(r, seg) : null;
    }

    private static Online issue(long memberNo) {
        Online o = new Online();
        o.memberNo = memberNo;
        online.put(o.token, o);
        return o;
    }

    private static Online refreshOnline(String refreshToken) {
        for (Online o : online.values()) {
            if (o.refreshToken.equals(refreshToken) && Accounts.alive(Accounts.members.get(o.memberNo)) != null) {
                online.remove(o.token);
                return issue(o.memberNo);
            }
        }
        throw new Fail(11235, "The refresh token is not valid.");
    }

    /** The feed reads the tokens in "context", the SDK's loaders at the top level. */
    private static JSONObject tokens(Online o, boolean feed) {
        JSONObject context = obj("access_token", o.token, "refresh_token", o.refreshToken, "expire_in", Accounts.TOKEN_TTL);
        return feed ? ok("context", context) : ok("access_token", o.token, "refresh_token", o.refreshToken, "context", context);
    }

    /** The member an online access token speaks for. */
    static long onlineMember(String token) {
        Online o = online.get(token);
        check(o != null && Accounts.alive(Accounts.members.get(o.memberNo)) != null, 11243, "The online access token is not valid.");
        check(Accounts.clock() <= o.expiry, 90001, "The online access token has expired.");
        return o.memberNo;
    }

    /** POST /friends/{game}/invite; GET /friends/{game}/{member}/{character}: who was invited by or invited the player. */
    private static JSONObject friends(Req r, String[] seg, long me) {
        long mine = parse(r.header("Sg-Param-Player-Id"));
        JSONArray value = new JSONArray();
        if ("POST".equals(r.method) && seg.length == 4 && "invite".equals(seg[3])) {
            JSONArray asked = array(r.body);
            for (int i = 0; asked != null && i < asked.length(); i++) {
                JSONObject q = asked.optJSONObject(i) == null ? new JSONObject() : asked.optJSONObject(i);
                long member = parse(q.optString("to_member_no")), character = parse(q.optString("to_character_seq"));
                boolean known = member != me && Accounts.alive(Accounts.members.get(member)) != null;
                String before = known ? status(me, mine, member, character) : null;
                if (known && (before == null || before.equals("received"))) invites.add(new long[]{me, mine, member, character}); // a request, or the answer to theirs
                value.put(obj("to_member_no", member, "to_character_no", character, "status", known ? status(me, mine, member, character) : "not_found"));
            }
            return obj("result", "0", "messgae", "Success", "value", value);
        }
        if (!"GET".equals(r.method) || seg.length != 5) return null;
        require(seg[3].equals(String.valueOf(me)) && parse(seg[4]) == mine, "the path names another player");
        Set<String> others = new LinkedHashSet<String>();
        for (long[] inv : invites) {
            if (inv[0] == me && inv[1] == mine || inv[2] == me && inv[3] == mine) {
                others.add(inv[0] == me ? inv[2] + ":" + inv[3] : inv[0] + ":" + inv[1]);
            }
        }
        int page = Math.max(1, (int) parse(r.str("page"))), size = r.str("size").isEmpty() ? 20 : Math.max(1, (int) parse(r.str("size")));
        List<String> list = new ArrayList<String>(others);
        for (String other : list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size))) {
            long member = parse(other.split(":")[0]), character = parse(other.split(":")[1]);
            Accounts.Character c = Accounts.characters.get(character);
            value.put(obj("member_no", member, "character_no", character, "nickname", c == null ? "" : c.name,
                    "world_id", c == null ? "" : c.world, "status", status(me, mine, member, character)));
        }
        return obj("result", "0", "message", "Success", "value", value, "pagination", obj("page", page, "size", size, "total", list.size()));
    }

    /** "friend" when both invited each other, "sent" or "received" when one did, else null. */
    private static String status(long me, long mine, long other, long theirs) {
        boolean sent = false, received = false;
        for (long[] inv : invites) {
            sent |= inv[0] == me && inv[1] == mine && inv[2] == other && inv[3] == theirs;
            received |= inv[0] == other && inv[1] == theirs && inv[2] == me && inv[3] == mine;
        }
        return sent && received ? "friend" : sent ? "sent" : received ? "received" : null;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** /profile[/other] for the member, /profile/character/{id}[/other] for the member's characters. */
    private static JSONObject profile(Req r, String[] seg, long me) {
        boolean character = seg.length > 2 && "character".equals(seg[2]);
        String prefix = character ? "c:" : "m:";
        if ("other".equals(seg[seg.length - 1]) && "GET".equals(r.method)) {
            JSONArray list = new JSONArray();
            for (String id : r.str(character ? "characterNos" : "userIds").split(",")) {
                if (!id.trim().isEmpty()) {
                    JSONObject stored = profiles.get(prefix + id.trim());
                    list.put(obj(character ? "characterNo" : "userId", id.trim(), "profile", stored == null ? new JSONObject() : stored));
                }
            }
            return obj("resultCode", 0, "resultMessage", "Success", "result", list);
        }
        Accounts.Character c = character && seg.length == 4 ? Accounts.characters.get(parse(seg[3])) : null;
        require(!character || c != null && c.memberNo == me, "not a character of this member");
        String key = prefix + (character ? c.no : me);
        JSONObject stored = profiles.containsKey(key) ? profiles.get(key) : new JSONObject();
        if ("PUT".equals(r.method)) { // set and update merge the fields sent
            for (Iterator<String> i = r.json.keys(); i.hasNext(); ) {
                String k = i.next();
                put(stored, k, r.json.opt(k));
            }
            profiles.put(key, stored);
        } else if ("DELETE".equals(r.method)) {
            profiles.remove(key);
            stored = new JSONObject();
        } else if (!r.str("fields").isEmpty()) {
            JSONObject picked = new JSONObject();
            for (String f : r.str("fields").split(",")) put(picked, f, stored.opt(f));
            stored = picked;
        }
        return obj("resultCode", 0, "resultMessage", "Success", "result", stored);
    }

    /** POST records {statName, value}; GET reads them all, or those named by q=statName=a,b. */
    private static JSONObject stats(Req r, String characterId, long me) {
        JSONObject mine = stats.containsKey(me + ":" + characterId) ? stats.get(me + ":" + characterId) : new JSONObject();
        stats.put(me + ":" + characterId, mine);
        if ("POST".equals(r.method)) {
            String name = r.json.optString("statName");
            require(!name.isEmpty() && r.json.opt("value") instanceof Number, "statName and a numeric value");
            JSONObject info = obj("statName", name, "value", r.json.opt("value"), "updatedDate", System.currentTimeMillis());
            put(mine, name, info);
            return obj("resultCode", 0, "resultMessage", "Success", "result", obj("info", info));
        }
        String q = r.str("q");
        List<String> wanted = q.startsWith("statName=") ? Arrays.asList(q.substring(9).split(",")) : null;
        JSONArray list = new JSONArray();
        for (Iterator<String> i = mine.keys(); i.hasNext(); ) {
            String name = i.next();
            if (wanted == null || wanted.contains(name)) list.put(mine.opt(name));
        }
        return obj("resultCode", 0, "resultMessage", "Success", "result", obj("info", list));
    }

    private static Object page(Req r, String[] seg) {
        String p = r.path;
        if (seg.length == 3 && p.matches("/sdkweb/(event|coupon|faq|gamenews|inquiry|freecharge|invite|offerwall)")) {
            return PlatformServer.page(seg[2].substring(0, 1).toUpperCase(Locale.US) + seg[2].substring(1), "<p>Nothing here yet.</p>");
        }
        if (seg.length == 4 && p.matches("/sdkweb/(notice|ads)/.*")) {
            return PlatformServer.page(("ads".equals(seg[2]) ? "Event " : "Notice ") + seg[3], "<p>Language: " + esc(r.str("lang")) + "</p>");
        }
        if (seg.length == 4 && p.startsWith("/sdkweb/game/") && !p.endsWith(".png")) {
            return PlatformServer.page("Game " + seg[3], "<p>Another game of the platform.</p>");
        }
        if (seg.length == 4 && p.startsWith("/web/terms/")) {
            return PlatformServer.page("Term " + seg[3], "<p>The text of term " + esc(seg[3]) + ".</p>");
        }
        if (p.equals("/web/password/change")) { // opened with a web token from GET /auth/token; its form sends itself with new_password
            Accounts.Session s = Accounts.webTokens.get(r.str("token"));
            if (!r.query.containsKey("new_password")) {
                return PlatformServer.page("Change password", s == null ? "<p>The session has expired.</p>" : "<p>Account " + esc(s.account.memberId)
                        + "</p><form><input type=\"hidden\" name=\"token\" value=\"" + esc(r.str("token")) + "\"><input type=\"password\" name=\"new_password\">"
                        + "<button>Change</button></form><p>When the change is done, the page goes to /web/password/modify_password_complete;"
                        + " when it fails (a password under 8 letters), to /web/password/modify_password_fail.</p>");
            }
            boolean done = s != null && r.str("new_password").length() >= 8;
            if (done) {
                s.account.password = r.str("new_password");
                s.account.passwordChanged = true;
            }
            return URI.create(r.host + "/web/password/modify_password_" + (done ? "complete" : "fail"));
        }
        if (p.matches("/web/password/modify_password_(complete|fail)")) {
            return PlatformServer.page(p.endsWith("complete") ? "Password changed" : "Password not changed", "");
        }
        if (p.equals("/web/member/unregister")) {
            return PlatformServer.page("Delete account", "<p>Withdraw from the game in its settings.</p>");
        }
        if (p.equals("/web/transfer")) {
            return PlatformServer.page("Account transfer", "<p>No earlier account to transfer was found.</p>");
        }
        return p.startsWith("/community/") ? PlatformServer.page("Community", "<p>" + esc(seg[seg.length - 1]) + "</p>") : null;
    }
}
