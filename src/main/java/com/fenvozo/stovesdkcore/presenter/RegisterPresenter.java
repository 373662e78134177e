package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.ConnectCharacterOverwriteFragment;
import com.fenvozo.stovesdk.fragment.ConnectCharacterTransferFragment;
import com.fenvozo.stovesdk.fragment.ConnectOverwriteFragment;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds registration, transfer and overwrite requests on top of LoginPresenter, and uses its
 * inherited mContext, mQueue, mRequestId, mMemberId, mLoginType, the isLoginModule, isTransfer and
 * mTransferModuleUseUI flags, and its saveLoginInfo overloads; none of these are declared in this
 * class.
 */
public class RegisterPresenter extends LoginPresenter {
    /**
     * One tag with three uses: the log tag, the tag for fragment transactions and the tag on every
     * queued Volley request, so all requests sent from this presenter can be matched together, for
     * example by RequestQueue.cancelAll(TAG).
     */
    private static final String TAG = RegisterPresenter.class.getSimpleName();

    /**
     * The activity is kept by the superclass as mContext. Paths that swap fragments cast it to
     * FragmentActivity; any other Activity throws ClassCastException there, which the surrounding
     * catch handles like a parse error.
     */
    public RegisterPresenter(Activity context) {
        super(context);
    }

    /**
     * Posts a member id and password to the validation endpoint. The caller's listener gets the
     * whole success reply; the progress bar opened below is closed here only on a network error,
     * so closing it on success is up to that listener.
     */
    public void requestValidRegister(final String memberId, final String passwd, Response.Listener<JSONObject> listener) {

        // TextUtils.isEmpty treats null and "" alike. For example memberId "abc" with passwd ""
        // sends nothing, shows no progress and calls no listener at all.
        if (TextUtils.isEmpty(memberId) == false && TextUtils.isEmpty(passwd) == false) {

            Bundle params = new Bundle();
            params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
            // join_type is fixed to 1 here, while requestRegister takes it from its loginType
            // parameter.
            params.putInt("join_type", 1);
            params.putString("member_id", memberId);
            params.putString("password", passwd);
            // Device details are nested as their own Bundle under device_info; how nested bundles
            // reach the request body is decided inside StoveUtils.newStoveRequest.
            params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));


            // This overload takes an explicit HTTP method, POST. The error listener closes the
            // progress bar before it logs and shows the generic network dialog, so the spinner
            // does not stay over the dialog.
            JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, Request.Method.POST, StoveURL.STOVE_SERVER_API_VALID_REGISTER, params, listener, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    StoveProgress.destroyProgressBar();
                    StoveLogger.e(TAG, "Valid Register Error...", volleyError);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            });

            // newStoveRequest can return null. In that case no progress bar is opened, nothing is
            // queued and neither listener ever runs.
            if (request != null) {
                // The progress bar is opened before the request is queued so that every listener
                // that later runs has a bar to close.
                StoveProgress.createProgressBar(mContext, false);
                request.setTag(TAG);
                mQueue.add(request);
            }
        }
    }

    /**
     * Copies account_info and access_token from a server reply into StoveTransfer, but only when
     * return_code is 0. A missing return_code reads as -1, so the reply is ignored.
     */
    public void saveTransferInfo(JSONObject jsonObject) {
        int returnCode = jsonObject.optInt("return_code", -1);
        if (returnCode == 0) {
            JSONObject jsonAccInfo = jsonObject.optJSONObject("account_info");
            if (jsonAccInfo != null) {
                // Gson parses the JSON text of account_info into AccountInfo. This goes through
                // toString because Gson here takes a String and not an org.json object.
                AccountInfo accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
                StoveTransfer.getInstance().setAccountInfo(accInfo);
            }

            // This runs even when account_info is absent. optString gives "" for a missing
            // access_token, so a reply without a token replaces any earlier token with an empty
            // string.
            StoveTransfer.getInstance().setAccessToken(jsonObject.optString("access_token"));
        }
    }

    /**
     * Stores a complete transfer snapshot, but only when accountInfo is non-null and accessToken
     * is non-empty. Otherwise nothing changes and earlier values stay. characterInfolist and
     * expires are stored as given, even when null.
     */
    public void saveTransferInfo(AccountInfo accountInfo, ArrayList<CharacterInfoList> characterInfolist, String accessToken, Long expires) {
        if (accountInfo != null && TextUtils.isEmpty(accessToken) == false) {
            StoveTransfer.getInstance().setCharacterInfoList(characterInfolist);
            StoveTransfer.getInstance().setAccountInfo(accountInfo);
            StoveTransfer.getInstance().setAccessToken(accessToken);
            StoveTransfer.getInstance().setExpiresIn(expires);
        }
    }

    /**
     * Asks the server whether the current character can be overwritten onto the transfer account.
     * The source side comes from the logged-in Stove state, the target token comes from
     * StoveTransfer, and target_character_no is sent as 0. The reply's value object becomes the
     * arguments of the next fragment.
     */
    public void requestCharacterOverwriteCheck() {
        Bundle params = new Bundle();
        params.putString("game_id", OnlineSetting.getInstance().getGameId());
        params.putString("world_id", Stove.getWorld_id());
        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // The source token is the current session's token, and the target token is whatever
        // saveTransferInfo stored.
        params.putString("source_user_access_token", Stove.getAccessToken(mContext));
        params.putString("target_user_access_token", StoveTransfer.getInstance().getAccessToken());
        // Both character numbers go in as long here, whereas requestCharacterOverwrite puts the
        // same keys as int.
        params.putLong("source_character_no", Stove.getNickNameNo());
        params.putLong("target_character_no", 0);

        // This overload takes no method argument, so the HTTP method is whatever StoveUtils
        // chooses by default.
        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE_CHECK, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress bar is closed first, before any branch, so every reply path,
                // including the exception path, leaves it closed.
                StoveProgress.destroyProgressBar();
                // The result code comes from StoveUtils.getResultCode, unlike the link methods,
                // which read return_code with optInt.
                int returnCode = StoveUtils.getResultCode(response);
                if (returnCode == 0) {
                    try {
                        // The cast is inside the try, so a context that is not a FragmentActivity
                        // ends up in the catch below.
                        FragmentActivity activity = (FragmentActivity) mContext;

                        Bundle bundle = null;
                        // response.get("value") throws JSONException when the key is missing, and
                        // the cast throws ClassCastException when value is not an object. Both go
                        // to the catch, and no fragment is shown.
                        bundle = JSONUtil.getJsonToBundle((JSONObject) response.get("value"));
                        // The mode flags and request id are copied into the fragment's arguments
                        // so that the next screen can carry on in the same module or transfer
                        // mode.
                        bundle.putBoolean("stove_is_module_menu", isLoginModule);
                        bundle.putString("palmple_requestid", mRequestId);
                        bundle.putBoolean("stove_transfer", isTransfer);
                        bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);
                        JSONArray targetCharacterInfoList = ((JSONObject) response.get("value")).optJSONArray("target_character_info_list");

                        // The target list picks the screen. If it is absent or empty, for example
                        // [], the transfer fragment opens. If it has entries, for example two
                        // characters, the overwrite fragment opens so that one can be replaced.
                        if (targetCharacterInfoList == null || targetCharacterInfoList.length() == 0) {
                            Fragment fragment = null;
                            fragment = new ConnectCharacterTransferFragment();

                            if (fragment != null) {
                                fragment.setArguments(bundle);
                            }

                            // The fragment replaces whatever is in palmple_container and is added
                            // to the back stack, so Back returns to the screen shown before.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment, TAG).addToBackStack(null).commit();
                        } else {
                            Fragment fragment = null;
                            fragment = new ConnectCharacterOverwriteFragment();

                            if (fragment != null) {
                                fragment.setArguments(bundle);
                            }

                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment, TAG).addToBackStack(null).commit();
                        }
                    } catch (Exception e) {
                        // Only in module transfer mode is the caller notified (code 36, result -1,
                        // "Fail") and the activity finished. Otherwise the error is just logged
                        // and the user stays on the current screen with the progress bar already
                        // closed.
                        Log.e(TAG, "link_account Json Parsing Error...", e);
                        if (isLoginModule && isTransfer) {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    }
                } else {
                    // This is the three-way failure pattern used throughout. In module transfer
                    // mode with UI, the server message is shown. In module transfer mode without
                    // UI, the server's code and message go to the caller and the activity
                    // finishes. Outside module transfer mode, the message is shown as an alert.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI == true) {
                            StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, StoveUtils.getResultMessage(response)));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Handles network-level failure with the same three-way split. The no-UI branch
            // reports result 39001 with "Network Error" in place of a server code.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", volleyError);
                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.common_ui_label_networkcontents);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() == false) {
                                activity.finish();
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        // Same queueing step as elsewhere: the bar is opened and the request is tagged with TAG
        // only when a request was actually built.
        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);
            mQueue.add(request);
        }
    }

    /**
     * Performs the overwrite between two characters described by Bundles. The source bundle must
     * carry sourceAccessToken and nickname_no, and the target bundle must carry targetAccessToken
     * and nickname_no. When the reply succeeds, it builds the login result from StoveTransfer
     * state and waits for the user to confirm a success dialog.
     */
    public void requestCharacterOverwrite(Bundle source, Bundle target) {
        Bundle params = new Bundle();
        params.putString("game_id", OnlineSetting.getInstance().getGameId());
        params.putString("world_id", Stove.getWorld_id());
        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("source_user_access_token", source.getString("sourceAccessToken"));
        params.putString("target_user_access_token", target.getString("targetAccessToken"));
        // Bundle.getInt returns 0 when the key is missing or holds another type, such as a long.
        // So nickname_no has to be stored as an int, or 0 is sent.
        params.putInt("source_character_no", source.getInt("nickname_no"));
        params.putInt("target_character_no", target.getInt("nickname_no"));

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_CHARACTER_OVERWRITE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();
                int returnCode = StoveUtils.getResultCode(response);
                if (returnCode == 0) {
                    // Remove the stored guest refresh token if it belongs to the current account
                    if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
                        // The guest token is cleared from file storage only when it matches the
                        // current refresh token, compared ignoring case. A different guest token
                        // is kept.
                        StoveFile.removeGuestRefreshToken();
                    }

                    // If no transfer account was saved, there is nothing to log in with, so this
                    // case is reported exactly like a network failure.
                    AccountInfo transAccountInfo = StoveTransfer.getInstance().getAccountInfo();
                    if (transAccountInfo == null) {
                        if (isLoginModule && isTransfer) {
                            if (mTransferModuleUseUI == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.common_ui_label_networkcontents);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            } else {
                                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                                if (mContext instanceof Activity) {
                                    Activity activity = (Activity) mContext;
                                    if (activity.isFinishing() == false) {
                                        activity.finish();
                                    }
                                }
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setMessage(R.string.common_ui_label_networkcontents);
                            alertDialog.setPositiveButton(android.R.string.ok, null);
                            alertDialog.show();
                        }
                    } else {
                        // Both tokens come from the saved transfer state and not from this reply.
                        // The reply adds only character details.
                        String accessToken = StoveTransfer.getInstance().getAccessToken();
                        String refreshToken = StoveTransfer.getInstance().getAccountInfo().getRefresh_token();
                        ArrayList<CharacterInfoList> characterInfoList = new ArrayList<>();
                        // Builds the character list in two ways. If nothing was saved, it makes a
                        // fresh list with one entry taken from value.overwrite_character_info. If
                        // a list was saved, it updates or extends that list.
                        if (StoveTransfer.getInstance().getCharacterInfoList() == null
                                || StoveTransfer.getInstance().getCharacterInfoList().size() == 0) {

                            CharacterInfoList characterInfo = new CharacterInfoList();
                            if (response.has("value")) {
                                // If value has no overwrite_character_info, the new list stays
                                // empty and the login result carries no characters.
                                JSONObject overwriteCharacterInfo = response.optJSONObject("value").optJSONObject("overwrite_character_info");

                                if (overwriteCharacterInfo != null) {
                                    characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                    // Missing fields turn into defaults: optString gives "" and
                                    // optLong gives 0. So a reply without nickname_no leaves the
                                    // number at 0.
                                    characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                    characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                    characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                    characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                    characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                    characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                    characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));

                                    characterInfoList.add(characterInfo);
                                }
                            }
                        } else {
                            // The first saved entry whose world id equals the current world is
                            // overwritten with the server's data. If no entry matches, a new entry
                            // is appended. For example, saved worlds ["w1","w2"] with current
                            // world "w2" update the second entry, while current world "w3" gives a
                            // third entry.
                            boolean isCheckedCharacter = false;
                            characterInfoList = StoveTransfer.getInstance().getCharacterInfoList();
                            if (characterInfoList != null && characterInfoList.size() > 0) {
                                if (response.has("value")) {
                                    for (CharacterInfoList character : characterInfoList) {
                                        // equals is called on each saved entry's world id, so
                                        // every entry checked must have a non-null world id.
                                        if (character.getWorld_id().equals(Stove.getWorld_id())) {
                                            CharacterInfoList characterInfo = character;
                                            JSONObject overwriteCharacterInfo = response.optJSONObject("value").optJSONObject("overwrite_character_info");
                                            if (overwriteCharacterInfo != null) {
                                                characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                                characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                                characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                                characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                                characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                                characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                                characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                                characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));
                                            }
                                            // The flag stops the append below from running, and
                                            // break ensures that only the first matching entry is
                                            // changed.
                                            isCheckedCharacter = true;
                                            break;
                                        }
                                    }

                                    // Reached when no saved entry belongs to the current world.
                                    // The server character is then added as a new entry instead of
                                    // replacing one.
                                    if (!isCheckedCharacter) {
                                        JSONObject overwriteCharacterInfo = response.optJSONObject("value").optJSONObject("overwrite_character_info");
                                        if (overwriteCharacterInfo != null) {
                                            CharacterInfoList characterInfo = new CharacterInfoList();
                                            characterInfo.setNickname(overwriteCharacterInfo.optString("nickname"));
                                            characterInfo.setNickname_no(overwriteCharacterInfo.optLong("nickname_no"));
                                            characterInfo.setWorld_id(overwriteCharacterInfo.optString("world_id", ""));
                                            characterInfo.setChannel_id(overwriteCharacterInfo.optString("channel_id", ""));
                                            characterInfo.setProfile_img_url(overwriteCharacterInfo.optString("profile_img_url", ""));
                                            characterInfo.setGame_id(overwriteCharacterInfo.optString("game_id", ""));
                                            characterInfo.setReg_dt(overwriteCharacterInfo.optLong("reg_dt"));
                                            characterInfo.setUpt_dt(overwriteCharacterInfo.optLong("upt_dt"));

                                            characterInfoList.add(characterInfo);
                                        }
                                    }
                                }
                            }
                        }

                        // The inherited saveLoginInfo receives the transfer account, the chosen
                        // character list, the saved expiry and the transfer tokens, and returns
                        // the LoginInfo later given to the caller.
                        final LoginInfo loginInfo = saveLoginInfo(transAccountInfo, characterInfoList, StoveTransfer.getInstance().getExpiresIn(), accessToken, refreshToken);
                        // The guest refresh token is also cleared from the StoveShare store, after
                        // the file-store check above.
                        StoveShare.removeGuestRefreshToken(mContext);

                        // The online token kept by FeedBridge is removed once the login info has
                        // been replaced.
                        FeedBridge.getInstance().removeOnlineToken(mContext);

                        // characterInfoList is reassigned above, so it is not effectively final.
                        // This final copy lets the click listener capture it.
                        final ArrayList<CharacterInfoList> resultCharacterInfoList = characterInfoList;
                        // The first-play flag is read now, while the dialog is built, so the click
                        // handler uses the value from this moment.
                        final String gameFirstPlayYn = StoveTransfer.getInstance().getAccountInfo().getGame_first_play_yn();
                        // The success dialog gates the final step. Nothing is reported to the
                        // caller until its positive button is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(mContext.getString(R.string.character_transfer_success_message));
                        builder.setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // "Y".equals also handles a null flag. "Y" opens the terms screen
                                // instead of reporting success, and any other value, including
                                // null, reports success and finishes.
                                if ("Y".equals(gameFirstPlayYn)) {
                                    // First play in this game: show the STOVE terms screen
                                    if (isLoginModule && isTransfer) {
                                        // The current request and mode settings are packed so that
                                        // the terms screen can continue the same flow. The Bundle
                                        // is converted to a JSON string before it is passed.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("stove_request_id", mRequestId);
                                        bundle.putString("stove_member_id", mMemberId);
                                        bundle.putString("stove_password", mMemberId);
                                        bundle.putInt("stove_join_type", mLoginType);
                                        bundle.putBoolean("stove_transfer", isTransfer);
                                        bundle.putBoolean("stove_is_module_menu", isLoginModule);
                                        bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                                        try {
                                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(bundle).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (mContext instanceof Activity) {
                                                Activity activity = (Activity) mContext;
                                                if (activity.isFinishing() == false) {
                                                    activity.finish();
                                                }
                                            }
                                        }
                                    } else {
                                        // Outside module transfer mode the terms screen gets no
                                        // extra data.
                                        StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", null);
                                    }
                                } else {
                                    if (isLoginModule && isTransfer) {
                                        // The module-transfer result carries code 36. It is
                                        // serialised with Gson and then reparsed as a JSONObject
                                        // so that single keys can be removed before it is sent.
                                        RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, resultCharacterInfoList);

                                        try {
                                            JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));

                                            // ui_num is removed only when it has a non-empty
                                            // value. For example {"ui_num":"3"} loses the key,
                                            // while a missing key or "" leaves the object as it
                                            // is.
                                            if (jsonObject.optString("ui_num", "").equalsIgnoreCase("") == false) {
                                                jsonObject.remove("ui_num");
                                            }

                                            StoveNotifier.notifyResult(jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
                                        }
                                    } else {
                                        // Outside module transfer mode, the result goes through
                                        // notifyRegister as a RegisterModel built without the 36
                                        // code.
                                        StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, resultCharacterInfoList));
                                    }
                                    // The toast is shown before finish, so it appears while the
                                    // activity closes.
                                    StoveToast.showToast(mContext, "Success!");

                                    if (mContext instanceof Activity) {
                                        Activity activity = (Activity) mContext;
                                        if (activity.isFinishing() == false) {
                                            activity.finish();
                                        }
                                    }
                                }
                            }
                        });
                        // The dialog cannot be cancelled, so the user cannot close it with Back or
                        // an outside tap without going through the positive button's branch.
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    // A non-zero code leaves the saved state untouched and uses the same three-way
                    // failure pattern, with the server's message and code.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI == true) {
                            StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, StoveUtils.getResultMessage(response)));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", StoveUtils.getResultMessage(response));
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network failure for the overwrite request. In no-UI module mode it reports 39001
            // with "Network Error" and finishes. Otherwise it shows the generic network dialog.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", volleyError);
                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.common_ui_label_networkcontents);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() == false) {
                                activity.finish();
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);
            mQueue.add(request);
        }
    }

    /**
     * Completes an overwrite using only the saved StoveTransfer state, with no server call. It
     * clears the file-stored guest token when it matches, builds LoginInfo and shows the same
     * success dialog as the reply handler above.
     */
    public void requestCharacterOverwrite() {
        // The guest token is cleared only when it equals the current refresh token, ignoring case.
        if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
            StoveFile.removeGuestRefreshToken();
        }

        AccountInfo transAccountInfo = StoveTransfer.getInstance().getAccountInfo();
        // A missing transfer account gives the same three-way network-style failure as the request
        // paths.
        if (transAccountInfo == null) {
            if (isLoginModule && isTransfer) {
                if (mTransferModuleUseUI == true) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                } else {
                    StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        if (activity.isFinishing() == false) {
                            activity.finish();
                        }
                    }
                }
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setMessage(R.string.common_ui_label_networkcontents);
                alertDialog.setPositiveButton(android.R.string.ok, null);
                alertDialog.show();
            }
        } else {
            String accessToken = StoveTransfer.getInstance().getAccessToken();
            String refreshToken = StoveTransfer.getInstance().getAccountInfo().getRefresh_token();

            // The saved character list is used as it is, with no merge against server data. It may
            // be null or empty, and that value reaches both saveLoginInfo and the RegisterModel.
            final ArrayList<CharacterInfoList> characterInfoList = StoveTransfer.getInstance().getCharacterInfoList();

            // Login info is built from the saved account, list, expiry and tokens, before the
            // dialog appears.
            final LoginInfo loginInfo = saveLoginInfo(transAccountInfo, characterInfoList, StoveTransfer.getInstance().getExpiresIn(), accessToken, refreshToken);

            FeedBridge.getInstance().removeOnlineToken(mContext);

            // This is captured before the dialog opens. "Y" later routes to the terms screen.
            final String gameFirstPlayYn = StoveTransfer.getInstance().getAccountInfo().getGame_first_play_yn();
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(mContext.getString(R.string.character_transfer_success_message));
            // The positive button runs the same terms-or-success logic as in the server-backed
            // overwrite, using the saved character list.
            builder.setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if ("Y".equals(gameFirstPlayYn)) {
                        // First play in this game: show the STOVE terms screen
                        if (isLoginModule && isTransfer) {
                            Bundle bundle = new Bundle();
                            bundle.putString("stove_request_id", mRequestId);
                            bundle.putString("stove_member_id", mMemberId);
                            bundle.putString("stove_password", mMemberId);
                            bundle.putInt("stove_join_type", mLoginType);
                            bundle.putBoolean("stove_transfer", isTransfer);
                            bundle.putBoolean("stove_is_module_menu", isLoginModule);
                            bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                            try {
                                StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(bundle).toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (mContext instanceof Activity) {
                                    Activity activity = (Activity) mContext;
                                    if (activity.isFinishing() == false) {
                                        activity.finish();
                                    }
                                }
                            }
                        } else {
                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", null);
                        }
                    } else {
                        if (isLoginModule && isTransfer) {
                            // Module transfer mode: a result with code 36 is serialised, ui_num is
                            // removed when it is set, and it is sent through notifyResult.
                            RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, characterInfoList);

                            try {
                                JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));

                                if (jsonObject.optString("ui_num", "").equalsIgnoreCase("") == false) {
                                    jsonObject.remove("ui_num");
                                }

                                StoveNotifier.notifyResult(jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
                            }
                        } else {
                            // Outside module transfer mode, the result goes through notifyRegister
                            // without the 36 code.
                            StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, characterInfoList));
                        }
                        StoveToast.showToast(mContext, "Success!");

                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() == false) {
                                activity.finish();
                            }
                        }
                    }
                }
            });
            // The dialog is not cancellable, so the result is delivered only after the user
            // confirms.
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * Asks the server whether linking may go ahead, sending the StoveShare guest refresh token
     * together with the transfer access token, account type and member id. The transfer account
     * must already be saved, because its getters are called on it directly.
     */
    public void requestTransferCheck() {
        final AccountInfo transAccInfo = StoveTransfer.getInstance().getAccountInfo();

        Bundle params = new Bundle();
        params.putString("refresh_token", StoveShare.getGuestRefreshToken(mContext));
        params.putString("access_token", StoveTransfer.getInstance().getAccessToken());
        params.putInt("account_type", transAccInfo.getAccount_type());
        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("member_id", transAccInfo.getMemberId());

        // The login API id is set to 1 before the request is sent; requestTransfer sets the same
        // value.
        Stove.setLoginAPIID(1);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_LINK_ACCOUNT_CHECK, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                StoveProgress.destroyProgressBar();
                // optInt defaults to -1, so a reply without return_code takes the failure path.
                int returnCode = jsonObject.optInt("return_code", -1);

                if (returnCode == 0) {
                    // The link type picks the next step. "OLD" links straight away. "NEW" links
                    // straight away when delete_character_infos is missing or empty, and otherwise
                    // opens the overwrite screen. Any other value only closes the progress bar.
                    String linkType = jsonObject.optString("link_type");
                    if ("OLD".equalsIgnoreCase(linkType)) {
                        requestTransfer(linkType);
                    } else if ("NEW".equalsIgnoreCase(linkType)) {
                        JSONArray deleteCharacterInfo = jsonObject.optJSONArray("delete_character_infos");

                        if (deleteCharacterInfo == null || deleteCharacterInfo.length() == 0) {
                            requestTransfer(linkType);
                        } else {
                            try {
                                FragmentActivity activity = (FragmentActivity) mContext;

                                Bundle bundle = null;
                                // The entire check reply, including delete_character_infos,
                                // becomes the fragment's arguments, and the mode flags are added
                                // on top.
                                bundle = JSONUtil.getJsonToBundle(jsonObject);
                                bundle.putBoolean("stove_is_module_menu", isLoginModule);
                                bundle.putString("palmple_requestid", mRequestId);
                                bundle.putBoolean("stove_transfer", isTransfer);
                                bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                                Fragment fragment = null;
                                fragment = new ConnectOverwriteFragment();
                                if (fragment != null) {
                                    fragment.setArguments(bundle);
                                }

                                // The overwrite fragment replaces the container content and goes
                                // on the back stack, so Back returns to the previous screen.
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.palmple_container, fragment, TAG).addToBackStack(null).commit();
                            } catch (Exception e) {
                                // A cast or conversion failure notifies the caller with 36/-1 and
                                // finishes, but only in module transfer mode. Otherwise it is only
                                // logged.
                                Log.e(TAG, "link_account Json Parsing Error...", e);
                                if (isLoginModule && isTransfer) {
                                    StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
                                    if (mContext instanceof Activity) {
                                        Activity activity = (Activity) mContext;
                                        if (activity.isFinishing() == false) {
                                            activity.finish();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Failure messages here come straight from return_message; optString gives ""
                    // when it is missing.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI == true) {
                            StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, jsonObject.optString("return_message")));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network failure for the check request, handled by the usual three-way split.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", volleyError);
                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.common_ui_label_networkcontents);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() == false) {
                                activity.finish();
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);
            mQueue.add(request);
        }
    }

    /**
     * Performs the account link for the given link type, with the same parameters as
     * requestTransferCheck plus link_type. On success it moves the transfer account's identity
     * onto the current account, saves the new login and confirms it through a dialog.
     */
    public void requestTransfer(final String link_type) {
        final AccountInfo transAccInfo = StoveTransfer.getInstance().getAccountInfo();

        Bundle params = new Bundle();
        params.putString("refresh_token", StoveShare.getGuestRefreshToken(mContext));
        params.putString("access_token", StoveTransfer.getInstance().getAccessToken());
        params.putInt("account_type", transAccInfo.getAccount_type());
        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        params.putString("member_id", transAccInfo.getMemberId());
        // link_type is forwarded exactly as requestTransferCheck received it from the server, for
        // example "OLD" or "NEW".
        params.putString("link_type", link_type);

        Stove.setLoginAPIID(1);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_API_MEMBER_LINK_ACCOUNT, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                StoveProgress.destroyProgressBar();
                int returnCode = jsonObject.optInt("return_code", -1);

                if (returnCode == 0) {

                    // Remove the stored guest refresh token if it belongs to the current account
                    if (Stove.getRefreshToken().equalsIgnoreCase(StoveFile.getGuestRefreshToken())) {
                        StoveFile.removeGuestRefreshToken();
                    }

                    // The current account object is updated in place with the linked identity,
                    // while transAccountInfo supplies the member id, account type and email
                    // fields.
                    AccountInfo accountInfo = Stove.getAccountInfo();
                    AccountInfo transAccountInfo = StoveTransfer.getInstance().getAccountInfo();
                    if (transAccountInfo == null) {
                        if (isLoginModule && isTransfer) {
                            if (mTransferModuleUseUI == true) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setMessage(R.string.common_ui_label_networkcontents);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            } else {
                                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                                if (mContext instanceof Activity) {
                                    Activity activity = (Activity) mContext;
                                    if (activity.isFinishing() == false) {
                                        activity.finish();
                                    }
                                }
                            }
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setMessage(R.string.common_ui_label_networkcontents);
                            alertDialog.setPositiveButton(android.R.string.ok, null);
                            alertDialog.show();
                        }
                    } else {
                        // All three tokens come from this reply, so the saved login uses fresh
                        // server tokens and not the ones held in StoveTransfer. optString gives ""
                        // for any token that is missing.
                        String gameAccessToken = jsonObject.optString("game_access_token");
                        String accessToken = jsonObject.optString("access_token");
                        String refreshToken = jsonObject.optString("refresh_token");

                        // Member id, account type and email come from the transfer account, and
                        // the game token and refresh token come from the reply. The other fields
                        // of the current account are kept as they are.
                        accountInfo.setMember_id(transAccountInfo.getMember_id());
                        accountInfo.setGame_access_token(gameAccessToken);
                        accountInfo.setRefresh_token(refreshToken);
                        accountInfo.setAccount_type(transAccountInfo.getAccount_type());
                        accountInfo.setEmail(transAccountInfo.getEmail());
                        accountInfo.setEmail_verify_yn(transAccountInfo.getEmail_verify_yn());


                        // The saved transfer character list is used unchanged for the result sent
                        // to the caller.
                        final ArrayList<CharacterInfoList> transCharacterInfoList = StoveTransfer.getInstance().getCharacterInfoList();

                        // expires_in is read as a string and parsed. For example "3600" becomes
                        // 3600L. A missing or non-numeric value makes Long.parseLong throw
                        // NumberFormatException. This four-argument saveLoginInfo takes no
                        // character list.
                        final LoginInfo loginInfo = saveLoginInfo(accountInfo, Long.parseLong(jsonObject.optString("expires_in")), accessToken, refreshToken);

                        // The guest refresh token is cleared from the StoveShare store after the
                        // new login has been saved.
                        StoveShare.removeGuestRefreshToken(mContext);

                        FeedBridge.getInstance().removeOnlineToken(mContext);

                        // Unlike the overwrite paths, the first-play flag here comes from the link
                        // reply and not from the transfer account.
                        final String gameFirstPlayYn = jsonObject.optString("game_first_play_yn");
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // This dialog uses the all-game link notice and the platform OK label,
                        // unlike the character-transfer text used in the overwrite paths.
                        builder.setMessage(mContext.getString(R.string.stovelink_alert_notice_all_game_link));
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if ("Y".equals(gameFirstPlayYn)) {
                                    // First play in this game: show the STOVE terms screen

                                    if (isLoginModule && isTransfer) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("stove_request_id", mRequestId);
                                        bundle.putString("stove_member_id", mMemberId);
                                        bundle.putString("stove_password", mMemberId);
                                        bundle.putInt("stove_join_type", mLoginType);
                                        bundle.putBoolean("stove_transfer", isTransfer);
                                        bundle.putBoolean("stove_is_module_menu", isLoginModule);
                                        bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

                                        try {

                                            StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", JSONUtil.getBundleToJson(bundle).toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            if (mContext instanceof Activity) {
                                                Activity activity = (Activity) mContext;
                                                if (activity.isFinishing() == false) {
                                                    activity.finish();
                                                }
                                            }
                                        }
                                    } else {
                                        StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS", null);
                                    }
                                } else {
                                    if (isLoginModule && isTransfer) {
                                        // The result for the caller carries code 36 and the saved
                                        // transfer character list.
                                        RegisterModel registerModel = new RegisterModel(36, mRequestId, 0, "Success", loginInfo, transCharacterInfoList);

                                        try {
                                            // This JSONObject shadows the reply parameter of the
                                            // same name. From here on, the name refers to the
                                            // serialised RegisterModel.
                                            JSONObject jsonObject = new JSONObject(StoveGson.gson.toJson(registerModel));

                                            if (jsonObject.optString("ui_num", "").equalsIgnoreCase("") == false) {
                                                jsonObject.remove("ui_num");
                                            }

                                            StoveNotifier.notifyResult(jsonObject.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, -1, "Fail"));
                                        }
                                    } else {
                                        // Outside module transfer mode, the success result goes
                                        // through notifyRegister with no 36 code.
                                        StoveNotifier.notifyRegister(new RegisterModel(mRequestId, 0, "Success", loginInfo, transCharacterInfoList));
                                    }
                                    StoveToast.showToast(mContext, "Success!");

                                    if (mContext instanceof Activity) {
                                        Activity activity = (Activity) mContext;
                                        if (activity.isFinishing() == false) {
                                            activity.finish();
                                        }
                                    }

                                }
                            }
                        });
                        // The dialog is not cancellable, so the flow ends only through the
                        // positive button.
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else if (13004 == returnCode) {
                    StringBuilder sbMsg = new StringBuilder();
                    sbMsg.append(mContext.getString(R.string.stovelink_alert_notice_exist_account));

                    JSONArray games = jsonObject.optJSONArray("game_list");
                    if (games != null) {
                        sbMsg.append("\n");

                        for (int i = 0; i < games.length(); i++) {
                            JSONObject gameInfo = games.optJSONObject(i);

                            // Separators go before every item except the first, so no trailing
                            // comma is produced.
                            if (i != 0) {
                                sbMsg.append(", ");
                            }

                            sbMsg.append(gameInfo.optString("game_nm"));
                        }
                    }
                    // The composed game list message goes through the usual three-way failure
                    // split in place of return_message.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI == true) {
                            StoveUtils.showAlert(mContext, "", sbMsg.toString());
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, sbMsg.toString()));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", sbMsg.toString());
                    }
                } else {
                    // Other non-zero codes fall back to the server's return_message.
                    if (isLoginModule && isTransfer) {
                        if (mTransferModuleUseUI == true) {
                            StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, jsonObject.optString("return_message")));
                            if (mContext instanceof Activity) {
                                Activity activity = (Activity) mContext;
                                if (activity.isFinishing() == false) {
                                    activity.finish();
                                }
                            }
                        }
                    } else {
                        StoveUtils.showAlert(mContext, "", jsonObject.optString("return_message"));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", volleyError);
                if (isLoginModule && isTransfer) {
                    if (mTransferModuleUseUI == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.common_ui_label_networkcontents);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.show();
                    } else {
                        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39001, "Network Error"));
                        if (mContext instanceof Activity) {
                            Activity activity = (Activity) mContext;
                            if (activity.isFinishing() == false) {
                                activity.finish();
                            }
                        }
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(R.string.common_ui_label_networkcontents);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        });

        if (request != null) {
            StoveProgress.createProgressBar(mContext, false);
            request.setTag(TAG);
            mQueue.add(request);
        }
    }

    /**
     * Posts a full member registration, including the terms list, guest and flag values and device
     * info, to the register endpoint. Success handling belongs to the caller's listener, and this
     * method closes the progress bar only on a network error.
     */
    public void requestRegister(String id, String pw, int loginType, int guestFlag, int flag, int registerFlag, List<Bundle> terms, Response.Listener<JSONObject> listener) {
        Bundle params = new Bundle();
        params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
        // The member number comes from the current Stove session, not from a parameter.
        params.putLong("member_no", Stove.getMemberNo());
        // terms is cast to a raw ArrayList, so the List passed in must be an ArrayList instance or
        // a ClassCastException is thrown.
        params.putParcelableArrayList("terms_list", (ArrayList) terms);
        params.putInt("guest_flag", guestFlag);
        params.putInt("flag", flag);
        params.putInt("join_type", loginType);
        params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
        params.putString("member_id", id);
        params.putString("password", pw);
        // regist_flag is sent only when registerFlag is 1. For example registerFlag 0 leaves the
        // key out of the request completely.
        if (registerFlag == 1) {
            params.putInt("regist_flag", registerFlag);
        }
        // POST is named explicitly, as in requestValidRegister. A network error closes the bar,
        // logs the error and shows the generic network dialog.
        JsonObjectRequest registerRequest = StoveUtils.newStoveRequest(mContext, Request.Method.POST, StoveURL.STOVE_SERVER_URL_MEMBER_REGISTER, params, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Valid Register Error...", volleyError);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.common_ui_label_networkcontents);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        });

        // When no request is built, no progress bar appears and the listener is never called.
        if (registerRequest != null) {
            StoveProgress.createProgressBar(mContext, false);
            registerRequest.setTag(TAG);
            mQueue.add(registerRequest);
        }
    }

}
