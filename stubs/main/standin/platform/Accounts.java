/*
 * Stands in for the platform server's sign-in and member services: accounts made by join (guest,
 * email with password, social by provider id), password checks, access tokens (expires_in in
 * milliseconds; the Authorization header carries the raw token) and refresh tokens, characters,
 * terms, push settings, email certification, linking, overwriting and unregistering. In memory.
 * Settings (system properties): standin.market (the store initialize names), standin.notice (a
 * maintenance notice), standin.minVersion (the lowest game version without a required update),
 * standin.latestVersion (the lowest without an optional one), standin.banned (banned member numbers
 * or ids, comma-separated), standin.oldPasswords (members, named so, whose e-mail logins answer
 * that the password is below the policy until it changes) and standin.tokenSeconds (how long an
 * access token lives; tokens expire on the device's clock, SystemClock, which the host's wait
 * moves on).
 */
package standin.platform;

import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.*;

import static standin.platform.PlatformServer.*;

final class Accounts {

    /** Lifetime of an access token in milliseconds (the SDK reads expires_in as ms). */
    static final long TOKEN_TTL = Long.getLong("standin.tokenSeconds", 60L * 60) * 1000, DAY = 24L * 60 * 60 * 1000;
    /** The platform's other games (id, name), which cross-promotion offers. */
    static final String[][] GAMES = {{"RUNNER", "Sky Runner"}, {"PUZZLE", "Gem Puzzle"}};
    /** A withdrawn account can cancel for this long, then it is gone. */
    static final long WITHDRAW_GRACE = 7 * DAY;

    static final class Account {
        long memberNo, withdrawnAt, mailExpiry;
        int type; // 0 guest, 1 and 10 email, 2 facebook, 9 google, 6 naver
        String memberId = "", password = "", email = "", refreshToken = token(), pendingEmail, mailCode;
        boolean emailVerified, push = true, nightPush, passwordChanged;
        final Set<String> agreedGames = new HashSet<String>();
    }

    static final class Session {
        Account account;
        String game, accessToken = token(), gameAccessToken = token();
        long expiry = clock() + TOKEN_TTL;
    }

    static final class Character {
        long no, memberNo, reg = System.currentTimeMillis(), upt = reg;
        String name = "", world = "", game = "";
    }

    static final Map<Long, Account> members = new HashMap<Long, Account>();
    static final Map<String, Account> logins = new HashMap<String, Account>();
    static final Map<String, Session> sessions = new HashMap<String, Session>(), webTokens = new HashMap<String, Session>();
    static final Map<Long, Character> characters = new HashMap<Long, Character>();
    /** App sign-in: temporary codes (code -> device, game) and the auth codes the companion app got for them. */
    static final Map<String, String[]> tempCodes = new HashMap<String, String[]>();
    static final Map<String, Object[]> authCodes = new HashMap<String, Object[]>();
    private static long nextMemberNo = 100001;
    private static final String[][] TERMS = { // seq (= type = sort), required, title, game push term
            {"1", "Y", "Terms of Service", "N"}, {"2", "Y", "Privacy Policy", "N"}, {"3", "N", "Game notifications", "Y"}};

    static Object route(Req r) {
        String p = r.path, now = String.valueOf(System.currentTimeMillis());
        JSONObject b = r.json;
        switch (r.method + " " + p) {
            case "POST /auth/initialize":
                require(games.contains(r.str("market_game_id")), "unknown market_game_id");
                String market = System.getProperty("standin.market", "GOOGLE_PLAY");
                require(market.matches("GOOGLE_PLAY|SKT_T_STORE|MYCARD_STORE"), "standin.market " + market);
                return ok("in_app_billing_key", Commerce.BILLING_KEY, "market_type", market, "company_image", "", "company_name", "",
                        "company_id", "", "sms_ad_policy_yn", "N", "accept_overseas_transfer", "N", "server_timestamp", now);
            case "POST /auth/join": return join(r, b);
            case "POST /auth/login": {
                int type = b.optInt("login_type", -1);
                Account a = alive(logins.get(key(type, r.str("member_id"))));
                check(a != null, 10102, "The account does not exist.");
                check(type != 1 && type != 10 || a.password.equals(r.str("password")), 10101, "The password does not match.");
                JSONObject o = signedIn(a, r), info = o.optJSONObject("account_info");
                boolean old = (type == 1 || type == 10) && !a.passwordChanged && named("standin.oldPasswords", a);
                return info == null || !old ? o : put(o, "account_info", put(info, "pwd_policy_yn", "N"));
            }
            case "POST /auth/autologin": return signedIn(byRefresh(r.str("refresh_token")), r);
            case "POST /auth/token/refresh": {
                Session s = open(byRefresh(r.str("refresh_token")), r.str("market_game_id"));
                return ok("access_token", s.accessToken, "expires_in", TOKEN_TTL, "account_info", info(s));
            }
            case "POST /auth/logout":
                sessions.remove(auth(r).accessToken);
                return ok();
            case "POST /auth/fragment/complete": // the device's shared guest token goes once it signs nobody in
                return ok("context", obj("refresh_token_delete_yn", alive(refreshOwner(r.str("refresh_token"))) == null ? "Y" : "N"));
            case "POST /auth/game/check": {
                Account a = alive(refreshOwner(r.str("refresh_token")));
                return ok("context", obj("game_use_yn", a != null && a.agreedGames.contains(r.str("market_game_id")) ? "Y" : "N"));
            }
            case "POST /auth/account/valid": {
                boolean exists = alive(logins.get(key(1, r.str("member_id")))) != null;
                return ok("account_exist", exists ? "Y" : "N", "account_create_possible", exists ? "N" : "Y");
            }
            case "POST /auth/register/valid":
                check(alive(logins.get(key(1, r.str("member_id")))) == null, 10124, "The email is already registered.");
                return ok();
            case "POST /auth/heartbeat": {
                Session s = auth(r);
                if (named("standin.banned", s.account)) return ban(s.account, r);
                s.expiry = clock() + TOKEN_TTL;
                return notices(ok("server_timestamp", now, "access_token", s.accessToken), r);
            }
            case "GET /auth/token": { // a web token for the account pages
                String t = token();
                webTokens.put(t, auth(r));
                return ok("token", t);
            }
            case "GET /auth/token/game": return ok("game_access_token", auth(r).gameAccessToken);
            case "POST /auth/app/tempcode": {
                require(!r.str("device_id").isEmpty(), "device_id");
                String code = token().substring(0, 12);
                tempCodes.put(code, new String[]{r.str("device_id"), r.str("market_game_id")});
                return ok("tempcode", code);
            }
            case "POST /auth/app/approve": { // the companion app's account approves a temporary code
                String[] asked = tempCodes.remove(r.str("tempcode"));
                require(asked != null, "tempcode");
                Account a = alive(logins.get(key(1, r.str("member_id"))));
                check(a == null || a.password.equals(r.str("password")), 10101, "The password does not match.");
                if (a == null) join(r, obj("join_type", 1)); // the companion's account is new to the platform
                a = logins.get(key(1, r.str("member_id")));
                String code = token();
                authCodes.put(code, new Object[]{a, asked[0], asked[1]});
                return ok("authcode", code, "account_type", a.type);
            }
            case "POST /auth/app/authcode": { // once, from the device and game that asked for the temporary code
                Object[] approved = authCodes.remove(r.str("authcode"));
                check(approved != null && approved[1].equals(r.str("device_id")) && approved[2].equals(r.str("market_game_id")), 10102, "Unknown auth code.");
                Account a = alive((Account) approved[0]);
                check(a != null, 10102, "The account does not exist.");
                return ok("refresh_token", a.refreshToken);
            }
            case "POST /auth/wakeup":
                self(auth(r), b);
                return ok();
            case "POST /auth/character/valid": return validCharacter(r, b);
            case "POST /member/info": return memberInfo(auth(r), b);
            case "POST /member/link/check":
            case "POST /member/link": return link(r, p.endsWith("/check"));
            case "POST /member/character/overwrite/check":
            case "POST /member/character/overwrite": return overwrite(r, b, p.endsWith("/check"));
            case "POST /member/register": return register(r, b);
            case "POST /member/unregister": {
                Account a = self(auth(r), b);
                a.withdrawnAt = System.currentTimeMillis();
                close(a);
                return ok();
            }
            case "POST /member/unregister/cancel":
                self(auth(r), b).withdrawnAt = 0;
                return ok();
            case "POST /member/password/check":
                check(self(auth(r), b).password.equals(r.str("password")), 10101, "The password does not match.");
                return ok();
            case "POST /member/password/find": {
                Account a = alive(logins.get(key(1, r.str("email"))));
                check(a != null, 10102, "No account uses this email.");
                mail(a.memberId, "Reset your password on " + r.host + "/web/password/change");
                return ok();
            }
            case "PUT /member/password": return setPassword(r, b);
            case "POST /member/email/verify": return verifyEmail(r, b);
            case "GET /member/email/confirm": return confirmEmail(r.str("code"));
            case "GET /member/push": return ok("is_active", auth(r).account.push);
            case "PUT /member/push":
                auth(r).account.push = b.optBoolean("is_active");
                return ok();
            case "PUT /member/pushinfo": {
                Account a = auth(r).account;
                require(b.optInt("type") == 1 || b.optInt("type") == 2, "type");
                if (b.optInt("type") == 1) a.push = "Y".equals(r.str("value"));
                else a.nightPush = "Y".equals(r.str("value"));
            } // falls through: the answer carries both flags
            case "GET /member/pushinfo": {
                Account a = auth(r).account;
                return ok("member_push_info", obj("game_service_push_yn", a.push ? "Y" : "N", "game_service_push_night_yn", a.nightPush ? "Y" : "N"));
            }
            case "GET /member/crosspromotion": {
                // The platform's other games that this member has not played yet.
                Session s = auth(r);
                JSONArray games = new JSONArray();
                for (String[] game : GAMES) {
                    if (!game[0].equals(s.game) && !s.account.agreedGames.contains(game[0])) {
                        games.put(obj("game_name", game[1], "thumbnail_img", r.host + "/sdkweb/game/" + game[0] + ".png",
                                "link", r.host + "/sdkweb/game/" + game[0]));
                    }
                }
                return ok("promotion_list", games);
            }
            case "POST /member/terms/agree": {
                Session s = auth(r);
                require(agreeTerms(s.account, s.game, b.optJSONArray("terms_list")), "required terms not agreed");
                return ok();
            }
            default:
                break;
        }
        if (p.startsWith("/member/gamepush/") && "PUT".equals(r.method)) {
            auth(r).account.push = p.endsWith("/1");
            return ok();
        }
        if (p.startsWith("/member/email/certified/") && "GET".equals(r.method)) {
            Account a = auth(r).account;
            require(p.endsWith("/" + a.memberNo), "member_no");
            long left = a.pendingEmail == null ? 0 : Math.max(0, a.mailExpiry - System.currentTimeMillis());
            return ok("certified_email", a.emailVerified, "valid_date", left > 0, "email", left > 0 ? a.pendingEmail : a.email, "expires_in", left);
        }
        if (p.matches("/member/terms/\\d+/[^/]*/[^/]+") && "GET".equals(r.method)) { // /member/terms/{flag}/{version}/{lang}
            String lang = p.split("/")[5];
            JSONArray list = new JSONArray();
            for (String[] t : TERMS) {
                list.put(obj("term_seq", Long.parseLong(t[0]), "game_id", r.str("market_game_id"), "term_type", Long.parseLong(t[0]),
                        "lang_cd", lang, "require_yn", t[1], "sort", Long.parseLong(t[0]), "term_seq_sub", 0, "title", t[2], "title_sub", "",
                        "term_url", r.host + "/web/terms/" + t[0] + "?lang=" + lang, "start_dt", 0, "use_yn", "Y",
                        "include_push_term_yn", t[3], "include_night_push_term_yn", "N"));
            }
            return ok("terms_info_list", list, "guest_push_popup_use_yn", "N");
        }
        return null;
    }

    private static String key(int type, String memberId) {
        return (type == 1 || type == 10 ? "email" : String.valueOf(type)) + ":" + memberId.toLowerCase(Locale.US);
    }

    /** The account, or null when it is unknown or withdrawn past the grace period (then it goes). */
    static Account alive(Account a) {
        if (a != null && a.withdrawnAt > 0 && System.currentTimeMillis() > a.withdrawnAt + WITHDRAW_GRACE) remove(a);
        return a != null && members.containsKey(a.memberNo) ? a : null;
    }

    private static void remove(Account a) {
        members.remove(a.memberNo);
        logins.values().remove(a);
        close(a);
    }

    private static Account refreshOwner(String refreshToken) {
        for (Account a : members.values()) if (a.refreshToken.equals(refreshToken)) return a;
        return null;
    }

    private static Account byRefresh(String refreshToken) {
        Account a = alive(refreshOwner(refreshToken));
        check(a != null, 11235, "The refresh token is not valid.");
        return a;
    }

    private static Session open(Account a, String game) {
        Session s = new Session();
        s.account = a;
        s.game = game;
        sessions.put(s.accessToken, s);
        return s;
    }

    static void close(Account a) {
        for (Iterator<Session> i = sessions.values().iterator(); i.hasNext(); ) if (i.next().account == a) i.remove();
    }

    /** The session of the request's Authorization header (the raw access token). */
    static Session auth(Req r) {
        return session(r.header("Authorization"));
    }

    static Session session(String accessToken) {
        Session s = sessions.get(accessToken);
        check(s != null && alive(s.account) != null, 11243, "The access token is not valid.");
        check(clock() <= s.expiry, 90001, "The access token has expired.");
        return s;
    }

    /** The session's account, when the body's member_no names it. */
    private static Account self(Session s, JSONObject b) {
        require(b.optLong("member_no") == s.account.memberNo, "member_no");
        return s.account;
    }

    private static void mail(String to, String text) { // no mail service: the mail is written where a tester reads it
        System.out.println("[platform stand-in] mail to " + to + ": " + text);
    }

    private static JSONObject join(Req r, JSONObject b) {
        int type = b.optInt("join_type", -1);
        String id = r.str("member_id");
        boolean email = type == 1 || type == 10;
        require(type == 0 || email || type == 2 || type == 9 || type == 6, "join_type");
        require(type == 0 || !id.isEmpty() && (!email || !r.str("password").isEmpty()), "member_id/password");
        check(type == 0 || alive(logins.get(key(type, id))) == null, 10124, "The account is already registered.");
        Account a = new Account();
        a.memberNo = nextMemberNo++;
        a.type = type;
        members.put(a.memberNo, a);
        if (type != 0) {
            a.memberId = id;
            logins.put(key(type, id), a);
            a.email = email ? id : b.optJSONObject("user_info") == null ? "" : b.optJSONObject("user_info").optString("email");
            a.password = email ? r.str("password") : "";
            a.emailVerified = email && "Y".equals(r.str("email_verify_yn"));
        }
        agreeTerms(a, r.str("market_game_id"), b.optJSONArray("terms_list"));
        return signedIn(a, r);
    }

    /** A login/join answer: a new session for the account in the request's market game. */
    private static JSONObject signedIn(Account a, Req r) {
        if (named("standin.banned", a)) return ban(a, r);
        Session s = open(a, r.str("market_game_id"));
        JSONObject o = notices(ok("access_token", s.accessToken, "expires_in", TOKEN_TTL, "account_info", info(s),
                "character_info_list", characterList(a.memberNo, s.game), "parent_no", 0), r);
        if (a.withdrawnAt == 0) return o;
        put(put(o, "return_code", 10172), "return_message", "The account is being withdrawn.");
        return put(o, "withdrawal_dt", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(a.withdrawnAt + WITHDRAW_GRACE)));
    }

    /** The time that tokens expire on, in ms: the device's clock. */
    static long clock() {
        return SystemClock.elapsedRealtime();
    }

    /** Whether the setting (standin.banned, standin.oldPasswords) names the account by member number or member id. */
    private static boolean named(String setting, Account a) {
        for (String b : System.getProperty(setting, "").split(",")) {
            if (b.trim().equals(String.valueOf(a.memberNo)) || !a.memberId.isEmpty() && b.trim().equalsIgnoreCase(a.memberId)) return true;
        }
        return false;
    }

    /** The answer to a banned member: its notice_message is "member|reason|duration". */
    private static JSONObject ban(Account a, Req r) {
        return obj("return_code", 10122, "return_message", "The account is restricted.", "notice_info", obj("notice_code", 2,
                "notice_title", "Restricted account", "notice_message", a.memberNo + "|Restricted by the operator|Until further notice",
                "notice_url", r.host + "/sdkweb/notice/ban?lang=" + r.lang()));
    }

    /**
     * Adds the maintenance notice (standin.notice) and, below standin.minVersion, the required update,
     * else below standin.latestVersion the optional one.
     */
    private static JSONObject notices(JSONObject o, Req r) {
        String notice = System.getProperty("standin.notice", ""), min = System.getProperty("standin.minVersion", ""),
                latest = System.getProperty("standin.latestVersion", "");
        if (!notice.isEmpty()) {
            put(o, "notice_info", obj("notice_code", 1, "notice_title", "Maintenance", "notice_message", notice,
                    "notice_url", r.host + "/sdkweb/notice/maintenance?lang=" + r.lang()));
        }
        boolean required = older(r.str("game_version"), min);
        if (required || older(r.str("game_version"), latest)) {
            put(o, "update_info", obj("update_code", required ? 2 : 1, "update_version", required ? min : latest,
                    "update_url", r.host + "/sdkweb/game/" + enc(r.str("market_game_id"))));
        }
        return o;
    }

    /** Whether the version is below the given one (none given: no), compared part by part as numbers. */
    private static boolean older(String version, String than) {
        String[] have = version.split("\\."), need = than.split("\\.");
        for (int i = 0; !than.isEmpty() && i < Math.max(have.length, need.length); i++) {
            long h = i < have.length ? number(have[i]) : 0, n = i < need.length ? number(need[i]) : 0;
            if (h != n) {
                return h < n;
            }
        }
        return false;
    }

    private static long number(String s) {
        return s.matches("\\d{1,9}") ? Long.parseLong(s) : 0;
    }

    private static JSONObject info(Session s) {
        Account a = s.account;
        return obj("account_type", a.type, "member_no", a.memberNo, "member_id", a.memberId, "account_nickname", "",
                "profile_img_url", "", "game_access_token", s.gameAccessToken, "refresh_token", a.refreshToken,
                "game_first_play_yn", a.agreedGames.contains(s.game) ? "N" : "Y", "game_push_yn", a.push ? "Y" : "N",
                "pwd_policy_yn", "Y", "policy_agreement_yn", "Y", "email", a.email, "email_verify_yn", a.emailVerified ? "Y" : "N");
    }

    /** The signed-in guest becomes an email account (the same member). */
    private static JSONObject register(Req r, JSONObject b) {
        Account a = self(auth(r), b);
        String id = r.str("member_id");
        require(a.type == 0 && !id.isEmpty() && !r.str("password").isEmpty(), "a guest, member_id and password");
        check(alive(logins.get(key(1, id))) == null, 10124, "The email is already registered.");
        a.type = b.optInt("join_type", 1);
        a.memberId = a.email = id;
        a.password = r.str("password");
        a.refreshToken = token();
        logins.put(key(a.type, id), a);
        close(a);
        agreeTerms(a, r.str("market_game_id"), b.optJSONArray("terms_list"));
        return put(signedIn(a, r), "refresh_token", a.refreshToken);
    }

    private static JSONObject setPassword(Req r, JSONObject b) {
        Session s = auth(r);
        Account a = self(s, b);
        require(!r.str("password").isEmpty(), "password");
        a.password = r.str("password");
        a.passwordChanged = true;
        if ("ALL".equals(r.str("logout_type"))) { // every session and the refresh token end
            close(a);
            a.refreshToken = token();
            s = open(a, s.game);
        }
        return ok("value", obj("access_token", s.accessToken, "refresh_token", a.refreshToken, "game_access_token", s.gameAccessToken));
    }

    private static JSONObject verifyEmail(Req r, JSONObject b) {
        Account a = self(auth(r), b);
        String email = r.str("email");
        require(email.contains("@"), "email");
        for (Account o : members.values()) {
            check(o == a || !email.equalsIgnoreCase(o.email) || !o.emailVerified && o.type != 1 && o.type != 10, 10140, "The email is used by another account.");
        }
        a.pendingEmail = email;
        a.mailCode = token();
        a.mailExpiry = System.currentTimeMillis() + DAY;
        mail(email, "Confirm your email on " + r.host + "/member/email/confirm?code=" + a.mailCode);
        return ok();
    }

    private static String confirmEmail(String code) {
        for (Account a : members.values()) {
            if (code.equals(a.mailCode) && System.currentTimeMillis() < a.mailExpiry) {
                a.email = a.pendingEmail;
                a.emailVerified = true;
                a.pendingEmail = a.mailCode = null;
                return page("Email confirmed", "<p>" + esc(a.email) + " is confirmed.</p>");
            }
        }
        return page("Link expired", "<p>This confirmation link is not valid.</p>");
    }

    /** Records agreements: the game counts as played once every required term is agreed. */
    private static boolean agreeTerms(Account a, String game, JSONArray agreed) {
        Set<String> yes = new HashSet<String>();
        for (int i = 0; agreed != null && i < agreed.length(); i++) {
            JSONObject t = agreed.optJSONObject(i);
            if (t != null && "Y".equals(t.optString("agreement_yn"))) yes.add(String.valueOf(t.optLong("term_seq")));
        }
        for (String[] t : TERMS) {
            if ("Y".equals(t[1]) && !yes.contains(t[0])) return false;
            a.push = "Y".equals(t[3]) ? yes.contains(t[0]) : a.push;
        }
        a.agreedGames.add(game);
        return true;
    }

    static JSONObject characterJson(Character c) {
        return obj("nickname_no", c.no, "nickname", c.name, "world_id", c.world, "channel_id", "", "profile_img_url", "",
                "game_id", c.game, "reg_dt", c.reg, "upt_dt", c.upt);
    }

    static List<Character> charactersOf(long memberNo, String game) {
        List<Character> list = new ArrayList<Character>();
        for (Character c : characters.values()) if (c.memberNo == memberNo && c.game.equals(game)) list.add(c);
        return list;
    }

    private static JSONArray characterList(long memberNo, String game) {
        JSONArray list = new JSONArray();
        for (Character c : charactersOf(memberNo, game)) list.put(characterJson(c));
        return list;
    }

    /**
     * A character number the game reports for the member: a known one must be the member's; an
     * unknown one is recorded as the member's, in the world the ServerID header names (its name is
     * not sent, so it stays empty).
     */
    private static JSONObject validCharacter(Req r, JSONObject b) {
        Session s = auth(r);
        long no = b.optLong("character_no");
        require(no > 0, "character_no");
        Character c = characters.get(no);
        if (c == null) {
            c = new Character();
            c.no = no;
            c.memberNo = s.account.memberNo;
            c.world = r.header("ServerID");
            c.game = s.game;
            characters.put(no, c);
        }
        require(c.memberNo == s.account.memberNo, "the character belongs to another member");
        return ok("character_no", c.no, "character_name", c.name, "world_id", c.world);
    }

    /** Search by member_no, or by nickname_no / character_no. */
    private static JSONObject memberInfo(Session s, JSONObject b) {
        String type = b.optString("type");
        JSONArray values = b.optJSONArray("value"), found = new JSONArray();
        require(values != null && type.matches("member_no|nickname_no|character_no"), "type/value");
        for (int i = 0; i < values.length(); i++) {
            Account a = alive(members.get(values.optLong(i)));
            Character c = characters.get(values.optLong(i));
            if ("member_no".equals(type) && a != null) {
                found.put(obj("member_no", a.memberNo, "account_type", a.type, "character_info_list", characterList(a.memberNo, s.game)));
            } else if (!"member_no".equals(type) && c != null) {
                found.put(put(characterJson(c), "member_no", c.memberNo));
            }
        }
        return ok("account_infos", found);
    }

    /**
     * Links the device's guest member to a signed-in account's login: the guest member keeps its
     * number and takes over that account's login and characters; the guest's own characters in
     * the game are deleted ("NEW" asks first, listing them; "OLD": the guest has none).
     */
    private static JSONObject link(Req r, boolean check) {
        Account guest = byRefresh(r.str("refresh_token")), gone = session(r.str("access_token")).account;
        String game = r.str("market_game_id");
        require(guest.type == 0 && gone != guest, "a guest account links to another account");
        if (check) {
            return ok("link_type", charactersOf(guest.memberNo, game).isEmpty() ? "OLD" : "NEW",
                    "delete_character_infos", linkList(guest, game), "overwrite_character_infos", linkList(gone, game),
                    "alert_message", "The guest's game data listed for deletion is deleted.");
        }
        for (Character c : new ArrayList<Character>(characters.values())) {
            if (c.memberNo == guest.memberNo && c.game.equals(game)) characters.remove(c.no);
            else if (c.memberNo == gone.memberNo) c.memberNo = guest.memberNo;
        }
        remove(gone);
        guest.type = gone.type;
        guest.memberId = gone.memberId;
        guest.password = gone.password;
        guest.email = gone.email;
        guest.emailVerified = gone.emailVerified;
        guest.agreedGames.addAll(gone.agreedGames);
        guest.refreshToken = token();
        logins.put(key(guest.type, guest.memberId), guest);
        close(guest);
        Session s = open(guest, game);
        return ok("game_access_token", s.gameAccessToken, "access_token", s.accessToken, "refresh_token", guest.refreshToken,
                "expires_in", String.valueOf(TOKEN_TTL), "game_first_play_yn", guest.agreedGames.contains(game) ? "N" : "Y");
    }

    /** Characters as the link screens list them. */
    private static JSONArray linkList(Account a, String game) {
        JSONArray list = new JSONArray();
        for (Character c : charactersOf(a.memberNo, game)) {
            list.put(obj("character_no", c.no, "character_name", c.name, "character_level", "", "world_id", c.world,
                    "last_login_dt", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date(c.upt))));
        }
        return list;
    }

    /** Moves the source account's character onto the target account, replacing its characters in that world. */
    private static JSONObject overwrite(Req r, JSONObject b, boolean check) {
        Account source = session(r.str("source_user_access_token")).account, target = session(r.str("target_user_access_token")).account;
        List<Character> replaced = new ArrayList<Character>();
        JSONArray list = new JSONArray();
        for (Character c : charactersOf(target.memberNo, r.str("market_game_id"))) {
            if (c.world.equals(r.str("world_id")) && replaced.add(c)) list.put(characterJson(c));
        }
        if (check) return ok("value", obj("target_character_info_list", list));
        Character c = characters.get(b.optLong("source_character_no"));
        require(c != null && c.memberNo == source.memberNo, "source_character_no");
        for (Character t : replaced) characters.remove(t.no);
        c.memberNo = target.memberNo;
        c.upt = System.currentTimeMillis();
        return ok("value", obj("overwrite_character_info", characterJson(c)));
    }
}
