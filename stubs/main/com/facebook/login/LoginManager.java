/*
 * Stand-in for the Facebook SDK 4.x login manager (Facebook's app and servers are not here).
 * Logging in signs in the local test account (com.facebook.LocalAccount) with the asked
 * permissions: a fresh token valid for 60 days comes back, as the login screen's result would,
 * through the CallbackManager last registered, on the main thread.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LocalAccount;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Signs in without any login screen: logIn makes a random token and posts a RESULT_OK intent to
 * the last registered CallbackManager on the main looper, where the callback from registerCallback
 * builds the AccessToken, makes it current and reports success.
 */
public class LoginManager {
    static final int LOGIN_REQUEST_CODE = 0xFB01;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public synchronized void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("Login returned no access token"));
                } else {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("app_id"),
                            data.getStringExtra("user_id"), data.getStringArrayListExtra("permissions"),
                            new Date(data.getLongExtra("expires", 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
                return true;
            }
        });
    }

    /**
     * The activity is ignored here, unlike the real SDK, which starts its login activity from it.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    private void logIn(Collection<String> permissions) {
        byte[] secret = new byte[24];
        new SecureRandom().nextBytes(secret);
        StringBuilder token = new StringBuilder("EAA");
        for (byte b : secret) {
            token.append(String.format("%02x", b));
        }
        final Intent result = new Intent()
                .putExtra("access_token", token.toString())
                .putExtra("app_id", FacebookSdk.getApplicationId())
                .putExtra("user_id", LocalAccount.ID)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions))
                .putExtra("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        final CallbackManager manager;
        synchronized (this) {
            manager = callbackManager;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_OK, result);
                }
            }
        });
    }
}
