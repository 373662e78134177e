/*
 * Builds a login popup entirely in code and sizes it to the device display. The popup uses one of
 * two fixed design grids, chosen by the current orientation. onCreate makes the LoginPresenter.
 * onCreateView reads the request id and optional age from the host activity's intent, then
 * layoutInit creates the views, wires one shared click listener and fills in credentials given
 * earlier through setIdPasswd. Both edit fields report through editTextCallback, which enables the
 * login button only while both are checked. On a configuration change the whole view tree is
 * cleared and rebuilt, so every view field is reassigned each time and the listeners compare
 * against the newest views.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class LoginFragment extends StoveCoreFragment {

    /**
     * Log tag; used in onCreateView to log the request id read from the intent.
     */
    private final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Read from the "palmple_requestid" intent extra in onCreateView and passed unchanged to the
     * login request and to each cancel notification; it stays null if that extra is absent.
     */
    private String requestId;

    /**
     * Set from the "isMainLaunch" extra in layoutInit, defaulting to false. When true the popup
     * gets a top-right close button instead of the back button.
     */
    private boolean isMainLaunch = false;

    /**
     * Recreated by whichever draw method runs, so after a rotation these point at the new fields
     * and the old ones are discarded.
     */
    private StoveEditText etId;
    private StoveEditText etPassword;

    private Button btConfirm;
    private TextView tvJoin;

    private TextView tvFindPw;

    /**
     * Created only when isMainLaunch is false, so it stays null in main-launch mode; layoutInit
     * checks for null before wiring it.
     */
    private Button btBack;
    /**
     * Created only in main-launch mode, in layoutInit after the popup body, so it is drawn over
     * it.
     */
    private ImageButton mBtClose;

    /**
     * Values from setIdPasswd. layoutInit reapplies them on every rebuild, so after a rotation the
     * fields are refilled from these rather than from what the user had typed.
     */
    private String mId;
    private String mPassword;

    /**
     * Optional "age" intent extra; forwarded to the presenter before login and to the join screen,
     * but only when non-empty.
     */
    private String mAge;

    /**
     * Created once per fragment instance in onCreate, so it survives view rebuilds on rotation.
     */
    private LoginPresenter mPresenter;

    /**
     * Takes effect only if called before the view is built, or before the next rebuild. Values
     * that StoveUtils.isNull rejects leave the fields untouched.
     */
    public void setIdPasswd(String id, String passwd) {
        mId = id;
        mPassword = passwd;
    }

    /**
     * The container's aspect matches the design grid it will hold. Landscape uses 70% of the
     * screen height and twice that as width; with heightPixels 1080 that is 1080 - 324 = 756 by
     * 1512, a 2:1 box for the 1100 by 550 grid. Portrait uses 90% of the width and 1.3 times that
     * as height; with widthPixels 1080 that is 972 by 1263 (from 1263.6), matching the 500 by 650
     * grid.
     */
    private void setLayoutSize(RelativeLayout relativeLayout, boolean isLandscape) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int viewWidth = 0;
        int viewHeight = 0;

        if (isLandscape) {
            viewHeight = (int) (displaymetrics.heightPixels - ((double) displaymetrics.heightPixels * 0.3));
            viewWidth = viewHeight * 2;
        } else {
            viewWidth = (int) (displaymetrics.widthPixels - ((double) displaymetrics.widthPixels * 0.1));
            viewHeight = (int) (viewWidth * 1.3);
        }

        // FrameLayout params are used because the container is added to the FrameLayout built in
        // onCreateView; Gravity.CENTER centres the popup in it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        relativeLayout.setLayoutParams(params);

    }

    /**
     * Landscape popup: the id, password and login column sits on the right, and the logo and title
     * sit on the left. Children are placed by the numeric arguments of sl_body.addView against the
     * 1100 by 550 size given to the ScalableLayout, and text sizes are given in the same scale.
     */
    private RelativeLayout drawLandscapeLayout() {

        RelativeLayout container = new RelativeLayout(getActivity());
        if (container != null) {
            setLayoutSize(container, true);
        }
        container.setBackgroundResource(R.drawable.popup_box);

        ScalableLayout sl_body = new ScalableLayout(getActivity(), 1100, 550);

        // In main-launch mode no back button exists; layoutInit adds the close button instead.
        if (isMainLaunch == false) {

            // 뒤로 가기 버튼
            btBack = new Button(getActivity());
            btBack.setBackgroundResource(R.drawable.btn_back);
            if(btBack!=null)sl_body.addView(btBack, 25.0f, 25.0f, 70.0f, 70.0f);

        }

        // 스토브 로그인
        ImageView iv_check = new ImageView(getActivity());
        iv_check.setBackgroundResource(R.drawable.stove_login);
        if(iv_check!=null)sl_body.addView(iv_check, 140.0f, 150.0f, 280.0f, 70.0f);

        // 타이틀
        TextView tv_title = new TextView(getActivity());
        tv_title.setText(R.string.login_ui_label_main);
        tv_title.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        if(tv_title!=null)sl_body.addView(tv_title, 30.0f, 265.0f, 480.0f, 130.0f);
        sl_body.setScale_TextSize(tv_title, 50);

        // 아이디 아이콘
        ImageView iv_id_icon = new ImageView(getActivity());
        iv_id_icon.setBackgroundResource(R.drawable.ic_username);
        if(iv_id_icon!=null)sl_body.addView(iv_id_icon, 585.0f, 90.0f, 36.0f, 36.0f);

        // 아이디 입력
        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setHint(R.string.login_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etId.setTextColor(Color.BLACK);
        etId.setGravity(Gravity.CENTER_VERTICAL);
        etId.setSingleLine(true);
        etId.setMaxLines(1);
        etId.setIncludeFontPadding(false);
        // Registers the shared callback, so changes to this field re-evaluate whether login can be
        // enabled. The id and password fields pass different type numbers, the same ones in both
        // layouts.
        etId.setTypeAndCallback(4, editTextCallback);
        if(etId!=null)sl_body.addView(etId, 637.0f, 70.0f, 410.0f, 80.0f);
        sl_body.setScale_TextSize(etId, 32);

        // 바
        View v_id_bar = new View(getActivity());
        v_id_bar.setBackgroundResource(R.drawable.input_line);
        if(v_id_bar!=null)sl_body.addView(v_id_bar, 570.0f, 150.0f, 450.0f, 3.0f);

        // 비밀번호 아이콘
        ImageView iv_pw_icon = new ImageView(getActivity());
        iv_pw_icon.setBackgroundResource(R.drawable.ic_password);
        if(iv_pw_icon!=null)sl_body.addView(iv_pw_icon, 585.0f, 216.0f, 36.0f, 36.0f);

        // 비밀번호 입력
        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(R.string.login_ui_input_password);
        etPassword.setTextColor(Color.BLACK);
        etPassword.setTypeAndCallback(1, editTextCallback);
        if(etPassword!=null)sl_body.addView(etPassword, 637.0f, 196.0f, 410.0f, 80.0f);
        sl_body.setScale_TextSize(etPassword, 32);

        // 바
        View v_pw_bar = new View(getActivity());
        v_pw_bar.setBackgroundResource(R.drawable.input_line);
        if(v_pw_bar!=null)sl_body.addView(v_pw_bar, 570.0f, 277.0f, 450.0f, 3.0f);

        // 확인 버튼
        btConfirm = new Button(getActivity());
        btConfirm.setText(R.string.login_ui_button_login);
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setSingleLine(true);
        btConfirm.setMaxLines(1);
        btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        if(btConfirm!=null)sl_body.addView(btConfirm, 570.0f, 320.0f, 450.0f, 100.0f);
        sl_body.setScale_TextSize(btConfirm, 37);

        // 회원가입
        tvJoin = new TextView(getActivity());
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);
        if(tvJoin!=null)sl_body.addView(tvJoin, 550.0f, 445.0f, 210.5f, 70.0f);
        sl_body.setScale_TextSize(tvJoin, 32);

        // 구분선
        View v_bar = new View(getActivity());
        v_bar.setBackgroundResource(R.drawable.btn_dot);
        if(v_bar!=null)sl_body.addView(v_bar, 770.5f, 475.5f, 9.0f, 9.0f);

        // 비밀번호 찾기
        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(R.string.findpassword_ui_label_title);
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvFindPw.setIncludeFontPadding(false);
        if(tvFindPw!=null)sl_body.addView(tvFindPw, 789.5f, 445.0f, 210.5f, 70.0f);
        sl_body.setScale_TextSize(tvFindPw, 32);

        // The ScalableLayout is the container's only child; the container itself is returned for
        // layoutInit to add.
        if(sl_body!=null)container.addView(sl_body);

        return container;
    }

    /**
     * Portrait popup with every element stacked in one column on a 500 by 650 grid. Its 1.3 ratio
     * is the same factor setLayoutSize applies to the portrait height.
     */
    private RelativeLayout drawPortraitLayout() {

        RelativeLayout container = new RelativeLayout(getActivity());

        if (container != null) {
            setLayoutSize(container, false);
        }

        container.setBackgroundResource(R.drawable.popup_box);

        ScalableLayout sl_body = new ScalableLayout(getActivity(), 500, 650);

        if (isMainLaunch == false) {

            // 뒤로 가기 버튼
            btBack = new Button(getActivity());
            btBack.setBackgroundResource(R.drawable.btn_back);
            if(btBack!=null)sl_body.addView(btBack, 25.0f, 25.0f, 50.0f, 50.0f);

        }

        // 스토브 로그인
        ImageView iv_check = new ImageView(getActivity());
        iv_check.setBackgroundResource(R.drawable.stove_login);
        if(iv_check!=null)sl_body.addView(iv_check, 140.0f, 55.0f, 220.0f, 55.0f);

        // 타이틀
        TextView tv_title = new TextView(getActivity());
        tv_title.setText(R.string.login_ui_label_main);
        tv_title.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ff5000));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setIncludeFontPadding(false);
        if(tv_title!=null)sl_body.addView(tv_title, 0.0f, 140.0f, 500.0f, 100.0f);
        sl_body.setScale_TextSize(tv_title, 39);

        // 아이디 아이콘
        ImageView iv_id_icon = new ImageView(getActivity());
        iv_id_icon.setBackgroundResource(R.drawable.ic_username);
        if(iv_id_icon!=null)sl_body.addView(iv_id_icon, 60.0f, 277.0f, 36.0f, 36.0f);

        // 아이디 입력
        etId = new StoveEditText(getActivity());
        etId.setBackgroundResource(0);
        etId.setCompoundDrawablePadding(10);
        etId.setHint(R.string.login_ui_input_email);
        etId.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Email variation so the keyboard offers an address layout for the id.
        etId.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        etId.setTextColor(Color.BLACK);
        etId.setPadding(30, 0, 0, 0);
        etId.setTypeAndCallback(4, editTextCallback);
        if(etId!=null)sl_body.addView(etId, 100.0f, 255.0f, 325.0f, 75.0f);
        sl_body.setScale_TextSize(etId, 25);

        // 바
        View v_id_bar = new View(getActivity());
        v_id_bar.setBackgroundResource(R.drawable.input_line);
        if(v_id_bar!=null)sl_body.addView(v_id_bar, 60.0f, 330.0f, 375.0f, 2.0f);

        // 비밀번호 아이콘
        ImageView iv_pw_icon = new ImageView(getActivity());
        iv_pw_icon.setBackgroundResource(R.drawable.ic_password);
        if(iv_pw_icon!=null)sl_body.addView(iv_pw_icon, 60.0f, 370.0f, 36.0f, 36.0f);

        // 비밀번호 입력
        etPassword = new StoveEditText(getActivity());
        etPassword.setBackgroundResource(0);
        etPassword.setCompoundDrawablePadding(10);
        etPassword.setHint(R.string.login_ui_input_password);
        etPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // No-suggestions plus password variation, together with the transformation method on the
        // next line, keeps typed characters masked and out of the suggestion bar.
        etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setTextColor(Color.BLACK);
        etPassword.setPadding(30, 0, 0, 0);
        etPassword.setTypeAndCallback(1, editTextCallback);
        etPassword.setPrivateImeOptions("defaultInputmode=english;");
        if(etPassword!=null)sl_body.addView(etPassword, 100.0f, 348.0f, 325.0f, 75.0f);
        sl_body.setScale_TextSize(etPassword, 25);

        // 바
        View v_pw_bar = new View(getActivity());
        v_pw_bar.setBackgroundResource(R.drawable.input_line);
        if(v_pw_bar!=null)sl_body.addView(v_pw_bar, 60.0f, 420.0f, 375.0f, 2.0f);

        // 확인 버튼
        btConfirm = new Button(getActivity());
        btConfirm.setText(R.string.login_ui_button_login);
        btConfirm.setTextColor(Color.WHITE);
        btConfirm.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ff4e0f));
        StoveUtils.setAlpha(btConfirm, 0.2f);
        btConfirm.setEnabled(false);
        if(btConfirm!=null)sl_body.addView(btConfirm, 60.0f, 460.0f, 375.0f, 80.0f);
        sl_body.setScale_TextSize(btConfirm, 29);

        // 회원가입
        tvJoin = new TextView(getActivity());
        tvJoin.setText(R.string.login_ui_button_join);
        tvJoin.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tvJoin.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvJoin.setIncludeFontPadding(false);
        if(tvJoin!=null)sl_body.addView(tvJoin, 0.0f, 560.0f, 215.5f, 70.0f);
        sl_body.setScale_TextSize(tvJoin, 25);

        // 구분선
        View v_bar = new View(getActivity());
        v_bar.setBackgroundResource(R.drawable.btn_dot);
        if(v_bar!=null)sl_body.addView(v_bar, 225.5f, 590.0f, 9.0f, 9.0f);

        // 비밀번호 찾기
        tvFindPw = new TextView(getActivity());
        tvFindPw.setText(R.string.findpassword_ui_label_title);
        tvFindPw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvFindPw.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_666666));
        tvFindPw.setIncludeFontPadding(false);
        if(tvFindPw!=null)sl_body.addView(tvFindPw, 244.5f, 560.0f, 235.5f, 70.0f);
        sl_body.setScale_TextSize(tvFindPw, 25);

        if(sl_body!=null)container.addView(sl_body);

        return container;
    }

    /**
     * Reads etId and etPassword at call time, so after a rebuild it always judges the current
     * pair. Any change leaves the button enabled at full opacity only while both fields report
     * checked; otherwise it is disabled and faded back to 0.2.
     */
    private final StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if (etId.isChecked() && etPassword.isChecked()) {
                btConfirm.setEnabled(true);
                StoveUtils.setAlpha(btConfirm, 1.0f);
            } else {
                btConfirm.setEnabled(false);
                StoveUtils.setAlpha(btConfirm, 0.2f);
            }
        }
    };

    /**
     * One listener serves every clickable view and dispatches by reference comparison against the
     * fields. Views from an earlier layout no longer match anything after a rebuild, because the
     * fields now hold the new views.
     */
    private final StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == btConfirm) {
                // Skipping an empty age leaves whatever the presenter already holds unchanged.
                if (!TextUtils.isEmpty(mAge)) {
                    mPresenter.setmAge(mAge);
                }
                // Sends the raw text of both fields, untrimmed, together with the request id from
                // the intent; button enabling has already required both fields to be checked.
                mPresenter.requestLogin(requestId, etId.getText().toString(), etPassword.getText().toString(), 1);
            } else if (view == tvJoin) {

                // Arguments handed to the agreement screen that the join link opens.
                Bundle bundle = new Bundle();
                bundle.putInt("uiID", 25);
                bundle.putInt("stove_term_type", 1);
                bundle.putInt("stove_join_type", 1);

                UserAgreeNewFragment userAgreeNewFragment = new UserAgreeNewFragment();

                Fragment f = userAgreeNewFragment;

                if (f != null) {
                    f.setArguments(bundle);
                }

                // The age is copied onto the join screen too, so sign-up receives the same value a
                // login would.
                if (!TextUtils.isEmpty(mAge)) {
                    String age = mAge;
                    if (f != null) {
                        ((UserAgreeNewFragment) f).setAge(age);
                    }
                }

                // Puts the join screen into the palmple_container, passing this class's name to
                // replaceFragment.
                replaceFragment(R.id.palmple_container, f, LoginFragment.class.getName());

            } else if (view == btBack) {
                // The back button defers to the activity's own back handling rather than finishing
                // directly.
                getActivity().onBackPressed();
            } else if (view == tvFindPw) {
                replaceFragment(R.id.palmple_container, new FindPasswordFragment(), LoginFragment.class.getName());
            } else if (view == mBtClose) {
                // The listener is notified with code 39003 and "Task canceled" before the activity
                // finishes, so the caller always gets a result for this request id.
                StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
                getActivity().finish();
            }
        }
    };

    /**
     * Runs on first creation and again after every orientation change. The draw method has to come
     * first because it creates the views that the listener wiring and pre-fill below dereference.
     */
    private void layoutInit(FrameLayout fl) {

        // The extras may be null when the intent carries none, hence the check before reading the
        // flag.
        Bundle bundle = safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(getActivity().getIntent());

        if (bundle != null) {
            isMainLaunch = bundle.getBoolean("isMainLaunch", false);
        }

        // Making the root clickable lets taps outside the popup box land here and close the soft
        // keyboard.
        fl.setClickable(true);
        fl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });

        // Only one layout is ever attached; the orientation at call time picks which.
        if (isNowLandscape()) {

            RelativeLayout container = drawLandscapeLayout();
            if(container!=null)fl.addView(container);
        } else {

            RelativeLayout container = drawPortraitLayout();
            if(container!=null)fl.addView(container);
        }

        // Wired here rather than in the draw methods so both layouts share the same wiring; btBack
        // is null in main-launch mode.
        tvJoin.setOnClickListener(clickListener);
        btConfirm.setOnClickListener(clickListener);
        if(btBack!=null)btBack.setOnClickListener(clickListener);

        tvFindPw.setOnClickListener(clickListener);

        // Pre-fill runs after the fields exist; without it the credentials from setIdPasswd would
        // never reach the new fields.
        if (!StoveUtils.isNull(mId)) {
            // 아이디
            etId.setText(mId);
        }

        if (!StoveUtils.isNull(mPassword)) {
            // 비밀번호
            etPassword.setText(mPassword);
        }

        // The close button is added straight to the root, not the popup, and pinned top-right with
        // the margin from dimen_close_margin.
        if(isMainLaunch) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP|Gravity.RIGHT;
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_close_margin);
            mBtClose = new ImageButton(getActivity());
            mBtClose.setImageResource(R.drawable.btn_close);
            mBtClose.setLayoutParams(params);
            mBtClose.setBackgroundColor(Color.TRANSPARENT);
            mBtClose.setOnClickListener(clickListener);
            if(mBtClose!=null)fl.addView(mBtClose,params);
        }

        // The draw methods set alpha 0.2 while disabling the button; this brings it back to full
        // opacity only if it is already enabled. Afterwards editTextCallback keeps both in step.
        StoveUtils.setAlpha(btConfirm, btConfirm.isEnabled() ? 1.0f : 0.2f);
    }

    /**
     * The presenter needs the activity, which is attached by onCreate. It is told it is driving a
     * UI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (this != null) {
            super.onCreate(savedInstanceState);
        }

        mPresenter = new LoginPresenter(getActivity());
        mPresenter.setUseUI(true);
    }

    /**
     * Intent extras are read before the view is built so that requestId and mAge are ready for the
     * click handler. The age is only assigned when the extra is present, so a missing extra keeps
     * the current value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity().getIntent() != null) {
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
            StoveLogger.i(TAG, requestId);

            if ((safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "age")) != null) {
                mAge = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "age");
            }
        }

        // The root must stay a FrameLayout, because onConfigurationChanged casts getView() back to
        // one.
        FrameLayout fl = new FrameLayout(getActivity());

        if (this != null) {
            layoutInit(fl);
        }

        return fl;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (this != null) {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Called when the activity keeps running through the configuration change. The current root is
     * reused and its contents rebuilt for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this != null) {
            super.onConfigurationChanged(newConfig);
        }

        FrameLayout fl = (FrameLayout)getView();

        if (this != null) {
            populateViewForOrientation(fl);
        }
    }

    /**
     * Everything is removed first, so the rebuilt popup does not stack on the old one, and then
     * layoutInit draws it again. Text typed before the rotation is not carried over except through
     * mId and mPassword.
     */
    private void populateViewForOrientation(FrameLayout fl) {

        fl.removeAllViewsInLayout();

        if (this != null) {
            layoutInit(fl);
        }
    }

    /**
     * The keyboard is closed using the id field's window before teardown, and any progress bar
     * left from a login request is removed.
     */
    @Override
    public void onDestroy() {

        StoveUtils.hideKeyboard(getActivity(), etId);

        StoveProgress.destroyProgressBar();

        if (this != null) {
            super.onDestroy();
        }
    }

    /**
     * Not an override; the host has to call it. It reports the same cancel result as the close
     * button and ends the activity.
     */
    public void onBackPressed() {
        StoveNotifier.notifyLogin(new LoginModel(requestId, 39003, "Task canceled"));
        getActivity().finish();
    }

    // Intent 가 null 이면 빈 Bundle 을 돌려준다
    public static Bundle safedk_Intent_getExtras_71b94737049c49fdd48f793f08b4a57f(Intent p0) {
        // Each call is logged through Logger before delegating to the Intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (p0 == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        // A non-null Intent with no extras still yields null here, which is why layoutInit checks
        // the bundle before reading it.
        return p0.getExtras();
    }

    // Intent 가 null 이면 빈 문자열 객체를 돌려준다
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        // Same logging pattern as the extras wrapper, for string lookups.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        // Returns null when the key is absent; onCreateView relies on that to skip assigning mAge.
        return p0.getStringExtra(p1);
    }
}
