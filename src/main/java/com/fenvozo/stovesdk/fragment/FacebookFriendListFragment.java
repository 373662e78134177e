/*
 * Fetches one page of the signed-in user's Facebook friends from the Graph API path "/me/friends",
 * reports the outcome as JSON through StoveNotifier, and then finishes. onCreate reads a request
 * id and a JSON options string from the hosting activity's intent, builds the query Bundle and
 * registers a login callback. With a usable token it sends the request at once; without one it
 * starts a login, and a successful login sends the same request. FBFriendsCallback turns each
 * Graph response into a success or failure result, while the login error and cancel paths report
 * failures of their own. onActivityResult must forward to the CallbackManager or the login
 * callback never runs. Every Facebook call goes through a static wrapper that first checks
 * DexBridge.isSDKEnabled("com.facebook") and times the call with StartTimeStats.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.facebook.FBFriendListResult;
import com.fenvozo.stovesdkcore.models.facebook.FBFriendsResult;
import com.fenvozo.stovesdkcore.models.facebook.StoveFacebookAccessTokenManager;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate and then read by the asynchronous login and Graph callbacks, so
 * onCreate has to set them before either callback can run.
 */
public class FacebookFriendListFragment extends StoveCoreFragment {
    private static final String TAG = FacebookFriendListFragment.class.getName();

    /**
     * Built once in onCreate and shared by both request paths, so a request sent after a login
     * uses the same fields, limit and cursor as a direct request.
     */
    private Bundle parameters;

    /**
     * Copied into every result object so the receiver of the notification can match the reply to
     * its request; it stays null when the intent is missing or has no such extra.
     */
    private String requestId;
    private String fields;
    /**
     * Paging cursor taken from the "nextpath" option; it is only sent to the Graph API when it is
     * non-blank.
     */
    private String after;
    /**
     * Page size; the "limit" option replaces it and falls back to 25 when that key is absent.
     */
    private int limit = 25;
    /**
     * Created in onCreate with code 0 and an empty message; each exit path sets the code and
     * message before the object is serialized into a notification.
     */
    private FBFriendListResult fbFriendListResult;
    /**
     * Holds the most recently built Graph request, whether it was sent directly from onCreate or
     * after a login.
     */
    private GraphRequest request;
    private CallbackManager callbackManager;
    private LoginManager loginManager;

    /**
     * Parsed body of the latest response whose raw text was not blank.
     */
    private FBFriendsResult result;
    private GraphResponse lastGraphResponse;

    /**
     * Handles every Graph response in one of three ways: an error, a non-blank body, or an empty
     * body. Each path except the re-login path hides the progress bar, notifies and finishes.
     */
    private GraphRequest.Callback FBFriendsCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            FacebookRequestError error = safedk_GraphResponse_getError_ab842b512c4431a2823604040e7c78ac(response);
            // The raw body is read before the error check, but it is only used when there is no
            // error.
            String rawResponse = safedk_GraphResponse_getRawResponse_2dbd2db7ff94c0cc0367587c4896de5a(response);

            // An error with an unusable token triggers a fresh login instead of a failure report;
            // an error with a valid token is reported as it is.
            if (error != null) {
                // No usable token: log in again, the login callback repeats the request
                if (safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc() == null || safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc()) || TextUtils.isEmpty(safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc()))) {
                    // Passing this fragment as the login host sends the login result back to
                    // onActivityResult, and the registered login callback then sends the request
                    // again.
                    safedk_LoginManager_logInWithReadPermissions_653000153052b21e7248b080a56bedb6(loginManager, FacebookFriendListFragment.this, Arrays.asList("public_profile", "email", "user_friends"));
                } else {
                    // The toast needs an attached activity; the notification below is sent either
                    // way.
                    if (getActivity() != null) {
                        StoveToast.showToast(getActivity(), "Facebook getFriendList fail. Please retry");
                    }
                    StoveProgress.destroyProgressBar();

                    // Facebook's own error code and message go straight into the result, so the
                    // receiver sees the Graph failure rather than a generic code.
                    FacebookFriendListFragment.this.fbFriendListResult.setReturn_code(safedk_FacebookRequestError_getErrorCode_53e8bfa4be86a59c4cb2ac4d7a98a168(error));
                    FacebookFriendListFragment.this.fbFriendListResult.setReturn_message(safedk_FacebookRequestError_getErrorMessage_98ce422507023ba850aebb2ed4876668(error));

                    // Uses the shared StoveGson instance, unlike the success path, which builds
                    // its own serializer.
                    StoveNotifier.notifyFacebook(StoveGson.gson.toJson(fbFriendListResult));
                    finish();
                }
            } else if (rawResponse != null && !rawResponse.isEmpty() && rawResponse.trim().length() != 0) {
                // Gson yields null for a body that is the JSON literal null, which the null check
                // below handles.
                result = StoveGson.gson.fromJson(rawResponse, FBFriendsResult.class);

                StoveProgress.destroyProgressBar();

                if (result != null && result.getFriends() != null) {
                    FacebookFriendListFragment.this.fbFriendListResult.setFriendList(result.getFriends());

                    // The after cursor is only passed on when a next page link exists, because a
                    // last page can still carry cursors; in that case after becomes "", which
                    // tells the caller there is nothing more to fetch.
                    if(result.getPaging() != null && result.getPaging().getCursors() != null && !TextUtils.isEmpty(result.getPaging().getNextPage())) {
                        FacebookFriendListFragment.this.fbFriendListResult.setAfter(result.getPaging().getCursors().getAfter());
                    }else{
                        FacebookFriendListFragment.this.fbFriendListResult.setAfter("");
                    }

                } else {
                    // An empty list instead of null makes the friend list serialize as [] when the
                    // body has no friends field.
                    FacebookFriendListFragment.this.fbFriendListResult.setFriendList(new ArrayList<>());
                }

                // Success code 0 is set even when the list is empty, because an empty page is
                // still a successful request.
                FacebookFriendListFragment.this.fbFriendListResult.setReturn_code(0);
                FacebookFriendListFragment.this.fbFriendListResult.setReturn_message("Success");

                Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
                StoveNotifier.notifyFacebook(gson.toJson(fbFriendListResult));
                finish();
            } else {
                if (getActivity() != null) {
                    StoveToast.showToast(getActivity(), "Facebook getFriendList fail. Please retry");
                }
                StoveProgress.destroyProgressBar();
                // An empty body with no error object is reported with the generic code -1 and the
                // message "Fail".
                FacebookFriendListFragment.this.fbFriendListResult.setReturn_code(-1);
                FacebookFriendListFragment.this.fbFriendListResult.setReturn_message("Fail");
                StoveNotifier.notifyFacebook(StoveGson.gson.toJson(fbFriendListResult));
                finish();
            }
        }
    };

    /**
     * Used whenever the options give no usable fields: missing intent, unparsable options, or a
     * blank value.
     */
    private static final String DEFAULT_FRIENDS_FIELDS = "id,name,picture";

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FacebookFriendListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Without an activity nothing is set up, no request is sent, and the result object is
        // never created.
        Activity activity = getActivity();
        if (activity != null) {
            // The SDK must be initialized before any token, login or Graph call below.
            if (!safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60()) {
                safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(activity);
            }

            Intent intent = activity.getIntent();

            if (intent != null) {
                // Reads two extras, the request id and a JSON string with the options fields,
                // nextpath and limit.
                requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "palmple_requestid");
                String params = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "palmple_message");

                try {
                    // optString returns "" for missing keys, which is why fields and after are
                    // checked for blankness later rather than only for null.
                    JSONObject obj = new JSONObject(params);
                    fields = obj.optString("fields");
                    after = obj.optString("nextpath");
                    limit = obj.optInt("limit", 25);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fields = DEFAULT_FRIENDS_FIELDS;
                }
            } else {
                fields = DEFAULT_FRIENDS_FIELDS;
            }

            // Catches both an absent "fields" key (optString gives "") and a value made only of
            // spaces, falling back to id,name,picture.
            if (fields == null || TextUtils.isEmpty(fields.trim())) {
                fields = DEFAULT_FRIENDS_FIELDS;
            }

            // Created before the login callback is registered, because the error and cancel
            // handlers write into it.
            fbFriendListResult = new FBFriendListResult(requestId, 0, "");

            parameters = new Bundle();
            parameters.putString("fields", fields);
            parameters.putInt("limit", limit);
            // A blank cursor is left out so the first page is requested; for example, nextpath ""
            // sends only fields and limit.
            if (after != null && !TextUtils.isEmpty(after.trim())) {
                parameters.putString("after", after);
            }

            // The same CallbackManager must be used for registerCallback and for onActivityResult,
            // or the login result never reaches the callback below.
            callbackManager = safedk_CallbackManager$Factory_create_d24089811715ed4ac95320aa359d024f();
            loginManager = safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db();

            // Registered before any login can start, since the login below may be launched in this
            // same onCreate.
            safedk_LoginManager_registerCallback_3c3593befc3607d1accbf04ca127b649(loginManager, callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The new token is stored both as the SDK's current token and in the Stove
                    // token manager, so later Stove code can reuse it without another login.
                    safedk_AccessToken_setCurrentAccessToken_ad0ff24a403e5dbfbfc16233ef155442(safedk_LoginResult_getAccessToken_6f2b3733faa1635aebe69a260a01ad83(loginResult));
                    StoveFacebookAccessTokenManager.getInstance().setAccessToken(safedk_LoginResult_getAccessToken_6f2b3733faa1635aebe69a260a01ad83(loginResult));

                    // Sends the same parameters Bundle that a direct request would use, so the
                    // cursor and limit from the intent survive the login.
                    request = safedk_GraphRequest_init_78de1168a5f0d69224b751dfdf7a856a(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc(), "/me/friends", parameters, safedk_getSField_HttpMethod_GET_08a25a112aaa464f5f99c1b51671e1c1(), FBFriendsCallback);
                    safedk_GraphRequest_executeAsync_6b4e6b9ac8cbc57251a03df9d546777b(request);
                }

                @Override
                public void onError(FacebookException e) {
                    if (getActivity() != null) {
                        StoveToast.showToast(getActivity(), "Facebook login fail. Retry facebook login");
                    }
                    StoveProgress.destroyProgressBar();
                    // A login error is reported as -1 and "Fail", the same as an empty Graph
                    // response.
                    fbFriendListResult.setReturn_code(-1);
                    fbFriendListResult.setReturn_message("Fail");
                    StoveNotifier.notifyFacebook(StoveGson.gson.toJson(fbFriendListResult));
                    finish();
                }

                @Override
                public void onCancel() {
                    if (getActivity() != null) {
                        StoveToast.showToast(getActivity(), "Facebook login canceled.");
                    }
                    StoveProgress.destroyProgressBar();
                    // A cancelled login is reported with code 39003 and "Task canceled", so the
                    // receiver can tell a cancel from a failure.
                    fbFriendListResult.setReturn_code(39003);
                    fbFriendListResult.setReturn_message("Task canceled");
                    StoveNotifier.notifyFacebook(StoveGson.gson.toJson(fbFriendListResult));
                    finish();
                }
            });

            // The token kept by the Stove manager is preferred; if it is null or expired, the
            // SDK's current token is used. For example, a stored token that has expired falls back
            // to the SDK token, and if that is null too, the login branch below runs.
            AccessToken accessToken = StoveFacebookAccessTokenManager.getInstance().getAccessToken();

            if (accessToken == null || safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(accessToken)) {
                accessToken = safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc();
            }
            // Making the chosen token current means the usability check and the request below both
            // work with the same token.
            safedk_AccessToken_setCurrentAccessToken_ad0ff24a403e5dbfbfc16233ef155442(accessToken);

            // A token counts as usable only if it is non-null, not expired and has a non-empty
            // token string; any other case starts a login with the public_profile, email and
            // user_friends permissions.
            if (safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc() == null || safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc()) || TextUtils.isEmpty(safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc()))) {
                safedk_LoginManager_logInWithReadPermissions_653000153052b21e7248b080a56bedb6(loginManager, this, Arrays.asList("public_profile", "email", "user_friends"));
            } else {
                request = safedk_GraphRequest_init_78de1168a5f0d69224b751dfdf7a856a(safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc(), "/me/friends", parameters, safedk_getSField_HttpMethod_GET_08a25a112aaa464f5f99c1b51671e1c1(), FBFriendsCallback);
                safedk_GraphRequest_executeAsync_6b4e6b9ac8cbc57251a03df9d546777b(request);
            }

            // The progress bar appears after the request or login has started, and every reporting
            // path destroys it. It is skipped while the activity is finishing.
            if (getActivity() != null) {
                if (!getActivity().isFinishing()) {
                    StoveProgress.createProgressBar(getActivity(), false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding to the CallbackManager is what runs the login callback's onSuccess, onError
        // or onCancel; without it a login launched by this fragment would never notify or finish.
        super.onActivityResult(requestCode, resultCode, data);
        safedk_CallbackManager_onActivityResult_698abb39f72d104043378d02478567b8(callbackManager, requestCode, resultCode, data);
    }

    /**
     * Each wrapper below logs the call, returns a fallback value when DexBridge reports the
     * "com.facebook" SDK as disabled, and otherwise times the real Facebook call between
     * startMeasure and stopMeasure.
     */
    public static AccessToken safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        // Null when the SDK is disabled, so every usability check in this class sees no token and
        // takes the login path.
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        AccessToken ret = AccessToken.getCurrentAccessToken();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        return ret;
    }

    public static String safedk_AccessToken_getToken_a40e6c1608fb0355ece83de0c5541e77(AccessToken arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
        // When disabled, it returns whatever DexBridge.generateEmptyObject builds for a String
        // instead of reading the token.
        if (!DexBridge.isSDKEnabled("com.facebook")) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;"); // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
        String ret = arg0.getToken();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/AccessToken;->getToken()Ljava/lang/String;");
        return ret;
    }

    public static boolean safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(AccessToken arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->isExpired()Z");
        // Returns false when disabled, so a token is never treated as expired by this check alone.
        if (!DexBridge.isSDKEnabled("com.facebook")) return false; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/AccessToken;->isExpired()Z");
        boolean ret = arg0.isExpired();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/AccessToken;->isExpired()Z");
        return ret;
    }

    public static int safedk_FacebookRequestError_getErrorCode_53e8bfa4be86a59c4cb2ac4d7a98a168(FacebookRequestError arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookRequestError;->getErrorCode()I");
        // Returns 0 when disabled, which then shows up as the return code of an error result.
        if (!DexBridge.isSDKEnabled("com.facebook")) return 0; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/FacebookRequestError;->getErrorCode()I");
        int ret = arg0.getErrorCode();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/FacebookRequestError;->getErrorCode()I");
        return ret;
    }

    public static String safedk_FacebookRequestError_getErrorMessage_98ce422507023ba850aebb2ed4876668(FacebookRequestError arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookRequestError;->getErrorMessage()Ljava/lang/String;");
        // When disabled, the message comes from DexBridge.generateEmptyObject rather than from the
        // error.
        if (!DexBridge.isSDKEnabled("com.facebook")) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;"); // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/FacebookRequestError;->getErrorMessage()Ljava/lang/String;");
        String ret = arg0.getErrorMessage();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/FacebookRequestError;->getErrorMessage()Ljava/lang/String;");
        return ret;
    }

    public static void safedk_AccessToken_setCurrentAccessToken_ad0ff24a403e5dbfbfc16233ef155442(AccessToken arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
        // Does nothing when disabled, so neither the SDK's current token nor the token chosen in
        // onCreate is changed.
        if (!DexBridge.isSDKEnabled("com.facebook")) return; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
        AccessToken.setCurrentAccessToken(arg0);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
    }

    public static FacebookRequestError safedk_GraphResponse_getError_ab842b512c4431a2823604040e7c78ac(GraphResponse arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/GraphResponse;->getError()Lcom/facebook/FacebookRequestError;");
        // Returns null when disabled, which makes FBFriendsCallback treat the response as
        // error-free and look at the raw body instead.
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/GraphResponse;->getError()Lcom/facebook/FacebookRequestError;");
        FacebookRequestError ret = arg0.getError();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/GraphResponse;->getError()Lcom/facebook/FacebookRequestError;");
        return ret;
    }

    public static String safedk_GraphResponse_getRawResponse_2dbd2db7ff94c0cc0367587c4896de5a(GraphResponse arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/GraphResponse;->getRawResponse()Ljava/lang/String;");
        // When disabled, the body is whatever DexBridge.generateEmptyObject builds for a String,
        // and the callback's blank check decides the branch.
        if (!DexBridge.isSDKEnabled("com.facebook")) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;"); // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/GraphResponse;->getRawResponse()Ljava/lang/String;");
        String ret = arg0.getRawResponse();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/GraphResponse;->getRawResponse()Ljava/lang/String;");
        return ret;
    }

    public static CallbackManager safedk_CallbackManager$Factory_create_d24089811715ed4ac95320aa359d024f() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        // Returns null when disabled; the same manager is later passed to registerCallback and to
        // onActivityResult.
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        CallbackManager tmpObj = CallbackManager.Factory.create();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        return tmpObj;
    }

    public static boolean safedk_CallbackManager_onActivityResult_698abb39f72d104043378d02478567b8(CallbackManager arg0, int arg1, int arg2, Intent arg3) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        // Returns false when disabled, without passing the activity result on to any login
        // callback.
        if (!DexBridge.isSDKEnabled("com.facebook")) return false; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        boolean ret = arg0.onActivityResult(arg1, arg2, arg3);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        return ret;
    }

    public static boolean safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->isInitialized()Z");
        // Returns false when disabled, which leads onCreate to call the initialize wrapper, and
        // that wrapper also returns at once.
        if (!DexBridge.isSDKEnabled("com.facebook")) return false; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->isInitialized()Z");
        boolean ret = FacebookSdk.isInitialized();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/FacebookSdk;->isInitialized()Z");
        return ret;
    }

    public static void safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(Context arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) return; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        // Initializes the SDK with the given context; onCreate passes the hosting activity.
        FacebookSdk.sdkInitialize(arg0);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
    }

    public static GraphRequestAsyncTask safedk_GraphRequest_executeAsync_6b4e6b9ac8cbc57251a03df9d546777b(GraphRequest arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/GraphRequest;->executeAsync()Lcom/facebook/GraphRequestAsyncTask;");
        // Sends the request in the background; the request's callback, FBFriendsCallback here,
        // receives the response when it completes.
        if (!DexBridge.isSDKEnabled("com.facebook")) return (GraphRequestAsyncTask) DexBridge.generateEmptyObject("Lcom/facebook/GraphRequestAsyncTask;"); // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/GraphRequest;->executeAsync()Lcom/facebook/GraphRequestAsyncTask;");
        GraphRequestAsyncTask ret = arg0.executeAsync();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/GraphRequest;->executeAsync()Lcom/facebook/GraphRequestAsyncTask;");
        return ret;
    }

    public static GraphRequest safedk_GraphRequest_init_78de1168a5f0d69224b751dfdf7a856a(AccessToken arg0, String arg1, Bundle arg2, HttpMethod arg3, GraphRequest.Callback arg4) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/GraphRequest;-><init>(Lcom/facebook/AccessToken;Ljava/lang/String;Landroid/os/Bundle;Lcom/facebook/HttpMethod;Lcom/facebook/GraphRequest$Callback;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/GraphRequest;-><init>(Lcom/facebook/AccessToken;Ljava/lang/String;Landroid/os/Bundle;Lcom/facebook/HttpMethod;Lcom/facebook/GraphRequest$Callback;)V");
        // Builds a request from a token, a Graph path, query parameters, an HTTP method and a
        // completion callback; it returns null instead when the SDK is disabled.
        GraphRequest tmpObj = new GraphRequest(arg0, arg1, arg2, arg3, arg4);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/GraphRequest;-><init>(Lcom/facebook/AccessToken;Ljava/lang/String;Landroid/os/Bundle;Lcom/facebook/HttpMethod;Lcom/facebook/GraphRequest$Callback;)V");
        return tmpObj;
    }

    public static void safedk_LoginManager_registerCallback_3c3593befc3607d1accbf04ca127b649(LoginManager arg0, CallbackManager arg1, FacebookCallback arg2) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) return; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/login/LoginManager;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
        // Attaches the login callback to the LoginManager through the given CallbackManager; it
        // does nothing when disabled.
        arg0.registerCallback(arg1, arg2);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/login/LoginManager;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
    }

    public static AccessToken safedk_LoginResult_getAccessToken_6f2b3733faa1635aebe69a260a01ad83(LoginResult arg0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginResult;->getAccessToken()Lcom/facebook/AccessToken;");
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/login/LoginResult;->getAccessToken()Lcom/facebook/AccessToken;");
        // Returns null when disabled, in which case onSuccess stores a null token and builds the
        // request with whatever token is current.
        AccessToken ret = arg0.getAccessToken();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/login/LoginResult;->getAccessToken()Lcom/facebook/AccessToken;");
        return ret;
    }

    public static LoginManager safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        if (!DexBridge.isSDKEnabled("com.facebook")) return null; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        // Returns the shared LoginManager, or null when disabled.
        LoginManager tmpObj = LoginManager.getInstance();
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        return tmpObj;
    }

    public static void safedk_LoginManager_logInWithReadPermissions_653000153052b21e7248b080a56bedb6(LoginManager arg0, Fragment arg1, Collection arg2) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->logInWithReadPermissions(Landroid/support/v4/app/Fragment;Ljava/util/Collection;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) return; // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/login/LoginManager;->logInWithReadPermissions(Landroid/support/v4/app/Fragment;Ljava/util/Collection;)V");
        // Starts the Facebook login with this fragment as host, so its result comes back through
        // the fragment's onActivityResult.
        arg0.logInWithReadPermissions(arg1, arg2);
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/login/LoginManager;->logInWithReadPermissions(Landroid/support/v4/app/Fragment;Ljava/util/Collection;)V");
    }

    public static HttpMethod safedk_getSField_HttpMethod_GET_08a25a112aaa464f5f99c1b51671e1c1() {
        Logger.d("Facebook|SafeDK: SField> Lcom/facebook/HttpMethod;->GET:Lcom/facebook/HttpMethod;");
        // When disabled, the HTTP method comes from DexBridge.generateEmptyObject instead of
        // HttpMethod.GET.
        if (!DexBridge.isSDKEnabled("com.facebook")) return (HttpMethod) DexBridge.generateEmptyObject("Lcom/facebook/HttpMethod;"); // SafeDK
        StartTimeStats.getInstance().startMeasure("com.facebook", "Lcom/facebook/HttpMethod;->GET:Lcom/facebook/HttpMethod;");
        HttpMethod ret = HttpMethod.GET;
        StartTimeStats.getInstance().stopMeasure("Lcom/facebook/HttpMethod;->GET:Lcom/facebook/HttpMethod;");
        return ret;
    }

    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent arg0, String arg1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        // Unlike the Facebook wrappers, this one only guards against a null intent; otherwise it
        // returns getStringExtra, which is null for a missing extra.
        if (null == arg0) return (String) DexBridge.generateEmptyObject("Ljava/lang/String;"); // SafeDK
        return arg0.getStringExtra(arg1);
    }
}
