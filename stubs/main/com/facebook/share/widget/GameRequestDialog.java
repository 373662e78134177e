/*
 * Stand-in for the Facebook SDK 4.x game request dialog (Facebook's app and servers are not here).
 * Showing it sends the request, as the local test account (com.facebook.LocalAccount), to every
 * friend the content's filter lets through; the result comes back through the registered
 * CallbackManager on the main thread. Without a current token the request fails.
 * show takes what its caller passes (an Object holding a GameRequestContent).
 */
package com.facebook.share.widget;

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
import com.facebook.LocalAccount;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    static final int REQUEST_CODE = 0xFB02;

    private CallbackManager callbackManager;

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    /**
     * The fragment is ignored here; nothing is shown from it.
     */
    public GameRequestDialog(Fragment fragment) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Result> callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("error") != null) {
                    callback.onError(new FacebookException(data == null ? "No result" : data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                }
                return true;
            }
        });
    }

    /**
     * No dialog opens here: the result is built at once and posted to the main thread, and it is
     * dropped if no callback was registered.
     */
    public void show(Object content) {
        GameRequestContent request = (GameRequestContent) content;
        final Intent result = new Intent();
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            result.putExtra("error", "A logged-in user is required to send a game request");
        } else {
            ArrayList<String> to = new ArrayList<String>();
            for (int i = 0; i < LocalAccount.FRIEND_NAMES.length; i++) {
                if (request.getFilters() != GameRequestContent.Filters.APP_NON_USERS || !LocalAccount.FRIEND_USES_APP[i]) {
                    to.add(LocalAccount.userId(LocalAccount.FRIEND_NAMES[i]));
                }
            }
            // The request id is the current time in milliseconds rather than an id issued by
            // Facebook's servers.
            result.putExtra("request", String.valueOf(System.currentTimeMillis()));
            result.putStringArrayListExtra("to", to);
        }
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, result);
                }
            }
        });
    }
}
