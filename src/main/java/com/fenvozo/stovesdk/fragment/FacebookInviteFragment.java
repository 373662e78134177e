/*
 * Shows a Facebook game-request (invite) dialog from inside a fragment and reports the outcome
 * through StoveNotifier. onCreate makes sure the Facebook SDK is initialized and picks an access
 * token. It then reads a request id and a JSON message from the host activity's intent and
 * registers a dialog callback. Finally it builds the request content on a background thread and
 * shows the dialog on the main thread. The dialog's result comes back through onActivityResult,
 * which passes it to the shared CallbackManager so the registered callback can notify and finish
 * the host activity. Every Facebook call goes through a static wrapper that returns a fallback
 * value when DexBridge reports the com.facebook SDK disabled, and otherwise times the call with
 * StartTimeStats.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.facebook.StoveFacebookAccessTokenManager;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInviteFragment extends StoveCoreFragment {
    private static final String TAG = FacebookInviteFragment.class.getName();

    /**
     * Created in onCreate and bound to this fragment. It is null when the Facebook SDK is reported
     * disabled; in that case canShow is also false, so show is never reached with it.
     */
    private GameRequestDialog requestDialog;
    /**
     * Used by both the callback registration in onCreate and onActivityResult. It must exist
     * before registerCallback and stay the same object, so that forwarded results reach the
     * registered callback.
     */
    private CallbackManager callbackManager;

    /**
     * Read from the "palmple_requestid" intent extra and echoed in every BaseResult the dialog
     * callback sends. It stays null when the extra is absent.
     */
    private String requestId;
    /**
     * Comes from the "message" field of the intent's JSON. onCreate replaces it with the app name
     * when it is null or shorter than two characters after trimming.
     */
    private String inviteMessage;
    /**
     * Parsed from the JSON keys "facebook_applink_key" and "facebook_previewimage_key". optString
     * gives "" for a missing key.
     */
    private String appLink;
    private String imageLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");
        if (this != null) {
            super.onCreate(savedInstanceState);
        }

        // Initializes only once. When the SDK is disabled this wrapper returns false, and the
        // sdkInitialize wrapper then returns early as well, so neither call reaches Facebook.
        if (safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() == false) {
            safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(getActivity());
        }

        // The SDK's own token manager is preferred. Only when it holds no token, or an expired
        // one, does the code fall back to Facebook's current token. Whichever is chosen (possibly
        // null) is installed as Facebook's current token before the dialog is created. Example:
        // manager token expired and Facebook's current token valid, so the current token is
        // re-set.
        AccessToken currentFacebookAccessToken = StoveFacebookAccessTokenManager.getInstance().getAccessToken();
        if ((currentFacebookAccessToken == null) || safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(currentFacebookAccessToken)) {
            currentFacebookAccessToken = safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc();
        }
        safedk_AccessToken_setCurrentAccessToken_ad0ff24a403e5dbfbfc16233ef155442(currentFacebookAccessToken);

        Intent intent = getActivity().getIntent();

        // With no intent the host activity is finished, but onCreate carries on and still creates
        // and registers the dialog below.
        if (intent != null) {
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "palmple_requestid");

            // The message extra is expected to hold a JSON object string. When parsing throws, the
            // catch only prints the stack trace. appLink, imageLink and inviteMessage then keep
            // their previous values, and the app-name fallback below supplies the message.
            String messageString = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(intent, "palmple_message");
            try {
                JSONObject jsonObject = new JSONObject(messageString);
                appLink = jsonObject.optString("facebook_applink_key");
                imageLink = jsonObject.optString("facebook_previewimage_key");
                // Defaults to "" when the JSON has no "message" key, so the length check below
                // swaps in the app name.
                inviteMessage = jsonObject.optString("message", "");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            getActivity().finish();
        }

        // registerCallback needs both the callback manager and the dialog, so both are created
        // first. The dialog is built on this fragment so that its result is routed back here.
        callbackManager = safedk_CallbackManager$Factory_create_d24089811715ed4ac95320aa359d024f();
        requestDialog = safedk_GameRequestDialog_init_26c6ab21b5265368132b3be049d0fbdb(this);
        safedk_GameRequestDialog_registerCallback_2e40c54da0c544a36ba0c938b4add1ba(requestDialog, callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                safedk_GameRequestDialog$Result_getRequestId_ba78f396aca0b4f354f0f6e4fdffc681(result);
                // Success is judged by recipients. At least one recipient gives status 0; a null
                // or empty list gives -1. Example: the user sends to two friends, the list size is
                // 2, and BaseResult(24, requestId, 0, "Success") is sent.
                List<String> requestMembers = safedk_GameRequestDialog$Result_getRequestRecipients_941df5031170c84f63b8b0091b3e718d(result);
                if (requestMembers != null && (requestMembers.size() > 0)) {
                    // success
                    StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 0, "Success"));
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1, "Fail"));
                }

                // Each of the three callbacks finishes the host activity right after its single
                // notification.
                getActivity().finish();
            }

            // Cancel keeps the same first code 24 and the intent's requestId but uses status
            // 39003, distinct from the -1 used for failures.
            @Override
            public void onCancel() {
                // user canceled
                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, 39003, "User canceled"));

                getActivity().finish();
            }

            @Override
            public void onError(FacebookException error) {
                // Errors are printed and reported with the same -1 "Fail" status as a success with
                // no recipients, so the status alone does not tell the two apart.
                error.printStackTrace();
                // fail
                StoveNotifier.notifyBaseModel(new BaseResult(24, requestId, -1, "Fail"));
                getActivity().finish();
            }
        });

        // The app name serves both as the dialog title and as the fallback message. It is read
        // once and made final so the AsyncTask below can capture it.
        final String appName = getApplicationName(getActivity().getApplicationContext());
        // Example: "  a " trims to "a" (length 1) and is replaced by the app name, while "Hi"
        // (length 2) is kept. A null left by failed parsing and the "" default are replaced too.
        if (inviteMessage == null || inviteMessage.trim().length() < 2) {
            inviteMessage = appName;
        }

        // canShow is false when the SDK is disabled or the dialog cannot be displayed. Then no
        // dialog appears, none of the callbacks runs, and the activity stays open.
        if (safedk_GameRequestDialog_canShow_0aaf7385791559059ea83f9596b0e0c2()) {
            // Content is built off the main thread. It is then handed to onPostExecute, which runs
            // on the main thread where the dialog is shown.
            new AsyncTask<Void, Void, GameRequestContent>() {
                @Override
                protected GameRequestContent doInBackground(Void... voids) {
                    // The nested calls read inside out. A new builder is created, the title is set
                    // to the app name, the message to inviteMessage, the filter to APP_NON_USERS,
                    // and then it is built.
                    GameRequestContent content = safedk_GameRequestContent$Builder_build_be21613740db8208a20ab714035363e1(
                            safedk_GameRequestContent$Builder_setFilters_c9c82bca80c54f8eb336864de8001f1e(
                                    safedk_GameRequestContent$Builder_setMessage_cf6cb1e03843200b768f9c976c220a17(
                                            safedk_GameRequestContent$Builder_setTitle_fd0a9b28f3e84042f17b398fef49876f(
                                                    safedk_GameRequestContent$Builder_init_647d5d8796b7db01f0aa6df47fbf78ea(),
                                                    appName),
                                            inviteMessage),
                                    safedk_getSField_GameRequestContent$Filters_APP_NON_USERS_527acb099111e6d4a42b78bdd1d01d22()));
                    return content;
                }

                @Override
                protected void onPostExecute(GameRequestContent content) {
                    // The dialog is bound to this fragment, so the user's answer arrives through
                    // this fragment's onActivityResult.
                    safedk_GameRequestDialog_show_040ccb5fc6bbd66ed0fd930b9bac9769(requestDialog, content);
                }
            }.execute();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this != null) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Forwarding to the callback manager is what lets onSuccess, onCancel or onError run.
        // Without this call none of them would fire for the dialog's result.
        safedk_CallbackManager_onActivityResult_698abb39f72d104043378d02478567b8(callbackManager, requestCode, resultCode, data);
    }

    /**
     * labelRes 0 means the label is the literal nonLocalizedLabel; otherwise the string resource
     * is looked up. Any exception, such as nonLocalizedLabel being null while labelRes is 0,
     * leaves "" as the result. Example: label given as a string resource id, so
     * context.getString(id) is returned.
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        String appName = "";
        try {
            appName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
        } catch (Exception e) {
            // fall back to an empty name
        }
        return appName;
    }

    // SafeDK-instrumented bridges: each call is skipped with an empty result while the SDK is disabled

    public static String safedk_GameRequestDialog$Result_getRequestId_ba78f396aca0b4f354f0f6e4fdffc681(GameRequestDialog.Result p0) {
        // Each wrapper follows the same steps: log the call signature, return a fallback when the
        // com.facebook SDK is disabled, otherwise run the real call between startMeasure and
        // stopMeasure. Here the fallback is DexBridge's empty String object.
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        // stopMeasure receives the same signature string that startMeasure was given. That string
        // is the only link between the two calls.
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestId()Ljava/lang/String;");
        String requestId = p0.getRequestId();
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestId()Ljava/lang/String;");
        return requestId;
    }

    /**
     * Returns the recipient list that onSuccess checks. A null or zero-size list there leads to
     * the -1 "Fail" notification.
     */
    public static List safedk_GameRequestDialog$Result_getRequestRecipients_941df5031170c84f63b8b0091b3e718d(GameRequestDialog.Result p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestRecipients()Ljava/util/List;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (List) DexBridge.generateEmptyObject("Ljava/util/List;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestRecipients()Ljava/util/List;");
        List<String> requestRecipients = p0.getRequestRecipients();
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog$Result;->getRequestRecipients()Ljava/util/List;");
        return requestRecipients;
    }

    /**
     * Returns null when disabled. In onCreate this path runs only after canShow returned true.
     */
    public static GameRequestContent safedk_GameRequestContent$Builder_build_be21613740db8208a20ab714035363e1(GameRequestContent.Builder p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/model/GameRequestContent$Builder;->build()Lcom/facebook/share/model/GameRequestContent;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Builder;->build()Lcom/facebook/share/model/GameRequestContent;");
        GameRequestContent content = p0.build();
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Builder;->build()Lcom/facebook/share/model/GameRequestContent;");
        return content;
    }

    /**
     * Root of the builder chain. When disabled it returns null, and each later builder wrapper
     * checks the same flag before touching its builder argument.
     */
    public static GameRequestContent.Builder safedk_GameRequestContent$Builder_init_647d5d8796b7db01f0aa6df47fbf78ea() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/model/GameRequestContent$Builder;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Builder;-><init>()V");
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Builder;-><init>()V");
        return builder;
    }

    /**
     * onCreate passes the APP_NON_USERS filter obtained through the field wrapper below.
     */
    public static GameRequestContent.Builder safedk_GameRequestContent$Builder_setFilters_c9c82bca80c54f8eb336864de8001f1e(GameRequestContent.Builder p0,
            GameRequestContent.Filters p1) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/model/GameRequestContent$Builder;->setFilters(Lcom/facebook/share/model/GameRequestContent$Filters;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Builder;->setFilters(Lcom/facebook/share/model/GameRequestContent$Filters;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        GameRequestContent.Builder builder = p0.setFilters(p1);
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Builder;->setFilters(Lcom/facebook/share/model/GameRequestContent$Filters;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        return builder;
    }

    /**
     * onCreate passes inviteMessage after the two-character fallback has been applied.
     */
    public static GameRequestContent.Builder safedk_GameRequestContent$Builder_setMessage_cf6cb1e03843200b768f9c976c220a17(GameRequestContent.Builder p0,
            String p1) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/model/GameRequestContent$Builder;->setMessage(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Builder;->setMessage(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        GameRequestContent.Builder builder = p0.setMessage(p1);
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Builder;->setMessage(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        return builder;
    }

    /**
     * The title comes from getApplicationName, so it is "" when the label lookup failed.
     */
    public static GameRequestContent.Builder safedk_GameRequestContent$Builder_setTitle_fd0a9b28f3e84042f17b398fef49876f(GameRequestContent.Builder p0,
            String p1) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/model/GameRequestContent$Builder;->setTitle(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Builder;->setTitle(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        GameRequestContent.Builder builder = p0.setTitle(p1);
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Builder;->setTitle(Ljava/lang/String;)Lcom/facebook/share/model/GameRequestContent$Builder;");
        return builder;
    }

    /**
     * The content parameter is typed Object. onCreate passes the GameRequestContent built in the
     * background task.
     */
    public static void safedk_GameRequestDialog_show_040ccb5fc6bbd66ed0fd930b9bac9769(GameRequestDialog p0,
            Object p1) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog;->show(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/widget/GameRequestDialog;->show(Ljava/lang/Object;)V");
        p0.show(p1);
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog;->show(Ljava/lang/Object;)V");
    }

    /**
     * Reads the static APP_NON_USERS filter. When disabled it returns DexBridge's empty Filters
     * object instead.
     */
    public static GameRequestContent.Filters safedk_getSField_GameRequestContent$Filters_APP_NON_USERS_527acb099111e6d4a42b78bdd1d01d22() {
        Logger.d("Facebook|SafeDK: SField> Lcom/facebook/share/model/GameRequestContent$Filters;->APP_NON_USERS:Lcom/facebook/share/model/GameRequestContent$Filters;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return (GameRequestContent.Filters) DexBridge.generateEmptyObject("Lcom/facebook/share/model/GameRequestContent$Filters;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/model/GameRequestContent$Filters;->APP_NON_USERS:Lcom/facebook/share/model/GameRequestContent$Filters;");
        GameRequestContent.Filters filters = GameRequestContent.Filters.APP_NON_USERS;
        instance.stopMeasure("Lcom/facebook/share/model/GameRequestContent$Filters;->APP_NON_USERS:Lcom/facebook/share/model/GameRequestContent$Filters;");
        return filters;
    }

    /**
     * Returns null when disabled. onCreate then passes that null on to setCurrentAccessToken,
     * whose wrapper also returns early in that state.
     */
    public static AccessToken safedk_AccessToken_getCurrentAccessToken_df3330f84b4803615a26d5329223cccc() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        instance.stopMeasure("Lcom/facebook/AccessToken;->getCurrentAccessToken()Lcom/facebook/AccessToken;");
        return currentAccessToken;
    }

    /**
     * Returns false when disabled, so onCreate keeps the manager's token instead of falling back
     * to Facebook's current one.
     */
    public static boolean safedk_AccessToken_isExpired_306958b878d820257e6c389d03ea9f89(AccessToken p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->isExpired()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook", "Lcom/facebook/AccessToken;->isExpired()Z");
        boolean expired = p0.isExpired();
        instance.stopMeasure("Lcom/facebook/AccessToken;->isExpired()Z");
        return expired;
    }

    /**
     * Installs the token chosen in onCreate. It can receive null when neither source held a token.
     */
    public static void safedk_AccessToken_setCurrentAccessToken_ad0ff24a403e5dbfbfc16233ef155442(AccessToken p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
        AccessToken.setCurrentAccessToken(p0);
        instance.stopMeasure("Lcom/facebook/AccessToken;->setCurrentAccessToken(Lcom/facebook/AccessToken;)V");
    }

    /**
     * Creates the manager that is shared by registerCallback and onActivityResult.
     */
    public static CallbackManager safedk_CallbackManager$Factory_create_d24089811715ed4ac95320aa359d024f() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        CallbackManager manager = CallbackManager.Factory.create();
        instance.stopMeasure("Lcom/facebook/CallbackManager$Factory;->create()Lcom/facebook/CallbackManager;");
        return manager;
    }

    /**
     * Returns whether the manager handled the result. onActivityResult does not use this value.
     */
    public static boolean safedk_CallbackManager_onActivityResult_698abb39f72d104043378d02478567b8(CallbackManager p0,
            int p1, int p2, Intent p3) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        boolean onActivityResult = p0.onActivityResult(p1, p2, p3);
        instance.stopMeasure("Lcom/facebook/CallbackManager;->onActivityResult(IILandroid/content/Intent;)Z");
        return onActivityResult;
    }

    /**
     * Returns false when disabled. That makes onCreate call the sdkInitialize wrapper, which then
     * also returns early.
     */
    public static boolean safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->isInitialized()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->isInitialized()Z");
        boolean initialized = FacebookSdk.isInitialized();
        instance.stopMeasure("Lcom/facebook/FacebookSdk;->isInitialized()Z");
        return initialized;
    }

    /**
     * onCreate passes the host activity as the context.
     */
    public static void safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(Context p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        FacebookSdk.sdkInitialize(p0);
        instance.stopMeasure("Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
    }

    /**
     * A static check needing no dialog instance. Returning false stops onCreate from starting the
     * background task and showing the dialog.
     */
    public static boolean safedk_GameRequestDialog_canShow_0aaf7385791559059ea83f9596b0e0c2() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog;->canShow()Z");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook", "Lcom/facebook/share/widget/GameRequestDialog;->canShow()Z");
        boolean canShow = GameRequestDialog.canShow();
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog;->canShow()Z");
        return canShow;
    }

    /**
     * Binding the dialog to a support Fragment rather than the activity routes its result to this
     * fragment's onActivityResult.
     */
    public static GameRequestDialog safedk_GameRequestDialog_init_26c6ab21b5265368132b3be049d0fbdb(Fragment p0) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog;-><init>(Landroid/support/v4/app/Fragment;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/widget/GameRequestDialog;-><init>(Landroid/support/v4/app/Fragment;)V");
        GameRequestDialog dialog = new GameRequestDialog(p0);
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog;-><init>(Landroid/support/v4/app/Fragment;)V");
        return dialog;
    }

    /**
     * Takes a raw FacebookCallback. onCreate supplies one typed for GameRequestDialog.Result.
     */
    public static void safedk_GameRequestDialog_registerCallback_2e40c54da0c544a36ba0c938b4add1ba(GameRequestDialog p0,
            CallbackManager p1, FacebookCallback p2) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/share/widget/GameRequestDialog;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.facebook",
                "Lcom/facebook/share/widget/GameRequestDialog;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
        p0.registerCallback(p1, p2);
        instance.stopMeasure("Lcom/facebook/share/widget/GameRequestDialog;->registerCallback(Lcom/facebook/CallbackManager;Lcom/facebook/FacebookCallback;)V");
    }

    /**
     * Unlike the Facebook wrappers, this one has no SDK-enabled check and no timing. A null intent
     * yields DexBridge's empty String; otherwise it is a plain getStringExtra, which gives null
     * for a missing key.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
