/*
 * Builds a settings screen entirely in code and sends each row tap to another fragment, a
 * confirmation dialog, a server call or the external browser. onCreateView builds the view tree
 * through layoutInit, drawLayout and makeNode, then creates the shared Volley queue. When game
 * push is enabled it fetches the member's push flags, and only after that answer does it attach
 * the switch listener. Toggling a switch sends a PUT through requestGamePushSetting; its callback
 * either applies the flags the server returns or restores the last known ones kept in mPushYn and
 * mNightYn. The static wrappers at the end log each Volley or fragment-transaction call and then
 * delegate to it; the Volley wrappers do nothing and return null when DexBridge reports the Volley
 * SDK disabled.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CertifiedEmailLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.CertifiedEmailResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * finish, replaceFragment, setHomeLayoutSize, requestLogout and requestUnregister are not declared
 * in this class and are inherited through StoveCoreFragment.
 */
public class SettingFragment extends StoveCoreFragment {

    /**
     * Serves both as the log tag and as the Volley request tag; onDestroy cancels queued requests
     * carrying it, and only requestResource sets it on its request.
     */
    private final String TAG = SettingFragment.class.getSimpleName();
    /**
     * Set from the activity in onAttach and cleared in onDestroy; drawLayout and makeNode build
     * most views with it, so they must run between those two callbacks.
     */
    private Context mContext;
    /**
     * Created in onCreateView only when still null; requestGamePushCheck, requestGamePushSetting
     * and requestResource all add their requests to this one queue, and onDestroy stops it.
     */
    private RequestQueue mQueue;
    /**
     * Built in onCreateView from a string resource pattern; showTermAgreeAlert formats the current
     * time with it into the agreement message.
     */
    private SimpleDateFormat mDateFormat;
    /**
     * Last game push flag reported by the server, as a string; a switch counts as on only when
     * this equals "Y", so null or any other value reads as off. Only a successful response with a
     * non-null field changes it, which is why failure paths can restore from it.
     */
    private String mPushYn;
    /**
     * Night push counterpart of mPushYn, with the same update and comparison rules.
     */
    private String mNightYn;
    /**
     * vClose and vBack are invisible 110 by 75 touch areas placed over the 30 by 30 header icons,
     * giving a larger tap target than the icons themselves.
     */
    private View vClose;
    private View vBack;
    /**
     * Row fields are assigned in drawLayout only when their display condition holds; a row that is
     * not built stays null and so can never equal the tapped view in onClickListener.
     */
    private ScalableLayout slAccountManagement;
    private ScalableLayout slTermsOfUse;
    private ScalableLayout slInquiry;
    private ScalableLayout slLogout;
    private ScalableLayout slUnreigster;
    /**
     * Found by R.id.id_toggle inside their rows; both get toggleButtonListener only after the
     * initial push check finishes.
     */
    private Switch mTbPushAgree;
    private Switch mTbNightPushAgree;
    private ScalableLayout mSlConnectAccount;
    private ScalableLayout mSlConnectCharacter;
    private ScalableLayout mSlLoadAccount;
    private ScalableLayout mSlWithDraw;

    /**
     * One listener is shared by every clickable view; it decides what to do by comparing the
     * tapped view against the stored fields by identity, so a new row must be stored in a field
     * and added as a branch here.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // Back goes through the activity, so it pops the back stack entry added when this
                // screen was shown, or closes the activity when there is none.
                getActivity().onBackPressed();
            } else if (v == mSlConnectAccount) {
                LoadAccountFragment fragment = new LoadAccountFragment();

                // CONNECT mode; this row is built only for account type 0 when the
                // character-transfer setting is not "1".
                LoadAccountFragment.LoadType loadType = LoadAccountFragment.LoadType.CONNECT;

                if (fragment != null) {
                    fragment.setLoadType(loadType);
                }

                // Replaces this screen in palmple_container and records the step on the back stack
                // under this class's name, so back returns to the settings list.
                FragmentTransaction tx = getFragmentManager().beginTransaction();
                // The wrapper skips replace when the fragment is null but still returns the
                // transaction, so addToBackStack and commit always run on it.
                safedk_FragmentTransaction_replace_de8651dbeeddc13313ec72e6e3adb2e1(tx, R.id.palmple_container, fragment, LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
            } else if (v == mSlConnectCharacter) {
                LoadAccountFragment fragment = new LoadAccountFragment();

                // CONNECT_CHARACTER mode; this row takes the place of the connect row when
                // TRANSFER_CHARACTER is "1", and the transaction steps are identical.
                LoadAccountFragment.LoadType loadType = LoadAccountFragment.LoadType.CONNECT_CHARACTER;
                if (fragment != null) {
                    fragment.setLoadType(loadType);
                }

                FragmentTransaction tx = getFragmentManager().beginTransaction();
                safedk_FragmentTransaction_replace_de8651dbeeddc13313ec72e6e3adb2e1(tx, R.id.palmple_container, fragment, LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
            } else if (v == mSlLoadAccount) {
                // Loading another account is confirmed first; only the positive button opens
                // LoadAccountFragment, and the negative button has no listener, so it only closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.setting_stoveload_alert_notice_gamelost)
                        .setPositiveButton(R.string.setting_stoveload_alert_notice_gamelost_button_load, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LoadAccountFragment fragment = new LoadAccountFragment();

                                // LOAD mode, pushed the same way as the connect rows so back
                                // returns here.
                                LoadAccountFragment.LoadType loadType = LoadAccountFragment.LoadType.LOAD;

                                if (fragment != null) {
                                    fragment.setLoadType(loadType);
                                }

                                FragmentTransaction tx = getFragmentManager().beginTransaction();
                                safedk_FragmentTransaction_replace_de8651dbeeddc13313ec72e6e3adb2e1(tx, R.id.palmple_container, fragment, LoadAccountFragment.class.getName()).addToBackStack(SettingFragment.class.getName()).commit();
                            }
                        }).setNegativeButton(R.string.setting_stoveload_alert_notice_gamelost_button_back, null);
                builder.show();
            } else if (v == slAccountManagement) {
                // The progress bar shown here is removed in both the success and the failure
                // callback of the loader.
                StoveProgress.createProgressBar(getActivity(), false);
                LoadManager.startLoad(new CertifiedEmailLoader(getActivity(), null, new LoadTask.OnLoadListener<CertifiedEmailResult>() {
                    @Override
                    public void onLoadSuccess(CertifiedEmailResult result) {
                        StoveProgress.destroyProgressBar();
                        // When the fragment has lost its activity before the answer arrives, the
                        // result is dropped without any message.
                        if (getActivity() != null) {
                            if (result != null) {
                                // Return code 0 opens AccountFragment with the certified flag,
                                // email, expires_in and valid_date passed as arguments under the
                                // keys below.
                                if (result.getReturn_code() == 0) {
                                    AccountFragment fragment = new AccountFragment();

                                    Bundle params = new Bundle();
                                    params.putBoolean("is_activated", result.isCertified_email());
                                    params.putString("email", result.getEmail());
                                    params.putLong("expires_in", result.getExpires_in());
                                    params.putBoolean("valid_date", result.isValid_date());

                                    if (fragment != null) {
                                        fragment.setArguments(params);
                                    }

                                    replaceFragment(R.id.palmple_container, fragment, SettingFragment.class.getName());
                                } else if (result.getReturn_code() == 90001 || result.getReturn_code() == 11236) {
                                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                                        @Override
                                        public void onComplete(int returnCode, String returnMessage, String accessToken) {
                                            if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
                                                slAccountManagement.performClick();
                                            } else {
                                                // A failed refresh ends the flow with a toast; no
                                                // further retry happens.
                                                StoveToast.showToast(getActivity(), "Session Error. Check Platform Server.");
                                            }
                                        }
                                    });
                                } else {
                                    // Any other nonzero code shows the server's own return
                                    // message.
                                    StoveToast.showToast(getActivity(), result.getReturn_message());
                                }
                            } else {
                                // A null result with an activity present shows a fixed error
                                // toast.
                                StoveToast.showToast(getActivity(), "Error. Certified Email Server API");
                            }
                        }
                    }

                    @Override
                    public void onLoadFail(int returnCode, String returnMessage) {
                        StoveProgress.destroyProgressBar();
                        StoveLogger.e(TAG, "returnCode : " + returnCode + " returnMessage : " + returnMessage);
                    }
                }));
            } else if (v == slTermsOfUse) {
                // Terms are shown through replaceFragment with this class's name as the third
                // argument, like the inquiry row.
                TermsInSettingFragment fragment = new TermsInSettingFragment();

                replaceFragment(R.id.palmple_container, fragment, SettingFragment.class.getName());
            } else if (v == slInquiry) {
                WebViewFragment fragment = new WebViewFragment();
                if (fragment != null) {
                    fragment.setUIIDWithInternal(5, true);
                }
                replaceFragment(R.id.palmple_container, fragment, SettingFragment.class.getName());
            } else if (v == slLogout) {
                // Logout is confirmed first; only the positive button calls requestLogout with
                // "logout", and the negative one dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.setting_alert_notice_logout).setCancelable(true).setPositiveButton(R.string.setting_alert_notice_logout_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestLogout(getActivity(), "logout");
                    }
                }).setNegativeButton(R.string.setting_alert_notice_logout_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (v == mSlWithDraw) {
                // Withdrawal runs in this order: notify close, log out with heartbeat, open the
                // unregister page with ACTION_VIEW, then finish the host activity, so the user
                // leaves the game screen for the browser.
                StoveNotifier.notifyClose();
                Stove.logoutWithHeartBeat(getContext());
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoveURL.ONLINE_MEMBER_UNREGIST_URL));
                if (SettingFragment.this != null) {
                    startActivity(intent);
                }
                getActivity().finish();
            } else if (v == slUnreigster) {
                // Unregistering first fetches a server-side message through requestResource; the
                // confirmation dialog appears only after that answer.
                requestResource();
            }

        }
    };

    /**
     * Shared by both switches; it is attached only after the initial push check answers, so the
     * setChecked calls made in drawLayout and in that first callback send no request.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The "type" sent to the server is 1 for the push switch and 2 for any other switch
            // that calls in, which is the night switch.
            int termType = 1;
            if (buttonView == mTbPushAgree) {
                termType = 1;
            } else {
                termType = 2;
            }

            requestGamePushSetting(termType, isChecked, new OnPushinfoListener() {
                @Override
                public void onPushInfo(boolean isSuccess, boolean isPush, boolean isNight) {
                    // Success sets both switches from the server's values; setChecked fires this
                    // listener only when the value changes, so a server echo of the requested
                    // value sends no second PUT.
                    if (isSuccess) {
                        if (mTbPushAgree != null) {
                            mTbPushAgree.setChecked(isPush);
                        }
                        if (mTbNightPushAgree != null) {
                            mTbNightPushAgree.setChecked(isNight);
                        }

                        // isTermAlertShow stops a second alert from stacking while one is open; it
                        // is cleared only by the alert's confirm button.
                        if (!isTermAlertShow) {
                            // The night flag is derived from which switch changed, and isChecked
                            // is the state the user asked for.
                            showTermAgreeAlert(isChecked, buttonView.equals(mTbNightPushAgree));
                        }
                    } else {
                        // On failure each listener is detached before reverting, so restoring the
                        // old state from mPushYn or mNightYn sends no new PUT; it is attached
                        // again right after.
                        if (mTbPushAgree != null) {
                            mTbPushAgree.setOnCheckedChangeListener(null);
                            mTbPushAgree.setChecked("Y".equals(mPushYn));
                            mTbPushAgree.setOnCheckedChangeListener(toggleButtonListener);
                        }
                        if (mTbNightPushAgree != null) {
                            mTbNightPushAgree.setOnCheckedChangeListener(null);
                            mTbNightPushAgree.setChecked("Y".equals(mNightYn));
                            mTbNightPushAgree.setOnCheckedChangeListener(toggleButtonListener);
                        }
                    }
                }
            });
        }
    };

    /**
     * 약관 동의 변경시 팝업 알림창 출력유무
     */
    private boolean isTermAlertShow = false;


    @Override
    public void onAttach(Activity activity) {
        if (this != null) {
            super.onAttach(activity);
        }
        // Stored as a plain Context for building views; the same object is the activity.
        mContext = (Context) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SettingFragment onCreate()");

        // The root FrameLayout only wraps the RelativeLayout that drawLayout returns.
        FrameLayout mRoot = new FrameLayout(getActivity());

        if (SettingFragment.this != null) {
            // Layout has to come first: it creates the switches that the push check callback below
            // updates.
            layoutInit(mRoot);
        }

        if (mQueue == null) {
            mQueue = safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(getContext());
        }
        // The date format is built before any push request can call showTermAgreeAlert.
        mDateFormat = new SimpleDateFormat(getString(R.string.useragree_date_format));

        // Same condition drawLayout uses to create the push rows, so the switches exist whenever
        // this check runs.
        if (OnlineSetting.getInstance().isGamePush()) {

            // First-load listener: on failure both switches are turned off instead of being
            // restored, and in both cases toggleButtonListener is attached at the end, which lets
            // user toggles send PUT requests from then on.
            OnPushinfoListener listener = new OnPushinfoListener() {
                @Override
                public void onPushInfo(boolean isSuccess, boolean isPush, boolean isNight) {
                    if (isSuccess) {
                        if (mTbPushAgree != null) {
                            mTbPushAgree.setChecked(isPush);
                        }
                        if (mTbNightPushAgree != null) {
                            mTbNightPushAgree.setChecked(isNight);
                        }
                    } else {
                        if (mTbPushAgree != null) {
                            mTbPushAgree.setChecked(false);
                        }
                        if (mTbNightPushAgree != null) {
                            mTbNightPushAgree.setChecked(false);
                        }
                    }

                    if (mTbPushAgree != null) {
                        mTbPushAgree.setOnCheckedChangeListener(toggleButtonListener);
                    }
                    if (mTbNightPushAgree != null) {
                        mTbNightPushAgree.setOnCheckedChangeListener(toggleButtonListener);
                    }
                }
            };

            if (SettingFragment.this != null) {
                requestGamePushCheck(listener);
            }
        }

        return mRoot;
    }

    /**
     * Builds the whole screen: a 660 by 660 header area holding back and close controls, a title,
     * an orange divider, and a scroll view with the rows; all positions are in the coordinate
     * space the ScalableLayout is constructed with.
     */
    private RelativeLayout drawLayout() {

        RelativeLayout base = new RelativeLayout(getActivity());
        if (SettingFragment.this != null) {
            setHomeLayoutSize(base);
        }
        base.setBackgroundColor(Color.WHITE);

        ScalableLayout sl = new ScalableLayout(getActivity(), 660, 660);
        ImageView ivback = new ImageView(getActivity());
        ivback.setBackgroundResource(R.drawable.navi_back_def);

        // Back icon at x 25, y 22, size 30; the touch area added next covers x 0 to 110 and y 0 to
        // 75 around it.
        sl.addView(ivback, 25, 22, 30, 30);

        vBack = new View(getActivity());
        vBack.setClickable(true);
        sl.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose = new ImageView(mContext);
        ivClose.setBackgroundResource(R.drawable.navi_close_def);

        // 605 mirrors the back icon: 660 minus the 25 margin minus the 30 width gives 605; its
        // touch area starts at 660 minus 110, which is 550.
        sl.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        sl.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tv = new TextView(getActivity());
        tv.setText(R.string.setting_ui_label_pagetitle);
        tv.setMaxLines(1);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(Color.parseColor("#2e2e2e"));
        tv.setGravity(Gravity.CENTER);

        // Title runs from x 100 to 560 and is cut to one ellipsized line; setScale_TextSize sets
        // its size as 32 in the same units.
        sl.addView(tv, 100, 0, 460, 75);
        sl.setScale_TextSize(tv, 32);

        View v = new View(getActivity());
        v.setBackgroundColor(Color.parseColor("#ec6e19"));

        // A 2-unit divider at y 80, so the scroll view starts at 82 and takes the remaining 660
        // minus 82, which is 578 units.
        sl.addView(v, 0, 80, 660, 2);

        ScrollView mContainer = new ScrollView(mContext);
        mContainer.setVerticalScrollBarEnabled(false);

        sl.addView(mContainer, 0, 82, 660, 660 - 82);

        // Rows are stacked in a vertical LinearLayout inside the ScrollView, so the list scrolls
        // once the rows are taller than 578 units.
        LinearLayout linear = new LinearLayout(mContext);
        linear.setOrientation(LinearLayout.VERTICAL);

        // Section header: the label sits on the left and the member number is right-aligned from x
        // 200 to 610.
        ScalableLayout myInfo = new ScalableLayout(mContext, 660, 90);
        tv = new TextView(mContext);
        tv.setText(R.string.setting_ui_label_subtitle_myinfo);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        myInfo.addView(tv, 50, 0, 200, 90);
        myInfo.setScale_TextSize(tv, 22);

        TextView userNumTv = new TextView(mContext);
        userNumTv.setText(getString(R.string.setting_ui_label_memberno) + " " + Stove.getMemberNo());
        userNumTv.setTextColor(Color.parseColor("#999999"));
        userNumTv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        myInfo.addView(userNumTv, 200, 0, 410, 90);
        myInfo.setScale_TextSize(userNumTv, 22);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // The grey line sits at 90 minus 3, which is 87, and is 3 tall, so it ends on the row's
        // bottom edge.
        myInfo.addView(vLine, 0, 90 - 3, 660, 3);


        if (myInfo != null) {
            linear.addView(myInfo);
        }

        // Account type 0 gets a connect row, types 1 and 10 get the account management row, and
        // any other type gets neither.
        if (Stove.getAccountType() == 0) {

            HashMap<String, String> settingInfo = OnlineSetting.getInstance().getConfigInfo();

            if (settingInfo.containsKey("TRANSFER_CHARACTER") && "1".equals(settingInfo.get("TRANSFER_CHARACTER"))) { //캐릭터이전 서비스 여부 확인
                // The empty notice text gives the row no notice area, the same as null, so its
                // height stays 90.
                mSlConnectCharacter = makeNode(getString(R.string.setting_ui_button_character_link), true, false, true, "");
                mSlConnectCharacter.setOnClickListener(onClickListener);
                if (mSlConnectCharacter != null) {
                    linear.addView(mSlConnectCharacter);
                }
            } else {
                mSlConnectAccount = makeNode(getString(R.string.setting_ui_button_stovelink), true, false, true, "");
                mSlConnectAccount.setOnClickListener(onClickListener);
                if (mSlConnectAccount != null) {
                    linear.addView(mSlConnectAccount);
                }
            }


        } else if (Stove.getAccountType() == 1 || Stove.getAccountType() == 10) {
            slAccountManagement = makeNode(getString(R.string.setting_ui_button_account), true, false, true, null);
            slAccountManagement.setOnClickListener(onClickListener);
            if (slAccountManagement != null) {
                linear.addView(slAccountManagement);
            }
        }

        // Guest start mode adds the load-account row; the logout row further down is hidden in
        // that same mode.
        if (Stove.isGuestStartMode()) {
            mSlLoadAccount = makeNode(getString(R.string.setting_ui_button_stoveload), true, false, true, null);
            mSlLoadAccount.setOnClickListener(onClickListener);
            if (mSlLoadAccount != null) {
                linear.addView(mSlLoadAccount);
            }
        }

        // The messenger alarm header appears only when game push is enabled, which is also
        // required for both switch rows below.
        if (OnlineSetting.getInstance().isGamePush()) {
            ScalableLayout settingMessenger = new ScalableLayout(mContext, 660, 90);
            TextView settingMessengerTv = new TextView(mContext);
            settingMessengerTv.setText(R.string.setting_ui_label_subtitle_messengeralarm);
            settingMessengerTv.setTextColor(Color.parseColor("#999999"));
            settingMessengerTv.setGravity(Gravity.CENTER_VERTICAL);
            settingMessenger.addView(settingMessengerTv, 50, 0, 500, 90);
            settingMessenger.setScale_TextSize(settingMessengerTv, 22);

            vLine = new View(mContext);
            vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
            settingMessenger.addView(vLine, 0, 90 - 3, 660, 3);


            if (settingMessenger != null) {
                linear.addView(settingMessenger);
            }
        }

        if (OnlineSetting.getInstance().isGamePush()) {
            ScalableLayout pushAgree = makeNode(getString(R.string.settinagree_ui_button_gamepush), false, true, true, null);
            // makeNode gives every switch the same id, but each row is its own subtree, so
            // findViewById returns this row's switch.
            mTbPushAgree = (Switch) pushAgree.findViewById(R.id.id_toggle);
            mTbPushAgree.setOnCheckedChangeListener(null);
            // On first build mPushYn is still null, so the switch starts off until the push check
            // answers; with the listener cleared this sends nothing.
            mTbPushAgree.setChecked("Y".equals(mPushYn));
            if (pushAgree != null) {
                linear.addView(pushAgree);
            }
        }

        // The night push row additionally needs the night push setting, so it can be absent while
        // the push row is present.
        if (OnlineSetting.getInstance().isGamePush() && OnlineSetting.getInstance().isNightPush()) {
            ScalableLayout gameAgree = makeNode(getString(R.string.settinagree_ui_button_nightpush), false, true, true, null);
            mTbNightPushAgree = (Switch) gameAgree.findViewById(R.id.id_toggle);
            mTbNightPushAgree.setOnCheckedChangeListener(null);
            mTbNightPushAgree.setChecked("Y".equals(mNightYn));
            if (gameAgree != null) {
                linear.addView(gameAgree);
            }
        }


        // The customer center header is always shown, as are the terms row and both version rows.
        ScalableLayout customer = new ScalableLayout(mContext, 660, 90);
        TextView customerTv = new TextView(mContext);
        customerTv.setText(R.string.setting_ui_label_subtitle_customercenter);
        customerTv.setTextColor(Color.parseColor("#999999"));
        customerTv.setGravity(Gravity.CENTER_VERTICAL);
        customer.addView(customerTv, 50, 0, 500, 90);
        customer.setScale_TextSize(customerTv, 22);

        vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#e8e8e8"));
        customer.addView(vLine, 0, 90 - 3, 660, 3);


        if (customer != null) {
            linear.addView(customer);
        }


        // The terms row has no arrow, so makeNode gives it no selector background; setting the
        // click listener still makes it respond to taps.
        slTermsOfUse = makeNode(getString(R.string.setting_ui_button_accessterms), false, false, true, null);
        slTermsOfUse.setOnClickListener(onClickListener);
        if (slTermsOfUse != null) {
            linear.addView(slTermsOfUse);
        }

        // Logout appears only when the server setting allows it and the user is not in guest start
        // mode.
        if (OnlineSetting.getInstance().isShowLogout() && !Stove.isGuestStartMode()) {
            slLogout = makeNode(getString(R.string.setting_ui_button_logout), false, false, true, null);
            slLogout.setOnClickListener(onClickListener);
            if (slLogout != null) {
                linear.addView(slLogout);
            }
        }
        // The unregister row, which goes through requestResource, and the withdrawal row below are
        // both hidden for account type 0.
        if ((OnlineSetting.getInstance().isShowUnregister()) && (Stove.getAccountType() != 0)) {
            slUnreigster = makeNode(getString(R.string.setting_ui_button_dropout), false, false, true, null);
            slUnreigster.setOnClickListener(onClickListener);
            if (slUnreigster != null) {
                linear.addView(slUnreigster);
            }
        }

        if (OnlineSetting.getInstance().isShowWithDraw() && Stove.getAccountType() != 0) {
            mSlWithDraw = makeNode(getString(R.string.setting_ui_button_unregister), false, false, true, null);
            mSlWithDraw.setOnClickListener(onClickListener);
            if (mSlWithDraw != null) {
                linear.addView(mSlWithDraw);
            }
        }

        // The SDK version text is a literal appended to the resource label and has to be edited
        // here when it changes.
        ScalableLayout slVersion = makeNode(getString(R.string.setting_ui_label_sdkversion) + " 1.9.7.6", false, false, true, null);
        if (slVersion != null) {
            linear.addView(slVersion);
        }

        // The game version comes from StoveUtils.getAppVersion for this context.
        ScalableLayout slGameVersion = makeNode(getString(R.string.setting_ui_label_gameversion) + " " + StoveUtils.getAppVersion(mContext), false, false, true, null);
        if (slGameVersion != null) {
            linear.addView(slGameVersion);
        }

        if (linear != null) {
            mContainer.addView(linear);
        }
        if (sl != null) {
            base.addView(sl);
        }


        return base;

    }

    /**
     * Builds one 660-wide row: a 90-unit line of text, an optional arrow that also makes the row
     * clickable with a selector background, an optional switch, and an optional notice box under
     * the text. With notice text "abc" the row is 170 tall, the box sits at y 89 with height 70,
     * and the bottom divider lands at y 169. Every call here passes isEnable as true, so text is
     * always the dark color.
     */
    private ScalableLayout makeNode(String txt, boolean hasArrow, boolean isToggle, boolean isEnable, String noticeTxt) {

        ScalableLayout sl = null;

        int noticeHeight = 0;

        // TextUtils.isEmpty treats null and an empty string alike, so both add no notice height.
        if(!TextUtils.isEmpty(noticeTxt)) {
            noticeHeight = 80;
        }

        sl = new ScalableLayout(mContext, 660, 90 + noticeHeight);

        TextView tv = new TextView(mContext);
        tv.setText(txt);
        tv.setTextColor(isEnable ? Color.parseColor("#2e2e2e") : Color.parseColor("#d6d6d6"));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Text occupies x 50 to 520, leaving room on the right for the arrow or switch.
        sl.addView(tv, 50, 0, 470, 90);
        sl.setScale_TextSize(tv, 27);

        ImageView iv = null;

        if (hasArrow) {
            iv = new ImageView(mContext);
            iv.setImageResource(com.fenvozo.stovesdk.R.drawable.arrow_icon_gray);
            // Arrow top 33 plus half its 24 height gives 45, the vertical middle of the 90-unit
            // line.
            sl.addView(iv, 598, 33, 12, 24);

            sl.setClickable(true);
            sl.setBackgroundResource(com.fenvozo.stovesdk.R.drawable.selector_white_btn);

        }

        Switch toggle = null;
        if (isToggle) {
            toggle = new Switch(mContext);
            toggle.setId(R.id.id_toggle);
            toggle.setTextOff("");
            toggle.setTextOn("");
            // Switch top 20.5 plus half its 49 height also gives 45, centering it in the line like
            // the arrow.
            sl.addView(toggle, 525, 20.5f, 90, 49);
        }

        if(!TextUtils.isEmpty(noticeTxt)) {
            TextView infoTv = new TextView(mContext);
            infoTv.setTextColor(Color.parseColor("#AFAFAF"));
            infoTv.setText(noticeTxt);
            infoTv.setBackgroundColor(Color.parseColor("#F9F9F9"));
            infoTv.setPadding(5, 5, 5, 5);
            // 660 / 2 minus 280 gives x 50, so the 550-wide box runs from 50 to 600 and starts
            // just under the 90-unit line at y 89.
            sl.addView(infoTv, (660 / 2) - 280, 89, 550, noticeHeight - 10);
            sl.setScale_TextSize(infoTv, 15);
        }

        View v = new View(mContext);
        v.setBackgroundColor(Color.parseColor("#e8e8e8"));
        // The 1-unit divider at 89 plus the notice height fills the last unit of the row.
        sl.addView(v, 0, 89 + noticeHeight, 660, 1);

        return sl;
    }

    /**
     * Attaches the tree from drawLayout to the root frame returned by onCreateView.
     */
    private void layoutInit(FrameLayout v) {

        RelativeLayout base = drawLayout();

        if (base != null) {
            v.addView(base);
        }

    }


    @Override
    public void onDetach() {
        if (SettingFragment.this != null) {
            super.onDetach();
        }
    }


    @Override
    public void onDestroy() {
        // Drops the context and several row references; the context is set again only by onAttach.
        mContext = null;
        slAccountManagement = null;
        slInquiry = null;
        slLogout = null;
        slTermsOfUse = null;
        slUnreigster = null;
        if (mQueue != null) {
            // Cancels only the requests tagged with TAG and then stops the queue so its
            // dispatchers handle no further requests.
            safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(mQueue, TAG);
            mQueue.stop();
            if (SettingFragment.this == null) {
                return;
            }
        }
        if (SettingFragment.this != null) {
            super.onDestroy();
        }
    }

    /**
     * Reads the member's push flags with a GET. Return code 0 updates mPushYn and mNightYn from
     * the fields present and reports them; a nonzero code, a JSON error or a network error all
     * report failure with both flags false.
     */
    private void requestGamePushCheck(final OnPushinfoListener listener) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;

        // The bar created here is removed first thing in both the response and the error callback.
        StoveProgress.createProgressBar(getActivity(), true);

        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), Request.Method.GET, requestGetPushinfoUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();

                        try {

                            int reCode = response.getInt("return_code");

                            // Only this branch reports success; the else branch passes false
                            // because reCode is nonzero there.
                            if (reCode == 0) // request success.
                            {
                                JSONObject jo = response.getJSONObject("member_push_info");

                                // JSONObject.isNull is true for a missing key as well as for a
                                // JSON null, and either case keeps the previous flag.
                                if (!jo.isNull("game_service_push_yn")) {
                                    mPushYn = jo.getString("game_service_push_yn");
                                }

                                if (!jo.isNull("game_service_push_night_yn")) {
                                    mNightYn = jo.getString("game_service_push_night_yn");
                                }

                                // Flags are reported as "Y" comparisons, so "N" or any other
                                // string arrives as false.
                                listener.onPushInfo(reCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
                            } else {
                                listener.onPushInfo(reCode == 0, false, false);
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                            // A malformed body is treated like a failed request.
                            listener.onPushInfo(false, false, false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                // The listener is called before the activity check, so the switches are updated
                // even when no alert can be shown.
                listener.onPushInfo(false, false, false);
                error.printStackTrace();

                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                // This alert cannot be dismissed by back or touching outside; the OK handler is
                // empty and only closes it.
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.show();
            }
        });

        // This request goes to the fragment's queue and is not tagged, so onDestroy's cancelAll
        // does not reach it.
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(mQueue, request);

    }

    /**
     * Sends one switch change with a PUT to the same push-info URL, with a body of type and "Y" or
     * "N". Turning the night switch on sends {"type":2,"value":"Y"}. Its response handling matches
     * requestGamePushCheck, so mPushYn and mNightYn change only on return code 0.
     */
    private void requestGamePushSetting(final int type, final boolean isCheck, final OnPushinfoListener listener) {
        String requestGetPushinfoUrl = StoveURL.STOVE_SERVER_URL_MEMBER_PUSHINFO;

        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            if (isCheck) {
                jo.put("value", "Y");
            } else {
                jo.put("value", "N");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // The progress bar is removed in both callbacks below.
        StoveProgress.createProgressBar(getActivity(), true);

        JsonObjectRequest request = StoveUtils.newStoveRequest(getContext(), Request.Method.PUT, requestGetPushinfoUrl, jo,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        StoveProgress.destroyProgressBar();

                        try {

                            int reCode = response.getInt("return_code");

                            if (reCode == 0) // request success.
                            {
                                JSONObject jo = response.getJSONObject("member_push_info");

                                if (!jo.isNull("game_service_push_yn")) {
                                    mPushYn = jo.getString("game_service_push_yn");
                                }

                                if (!jo.isNull("game_service_push_night_yn")) {
                                    mNightYn = jo.getString("game_service_push_night_yn");
                                }

                                listener.onPushInfo(reCode == 0, "Y".equals(mPushYn), "Y".equals(mNightYn));
                            } else {
                                listener.onPushInfo(reCode == 0, false, false);
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                            listener.onPushInfo(false, false, false);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                // Failure reaches toggleButtonListener's revert branch, which restores the
                // switches from the stored flags.
                listener.onPushInfo(false, false, false);
                error.printStackTrace();

                if (getActivity() == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                // Unlike the GET variant, this alert can be dismissed without pressing OK.
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.show();
            }
        });

        // Added without a tag, so onDestroy's cancelAll does not reach it either.
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(mQueue, request);
    }

    /**
     * Marks an agreement alert as showing, then shows one only when the device language is "ko",
     * picking one of four messages from the agree and night flags combined with the current time
     * formatted by mDateFormat.
     */
    private void showTermAgreeAlert(boolean isAgree, boolean isNight) {
        isTermAlertShow = true;

        if ("ko".equals(StoveUtils.getCurrentLocale(mContext).getLanguage())) {
            String msg = "";

            // mDateFormat has to be built first, which onCreateView does before any toggle can
            // happen.
            String nowDateTime = mDateFormat.format(new Date());

            if (isAgree && !isNight) {
                msg = getString(R.string.useragree_alert_push_pushagree_on, nowDateTime);
            } else if (!isAgree && !isNight) {
                msg = getString(R.string.useragree_alert_push_pushagree_off, nowDateTime);
            } else if (isAgree && isNight) {
                msg = getString(R.string.useragree_alert_push_nightpushagree_on, nowDateTime);
            } else if (!isAgree && isNight) {
                msg = getString(R.string.useragree_alert_push_nightpushagree_off, nowDateTime);
            } else {
                msg = getString(R.string.useragree_alert_push_pushagree_on, nowDateTime);
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            isTermAlertShow = false;
                        }
                    });
            builder.show();
        }
    }

    /**
     * Fetches the text of the unregister confirmation from the server under key
     * DIALOG_MSG_WITHDRAW_GAME, shows it with confirm and cancel, and calls requestUnregister with
     * "unregister" only on confirm.
     */
    private void requestResource() {

        Bundle params = new Bundle();
        params.putString("key", "DIALOG_MSG_WITHDRAW_GAME");

        StoveProgress.createProgressBar(getActivity(), false);

        JsonObjectRequest request = StoveUtils.newStoveRequest(mContext, StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                // optString returns an empty string for a missing key, which the next check
                // replaces with the bundled string resource.
                String resourceValue = response.optString("value");

                if (TextUtils.isEmpty(resourceValue)) {
                    resourceValue = getString(R.string.setting_alert_notice_dropoutsecond);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(resourceValue)
                        .setCancelable(true)
                        .setPositiveButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestUnregister(getActivity(), "unregister");
                            }
                        })
                        .setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // The dialog is shown on every successful response, whatever value came back.
                builder.create().show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                // On error the user sees a generic network alert and no unregister dialog, so
                // nothing is unregistered.
                StoveLogger.e(TAG, "Request Resource Error", error);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.profilesetting_ui_alert_error_networkerror)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        });

        // Tagging with TAG lets onDestroy cancel this request; it is the only request here that
        // gets a tag.
        safedk_JsonObjectRequest_setTag_9e34af32b14740c14ecedcc168ffc27c(request, TAG);
        safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(mQueue, request);
    }

    /**
     * isSuccess is true only when return_code 0 was read; isPush and isNight are false whenever
     * isSuccess is false.
     */
    private interface OnPushinfoListener {
        public void onPushInfo(boolean isSuccess, boolean isPush, boolean isNight);
    }

    /**
     * Logs, then replaces only when the fragment is non-null; the same transaction is returned
     * either way so callers can keep chaining.
     */
    public static FragmentTransaction safedk_FragmentTransaction_replace_de8651dbeeddc13313ec72e6e3adb2e1(FragmentTransaction thisArg, int containerViewId, Fragment fragment, String tag) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentTransaction;->replace(ILandroid/support/v4/app/Fragment;Ljava/lang/String;)Landroid/support/v4/app/FragmentTransaction;");
        if (fragment != null) {
            return thisArg.replace(containerViewId, fragment, tag);
        }
        return thisArg;
    }

    /**
     * Returns null without creating a queue when DexBridge reports Volley disabled; otherwise it
     * wraps Volley.newRequestQueue in StartTimeStats start and stop measurements.
     */
    public static RequestQueue safedk_Volley_newRequestQueue_228b24e083c0b3f415d15166afe2f629(Context context) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        RequestQueue result = Volley.newRequestQueue(context);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/Volley;->newRequestQueue(Landroid/content/Context;)Lcom/android/volley/RequestQueue;");
        return result;
    }

    /**
     * Does nothing when Volley is reported disabled; otherwise it measures and delegates to
     * cancelAll with the given tag.
     */
    public static void safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(RequestQueue requestQueue, Object obj) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        requestQueue.cancelAll(obj);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
    }

    /**
     * Returns the request from setTag, or null without setting the tag when Volley is reported
     * disabled.
     */
    public static Request safedk_JsonObjectRequest_setTag_9e34af32b14740c14ecedcc168ffc27c(JsonObjectRequest jsonObjectRequest, Object obj) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        Request result = jsonObjectRequest.setTag(obj);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        return result;
    }

    /**
     * When Volley is reported disabled the request is never queued and returns null, so none of
     * its listeners are called; otherwise the add is measured and its result returned.
     */
    public static Request safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(RequestQueue requestQueue, Request request) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }

        StartTimeStats.getInstance().startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        Request result = requestQueue.add(request);
        StartTimeStats.getInstance().stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
        return result;
    }
}
