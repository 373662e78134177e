/*
 * Stand-in for the Naver login SDK (Naver's app and servers are not here). Logging in signs in a
 * local test account: it needs init with a client id and secret, then issues a fresh bearer token
 * valid for an hour and calls the handler on the main thread. requestApi answers the profile path
 * /v1/nid/me from that account for the current token; nothing goes to the network.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class OAuthLogin {
    private static final String NAME = "Naver Tester";
    private static final String EMAIL = "naver.tester@example.com";
    private static final long TOKEN_LIFETIME_S = 3600;
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private boolean showLog;
    private String clientId;
    private String clientSecret;
    /**
     * Tokens live only in memory here and are lost with the process, whereas the Naver SDK keeps
     * them across restarts.
     */
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public synchronized void showDevelopersLog(boolean show) {
        showLog = show;
    }

    /**
     * The context and client name are ignored; an empty id or secret leaves the state at
     * NEED_INIT.
     */
    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public synchronized OAuthLoginState getState(Context context) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) return OAuthLoginState.NEED_INIT;
        return accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public synchronized void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success;
        synchronized (this) {
            if (getState(activity) == OAuthLoginState.NEED_INIT) {
                lastErrorCode = OAuthErrorCode.NOT_INITIALIZED;
                lastErrorDesc = "init with a client id and secret first";
                success = false;
            } else {
                // No Naver app or login page opens; a new token is issued at once, replacing any
                // earlier one.
                accessToken = "AAAA" + random();
                refreshToken = random();
                expiresAt = System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_S;
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
                success = true;
            }
            if (showLog) Log.d("OAuthLogin", "login " + (success ? "ok" : lastErrorCode.getCode()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized String getRefreshToken(Context context) {
        return refreshToken;
    }

    /** Seconds since the epoch. */
    public synchronized long getExpiresAt(Context context) {
        return expiresAt;
    }

    public synchronized String getTokenType(Context context) {
        return accessToken == null ? null : "bearer";
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    /** The API's JSON answer; the profile comes only for the current, unexpired token. */
    public synchronized String requestApi(Context context, String token, String url) {
        // No network request is made, so this returns at once, even on the main thread; any other
        // path gets a 404 body.
        try {
            if (!"/v1/nid/me".equals(Uri.parse(url).getPath())) {
                return new JSONObject().put("resultcode", "404").put("message", "Not Found").toString();
            }
            if (token == null || !token.equals(accessToken) || System.currentTimeMillis() / 1000 >= expiresAt) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            JSONObject profile = new JSONObject()
                    .put("id", String.valueOf(EMAIL.hashCode() & 0x7fffffff))
                    .put("name", NAME)
                    .put("email", EMAIL);
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", profile).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static String random() {
        byte[] b = new byte[24];
        new SecureRandom().nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
