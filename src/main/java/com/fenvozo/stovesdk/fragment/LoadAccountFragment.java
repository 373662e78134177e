/*
 * Builds an account screen with email, Facebook and Google buttons, and runs it in one of three
 * modes that setLoadType must fix before the view is created. onCreate makes a
 * SocialLoginPresenter keyed by a request id from the host activity's intent, and layoutInit
 * configures that presenter for the mode, draws the layout and wires every button to one click
 * listener. Email replaces the container with an email-login fragment in the same mode, while
 * Facebook and Google go through the presenter, which gets this fragment as its listener only in
 * LOAD mode. OnResult parses the token, account and character list, then either completes a login
 * or saves transfer data and asks the presenter for a transfer or overwrite check.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAccountFragment extends StoveCoreFragment
        implements SocialLoginPresenter.OnSocialLoginListener {

    /**
     * Also used as the back-stack entry name when the email fragment is pushed, so going back
     * returns to this screen.
     */
    public static final String TAG = LoadAccountFragment.class.getSimpleName();
    /**
     * Read by layoutInit and drawLayout when the view is built, so a later change does not relabel
     * the view, though click handling and OnResult read the current value.
     */
    private LoadType mLoadType = LoadType.LOAD;
    /**
     * Stays empty unless the activity intent carries a non-empty request id extra.
     */
    private String mRequestId = "";

    public void setLoadType(LoadType loadType) {
        this.mLoadType = loadType;
    }

    private TextView mTvEamil;
    private TextView mTvFacebook;
    private TextView mTvGoogle;

    /**
     * Set in onAttach, which runs before onCreateView builds every view from it, and cleared in
     * onDestroy.
     */
    private Context mContext;

    private ImageButton mIbBack;
    private ImageButton mIbClose;

    private ImageButton mBtEmail;
    private ImageButton mBtFacebook;
    private ImageButton mBtGoogle;

    private ImageView mIvLogo;
    private SocialLoginPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this instanceof Fragment) {
            super.onCreate(savedInstanceState);
        }

        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);

        // A missing intent or an empty extra leaves mRequestId as the empty string, and it is
        // still passed on below.
        if (getActivity().getIntent() != null && !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("palmple_requestid"))) {
            mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
        }
        mPresenter.setRequestId(mRequestId);
    }

    @Override
    public void onAttach(Activity activity) {
        if (this instanceof Fragment) {
            super.onAttach(activity);
        }
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Empty root container that layoutInit fills with the drawn screen.
        FrameLayout FlBaseLayout = new FrameLayout(mContext);
        if (this instanceof Fragment) {
            layoutInit(FlBaseLayout);
        }
        return FlBaseLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the activity result before the superclass does.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        if (this instanceof Fragment) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * h is a running vertical offset in the 660 by 660 design space: 20 plus 110 gives 130 for the
     * logo, plus 120 gives 250 for the info text, plus 85 gives 335 for the buttons, and plus 242
     * gives 577 for the community line.
     */
    private RelativeLayout drawLayout() {
        float h = 0;
        final int BODY_WIDTH = 660;
        final int BODY_HEIGHT = 660;
        //화면 body

        RelativeLayout layout_area_all = new RelativeLayout(mContext);
        // The root is clickable so that a tap on any empty area hides the soft keyboard.
        layout_area_all.setClickable(true);
        layout_area_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(mContext, v);
            }
        });
        setHomeLayoutSize(layout_area_all);
        layout_area_all.setBackgroundColor(Color.WHITE);

        // Positions and sizes passed to addView and text sizes passed to setScale_TextSize are in
        // these 660 by 660 design units.
        ScalableLayout slBody = new ScalableLayout(mContext, BODY_WIDTH, BODY_HEIGHT);

        //상단 여백영역
        h += 20;

        // Back and close share this width; close sits at x 550, so 550 plus 110 ends at the right
        // edge, 660.
        final float NAVI_BACK_WIDTH = 110;

        mIbBack = new ImageButton(mContext);
        mIbBack.setImageResource(R.drawable.navi_back_def);
        mIbBack.setBackgroundColor(Color.TRANSPARENT);
        mIbBack.setOnClickListener(onClickListener);

        if (mIbBack != null) {
            slBody.addView(mIbBack, 0, 0, NAVI_BACK_WIDTH, 75);
        }

        mIbClose = new ImageButton(mContext);
        mIbClose.setImageResource(R.drawable.navi_close_def);
        mIbClose.setBackgroundColor(Color.TRANSPARENT);
        mIbClose.setOnClickListener(onClickListener);

        if (mIbClose != null) {
            slBody.addView(mIbClose, 550, 0, NAVI_BACK_WIDTH, 75);
        }
        //title

        TextView tvTitle = new TextView(mContext);
        // Each of the three modes gets its own title string.
        switch (mLoadType) {
            case LOAD:
                tvTitle.setText(R.string.setting_ui_button_stoveload);
                break;
            case CONNECT:
                tvTitle.setText(R.string.setting_ui_button_stovelink);
                break;
            case CONNECT_CHARACTER:
                tvTitle.setText(R.string.setting_ui_button_character_link);
                break;
            default:
                break;
        }

        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);

        if (tvTitle != null) {
            // The title spans x 100 to 560, between the two header buttons.
            slBody.addView(tvTitle, 100, 0, 460, 75);
        }
        slBody.setScale_TextSize(tvTitle, 32);


        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        if (vLine != null) {
            // Two-unit orange divider at y 80, just under the 75-unit-high header row.
            slBody.addView(vLine, 0, 80, 660, 2);
        }


        h += 110;

        //----------로고 Area
        mIvLogo = new ImageView(mContext);
        mIvLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIvLogo.setImageResource(R.drawable.img_logo);

        if (mIvLogo != null) {
            slBody.addView(mIvLogo, 0, h, 660, 60);
        }

        h += 120;

        //----------안내 문구
        TextView tvStorveLoadTitle = new TextView(mContext);
        // Only LOAD uses the load wording; both connect modes share the link wording, as do the
        // three button labels below.
        tvStorveLoadTitle.setText((mLoadType == LoadType.LOAD ? R.string.stoveload_ui_label_select_info : R.string.stovelink_ui_label_select_info));
        tvStorveLoadTitle.setTextColor(StoveUtils.getColor(mContext, R.color.C_333333));
        tvStorveLoadTitle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tvStorveLoadTitle.setPaintFlags(tvStorveLoadTitle.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        if (tvStorveLoadTitle != null) {
            slBody.addView(tvStorveLoadTitle, 30, h, 600, 120);
        }
        slBody.setScale_TextSize(tvStorveLoadTitle, 28);

        //----------Login Button
        final int BTN_SIZE = 132;
        final int TXT_WIDTH = 180;
        // offset that centers the label under its button
        final float TXT_CENTER = (BTN_SIZE - TXT_WIDTH) * 0.5f;
        // Buttons land at x 80, 262 and 444, the last ending at 576.
        final int BTN_STEP = 182;
        float x = 80;
        //-------------------------------------------------------------------------- 버튼 시작
        h += 85;
        mBtEmail = new ImageButton(mContext);
        mBtEmail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtEmail.setBackgroundResource(R.drawable.btn_email);
        if (mBtEmail != null) {
            slBody.addView(mBtEmail, x, h, BTN_SIZE, BTN_SIZE);
        }

        mTvEamil = new TextView(mContext);
        mTvEamil.setText((mLoadType == LoadType.LOAD ? R.string.stoveload_ui_button_email : R.string.stovelink_ui_button_email));
        mTvEamil.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvEamil.setTextColor(StoveUtils.getColor(mContext, R.color.C_333333));
        if (mTvEamil != null) {
            // The label starts 10 units below the button, at y 335 plus 132 plus 10, which is 477,
            // and is 65 high.
            slBody.addView(mTvEamil, x + TXT_CENTER, h + BTN_SIZE + 10, TXT_WIDTH, 65);
        }
        slBody.setScale_TextSize(mTvEamil, 26);
        //--------------------------------------------------------------------------
        x += BTN_STEP;
        mBtFacebook = new ImageButton(mContext);
        mBtFacebook.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtFacebook.setBackgroundResource(R.drawable.btn_facebook);
        if (mBtFacebook != null) {
            slBody.addView(mBtFacebook, x, h, BTN_SIZE, BTN_SIZE);
        }

        mTvFacebook = new TextView(mContext);
        mTvFacebook.setText((mLoadType == LoadType.LOAD ? R.string.stoveload_ui_button_facebook : R.string.stovelink_ui_button_facebook));
        mTvFacebook.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvFacebook.setTextColor(StoveUtils.getColor(mContext, R.color.C_333333));

        if (mTvFacebook != null) {
            slBody.addView(mTvFacebook, x + TXT_CENTER, h + BTN_SIZE + 10, TXT_WIDTH, 65);
        }
        slBody.setScale_TextSize(mTvFacebook, 26);
        //--------------------------------------------------------------------------
        x += BTN_STEP;
        mBtGoogle = new ImageButton(mContext);
        mBtGoogle.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBtGoogle.setBackgroundResource(R.drawable.btn_google);
        if (mBtGoogle != null) {
            slBody.addView(mBtGoogle, x, h, BTN_SIZE, BTN_SIZE);
        }

        mTvGoogle = new TextView(mContext);
        mTvGoogle.setText((mLoadType == LoadType.LOAD ? R.string.stoveload_ui_button_google : R.string.stovelink_ui_button_google));
        mTvGoogle.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mTvGoogle.setTextColor(StoveUtils.getColor(mContext, R.color.C_333333));
        if (mTvGoogle != null) {
            slBody.addView(mTvGoogle, x + TXT_CENTER, h + BTN_SIZE + 10, TXT_WIDTH, 65);
        }

        slBody.setScale_TextSize(mTvGoogle, 26);
        //-------------------------------------------------------------------------- 버튼 끝

        layout_area_all.addView(slBody);


        //------------------------------------------------ 커뮤니티 insert
        h += 242;
        // Placed at y 577, below the button labels, which end at 542.
        TextView tvCommunityLink = new TextView(mContext);
        tvCommunityLink.setText(R.string.stovelink_community_link_info);
        tvCommunityLink.setGravity(Gravity.CENTER_HORIZONTAL);
        if (tvCommunityLink != null) {
            slBody.addView(tvCommunityLink, 0, h, BODY_WIDTH, 20);
        }
        slBody.setScale_TextSize(tvCommunityLink, 16);
        //-------------------------------------------------

        return layout_area_all;
    }

    /**
     * Must run after onCreate has made mPresenter and after setLoadType; connect modes turn on
     * transfer and pass the mode, while LOAD only turns off auto join.
     */
    private void layoutInit(FrameLayout baseLayout) {

        if (mLoadType == LoadType.CONNECT || mLoadType == LoadType.CONNECT_CHARACTER) {
            mPresenter.setTransfer(true);
            mPresenter.setLoadType(mLoadType);
        } else {
            mPresenter.setAutoJoin(false);
        }

        RelativeLayout layout = drawLayout();
        if (layout != null) {
            baseLayout.addView(layout);
        }

        // The three login buttons get their listener here because drawLayout only creates them;
        // back and close are wired inside drawLayout.
        mBtEmail.setOnClickListener(onClickListener);
        mBtFacebook.setOnClickListener(onClickListener);
        mBtGoogle.setOnClickListener(onClickListener);
    }

    /**
     * Shared by the back, close and three login buttons; the pressed view is matched by identity
     * against the fields drawLayout filled.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        public void onSingleClick(View v) {
            // Never assigned, so in both connect modes the presenter receives a null listener and
            // OnResult is not handed to it.
            LoadAccountFragment fragment = null;
            if (v == mIbBack) {
                ((Activity) mContext).onBackPressed();
            } else if (v == mIbClose) {
                finish();
            } else if (v == mBtEmail) {
                LoadAccountLoginByEmailFragment emailFragment = new LoadAccountLoginByEmailFragment();
                LoadType loadType = mLoadType;
                if (emailFragment != null) {
                    emailFragment.setLoadType(loadType);
                }
                // Swaps this screen out of the palmple_container view for the email fragment,
                // which inherits the current mode.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.palmple_container, emailFragment, LoadAccountLoginByEmailFragment.TAG)
                        .addToBackStack(LoadAccountFragment.TAG)
                        .commit();
            } else if (v == mBtFacebook) {
                mPresenter.loginByFacebook("", mLoadType == LoadType.LOAD ? LoadAccountFragment.this : fragment);

            } else if (v == mBtGoogle) {
                mPresenter.loginByGoogle("", mLoadType == LoadType.LOAD ? LoadAccountFragment.this : fragment);
            }
        }
    };

    @Override
    public void onDestroy() {
        // The context is dropped and the presenter destroyed before the superclass teardown.
        mContext = null;
        mPresenter.destroy();
        if (this instanceof Fragment) {

            super.onDestroy();
        }
    }

    @Override
    public void OnResult(JSONObject msg) {
        // optInt yields 0 when return_code is absent, so a message without it takes the success
        // path.
        int returnCode = msg.optInt("return_code");
        if (returnCode == 0) {
            String access_token = msg.optString("access_token");
            JSONObject jsonAccInfo = msg.optJSONObject("account_info");
            AccountInfo accInfo = null;
            if (jsonAccInfo != null) {
                // accInfo stays null when account_info is missing.
                accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
            }

            ArrayList<CharacterInfoList> characterInfoList = null;
            // The parsed list is stored globally for every mode before the mode branch; if the
            // value is not a JSON array, getJSONArray throws, the stack trace is printed and the
            // list stays null.
            if (msg.has("character_info_list")) {
                try {
                    JSONArray character_infos = msg.getJSONArray("character_info_list");
                    characterInfoList = StoveGson.gson.fromJson(character_infos.toString(), new TypeToken<ArrayList<CharacterInfoList>>() {
                    }.getType());

                    Stove.setCharacterInfoList(characterInfoList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (mLoadType == LoadType.LOAD) {
                // expires_in must be a decimal integer string, since Long.parseLong throws
                // NumberFormatException on anything else, including the empty string optString
                // returns when the key is missing.
                mPresenter.saveLoginInfo(accInfo, characterInfoList, Long.parseLong(msg.optString("expires_in")), access_token, msg.optString("refresh_token"));

                // Everything after the save runs only when checkNotice returns false.
                if (!checkNotice("", msg)) {
                    if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
                        // Unless the heartbeat time is fixed by config, it becomes half the token
                        // lifetime using integer division, so an expires_in of 3601 gives 1800.
                        HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(msg.optString("expires_in")) / 2);
                        StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
                    }

                    // The order is a check: a password policy flag of N routes to the password
                    // change action first, a first-play flag of Y routes to terms, and only
                    // otherwise is login reported.
                    if ("N".equals(accInfo.getPwd_policy_yn())) {
                        listener.onReceive("", "com.palmple.action.CHANGE_PASSWD", null);
                    } else if ("Y".equals(accInfo.getGame_first_play_yn())) {
                        listener.onReceive("", "com.palmple.action.TERMS", null);
                    } else {
                        Context context = getContext();
                        // The account reported here is read back from the Stove store rather than
                        // from the freshly parsed accInfo.
                        AccountInfo accountInfo = Stove.getAccountInfo();
                        if (this instanceof Fragment) {
                            notifyLogin(context, true, "", returnCode, "Success", accountInfo);
                        }
                    }
                }
            } else if (mLoadType == LoadType.CONNECT) {
                // Both connect modes save the same transfer data, without the refresh token, and
                // differ only in which check the presenter requests next.
                mPresenter.saveTransferInfo(accInfo, characterInfoList, access_token, Long.parseLong(msg.optString("expires_in")));
                mPresenter.requestTransferCheck();
            } else if (mLoadType == LoadType.CONNECT_CHARACTER) {
                mPresenter.saveTransferInfo(accInfo, characterInfoList, access_token, Long.parseLong(msg.optString("expires_in")));
                mPresenter.requestCharacterOverwriteCheck();
            }
        } else if (returnCode == 10102) {
            // Code 10102 shows a fixed mismatch message in a plain dialog.
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setMessage(R.string.stoveload_alert_error_mismatch).setPositiveButton(android.R.string.ok, null).show();

        } else if (returnCode == 10122) {
            // Code 10122 shows the punishment message through the shared alert helper, using the
            // stored context rather than getActivity.
            StoveUtils.showAlert(mContext, "", R.string.stoveload_alert_error_punish, null);
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            // Any other code shows the server's return_message, which is empty if the message
            // lacks that key.
            ab.setMessage(msg.optString("return_message")).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * LOAD completes a login on success, while CONNECT and CONNECT_CHARACTER save transfer data
     * and request a transfer check or a character overwrite check.
     */
    public enum LoadType {
        CONNECT, CONNECT_CHARACTER, LOAD;
    }
}
