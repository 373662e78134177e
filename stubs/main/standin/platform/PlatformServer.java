/*
 * Stands in for the game platform's server (sign-in, members, billing, notices, community, friends,
 * profiles, stats and the log collector), which is not rebuilt. A small HTTP server on
 * 127.0.0.1:PORT, in this process, answers the paths that com.fenvozo.stovesdkcore.StoveURL builds
 * on the manifest's com.fenvozo.environmentHost, the sdkconfig.json that OnlineSetting reads (its
 * CONFIG_INFO points every configurable URL at this same server) and the feed's paths. State lives
 * in memory (Accounts, Commerce, Community) and each answer is computed from the request. Answers
 * are HTTP 200 with {"return_code":0,...} on success or the platform's error code. The setting
 * standin.returnNotice=true (a system property) turns the online setting's return-notice mode on.
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.util.*;

public class PlatformServer {

    public static final int PORT = 38457;
    /** The code of a request the server cannot serve as asked (missing or malformed fields). */
    static final int BAD_REQUEST = 10001;
    /** Market games whose sdkconfig.json was served: initialize accepts only these. */
    static final Set<String> games = new HashSet<String>();
    private static boolean started;

    /**
     * Starts the server once per JVM. When an earlier Robolectric class loader of this JVM already
     * holds the port, that server answers and this call just returns.
     */
    public static synchronized void start() {
        if (started) return;
        final Throwable[] failure = new Throwable[1];
        // The HTTP dispatcher thread takes its daemon flag from the thread that starts it: started
        // from a daemon thread, the server never keeps the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // no executor: requests are handled in turn on the dispatcher, so the state needs no locks
                    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
                    server.createContext("/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange exchange) throws IOException {
                            serve(exchange);
                        }
                    });
                    server.start();
                } catch (BindException e) {
                    // already served in this JVM
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("the platform stand-in did not start", failure[0]);
        started = true;
    }

    /** An answer with a platform error code: handlers throw it, serve() writes it. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: method, path, decoded query, headers and body. */
    static final class Req {
        final HttpExchange exchange;
        final String method, path, host, body;
        final Map<String, String> query = new HashMap<String, String>();
        /** The body as a JSON object ({} when it is not one). */
        final JSONObject json;

        Req(HttpExchange ex) throws IOException, JSONException {
            exchange = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.US);
            String p = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            host = "http://" + (header("Host").isEmpty() ? "127.0.0.1:" + PORT : header("Host"));
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int i = pair.indexOf('=');
                query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toString("UTF-8");
            json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        }

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** A query parameter, else a body field, trimmed ("" when absent or null). */
        String str(String key) {
            return (query.containsKey(key) ? query.get(key) : json.isNull(key) ? "" : json.optString(key)).trim();
        }

        String lang() {
            String l = header("Accept-Language");
            return l.isEmpty() ? "en" : l.split("[-_,;]")[0].toLowerCase(Locale.US);
        }
    }

    static void serve(HttpExchange ex) throws IOException {
        Object answer;
        int status = 200;
        try {
            Req r = new Req(ex);
            answer = route(r);
            if (answer == null) {
                status = 404;
                answer = obj("return_code", 404, "return_message", "No such path: " + r.method + " " + r.path);
            }
            if (answer instanceof URI) { // a page that leads on to another
                status = 302;
                ex.getResponseHeaders().set("Location", answer.toString());
                answer = "";
            }
        } catch (Fail f) {
            answer = obj("return_code", f.code, "return_message", f.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = obj("return_code", 500, "return_message", String.valueOf(e));
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Object route(Req r) {
        if ("GET".equals(r.method) && r.path.matches("/sdkconfig/[^/]+/[^/]*/sdkconfig\\.json")) {
            return sdkconfig(r, r.path.split("/")[2]);
        }
        Object answer = Accounts.route(r);
        answer = answer != null ? answer : Commerce.route(r);
        return answer != null ? answer : Community.route(r);
    }

    /** The online setting of the package named in the path; every URL in it names this server. */
    private static JSONObject sdkconfig(Req r, String pkg) {
        games.add(pkg);
        String h = r.host;
        JSONObject config = obj("GDS_URL", h + "/gds", "COUPON_URL", h + "/coupon/use", "RETURN_TOKEN", "1",
                "MYCARD_PAY_URL", h + "/billing/mycard/pay", "SHOW_MYCARD_ERROR_DIALOG_BY_STOVE", "true",
                "CREATE_CHARACTER_IMAGE_URL", h + "/gameinfo/v1/CreateCharacterImage", "CUSTOMER_SERVICE", h + "/sdkweb/inquiry",
                "COMMUNITY_API_ONLINE_ACCESSTOKEN_URL", h + "/feed/v1/GetOnlineAccessToken",
                "COMMUNITY_API_REONLINE_ACCESSTOKEN_URL", h + "/feed/v1/GetReOnlineAccessToken",
                "COMMUNITY_API_CREATE_MEDIA_URL", h + "/feed/v1/CreateFeedMedia",
                "COMMUNITY_HOME_URL", h + "/community/home", "COMMUNITY_WRITE_URL", h + "/community/write",
                "COMMUNITY_GUEST_BOOK_URL", h + "/community/guestbook/%s/%s", "COMMUNITY_STOVE_LINK_BASE_URL", h + "/community/",
                "COMMUNITY_ALLOWED_HOST", enc("{\"host\":[\"" + h.substring(7).split(":")[0] + "\"]}"),
                "COMMUNITY_IMAGE_QUALITY", "70", "TRANSFER_CHARACTER", "0", "TRANSFER_PALMPLE_WEBVIEW_URL", h + "/web/transfer",
                "FACEBOOK_PERMISSIONS", enc("[\"public_profile\",\"email\"]"), "PURGE_COOKIE", enc("[]"),
                "NOTICE_RETURN_MODE_ENABLE", Boolean.getBoolean("standin.returnNotice") ? "1" : "0", "ENABLE_DETAIL_PURCHASE_LOG", "0", "STOVE_DIALOG_YN", "0",
                "LOG_HOST", h + "/log", "LOG_ENVIRONMENT", "live", "LOG_SOURCE_TYPE", "sdk", "RUN_STOVE_LOG", "true");
        String gameId = pkg.substring(pkg.lastIndexOf('.') + 1).toUpperCase(Locale.US); // the package's last name part
        JSONObject game = obj("STOVE_GAME_ID", gameId, "STOVE_LAUNCHING_ZONE", "live", "STOVE_MARKET_GAME_ID", pkg,
                "STOVE_SCREEN_ORIENTATION", 2, "STOVE_POLICY_GAME_PUSH", true, "STOVE_POLICY_NIGHT_PUSH", false,
                "LOGOUT_BUTTON_DISPLAY_STATE", true, "UNREGISTER_BUTTON_DISPLAY_STATE", true,
                "WITHDRAW_BUTTON_DISPLAY_STATE", true, "PUSH_EXPOSURE_TYPE", "INDIVIDUAL");
        return obj("GAME_INFO", game, "STOVE_INFO", obj("STOVE_IS_LOGGING", false), "CONFIG_INFO", config);
    }

    /** A JSON object of key, value, key, value... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return o;
    }

    /** A success answer: return_code 0 plus the given fields. */
    static JSONObject ok(Object... kv) {
        return put(put(obj(kv), "return_code", 0), "return_message", "Success");
    }

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONArray array(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small HTML page. */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Answers the code and message unless the condition holds. */
    static void check(boolean condition, int code, String message) {
        if (!condition) throw new Fail(code, message);
    }

    static void require(boolean condition, String what) {
        check(condition, BAD_REQUEST, "Invalid request: " + what);
    }
}
