/*
 * Shows a device-login popup where the user types an email and password, then passes them to a
 * LoginPresenter along with a request id read from the hosting activity's intent. The view is
 * built entirely in code: layoutInit picks drawLandscapeLayout or drawPortraitLayout, and each
 * places widgets at fixed virtual coordinates on a ScalableLayout inside a RelativeLayout sized by
 * setLayoutSize. Both draw methods reassign the shared widget fields, so click listeners and
 * prefilled text are applied only after drawing. A configuration change rebuilds the whole tree.
 * One edit-text callback gates the OK button, and one click listener routes the login, close and
 * reset-password actions.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class StoveLoginFragment extends StoveCoreFragment {
    public static final String TAG = StoveLoginFragment.class.getSimpleName();

    /**
     * Optional prefill values from setIdWithPasswd. layoutInit copies each one into its field on
     * every build, including the rebuild after rotation, unless StoveUtils.isNull rejects it.
     */
    private String mId;
    private String mPassword;

    /**
     * Read from the activity intent in onCreateView and passed unchanged as the first argument of
     * requestLogin. It stays null when the activity has no intent.
     */
    private String mRequestId;

    /**
     * Each draw method creates new instances for these widget fields, so they always point at the
     * widgets of the most recently built layout.
     */
    private StoveEditText mEtPassword;
    private StoveEditText mEtId;
    private TextView mTvNewGame;
    private Button mBtLogin;
    private TextView mTvFindPw;
    private LoginPresenter mPresenter;

    /**
     * Call this before onCreateView so the first layout is prefilled. Values set afterwards only
     * appear when a configuration change triggers layoutInit again.
     */
    public void setIdWithPasswd(String id, String password) {
        mId = id;
        mPassword = password;
    }

    /**
     * Landscape uses 70% of the screen height with a 2:1 width; portrait uses 90% of the width
     * with a height 1.3 times that. For example, a 1080-pixel height in landscape gives 1080 - 324
     * = 756 high by 1512 wide. A 1080-pixel width in portrait gives 972 wide by (int) 1263.6 =
     * 1263 high.
     */
    private void setLayoutSize(RelativeLayout view, boolean landscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mLayoutWidth, mLayoutHeight;
        if (landscape) {
            mLayoutHeight = (int) (metrics.heightPixels - (metrics.heightPixels * 0.3));
            mLayoutWidth = mLayoutHeight * 2;
        } else {
            mLayoutWidth = (int) (metrics.widthPixels - (metrics.widthPixels * 0.1));
            mLayoutHeight = (int) (mLayoutWidth * 1.3);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mLayoutWidth, mLayoutHeight, Gravity.CENTER);
        view.setLayoutParams(params);
    }

    /**
     * Builds on an 1100x550 virtual canvas that ScalableLayout scales to the sized background. The
     * left column holds the title, guide, icon and sub-label, and the right column holds the
     * inputs and buttons. y is a running top offset; tracing it gives title 5, divider 70, guide
     * 82, icon 232 and sub-label 328.5.
     */
    private RelativeLayout drawLandscapeLayout() {
        float ScreenWidth, ScreenHeight, y;
        ScreenWidth = 1100;
        ScreenHeight = 550;

        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        if (this != null) setLayoutSize(rlBackground, true);

        int resId = R.drawable.popup_box;
        rlBackground.setBackgroundResource(resId);

        ScalableLayout slBody = new ScalableLayout(getActivity(), ScreenWidth, ScreenHeight);

        y = 5f;

        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(R.string.devicelogin_ui_label_pagetitle);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        if (tvTitle != null) {
            slBody.addView(tvTitle, 0, y, ScreenWidth, 60);
        }
        slBody.setScale_TextSize(tvTitle, 32);

        y += 60 + 5;
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        if (vLine != null) {
            slBody.addView(vLine, 0, y, ScreenWidth, 2);
        }

        y += 2;
        y += 10;

        TextView tvGuide = new TextView(getActivity());
        tvGuide.setText(R.string.devicelogin_ui_label_noticemain);
        tvGuide.setGravity(Gravity.CENTER_HORIZONTAL);
        // Centers the 500-wide guide on the canvas: half of 1100 is 550, and 550 - 250 = 300 is
        // the left edge.
        float mainTextWidth = ScreenWidth * 0.5f;
        float mainTextLeft = mainTextWidth - 250;
        if (tvGuide != null) {
            slBody.addView(tvGuide, mainTextLeft, y, 500, 80);
        }
        slBody.setScale_TextSize(tvGuide, 25);

        // The two steps add 150 in total, leaving room below the 80-tall guide before the icon at
        // y 232.
        y += 30;
        y += 120;

        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(R.drawable.t_login_icon);
        if (ivCheck != null) {
            slBody.addView(ivCheck, 168.5f, y, 233, 91);
        }
        y += 96.5f;

        TextView tvLoginTitle = new TextView(getActivity());
        tvLoginTitle.setText(R.string.devicelogin_ui_label_noticesub);
        tvLoginTitle.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
        tvLoginTitle.setGravity(Gravity.CENTER);
        tvLoginTitle.setIncludeFontPadding(false);
        if (tvLoginTitle != null) {
            slBody.addView(tvLoginTitle, 50, y, 450, 140);
        }
        slBody.setScale_TextSize(tvLoginTitle, 55);

        // Resets y to 165 to start the right-hand input column independently of the left column's
        // offset.
        y = 125;
        y += 40;

        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(R.drawable.id_icon);
        if (ivIdIcon != null) {
            slBody.addView(ivIdIcon, 585, y, 38, 38);
        }

        mEtId = new StoveEditText(getActivity());
        mEtId.setBackgroundResource(0);
        mEtId.setHint(R.string.login_ui_input_email);
        mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtId.setTextColor(Color.BLACK);
        mEtId.setGravity(Gravity.CENTER_VERTICAL);
        mEtId.setSingleLine(true);
        mEtId.setMaxLines(1);
        mEtId.setIncludeFontPadding(false);
        mEtId.setTypeAndCallback(4, editTextCallback);
        if (mEtId != null) {
            // The field starts 15 units above the icon row (165 - 15 = 150), so its 80-unit height
            // centers the text on the 38-unit icon.
            slBody.addView(mEtId, 627, y - 15, 410, 80);
        }
        slBody.setScale_TextSize(mEtId, 30);

        // From here the right column runs: id underline at 225, password icon at 265, password
        // field at 251, password underline at 322, OK button at 350 to 450, and link row at 455 to
        // 525, all inside the 550 height.
        y += 60;

        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(R.drawable.input_line);
        if (vIdBar != null) {
            slBody.addView(vIdBar, 570, y, 450, 3);
        }

        y += 40;
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(R.drawable.pw_icon);
        if (ivPwIcon != null) {
            slBody.addView(ivPwIcon, 590, y, 27, 38);
        }

        mEtPassword = new StoveEditText(getActivity());
        mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
        mEtPassword.setHint(R.string.login_ui_input_password);
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtPassword.setTextColor(Color.BLACK);
        mEtPassword.setTypeAndCallback(1, editTextCallback);
        if (mEtPassword != null) {
            slBody.addView(mEtPassword, 627, y - 14, 410, 80);
        }
        slBody.setScale_TextSize(mEtPassword, 30);

        y += 57;

        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(R.drawable.input_line);
        if (vPwBar != null) {
            slBody.addView(vPwBar, 570, y, 450, 3);
        }

        y += 28;
        mBtLogin = new Button(getActivity());
        mBtLogin.setText(android.R.string.ok);
        mBtLogin.setTextColor(Color.WHITE);
        mBtLogin.setSingleLine(true);
        mBtLogin.setMaxLines(1);
        mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
        if (mBtLogin != null) {
            slBody.addView(mBtLogin, 550, y, 490, 100);
        }
        slBody.setScale_TextSize(mBtLogin, 37);
        // The button starts disabled and dimmed. Only editTextCallback turns it on, once both
        // fields report checked.
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);

        y += 105;

        // Underlines the label by wrapping it in u tags unless the string already contains one.
        // For example, "New game" becomes "<u>New game</u>" before HTML parsing.
        String newGame1 = getString(R.string.devicelogin_ui_button_newgame);
        if (!newGame1.contains("<u>")) {
            newGame1 = "<u>" + newGame1 + "</u>";
        }
        mTvNewGame = new TextView(getActivity());

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24 (N). Older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvNewGame.setText(
                    Html.fromHtml(newGame1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvNewGame.setText(
                    Html.fromHtml(newGame1));
        }
        mTvNewGame.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTvNewGame.setTextColor(StoveUtils.getColorStateList(getActivity(),
                R.color.selector_text));
        mTvNewGame.setIncludeFontPadding(false);
        if (mTvNewGame != null) {
            slBody.addView(mTvNewGame, 530, y, 250, 70);
        }
        slBody.setScale_TextSize(mTvNewGame, 30);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(R.drawable.gray_line);
        if (vBar != null) {
            // The separator is positioned relative to y, 20.5 units into the 70-unit link row, so
            // it moves with the links if rows above change.
            slBody.addView(vBar, 803, y + 20.5f, 3, 32);
        }

        mTvFindPw = new TextView(getActivity());
        mTvFindPw.setText(R.string.login_ui_button_resetpassword);
        mTvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(),
                R.color.selector_text));
        mTvFindPw.setIncludeFontPadding(false);
        if (mTvFindPw != null) {
            slBody.addView(mTvFindPw, 830, y, 250, 70);
        }
        slBody.setScale_TextSize(mTvFindPw, 30);

        if (slBody != null) {
            rlBackground.addView(slBody);
        }

        return rlBackground;
    }

    /**
     * Builds on a 500x650 virtual canvas with everything in one column. Tracing y gives title 0,
     * divider 55, guide 65, icon 150, sub-label 230, id icon 360, id underline 400, password icon
     * 430, password underline 470, OK button 495 to 575, and link row 575 to 645.
     */
    private RelativeLayout drawPortraitLayout() {
        float ScreenWidth, ScreenHeight, y;
        ScreenWidth = 500;
        ScreenHeight = 650;

        RelativeLayout rlBackground = new RelativeLayout(getActivity());
        if (this != null) setLayoutSize(rlBackground, false);

        int resId = R.drawable.popup_box;

        rlBackground.setBackgroundResource(resId);
        ScalableLayout slBody = new ScalableLayout(getActivity(), ScreenWidth, ScreenHeight);
        y = 0;
        TextView tvTitle = new TextView(getContext());
        tvTitle.setText(R.string.devicelogin_ui_label_pagetitle);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        if (tvTitle != null) {
            slBody.addView(tvTitle, 100, y, 300, 50);
        }
        slBody.setScale_TextSize(tvTitle, 23);
        y += 55;
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        if (vLine != null) {
            slBody.addView(vLine, 0, y, 660, 2);
        }

        y += 10;

        TextView tvGuide = new TextView(getActivity());
        tvGuide.setText(R.string.devicelogin_ui_label_noticemain);
        tvGuide.setGravity(Gravity.CENTER_HORIZONTAL);

        if (tvGuide != null) {
            slBody.addView(tvGuide, 50, y, 400, 70);
        }
        slBody.setScale_TextSize(tvGuide, 22);
        y += 85;
        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(R.drawable.t_login_icon);
        if (ivCheck != null) {
            slBody.addView(ivCheck, 150, y, 203, 61);
        }
        y += 80;
        TextView tvTitleLogin = new TextView(getActivity());
        tvTitleLogin.setText(R.string.devicelogin_ui_label_noticesub);
        tvTitleLogin.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
        tvTitleLogin.setGravity(Gravity.CENTER);
        tvTitleLogin.setIncludeFontPadding(false);
        if (tvTitleLogin != null) {
            slBody.addView(tvTitleLogin, 50, y, 400, 100);
        }
        slBody.setScale_TextSize(tvTitleLogin, 39);
        y += 130;
        ImageView ivIdIcon = new ImageView(getActivity());
        ivIdIcon.setBackgroundResource(R.drawable.id_icon);
        if (ivIdIcon != null) {
            slBody.addView(ivIdIcon, 70, y, 25, 25);
        }
        // Moves y back 25 so the 75-tall id field begins at 335, above the icon at 360. Its text
        // therefore lines up with the icon row.
        y -= 25;
        mEtId = new StoveEditText(getActivity());
        mEtId.setBackgroundResource(0);
        mEtId.setCompoundDrawablePadding(10);
        mEtId.setHint(R.string.login_ui_input_email);
        mEtId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEtId.setTextColor(Color.BLACK);
        mEtId.setPadding(20, 0, 0, 0);
        mEtId.setTypeAndCallback(4, editTextCallback);
        if (mEtId != null) {
            slBody.addView(mEtId, 100, y, 325, 75);
        }
        slBody.setScale_TextSize(mEtId, 25);
        y += 65;
        View vIdBar = new View(getActivity());
        vIdBar.setBackgroundResource(R.drawable.input_line);
        if (vIdBar != null) {
            slBody.addView(vIdBar, 60, y, 375, 2);
        }
        y += 30;
        ImageView ivPwIcon = new ImageView(getActivity());
        ivPwIcon.setBackgroundResource(R.drawable.pw_icon);
        if (ivPwIcon != null) {
            slBody.addView(ivPwIcon, 73, y, 18, 28);
        }
        // Same back-step as the id field: the password icon sits at 430 and its field starts at
        // 408.
        y -= 22;
        mEtPassword = new StoveEditText(getActivity());
        mEtPassword.setBackgroundResource(0);
        mEtPassword.setCompoundDrawablePadding(10);
        mEtPassword.setHint(R.string.login_ui_input_password);
        mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        mEtPassword.setTextColor(Color.BLACK);
        mEtPassword.setPadding(20, 0, 0, 0);
        mEtPassword.setTypeAndCallback(1, editTextCallback);
        if (mEtPassword != null) {
            slBody.addView(mEtPassword, 100, y, 325, 75);
        }
        slBody.setScale_TextSize(mEtPassword, 25);
        y += 62;
        View vPwBar = new View(getActivity());
        vPwBar.setBackgroundResource(R.drawable.input_line);
        if (vPwBar != null) {
            slBody.addView(vPwBar, 60, y, 375, (float) 1.5);
        }
        y += 25;
        mBtLogin = new Button(getActivity());
        mBtLogin.setText(android.R.string.ok);
        mBtLogin.setTextColor(Color.WHITE);
        mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
        if (mBtLogin != null) {
            slBody.addView(mBtLogin, 40, y, 410, 80);
        }
        slBody.setScale_TextSize(mBtLogin, 29);
        mBtLogin.setEnabled(false);
        StoveUtils.setAlpha(mBtLogin, 0.2f);
        y += 80;

        String newGame1 = getString(R.string.devicelogin_ui_button_newgame);
        if (!newGame1.contains("<u>")) {
            newGame1 = "<u>" + newGame1 + "</u>";
        }
        mTvNewGame = new TextView(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mTvNewGame.setText(
                    Html.fromHtml(newGame1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            mTvNewGame.setText(
                    Html.fromHtml(newGame1));
        }
        mTvNewGame.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        mTvNewGame.setTextColor(StoveUtils.getColorStateList(getActivity(),
                R.color.selector_text));
        mTvNewGame.setIncludeFontPadding(false);
        if (mTvNewGame != null) {
            slBody.addView(mTvNewGame, 0, y, 230, 70);
        }
        slBody.setScale_TextSize(mTvNewGame, 25);

        View vBar = new View(getActivity());
        vBar.setBackgroundResource(R.drawable.gray_line);
        if (vBar != null) {
            // Unlike the landscape layout, this separator uses the absolute y 597, which is 22
            // units into the link row at 575. Changing any row height above it requires updating
            // this value by hand.
            slBody.addView(vBar, 250, 597, 2, 28);
        }
        mTvFindPw = new TextView(getActivity());
        mTvFindPw.setText(R.string.login_ui_button_resetpassword);
        mTvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(),
                R.color.selector_text));
        mTvFindPw.setIncludeFontPadding(false);
        if (mTvFindPw != null) {
            slBody.addView(mTvFindPw, 270, y, 200, 70);
        }
        slBody.setScale_TextSize(mTvFindPw, 25);

        if (slBody != null) {
            rlBackground.addView(slBody);
        }

        return rlBackground;
    }

    /**
     * Registered with both edit texts through setTypeAndCallback. Each call re-evaluates both
     * fields together: the button is enabled at full opacity only when both report isChecked,
     * otherwise it is disabled at 0.2 alpha.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (mEtId.isChecked() && mEtPassword.isChecked()) {
                mBtLogin.setEnabled(true);
                StoveUtils.setAlpha(mBtLogin, 1f);
            } else {
                mBtLogin.setEnabled(false);
                StoveUtils.setAlpha(mBtLogin, 0.2f);
            }
        }
    };

    /**
     * Clears no children itself; the caller must pass an empty container, which onCreateView and
     * populateViewForOrientation both do. The root is made clickable so that taps outside the
     * popup hide the soft keyboard.
     */
    private void layoutInit(FrameLayout v) {
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                StoveUtils.hideKeyboard(getActivity(), v1);
            }
        });

        // The orientation is decided once per build. A later rotation reaches this code again only
        // through onConfigurationChanged.
        if (isNowLandscape()) {
            RelativeLayout layout = drawLandscapeLayout();
            if (layout != null) {
                v.addView(layout);
            }
        } else {
            RelativeLayout layout = drawPortraitLayout();
            if (layout != null) {
                v.addView(layout);
            }
        }

        // Listeners must be attached after drawing, because the draw call just replaced mBtLogin,
        // mTvNewGame and mTvFindPw with new widgets.
        mBtLogin.setOnClickListener(clickListener);
        mTvNewGame.setOnClickListener(clickListener);
        mTvFindPw.setOnClickListener(clickListener);

        // Only the stored prefill values are restored. Text the user typed into the previous
        // widgets is not carried across a rebuild.
        if (!StoveUtils.isNull(mId)) {
            mEtId.setText(mId);
        }
        if (!StoveUtils.isNull(mPassword)) {
            mEtPassword.setText(mPassword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is created once per fragment instance with the activity as its context,
        // and setUseUI(true) is set before any login request.
        if (this != null) super.onCreate(savedInstanceState);

        mPresenter = new LoginPresenter(getActivity());
        mPresenter.setUseUI(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the request id from the hosting activity's intent under the key palmple_requestid
        // and logs it. The wrapper below returns its own value instead of calling getStringExtra
        // when the intent is null.
        if (getActivity().getIntent() != null) {
            mRequestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(),
                    "palmple_requestid");
            StoveLogger.i(TAG, mRequestId);
        }
        // The FrameLayout returned here is what getView later yields, and onConfigurationChanged
        // casts it back to rebuild in place.
        FrameLayout fl = new FrameLayout(getActivity());
        if (this != null) layoutInit(fl);
        return fl;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this != null) super.onConfigurationChanged(newConfig);

        // Rebuilds in place instead of recreating the fragment, so mPresenter and mRequestId
        // survive the orientation change.
        FrameLayout view = (FrameLayout) getView();
        if (this != null) populateViewForOrientation(view);
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Removes the old popup without requesting a layout pass; layoutInit's addView then adds
        // the new tree into the same container.
        viewGroup.removeAllViewsInLayout();
        if (this != null) {
            layoutInit(viewGroup);
        }
    }


    @Override
    public void onDestroy() {
        // Uses the id field as the view for hiding the keyboard, and tears down any progress bar
        // before the superclass destroy runs.
        StoveUtils.hideKeyboard(getActivity(), mEtId);
        StoveProgress.destroyProgressBar();
        if (this != null) super.onDestroy();
    }

    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Views are compared by identity against the current fields, which layoutInit
            // re-registered after the latest rebuild.
            if (v == mBtLogin) {
                String id = mEtId.getText().toString();
                String passwd = mEtPassword.getText().toString();
                // Checks again that both strings are non-empty before calling requestLogin,
                // independently of the button's enabled state. The id, password, stored request id
                // and the constant 1 are passed as the last argument.
                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(passwd)) {
                    mPresenter.requestLogin(mRequestId, id, passwd, 1);
                }
            } else if (v == mTvNewGame) {
                // Notifies the closed state first, then finishes the hosting activity.
                StoveNotifier.notifyClose();
                getActivity().finish();
            } else if (v == mTvFindPw) {
                // Swaps the palmple_container content for a new FindPasswordFragment, passing this
                // class's name as the third argument.
                replaceFragment(R.id.palmple_container, new FindPasswordFragment(), StoveLoginFragment.class.getName());
            }
        }
    };

    // Null-safe Intent.getStringExtra wrapper that logs the call.
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        // Logs the JVM descriptor of the wrapped Intent.getStringExtra call on every invocation,
        // including the null-intent path.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        // For a null intent, returns what DexBridge.generateEmptyObject yields for the String
        // descriptor, rather than calling getStringExtra.
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
