/*
 * Hosts the SDK's full-screen UI: the "PalmpleUI_Number" intent extra picks which fragment fills
 * palmple_container, or starts a dialog, permission request or share intent with no fragment at
 * all. Fragments send later events through onReceive, which swaps the container's fragment for
 * notice, ban, update, terms, sleep, start and push actions. Results go back to the game through
 * StoveNotifier, usually followed by finish(). onCreate registers stoveEventListener with StoveSdk
 * and onDestroy clears it. onResume and onPause switch the heartbeat service on and off. requestId
 * is shared state: several branches set it, and later callbacks and onDestroy read it.
 */
package com.fenvozo.stovesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.CallbackManager;
import com.google.android.gms.plus.PlusShare;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.AccountFragment;
import com.fenvozo.stovesdk.fragment.AdsPopupFragment;
import com.fenvozo.stovesdk.fragment.BanFragment;
import com.fenvozo.stovesdk.fragment.ChangePasswdFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterOverwriteFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterTransferFragment;
import com.fenvozo.stovesdk.fragment.ConnectOverwriteFragment;
import com.fenvozo.stovesdk.fragment.CrossPromotionFragment;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.FacebookFriendListFragment;
import com.fenvozo.stovesdk.fragment.FacebookInviteFragment;
import com.fenvozo.stovesdk.fragment.JoinFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountLoginByEmailFragment;
import com.fenvozo.stovesdk.fragment.LoginFragment;
import com.fenvozo.stovesdk.fragment.LoginModuleFragment;
import com.fenvozo.stovesdk.fragment.NoticeFragment;
import com.fenvozo.stovesdk.fragment.OfferWallFragment;
import com.fenvozo.stovesdk.fragment.PopupNoticeFragment;
import com.fenvozo.stovesdk.fragment.QurareLoginWebFragment;
import com.fenvozo.stovesdk.fragment.ResetPasswordFragment;
import com.fenvozo.stovesdk.fragment.SettingFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.StoveAppAuthLoginFragment;
import com.fenvozo.stovesdk.fragment.StoveLoginFragment;
import com.fenvozo.stovesdk.fragment.UpdateFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdk.fragment.WebViewFragment;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.GoogleIabFragment;
import com.fenvozo.stovesdkcore.fragment.MyCardIabFragment;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.fragment.TStoreIabFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the fragment event listener, so fragments can hand actions back to
 * onReceive, which replaces the fragment in palmple_container.
 */
@SuppressLint("NewApi")
public class StoveActivity extends FragmentActivity implements StoveCoreFragment.onFragmentEventListener {
    /**
     * Request code for the share intent started in layoutInit case 200; onActivityResult matches
     * it to report result id 20 and finish.
     */
    public static final int REQUEST_PLUS_SHARE = 100;
    /**
     * Passed to StoveSdk.checkPermission in layoutInit case 98; onRequestPermissionsResult sends
     * results with this code to StoveSdk, and results with any other code to the current fragment.
     */
    public static final int REQUEST_PERMISSION_CHECK = 2;
    private final String TAG = "StoveActivity";
    private LoginPresenter mPresenter;
    /**
     * Value of the "PalmpleUI_Number" extra, left at 0 when the intent has no extras; onDestroy
     * only reports a launch UI closure when it is 13.
     */
    private int uiNum;
    /**
     * Sub-screen picked by selectLaunchUIFragment: the JSON "ui_num", the "UIID" extra (default
     * -1) for ads, or 8/9 for popup notices. onDestroy compares it against an exclusion list.
     */
    private int launchUiNum = 0;
    /**
     * Created in onCreate and fed every activity result in onActivityResult.
     */
    private CallbackManager mFbManager;
    /**
     * Id of the game's pending request, read from the "palmple_requestid" extra by several
     * layoutInit branches and by selectLaunchUIFragment. Dialog callbacks, the share result,
     * permission results and onDestroy's launch UI report reuse it, so it stays null if no branch
     * set it.
     */
    private String requestId;
    /**
     * Created in onCreate; every request added carries TAG so onDestroy can cancel all of them
     * with cancelAll(TAG).
     */
    private RequestQueue mQueue;

    /**
     * Static, so it outlives a single activity instance; case 98 sets it from "disable_dialog" and
     * onRequestPermissionsResult passes it to StoveSdk.
     */
    private static boolean isPermissionDisableDialog = false;

    /**
     * One dialog shared by all showStoveAlertDialog calls; the confirm button resets it to null
     * and onDestroy dismisses it if still present.
     */
    private AlertDialog mStoveAlertDialog = null;
    /**
     * Registered with StoveSdk in onCreate. Each event is either forwarded at once or held in an
     * alert until the user confirms, depending on Stove.useStoveAlertDialog(); both paths
     * unregister the listener and finish.
     */
    StoveCoreInterface.StoveEventListener stoveEventListener = new StoveCoreInterface.StoveEventListener() {
        @Override
        public void notifyStoveEventAction(int returnCode, String returnMessage, boolean fromHeartbeat) {
            // Without the alert, the event result goes out right away; the listener is cleared
            // before finish so no further events reach a closing activity.
            if (!Stove.useStoveAlertDialog()) {
                StoveNotifier.notifyEventIdResult(returnCode, returnMessage, fromHeartbeat);
                StoveSdk.getInstance().setViewListener(null);
                finish();
            }
            else {
                showStoveAlertDialog(returnCode, returnMessage, fromHeartbeat);
            }
        }

        @Override
        public void closeView() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StoveLogger.d(TAG, "open stove activity");
        // set anim empty
        overridePendingTransition(0, 0);
        // Orientation comes from the online settings, so the screen rotates the way the game
        // configured before any layout is inflated.
        setRequestedOrientation(getOrientation());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stove);

        FrameLayout flBackground = (FrameLayout) findViewById(R.id.palmple_container);
        // Making the container clickable lets taps on empty background reach the listener, which
        // hides the soft keyboard.
        flBackground.setClickable(true);
        flBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(StoveActivity.this, v);
            }
        });

        mPresenter = new LoginPresenter(this);
        // Tells the presenter that login flows started here run with UI.
        mPresenter.setUseUI(true);
        StoveSdk.getInstance().setViewListener(stoveEventListener);

        mFbManager = CallbackManager.Factory.create();

        // With no extras, layoutInit is skipped, uiNum stays 0 and the container stays empty.
        if (getIntent().getExtras() != null) {
            uiNum = getIntent().getIntExtra("PalmpleUI_Number", 0);
            layoutInit(uiNum);
        }

        mQueue = Volley.newRequestQueue(getApplicationContext());

        // Runs for every launch, after layoutInit, even when a branch has already called finish; a
        // non-link intent still goes to notifyScheme.
        parseStoveLink(getIntent());
    }

    /**
     * Maps the online screen orientation setting to an Android request: 0 gives sensor portrait, 1
     * gives sensor landscape, and any other value gives full sensor rotation.
     */
    public static int getOrientation() {
        if (OnlineSetting.getInstance().getScreenOrientation() == 0) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        else if (OnlineSetting.getInstance().getScreenOrientation() == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
    }

    /**
     * Shows a non-cancelable yes/no dialog. Either button sends a PUT to the push URL with "1" for
     * yes and "0" for no. Every outcome (return_code 0, a server error code, or a network error)
     * ends in notifyLogin with code 0, "Success" and the current account info, so the push choice
     * never stops the login from completing.
     */
    private void dialogPushAgree() {
        DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag defaults to "0", so any button other than positive counts as a refusal.
                String pushAgree = "0";
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    pushAgree = "1";
                }

                Bundle params = new Bundle();
                // The flag is formatted into the URL; params stays an empty bundle and carries no
                // body fields.
                String url = String.format(StoveURL.STOVE_SERVER_API_GAME_PUSH, pushAgree);
                JsonObjectRequest request = StoveUtils.newStoveRequest(StoveActivity.this, Request.Method.PUT, url, params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                StoveProgress.destroyProgressBar();
                                // optInt returns 0 when "return_code" is missing, so a response
                                // without that field takes the success branch.
                                int rCode = response.optInt("return_code");
                                String rMsg = response.optString("return_message");

                                if (rCode == 0) {
                                    notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                                }
                                else {

                                    // A non-zero code shows the server's return_message, but login
                                    // success is still reported just after.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(StoveActivity.this);
                                    builder.setPositiveButton(android.R.string.ok, null);
                                    builder.setMessage(rMsg);
                                    builder.show();

                                    notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                StoveProgress.destroyProgressBar();
                                StoveLogger.e("StoveActivity", "Push game first active Error", error);

                                // Network failures show a generic message and still report login
                                // success.
                                AlertDialog.Builder builder = new AlertDialog.Builder(StoveActivity.this);
                                builder.setMessage(R.string.common_ui_label_networkcontents);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                                notifyLogin(StoveActivity.this, requestId, 0, "Success", Stove.getAccountInfo());
                            }
                        });
                // newStoveRequest can return null; then no progress bar is shown and nothing is
                // queued.
                if (request != null) {
                    StoveProgress.createProgressBar(StoveActivity.this, false);
                    // The tag lets onDestroy cancel this request through mQueue.cancelAll(TAG).
                    request.setTag(TAG);
                    mQueue.add(request);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message includes the app's label, read through StoveUtils.getAppLabel.
        builder.setMessage(getString(R.string.login_autoguest_pushagree, StoveUtils.getAppLabel(getApplicationContext())))
               .setPositiveButton(R.string.login_autoguest_pushagree_button_yes, mListener)
               .setNegativeButton(R.string.login_autoguest_pushagree_button_no, mListener)
               .setCancelable(false)
               .show();
    }

    /**
     * Maps a UI number to a screen. Branches that build a fragment break out to the tail, where a
     * null fragment finishes the activity and any other fragment is added to palmple_container.
     * Branches that return (201, 202, 301, 98, 99, 100, 200, 30) show a dialog, permission request
     * or share intent themselves, or do nothing. Unknown keys leave fragment null and so finish.
     * Cases 6 and 7 in return-notice mode may also leave it null, finishing after notifying.
     */
    private void layoutInit(int key) {
        Fragment fragment = null;
        switch (key) {
            case 0:
                // A non-empty recent-login list selects EasyLoginFragment seeded with that list; a
                // null or empty list falls back to StartFragment. onReceive's START action and
                // case 30's manual-login callback use the same rule.
                ArrayList<AccountInfo> recent = StoveLoginInfoManager.getRecentLoginInfo(this, true);
                if (recent != null && recent.size() > 0) {
                    fragment = new EasyLoginFragment();
                    EasyLoginFragment easyLoginFragment = (EasyLoginFragment) fragment;
                    if (easyLoginFragment != null) {
                        easyLoginFragment.setRecentLoginList(recent);
                    }
                }
                else {
                    fragment = new StartFragment();
                }
                break;
            case 1:
            case 22:
                // Cases 1 and 22 open the terms screen with term type 2 and the key as uiID. Any
                // JSON in "palmple_message" is merged into the arguments on top of those two
                // values.
                Bundle agreebundle = new Bundle();
                agreebundle.putInt("uiID", key);
                agreebundle.putInt("stove_term_type", 2);
                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("palmple_message"))) {
                    // A parse or encoding failure is only printed; the terms fragment is still
                    // shown with the base arguments.
                    try {
                        agreebundle.putAll(JSONUtil.getJsonToBundle(new JSONObject(getIntent().getStringExtra("palmple_message"))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                fragment = new UserAgreeNewFragment();
                if (fragment != null) {
                    fragment.setArguments(agreebundle);
                }
                break;
            case 3:
                fragment = new LoginFragment();
                break;
            case 4:
                fragment = new JoinFragment();

                // "is_launch_ui" marks the join screen as opened from the main launch flow.
                if (getIntent().getBooleanExtra("is_launch_ui", false)) {
                    JoinFragment joinFragment = (JoinFragment) fragment;
                    if (joinFragment != null) {
                        joinFragment.setIsMainLaunch(true);
                    }
                }

                String mMessage = getIntent().getStringExtra("palmple_message");
                // A missing or malformed "palmple_message" (new JSONObject(null) throws too) is
                // caught and logged, and the join screen then opens without an age.
                try {
                    JSONObject jsonObject = new JSONObject(mMessage);
                    String mAge = jsonObject.optString("age");
                    JoinFragment joinFragment = (JoinFragment) fragment;
                    if (joinFragment != null) {
                        joinFragment.setmAge(mAge);
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                break;
            case 5:
                fragment = new BanFragment();
                // BanFragment receives the whole intent extras bundle as its arguments.
                Bundle bundle = getIntent().getExtras();
                if (fragment != null) {
                    fragment.setArguments(bundle);
                }
                break;
            case 6:
                // In return-notice mode no notice screen is shown: the user is logged out and the
                // notice is forwarded to the game. Heartbeat notices go out under id 2 with code
                // 0; all others go under the login API id with code 39004. fragment stays null, so
                // the tail finishes the activity.
                if (Stove.isReturnNotice()) {
                    requestId = getIntent().getStringExtra("palmple_requestid");
                    String message = getIntent().getStringExtra("palmple_message");

                    NoticeInfo info = null;
                    if (message != null) {
                        // The message is parsed twice: as NoticeInfo to read its heartbeat flag,
                        // and as a raw JSONObject with "isHeartbeat" removed for the game. A null
                        // message leaves info null, the JSONObject constructor throws, and outInfo
                        // stays null, so the non-heartbeat path runs with null data.
                        info = StoveGson.gson.fromJson(message, NoticeInfo.class);
                    }

                    JSONObject outInfo = null;
                    try {
                        outInfo = new JSONObject(message);
                        outInfo.remove("isHeartbeat");
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "", e);
                    }

                    if (info != null && info.isHeartbeat()) {
                        Stove.logoutWithHeartBeat(this);
                        StoveNotifier.notifyCustom(requestId, 2, 0, "Check Notice", "notice_info", outInfo);
                    }
                    else {
                        Stove.logoutWithHeartBeat(this);
                        StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "notice_info", outInfo);
                    }
                }
                else {
                    fragment = new NoticeFragment();
                }
                break;
            case 7:
                // Same forwarding as case 6, for update info. A heartbeat update goes out under id
                // 32; update_code 1 instead keeps the UI by storing the info and showing
                // UpdateFragment; anything else logs out and reports 39004.
                if (Stove.isReturnNotice()) {
                    requestId = getIntent().getStringExtra("palmple_requestid");
                    String message = getIntent().getStringExtra("palmple_message");

                    UpdateInfo info = null;
                    if (message != null) {
                        info = StoveGson.gson.fromJson(message, UpdateInfo.class);
                    }

                    JSONObject outInfo = null;
                    try {
                        outInfo = new JSONObject(message);
                        outInfo.remove("isHeartbeat");
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "", e);
                    }

                    if (info != null && info.isHeartbeat()) {
                        Stove.logoutWithHeartBeat(this);
                        StoveNotifier.notifyCustom(requestId, 32, 0, "Check Notice", "update_info", outInfo);
                    }
                    else if (info != null && info.getUpdate_code() == 1) {
                        Stove.setUpdateInfo(info);
                        fragment = new UpdateFragment();
                    }
                    else {
                        Stove.logoutWithHeartBeat(this);
                        StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "update_info", outInfo);
                    }
                }
                else {
                    fragment = new UpdateFragment();
                }
                break;
            case 13:
                // Launch UI; a null result from selectLaunchUIFragment makes the tail finish the
                // activity.
                fragment = selectLaunchUIFragment();
                break;
            case 14:
                fragment = new SettingFragment();
                break;
            case 16:
                fragment = new ResetPasswordFragment();
                break;
            case 20:
            case 21:
                // Cases 20 and 21 open the terms screen with term type 2 replaced by 1 and no
                // message data merged in.
                Bundle joinBundle = new Bundle();
                joinBundle.putInt("uiID", key);
                joinBundle.putInt("stove_term_type", 1);
                fragment = new UserAgreeNewFragment();
                if (fragment != null) {
                    fragment.setArguments(joinBundle);
                }
                break;
            case 9:
                fragment = new GoogleIabFragment();
                break;
            case 11:
                fragment = new TStoreIabFragment();
                break;
            case 12:
                fragment = new MyCardIabFragment();
                break;
            case 124:
                fragment = new FacebookInviteFragment();
                break;
            case 125:
                fragment = new QurareLoginWebFragment();
                break;
            case 123:
                fragment = new FacebookFriendListFragment();
                break;
            case 26:
                // The request id is passed in the fragment arguments as well as kept in the field.
                requestId = getIntent().getStringExtra("palmple_requestid");
                fragment = new ChangePasswdFragment();
                Bundle b = new Bundle();
                b.putString("palmple_requestid", requestId);
                if (fragment != null) {
                    fragment.setArguments(b);
                }
                break;
            case 23:
                fragment = new StartFragment();
                Bundle bStart = new Bundle();
                // StartFragment receives this flag as an argument; the key is a string copied as
                // it stands.
                bStart.putBoolean("com.palmple.action.LOGIN_INPUT_ACCOUNT", true);
                if (fragment != null) {
                    fragment.setArguments(bStart);
                }
                break;
            case 201:
            case 202:
                // No fragment is added and finish is not called here, so only parseStoveLink in
                // onCreate can close the activity.
                return;
            case 301:
                // An empty or missing extra keeps any requestId already held instead of replacing
                // it with null.
                if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("palmple_requestid"))) {
                    requestId = getIntent().getStringExtra("palmple_requestid");
                }

                dialogPushAgree();
                return;
            case 25:
                // Case 25 builds the terms screen from the JSON message, with uiID 25, term type
                // 1, the launch flag and the age. A missing or malformed message throws before the
                // fragment is created, leaving fragment null so the tail finishes.
                try {
                    String msg = getIntent().getStringExtra("palmple_message");
                    JSONObject jsonMessage = new JSONObject(msg);

                    Bundle regBundle = new Bundle();
                    regBundle.putAll(JSONUtil.getJsonToBundle(jsonMessage));
                    regBundle.putInt("uiID", 25);
                    regBundle.putInt("stove_term_type", 1);
                    regBundle.putBoolean("is_launch_ui", getIntent().getBooleanExtra("is_launch_ui", false));

                    fragment = new UserAgreeNewFragment();
                    if (fragment != null) {
                        fragment.setArguments(regBundle);
                    }

                    UserAgreeNewFragment joinFragment = (UserAgreeNewFragment) fragment;
                    String age = jsonMessage.optString("age");
                    if (joinFragment != null) {
                        joinFragment.setAge(age);
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "JoinFragment new Instance Error", e);
                }
                break;
            // Case 98 requests runtime permissions. The JSON message gives "disable_dialog" and
            // "append_permissions", which may be an array or a single string; other types are
            // ignored. Each listed permission is marked as checked in StoveShare before
            // checkPermission runs.
            case 98:
                requestId = getIntent().getStringExtra("palmple_requestid");
                String msg = getIntent().getStringExtra("palmple_message");
                JSONObject json = null;
                try {
                    json = new JSONObject(msg);
                    isPermissionDisableDialog = json.optBoolean("disable_dialog", false);
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                List<String> append_permissions = new ArrayList<String>();
                if (json != null && json.has("append_permissions")) {
                    Object opt = json.opt("append_permissions");
                    if (opt instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) opt;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String permission = jsonArray.optString(i);
                            append_permissions.add(permission);
                            StoveShare.setPermissionChecked(getApplicationContext(), permission);
                        }
                    }
                    else if (opt instanceof String) {
                        String permission = opt.toString();
                        append_permissions.add(permission);
                        StoveShare.setPermissionChecked(getApplicationContext(), permission);
                    }
                }

                // When checkPermission returns true, result id 13 with code 0 is reported and the
                // activity finishes. Otherwise it stays open, and onRequestPermissionsResult
                // forwards results with REQUEST_PERMISSION_CHECK to StoveSdk.
                if (StoveSdk.getInstance().checkPermission(this, REQUEST_PERMISSION_CHECK, append_permissions)) {
                    StoveNotifier.notifyBaseModel(new BaseResult(13, requestId, 0, "Success"));
                    finish();
                }
                return;
            // Case 99 handles a sleeping account. Stored credentials are read from the message; a
            // parse failure leaves them empty with login type -1. They are copied into finals
            // because the dialog callback captures them.
            case 99: {
                requestId = getIntent().getStringExtra("palmple_requestid");
                String sleepMsg = getIntent().getStringExtra("palmple_message");
                String sleepMemberId = "";
                String sleepPasswd = "";
                int sleepLoginType = -1;
                String sleepRefreshToken = "";
                try {
                    JSONObject sleepJson = new JSONObject(sleepMsg);
                    sleepMemberId = sleepJson.optString("member_id");
                    sleepPasswd = sleepJson.optString("passwd");
                    sleepLoginType = sleepJson.optInt("login_type");
                    sleepRefreshToken = sleepJson.optString("refresh_token");
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }
                final String awakeMemberId = sleepMemberId;
                final String awakePasswd = sleepPasswd;
                final int awakeLoginType = sleepLoginType;
                final String awakeRefreshToken = sleepRefreshToken;
                StoveUtils.FragmentAlert sleepAlert = StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), new StoveUtils.OnSleepAccountListener() {
                    @Override
                    public void onAwake(int sleepReturnCode, String sleepJsonMessage) {
                        // On a successful wake the refresh token is saved, then login is retried
                        // in this order: member id plus password when both are set, else the
                        // refresh token, else autologin. For example, an empty passwd with
                        // refresh_token "r" takes the refresh-token path.
                        if (sleepReturnCode == 0) {
                            StoveShare.setLoginRefreshToken(StoveActivity.this, Stove.getRefreshToken());
                            if (!TextUtils.isEmpty(awakeMemberId) && !TextUtils.isEmpty(awakePasswd)) {
                                mPresenter.requestLogin(requestId, awakeMemberId, awakePasswd, awakeLoginType);
                            } else if (!TextUtils.isEmpty(awakeRefreshToken)) {
                                mPresenter.requestRefreshTokenLogin(requestId, awakeRefreshToken, false);
                            } else {
                                mPresenter.requestAutologin(requestId, false);
                            }
                        } else {
                            // Any failure code other than 39003 with a non-empty message shows the
                            // message; every failure is reported as a login result, then the user
                            // is logged out and the activity finishes.
                            if (sleepReturnCode != 39003 && !TextUtils.isEmpty(sleepJsonMessage)) {
                                StoveUtils.showAlert(StoveActivity.this, "", sleepJsonMessage);
                            }
                            StoveNotifier.notifyLogin(StoveActivity.this, requestId, sleepReturnCode, sleepJsonMessage);
                            Stove.logout(StoveActivity.this);
                            finish();
                        }
                    }
                });

                FragmentManager sleepFm = getSupportFragmentManager();
                if (sleepAlert != null) {
                    sleepAlert.show(sleepFm, "dialog");
                }
                return;
            }
            case 100:
                // Case 100 shows the SDK alert from return_code and return_message, always marked
                // as coming from the heartbeat. A parse failure finishes at once.
                String message = getIntent().getStringExtra("palmple_message");
                try {
                    JSONObject json2 = new JSONObject(message);
                    showStoveAlertDialog(json2.optInt("return_code"), json2.optString("return_message"), true);
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                    finish();
                }
                return;
            case 200:
                requestId = getIntent().getStringExtra("palmple_requestid");
                String contentDescription = getIntent().getStringExtra("content_description");
                String contentUrl = getIntent().getStringExtra("content_url");

                // The share intent carries the description as text and the URL as content; its
                // result is handled in onActivityResult under REQUEST_PLUS_SHARE.
                Intent shareIntent = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(contentDescription)
                        .setContentUrl(Uri.parse(contentUrl))
                        .getIntent();

                startActivityForResult(shareIntent, REQUEST_PLUS_SHARE);
                return;
            case 101:
                fragment = new StoveAppAuthLoginFragment();
                break;
            // Case 30 handles a withdrawn account. The JSON message holds the withdrawal date,
            // stored credentials and a login-module flag. If the message is not JSON, the raw
            // string is used as withdraw_dt and the credentials keep their empty defaults.
            case 30:
                requestId = getIntent().getStringExtra("palmple_requestid");
                String mMsg = getIntent().getStringExtra("palmple_message");
                String withdraw_dt = "";
                String member_id = "";
                String passwd = "";
                int login_type = -1;
                String refresh_token = "";
                boolean is_login_module = false;
                try {
                    JSONObject jsonMessage = new JSONObject(mMsg);
                    withdraw_dt = jsonMessage.optString("withdraw_dt");
                    member_id = jsonMessage.optString("member_id");
                    passwd = jsonMessage.optString("passwd");
                    login_type = jsonMessage.optInt("login_type");
                    refresh_token = jsonMessage.optString("refresh_token");
                    is_login_module = jsonMessage.optBoolean("is_login_module");
                } catch (Exception e) {
                    withdraw_dt = mMsg;
                    StoveLogger.e(TAG, "", e);
                }
                final String memerId = member_id;
                final String passwd1 = passwd;
                final int loginType = login_type;
                final String refreshToken = refresh_token;
                final boolean isLoginModule = is_login_module;
                final String lastMessage = mMsg;
                StoveUtils.UnregisterCancleFragmentAlert alert = StoveUtils.UnregisterCancleFragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), withdraw_dt, new StoveUtils.OnUnregistAccountListener() {
                    @Override
                    public void onUnregistCancel(int unregistReturnCode, String unregistJsonMessage) {
                        int returnCode = unregistReturnCode;
                        String jsonMessage = unregistJsonMessage;
                        // Cancelling the withdrawal retries login in the same order as the sleep
                        // case: id and password, then refresh token, then autologin.
                        if (returnCode == 0) {
                            if (!TextUtils.isEmpty(memerId) && !TextUtils.isEmpty(passwd1)) {
                                mPresenter.requestLogin(requestId, memerId, passwd1, loginType);
                            } else if (!TextUtils.isEmpty(refreshToken)) {
                                mPresenter.requestRefreshTokenLogin(requestId, refreshToken, false);
                            } else {
                                mPresenter.requestAutologin(requestId, false);
                            }
                        } else {
                            // A failed cancel reports the returned code and message as the login
                            // result and closes.
                            LoginModel model = new LoginModel(requestId, returnCode, jsonMessage);
                            StoveNotifier.notifyLogin(model);
                            finish();
                        }
                    }

                    @Override
                    public void onUnregistManualLogin() {
                        // Choosing manual login resolves in one of three ways. In return-notice
                        // mode it logs out and reports 10172 with the original message. In
                        // guest-start mode or a login-module flow it logs out and reports 39003
                        // "Task canceled". Otherwise it stays open and replaces the dialog's
                        // background with the easy-login or start screen.
                        if (Stove.isReturnNotice()) {
                            Stove.logout(getApplicationContext());
                            LoginModel model = new LoginModel(requestId, 10172, lastMessage);
                            StoveNotifier.notifyLogin(model);
                            finish();
                        }
                        else if (Stove.isGuestStartMode() || isLoginModule) {
                            Stove.logout(getApplicationContext());
                            LoginModel model = new LoginModel(requestId, 39003, "Task canceled");
                            StoveNotifier.notifyLogin(model);
                            finish();
                        }
                        else {
                            Fragment fragment;
                            ArrayList<AccountInfo> recent = StoveLoginInfoManager.getRecentLoginInfo(StoveActivity.this, true);
                            if (recent != null && recent.size() > 0) {
                                fragment = new EasyLoginFragment();
                                EasyLoginFragment easyLoginFragment = (EasyLoginFragment) fragment;
                                if (easyLoginFragment != null) {
                                    easyLoginFragment.setRecentLoginList(recent);
                                }
                            }
                            else {
                                fragment = new StartFragment();
                            }
                            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
                        }
                    }
                });

                FragmentManager fm = getSupportFragmentManager();
                if (alert != null) {
                    alert.show(fm, "dialog2");
                }
                return;
        }

        // Reached only by branches that break; a null fragment closes the activity instead of
        // leaving an empty container.
        if (fragment == null) {
            finish();
        }else  {
            addFragment(fragment);
        }
    }

    /**
     * Chooses the launch UI fragment from intent extras in three modes. If "adsOnly" is present,
     * it shows AdsPopupFragment, taking launchUiNum from "UIID". If "isManual" is absent, the JSON
     * "ui_num" in palmple_message drives a switch. If "isManual" is present, it shows
     * PopupNoticeFragment with launchUiNum 9 for "true" (any case) and 8 otherwise. Several paths
     * return null, and layoutInit then finishes.
     */
    private Fragment selectLaunchUIFragment() {
        Fragment launchUIFragment = null;
        if(getIntent()!=null){
        String msg = getIntent().getStringExtra("palmple_message");
        String strIsManual = getIntent().getStringExtra("isManual");
        requestId = getIntent().getStringExtra("palmple_requestid");
        boolean isManual = false;

            if(getIntent().getStringExtra("adsOnly")!=null){
                launchUiNum = getIntent().getIntExtra("UIID", -1);
                launchUIFragment = new AdsPopupFragment();
            }else if (strIsManual == null) {

                if (!StoveUtils.isNull(msg)) {
                    try {
                        JSONObject jsO = new JSONObject(msg);
                        // getInt throws when "ui_num" is missing or not numeric; the catch below
                        // reports 32002 "Json Parsing Error." and finishes.
                        launchUiNum = jsO.getInt("ui_num");

                        // The number is stored in Stove before the switch, so even an invalid
                        // value is recorded.
                        Stove.setUiNumber(launchUiNum);

                        switch (launchUiNum) {
                            // These seven numbers share WebViewFragment; the number passed through
                            // setUIID tells it which page to open.
                            case 1:
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 12:
                            case 13:
                                WebViewFragment web = new WebViewFragment();
                                if (web != null) {
                                    web.setUIID(launchUiNum);
                                }
                                launchUIFragment = web;
                                break;
                            case 23:
                                OfferWallFragment offerWall = new OfferWallFragment();
                                if (offerWall != null) {
                                    offerWall.setUIID(launchUiNum);
                                }
                                launchUIFragment = offerWall;
                                break;
                            case 7:
                                launchUIFragment = new CrossPromotionFragment();
                                boolean bHideOtherGame = false;
                                // "hide_other_game" defaults to false and is passed with the
                                // request id as arguments.
                                if (jsO.has("hide_other_game")){
                                    bHideOtherGame = jsO.optBoolean("hide_other_game", false);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("request_id", requestId);
                                bundle.putBoolean("hide_other_game", bHideOtherGame);

                                if (launchUIFragment != null) {
                                    launchUIFragment.setArguments(bundle);
                                }
                                break;
                            case 17:
                                // The current session is logged out before the login screen is
                                // shown.
                                Stove.logout(this);
                                launchUIFragment = new StoveLoginFragment();
                                break;
                            case 11:
                                // Only account type 0 may open this terms flow; any other type
                                // reports 39002 with UI 11 and returns null, so layoutInit
                                // finishes.
                                switch (Stove.getAccountType()) {
                                    case 0:
                                        Bundle mBundle = new Bundle();
                                        mBundle.putInt("uiID", 22);
                                        mBundle.putInt("stove_term_type", 2);
                                        mBundle.putInt("stove_join_type", 1);
                                        mBundle.putBoolean("stove_transfer", false);

                                        launchUIFragment = new UserAgreeNewFragment();
                                        if (launchUIFragment != null) {
                                            launchUIFragment.setArguments(mBundle);
                                        }
                                        break;
                                    default:
                                        LaunchUIModel registerGuest = new LaunchUIModel(requestId, 39002, "must call guest account type.", 11);
                                        StoveNotifier.notifyLaunchUI(registerGuest);
                                        break;
                                }
                                break;
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                                Bundle lmBundle = new Bundle();
                                lmBundle.putString("palmple_requestid", requestId);

                                if (!TextUtils.isEmpty(msg)) {
                                    lmBundle.putString("palmple_message", msg);
                                }

                                // Each login-module number maps to a join type: 19 gives 2, 20
                                // gives 9, 21 gives 6, and 22 gives 10, with email and password
                                // copied from the JSON. For example, {"ui_num":22,"email":"e"}
                                // yields join type 10 with an empty password.
                                if (launchUiNum == 19) {
                                    lmBundle.putInt("stove_join_type", 2);
                                }
                                else if (launchUiNum == 20) {
                                    lmBundle.putInt("stove_join_type", 9);
                                }
                                else if (launchUiNum == 21) {
                                    lmBundle.putInt("stove_join_type", 6);
                                }
                                else if (launchUiNum == 22) {
                                    lmBundle.putString("email", jsO.optString("email"));
                                    lmBundle.putString("password", jsO.optString("password"));
                                    lmBundle.putInt("stove_join_type", 10);
                                }

                                launchUIFragment = new LoginModuleFragment();
                                if (launchUIFragment != null) {
                                    launchUIFragment.setArguments(lmBundle);
                                }
                                break;
                            case 4:
                                launchUIFragment = new SettingFragment();
                                break;
                            case 18:
                                Bundle loginBundle = new Bundle();
                                loginBundle.putBoolean("isMainLaunch", true);
                                // optString returns an empty string for a missing key, so "age" is
                                // always put, as "" when absent.
                                if (jsO.optString("age") != null) {
                                    loginBundle.putString("age", jsO.optString("age"));
                                }
                                launchUIFragment = new LoginFragment();
                                // These values are merged into the activity's intent extras; they
                                // are not set as fragment arguments.
                                getIntent().putExtras(loginBundle);
                                break;
                            case 30:
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("palmple_requestid", requestId);

                                if (!TextUtils.isEmpty(msg)) {
                                    bundle2.putString("palmple_message", msg);
                                }

                                LoadAccountLoginByEmailFragment loadAccFragment = new LoadAccountLoginByEmailFragment();
                                // The email load-account screen opens in CONNECT mode with the
                                // request id and message as arguments.
                                LoadAccountFragment.LoadType type = LoadAccountFragment.LoadType.CONNECT;
                                if (loadAccFragment != null) loadAccFragment.setLoadType(type);
                                launchUIFragment = loadAccFragment;
                                if (launchUIFragment != null) {
                                    launchUIFragment.setArguments(bundle2);
                                }
                                break;
                            default:
                                // Unlisted numbers report 39002 "Invalid Params." and finish;
                                // launchUIFragment stays null.
                                LaunchUIModel mode = new LaunchUIModel(requestId, 39002, "Invalid Params.");
                                StoveNotifier.notifyLaunchUI(mode);
                                finish();
                                break;
                        }
                    } catch (JSONException e) {
                        StoveLogger.e(TAG, e.toString());
                        LaunchUIModel mode = new LaunchUIModel(requestId, 32002, "Json Parsing Error.");
                        StoveNotifier.notifyLaunchUI(mode);
                        finish();
                    }
                } else {
                    // An empty or missing message finishes without notifying the game.
                    finish();
                }
            } else {
                if (strIsManual.equalsIgnoreCase("true")) {
                    isManual = true;
                }
                if (isManual)
                    launchUiNum = 9;
                else
                    launchUiNum = 8;
                PopupNoticeFragment popupNoticeFragment = new PopupNoticeFragment();
                launchUIFragment = popupNoticeFragment;
            }
        } else {
            finish();
        }

        return launchUIFragment;
    }

    /**
     * The first fragment is added with its class name as tag, so onBackPressed can find it through
     * findFragmentByTag. Later ones replace it without a tag. Neither path calls addToBackStack,
     * so fragments placed here leave the back stack count at 0.
     */
    private void addFragment(Fragment fragment) {
        if (fragment == null) {
            StoveLogger.e(TAG, "fragment is null");
            finish();
        }

        // check container Fragment
        if (getSupportFragmentManager().findFragmentById(R.id.palmple_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.palmple_container, fragment, fragment.getClass().getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A non-zero count means fragments have pushed their own back-stack entries; otherwise the
        // tag-based handlers below run.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (stackCount > 0) {
            // Some fragments handle back themselves, matched by a substring of the class name.
            // UserAgreeNewFragment and both character fragments return after handling it.
            // ConnectOverwriteFragment is only asked when it is a module, and then falls through
            // to the stack pop below as well. Any exception, such as a null current fragment, is
            // swallowed and falls through.
            try {
                Fragment nowFragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
                String nowClassName = nowFragment.getClass().getName();

                if (nowClassName.contains("UserAgreeNewFragment")) {
                    if (nowFragment != null) {
                        UserAgreeNewFragment userAgreeNew = (UserAgreeNewFragment) nowFragment;
                        if (userAgreeNew != null) {
                            userAgreeNew.onBackPressed();
                        }
                        return;
                    }
                }
                else if (nowClassName.contains("ConnectOverwriteFragment")) {
                    if (nowFragment != null) {
                        ConnectOverwriteFragment connectFg = (ConnectOverwriteFragment) nowFragment;
                        if (connectFg.isModule()) {
                            if(connectFg != null) {
                                connectFg.onBackPressed();
                            }
                        }
                    }
                }
                else if (nowClassName.contains("ConnectCharacterTransferFragment")) {
                    if (nowFragment != null) {
                        ConnectCharacterTransferFragment connectFg = (ConnectCharacterTransferFragment) nowFragment;

                        if (connectFg != null) {
                            connectFg.goBack();
                        }
                        return;
                    }
                }
                else if (nowClassName.contains("ConnectCharacterOverwriteFragment")) {
                    if (nowFragment != null) {
                        ConnectCharacterOverwriteFragment connectFg = (ConnectCharacterOverwriteFragment) nowFragment;
                        if(connectFg != null) {
                            connectFg.goBack();
                        }
                        return;
                    }
                }
            } catch (Exception e) { }

            // When the top entry is named after AccountFragment, a ResetPasswordFragment found by
            // tag decides: it pops when it reports going back or is not on its confirm view, and
            // otherwise handles back itself.
            FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager().getBackStackEntryAt(stackCount - 1);
            if (backStackEntry.getName() != null && backStackEntry.getName().equalsIgnoreCase(AccountFragment.class.getName())) {
                ResetPasswordFragment resetFragment = (ResetPasswordFragment) getSupportFragmentManager().findFragmentByTag(ResetPasswordFragment.class.getName());
                if (resetFragment != null) {
                    if (resetFragment.isBack() || !resetFragment.isConfirmView()) {
                        super.onBackPressed();
                    }
                    else if (resetFragment != null) {
                        resetFragment.onBackPressed();
                    }
                }
                else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }


        }
        else {
            // With an empty back stack, each screen is looked up by tag and every match runs its
            // own handler; the checks are independent, not exclusive. Settings, web view and offer
            // wall call super.onBackPressed, which finishes the activity when the stack is empty.
            SettingFragment settingfragment = (SettingFragment) getSupportFragmentManager().findFragmentByTag(SettingFragment.class.getName());
            WebViewFragment webviewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag(WebViewFragment.class.getName());
            PopupNoticeFragment popupnoticeFragment = (PopupNoticeFragment) getSupportFragmentManager().findFragmentByTag(PopupNoticeFragment.class.getName());
            AdsPopupFragment adsPopupFragment = (AdsPopupFragment) getSupportFragmentManager().findFragmentByTag(AdsPopupFragment.class.getName());
            CrossPromotionFragment exitPopupFragment = (CrossPromotionFragment) getSupportFragmentManager().findFragmentByTag(CrossPromotionFragment.class.getName());
            MyCardIabFragment myCardIabFragment = (MyCardIabFragment) getSupportFragmentManager().findFragmentByTag(MyCardIabFragment.class.getCanonicalName());
            OfferWallFragment offerWall = (OfferWallFragment) getSupportFragmentManager().findFragmentByTag(OfferWallFragment.class.getCanonicalName());
            LoadAccountLoginByEmailFragment loadAccFragment = (LoadAccountLoginByEmailFragment)getSupportFragmentManager().findFragmentByTag(LoadAccountLoginByEmailFragment.class.getCanonicalName());
            UserAgreeNewFragment userAgreeNew = (UserAgreeNewFragment) getSupportFragmentManager().findFragmentByTag(UserAgreeNewFragment.class.getCanonicalName());

            if (userAgreeNew != null) {
                if (userAgreeNew != null) {
                    userAgreeNew.onBackPressed();
                }
            }

            if (settingfragment != null) {
                super.onBackPressed();
            }

            if (webviewFragment != null) {
                super.onBackPressed();
            }

            if (popupnoticeFragment != null) {
                if (popupnoticeFragment != null) {
                    popupnoticeFragment.close(true);
                }
            }

            if (adsPopupFragment != null) {
                if (adsPopupFragment != null) {
                    adsPopupFragment.nextUrl();
                }
            }

            if (exitPopupFragment != null) {
                if (exitPopupFragment != null) {
                    exitPopupFragment.close();
                }
            }

            if (myCardIabFragment != null) {
                if (myCardIabFragment != null) {
                    myCardIabFragment.onBackPressed();
                }
            }

            if (offerWall != null) {
				super.onBackPressed();
            }

            if (loadAccFragment != null) {
                if (loadAccFragment != null) {
                    loadAccFragment.onBackPressed();
                }
            }

            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (loginFragment != null) {
                if (loginFragment != null) {
                    loginFragment.onBackPressed();
                }
            }

            // The join screen is matched through the container instead of a tag.
            Fragment nowFragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);

            if (nowFragment != null && nowFragment.getClass().getName().contains(JoinFragment.class.getName())) {
                JoinFragment joinFragment = (JoinFragment) nowFragment;

                if (joinFragment != null) {
                    joinFragment.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        StoveLogger.d(TAG, "onActivityResult() requestCode : " + requestCode + " resultCode : " + resultCode);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

        if(mFbManager != null){
            mFbManager.onActivityResult(requestCode, resultCode, data);
        }

        if (REQUEST_PLUS_SHARE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, 0, "Success"));
                finish();
            }
            else {
                StoveNotifier.notifyBaseModel(new BaseResult(20, requestId, -1, "Fail"));
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The heartbeat only runs for a logged-in member (member number above 0). It stays off
        // while the load-account, email load-account, update, ban or notice screen fills the
        // container, and also when the container is empty. onPause turns it off again whenever a
        // member is logged in.
        if (Stove.getMemberNo() > 0) {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
            if (f != null) {
                if (!LoadAccountFragment.class.getName().equals(f.getClass().getName()) &&
                        !LoadAccountLoginByEmailFragment.class.getName().equals(f.getClass().getName()) &&
                        !UpdateFragment.class.getName().equals(f.getClass().getName()) &&
                        !BanFragment.class.getName().equals(f.getClass().getName()) &&
                        !NoticeFragment.class.getName().equals(f.getClass().getName())) {

                    StoveLogger.i(TAG, "onResume() -> enableHeartbeatService!");
                    StoveServiceUtil.getInstance().enableHeartbeatService(getApplicationContext(), true, Stove.canRestoreBilling());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(0, 0);

        if (Stove.getMemberNo() > 0) {
            StoveLogger.i(TAG, "onPause() -> disableHeartbeatService!");
            StoveServiceUtil.getInstance().disableHeartbeatService(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {

        // The shared dialog is dismissed before the window goes away; the reference is cleared so
        // a late click cannot reuse it.
        if (mStoveAlertDialog != null) {
            mStoveAlertDialog.dismiss();
            mStoveAlertDialog = null;
        }

        if (StoveSdk.getInstance().getViewListener() != null) {
            StoveSdk.getInstance().setViewListener(null);
        }

        // The presenter created in onCreate is released here.
        mPresenter.destroy();

        StoveLogger.d(TAG, "destory stove activity");

        // Closing a launch UI is reported only when uiNum is 13 and launchUiNum is positive and
        // not in the excluded list. For example, launchUiNum 5 sends code 0 with "Closed UI - 5".
        // 7 sends nothing, and neither does -1 (ads without "UIID").
        if (uiNum == 13 && launchUiNum > 0 &&
                launchUiNum != 8 &&
                launchUiNum != 9 &&
                launchUiNum != 24 &&
                launchUiNum != 7 &&
                launchUiNum != 18 &&
                launchUiNum != 20 &&
                launchUiNum != 19 &&
                launchUiNum != 21 &&
                launchUiNum != 22 &&
                launchUiNum != 30) {

            StoveToast.showDevToast(this, "LaunchUI", 0, "Closed UI - " + launchUiNum);
            LaunchUIModel mode = new LaunchUIModel(requestId, 0, "Closed UI - " + launchUiNum, launchUiNum);
            StoveNotifier.notifyLaunchUI(mode);
        }


        if (mQueue != null) {
            // Pending requests tagged TAG are cancelled before the queue's worker threads stop.
            mQueue.cancelAll(TAG);
            mQueue.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 마쉬멜로 이상 권한 관련
     *
     * param : requestCode, permissions, grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Results for REQUEST_PERMISSION_CHECK go to StoveSdk with the stored dialog flag and
        // requestId; any other code goes only to the fragment now in the container.
        StoveLogger.d(TAG, "onRequestPermissionsResult() - "+requestCode);

        switch (requestCode) {
            case REQUEST_PERMISSION_CHECK:
                StoveSdk.getInstance().requestPermissionsResult(this, isPermissionDisableDialog, requestId, permissions, grantResults);
                break;
            default:
                Fragment nowFragment = getSupportFragmentManager().findFragmentById(R.id.palmple_container);
                if (nowFragment != null) {
                    if (nowFragment != null) {
                        nowFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
                break;
        }
    }

    @Override
    public void onReceive(String requestId, String action, Object message) {

        if (action.equalsIgnoreCase("com.palmple.action.NOTICE")) {
            // Same forwarding as layoutInit case 6, except that this path finishes explicitly
            // because no tail runs here.
            if (Stove.isReturnNotice()) {
                NoticeInfo info = null;
                if (message != null) {
                    info = StoveGson.gson.fromJson(message.toString(), NoticeInfo.class);
                }

                JSONObject outInfo = null;
                try {
                    outInfo = new JSONObject(message.toString());
                    outInfo.remove("isHeartbeat");
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                if (info.isHeartbeat()) {
                    Stove.logoutWithHeartBeat(this);
                    StoveNotifier.notifyCustom(requestId, 2, 0, "Check Notice", "notice_info", outInfo);
                }
                else {
                    Stove.logoutWithHeartBeat(this);
                    StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "notice_info", outInfo);
                }
                finish();
            }
            else {
                // Outside return-notice mode the notice is decoded and shown in NoticeFragment
                // with the request id.
                Fragment fragment = new NoticeFragment();
                NoticeFragment noticeFragment = (NoticeFragment) fragment;
                NoticeInfo noticeInfo = StoveGson.gson.fromJson(message.toString(), NoticeInfo.class);

                if (noticeFragment != null) {
                    noticeFragment.setNoticeInfo(requestId, noticeInfo);
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
            }
        } else if (action.equalsIgnoreCase("com.palmple.action.BAN")) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // BanFragment gets the request id and the message's string form as arguments.
            bundle.putString("palmple_requestid", requestId);
            bundle.putString("palmple_message", message.toString());

            fragment = new BanFragment();
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.UPDATE")) {
            Fragment fragment = null;
            if (Stove.isReturnNotice()) {
                UpdateInfo info = null;
                if (message != null) {
                    info = StoveGson.gson.fromJson(message.toString(), UpdateInfo.class);
                }

                JSONObject outInfo = null;
                try {
                    outInfo = new JSONObject(message.toString());
                    outInfo.remove("isHeartbeat");
                } catch (Exception e) {
                    StoveLogger.e(TAG, "", e);
                }

                // Same three outcomes as layoutInit case 7: heartbeat forwards under id 32,
                // update_code 1 shows UpdateFragment, anything else logs out with 39004. The two
                // forwarding paths finish.
                if (info.isHeartbeat()) {
                    Stove.logoutWithHeartBeat(this);
                    StoveNotifier.notifyCustom(requestId, 32, 0, "Check Notice", "update_info", outInfo);
                    finish();
                }
                else if (info.getUpdate_code() == 1) {
                    Stove.setUpdateInfo(info);
                    fragment = new UpdateFragment();
                }
                else {
                    Stove.logoutWithHeartBeat(this);
                    StoveNotifier.notifyCustom(requestId, Stove.getLoginAPIId(), 39004, "Check Notice", "update_info", outInfo);
                    finish();
                }
            }
            else {
                fragment = new UpdateFragment();
                UpdateFragment updateFragment = (UpdateFragment) fragment;
                UpdateInfo updateInfo = StoveGson.gson.fromJson(message.toString(), UpdateInfo.class);

                if (updateFragment != null) {
                    updateFragment.setUpdateInfo(updateInfo);
                }
            }

            // Whatever the outcome, the current account's refresh token is saved when account info
            // exists.
            if (Stove.getAccountInfo() != null) {
                StoveShare.setLoginRefreshToken(StoveActivity.this, Stove.getAccountInfo().getRefresh_token());
            }

            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
            }

        } else if (action.equalsIgnoreCase("com.palmple.action.TERMS")) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // Opens the terms screen as uiID 1 with term type 2, the same values as layoutInit
            // case 1 with no message data.
            bundle.putInt("uiID", 1);
            bundle.putInt("stove_term_type", 2);

            fragment = new UserAgreeNewFragment();
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.SLEEP")) {
            StoveUtils.FragmentAlert alert = StoveUtils.FragmentAlert.newInstance(requestId, Stove.getMemberNo(), Stove.getAccessToken(getApplicationContext()), new StoveUtils.OnSleepAccountListener() {
                @Override
                public void onAwake(int sleepReturnCode, String sleepJsonMessage) {
                    int returnCode = sleepReturnCode;
                    String jsonMessage = sleepJsonMessage;
                    // After a successful wake, autologin runs through the presenter. A failure
                    // shows the message (except for 39003 or an empty message) and logs out, but
                    // the activity stays open and nothing is notified.
                    if (returnCode == 0) {
                        mPresenter.requestAutologin(true);
                    } else {
                        if (returnCode != 39003 && !TextUtils.isEmpty(jsonMessage)) {
                            StoveUtils.showAlert(StoveActivity.this, "", jsonMessage);
                        }
                        Stove.logout(StoveActivity.this);
                    }
                }
            });

            FragmentManager fm = getSupportFragmentManager();
            if (alert != null) {
                alert.show(fm, "dialog");
            }
        } else if (action.equalsIgnoreCase("com.palmple.action.TERMS_GUEST")) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // Guest terms use uiID 21 and term type 1.
            bundle.putInt("uiID", 21);
            bundle.putInt("stove_term_type", 1);
            fragment = new UserAgreeNewFragment();
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.TERMS_JOIN")) {
            Fragment fragment = null;

            // Only a Bundle message is accepted; anything else is ignored and the current screen
            // stays.
            if (!(message instanceof Bundle)) {
                return;
            }

            Bundle bundle = new Bundle();
            // The incoming bundle is copied before uiID 25 and term type 1 are added, so those two
            // values override any same-named keys.
            bundle.putAll((Bundle) message);
            bundle.putInt("uiID", 25);
            bundle.putInt("stove_term_type", 1);
            fragment = new UserAgreeNewFragment();

            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.CHANGE_PASSWD")) {
            Fragment fragment = new ChangePasswdFragment();
            Bundle b = new Bundle();
            b.putString("palmple_requestid", requestId);
            if (fragment != null) {
                fragment.setArguments(b);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.LOGIN")) {
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, new StartFragment()).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.START")) {
            Fragment fragment;
            ArrayList<AccountInfo> recent = StoveLoginInfoManager.getRecentLoginInfo(this, true);
            if (recent != null && recent.size() > 0) {
                fragment = new EasyLoginFragment();
                EasyLoginFragment easyLoginFragment = (EasyLoginFragment) fragment;
                if (easyLoginFragment != null) {
                    easyLoginFragment.setRecentLoginList(recent);
                }
            }
            else {
                fragment = new StartFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment).commit();
        } else if (action.equalsIgnoreCase("com.palmple.action.PUSH")) {
            dialogPushAgree();
        }
    }

    /**
     * Reports a login result. Null account info sends only the code and message and leaves the
     * activity open. Otherwise the refresh token and login type are saved. Account types 1, 10, 2,
     * 9 and 6 are added to the recent-login list, type 0 stores the guest refresh token, and other
     * types store neither. A LoginInfo built from the account is sent with the stored UpdateInfo,
     * then the activity finishes.
     */
    protected void notifyLogin(Context context, String requestId, int returnCode, String returnMessage, AccountInfo accInfo) {
        UpdateInfo updateInfo = Stove.getUpdateInfo();

        if (accInfo == null) {
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
        }
        else {
            StoveShare.setLoginRefreshToken(context, accInfo.getRefresh_token());
            StoveShare.setLoginType(context, accInfo.getAccount_type());

            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAccountType(accInfo.getAccount_type());
            switch (accInfo.getAccount_type()) {
                case 1:
                case 10:
                case 2:
                case 9:
                case 6:
                    StoveLoginInfoManager.addRecentLoginInfo(context, accInfo, true);
                    break;
                case 0:
                    StoveShare.setGuestRefreshToken(context, accInfo.getRefresh_token());
                    break;
            }

            String userId = accInfo.getMemberId();
            // A null or empty member id is sent as "".
            if (TextUtils.isEmpty(userId)) {
                loginInfo.setMemberId("");
            }
            else {
                loginInfo.setMemberId(accInfo.getMemberId());
            }

            loginInfo.setMemberNo(accInfo.getMember_no());
            loginInfo.setNickname(accInfo.getAccount_nickname());
            loginInfo.setProfileImgUrl(accInfo.getProfile_img_url());
            loginInfo.setGame_access_token(accInfo.getGame_access_token());
            loginInfo.setEmail(accInfo.getEmail());
            loginInfo.setEmail_verify_yn(accInfo.getEmail_verify_yn());
            StoveToast.showDevToast(context, "Login", returnCode, returnMessage);
            StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage, loginInfo, updateInfo));

            // The isFinishing check skips a second finish when the activity is already closing.
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the alert once and reuses it. Message and button are reset on every call, so an
     * event arriving while the alert is visible replaces its text and result. The alert cannot be
     * cancelled, so the confirm button is the only way out: it clears the field, sends the event
     * result, unregisters the listener and finishes.
     */
    private void showStoveAlertDialog(final int returnCode, final String message, final boolean fromHeartbeat) {
        if(mStoveAlertDialog==null){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            AlertDialog alertDialog = alert.create();
            mStoveAlertDialog = alertDialog;
        }

        mStoveAlertDialog.setMessage(message);
        mStoveAlertDialog.setCancelable(false);
        mStoveAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.passwordreset_alert_notice_changepassword_button_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mStoveAlertDialog = null;
                StoveNotifier.notifyEventIdResult(returnCode, message, fromHeartbeat);
                StoveSdk.getInstance().setViewListener(null);
                dialog.dismiss();
                finish();
            }
        });

        // show runs only if the dialog is not already visible, so repeated events do not stack
        // windows.
        if (!mStoveAlertDialog.isShowing()) {
            mStoveAlertDialog.show();
        }
    }

    /**
     * A URI whose host is "stovelink" (any case) and whose path is listed in
     * Stove.getStoveLinkType() is stored under a timestamp id, reported as custom id 306 and ends
     * the activity. Any other intent, including one with no data, goes to notifyScheme. For
     * example, a URI with path "/event" and query id=5 gives type "event", execute 0 and data
     * {"id":"5"}.
     */
    private void parseStoveLink(Intent intent) {

        boolean isStoveLink = false;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                if (host != null && host.toLowerCase().equals("stovelink")) {
                    String type = uri.getPath();
                    // The full path, with its leading slash, is matched against the link types,
                    // while the reported "type" is only the last path segment.
                    if (Stove.getStoveLinkType().contains(type)) {
                        long stoveLinkId = System.currentTimeMillis();
                        StoveShare.addStoveLink(this, stoveLinkId, uri.toString());

                        JSONObject outData = new JSONObject();
                        try {
                            // The timestamp id is sent as a string and matches the key used in
                            // StoveShare.addStoveLink.
                            outData.put("stovelink_id", "" + stoveLinkId);
                            outData.put("type", uri.getLastPathSegment());
                            outData.put("execute", 0);

                            Set<String> queryNames = uri.getQueryParameterNames();
                            if (queryNames != null) {
                                JSONObject stoveLinkData = new JSONObject();
                                for (String name : queryNames) {
                                    try {
                                        // A query parameter that fails to serialize is skipped;
                                        // the others are still collected under "data".
                                        stoveLinkData.put(name, uri.getQueryParameter(name));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                outData.put("data", stoveLinkData);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        StoveNotifier.notifyCustom(Packet.nextID(), 306, 0, "Success", "stovelink", outData);
                        finish();
                        isStoveLink = true;
                    }
                }
            }
        }

        if (!isStoveLink) {
            StoveNotifier.notifyScheme(intent);
        }
    }
}
