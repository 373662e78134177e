/*
 * Builds the login screen for portrait or landscape and sends each tap to an AppAuthPresenter that
 * performs the account, app, guest and social logins. onCreate configures the presenter and reads
 * requestId from the activity intent and the input-account flag from the arguments, before any
 * view is drawn. layoutInit picks a layout by orientation and stores the child views found by id
 * in fields, which the shared clickListener compares against to decide the action. Rotation
 * rebuilds the layout, replacing those fields, while the presenter lives until onDestroy.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.ScalableLayoutUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveLoginViewUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class StartFragment extends StoveCoreFragment {
    private final String TAG = "StartFragment";
    private AppAuthPresenter mLoginPresenter;
    private StoveLoginViewUtils mStoveLoginViewUtils;
    private StoveEditText mEtAccount, mEtPw;
    private Button mBtnLogin, mBtnAppLogin;
    private TextView mTvJoin, mTvFindPw, mTvGuest;
    private ScalableLayout mSlFacebook, mSlGoogle, mSlNaver;
    /**
     * Starts empty, but is replaced in onCreate by the intent extra, which is null when the intent
     * lacks that extra.
     */
    private String requestId = "";
    private boolean useInputAccount = false;

    /**
     * 로그인 프레젠터를 초기화하고 전달된 requestId와 계정 입력 사용 여부를 세팅한다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        StoveLogger.i(TAG, "onCreate()");
        // The presenter is set to login, UI and auto-join modes before super.onCreate, so it is
        // ready before any view or click exists.
        mLoginPresenter = new AppAuthPresenter(getActivity());
        mLoginPresenter.setLogin(true);
        mLoginPresenter.setUseUI(true);
        mLoginPresenter.setAutoJoin(true);

        if (getArguments() != null) {
            useInputAccount = getArguments().getBoolean("com.palmple.action.LOGIN_INPUT_ACCOUNT", false);
        }
        /*intent로 전달된 requestId 값을 세팅*/
        if (getActivity().getIntent() != null) {
            // Read through a logging wrapper that handles a null intent; see the wrapper at the
            // end of the class.
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(),
                    "palmple_requestid");
        }
        StoveLogger.i(TAG, "onCreate  *requestId : " + requestId + "    *useInputAccount : " + useInputAccount);
        mStoveLoginViewUtils = StoveLoginViewUtils.getInstance(getActivity());
        // Passes the flag from the arguments (false when there are no arguments) to the shared
        // view helper that builds the login layouts.
        mStoveLoginViewUtils.setUseInputAccount(useInputAccount);

        super.onCreate(savedInstanceState);
    }

    /**
     * 뷰의 생성자
     * 로그인 화면의 뷰를 그려 리턴하는 함수
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout flBase = new FrameLayout(getActivity());
        layoutInit(flBase);
        return flBase;
    }

    /**
     * 로그인 뷰 가로 세로 구분에 따른 뷰 초기화 진행
     *
     * @param v 로그인 프래그먼트의 baseView 객체
     */
    private void layoutInit(FrameLayout v) {
        // Taps on empty space around the form hide the soft keyboard.
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StoveUtils.hideKeyboard(getActivity(), v);
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // Exactly one of the two layouts is added, and each reassigns every view field used by
        // clickListener.
        if (isNowLandscape()) {
            ScalableLayout slBody = drawLandscapeLayout();
            slBody.setLayoutParams(layoutParams);
            v.addView(slBody);
        } else {
            ScalableLayout slBody = drawPortraitLayout();
            slBody.setLayoutParams(layoutParams);
            v.addView(slBody);
        }
    }

    /**
     * 360 * 640 기준 로그인 뷰 세로 레이아웃
     *
     * @return pure view에 뷰를 재구성한 ScalableLayout
     */
    private ScalableLayout drawPortraitLayout() {
        // A 360 by 640 design frame holding a 324-wide card at x 18, which leaves 18 units on each
        // side (18 + 324 + 18 = 360).
        ScalableLayout slBody = new ScalableLayout(getActivity(), 360, 640);

        ScalableLayout layout = new ScalableLayout(getActivity(), 324, mStoveLoginViewUtils.getPortraitHeightLayoutSize());
        layout.setBackgroundResource(R.drawable.login_background_view);

        ScalableLayout topLayout = mStoveLoginViewUtils.getStoveLoginTopLayout(true, clickListener);
        float topLayoutHeight = topLayout.getScaleHeight();
        // The null check comes after getScaleHeight has already been called on topLayout.
        if (topLayout != null) {
            layout.addView(topLayout, 0, 0, 324, topLayoutHeight);
        }

        mEtAccount = (StoveEditText) topLayout.findViewById(R.id.stove_login_etAccount);
        mEtPw = (StoveEditText) topLayout.findViewById(R.id.stove_login_etPassword);
        mTvJoin = (TextView) topLayout.findViewById(R.id.stove_login_tvJoin);
        mBtnLogin = (Button) topLayout.findViewById(R.id.stove_login_btnLogin);
        mTvFindPw = (TextView) topLayout.findViewById(R.id.stove_login_tvFindPw);
        mBtnAppLogin = (Button) topLayout.findViewById(R.id.stove_login_btnAppLogin);

        ScalableLayout bottomLayout = mStoveLoginViewUtils.getStoveLoginBottomLayout(true, clickListener);

        // The social-login part starts exactly where the top part ends, so the two stack with no
        // gap.
        float bottomSnsLayoutY = topLayout.getScaleHeight();
        float bottomSnsLayoutHeight = bottomLayout.getScaleHeight();

        if (bottomLayout != null) {
            layout.addView(bottomLayout, 0, bottomSnsLayoutY, 324, bottomSnsLayoutHeight);
        }

        mSlFacebook = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginFacebookLayout);
        mSlGoogle = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginGoogleLayout);
        mSlNaver = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginNaverLayout);
        mTvGuest = (TextView) bottomLayout.findViewById(R.id.stove_login_tvGuest);

        // Vertical offset of the card inside 640 units, computed from the card's height.
        float layoutY = ScalableLayoutUtils.getCenterPosition(640, mStoveLoginViewUtils.getPortraitHeightLayoutSize());
        float layoutHeight = mStoveLoginViewUtils.getPortraitHeightLayoutSize();
        if (layout != null) {
            slBody.addView(layout, 18, layoutY, 324, layoutHeight);
        }

        return slBody;
    }

    /**
     * 640 * 360 기준 로그인 뷰 가로 레이아웃
     *
     * @return pure view에 뷰를 재구성한 ScalableLayout
     */
    private ScalableLayout drawLandscapeLayout() {
        // A 640 by 360 design frame holding a 556-wide card at x 42, so 42 + 556 + 42 = 640.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 640, 360);

        ScalableLayout layout = new ScalableLayout(getActivity(), 556, mStoveLoginViewUtils.getLandscapeHeightLayoutSize());
        layout.setBackgroundResource(R.drawable.login_background_view);

        ScalableLayout topLayout = mStoveLoginViewUtils.getStoveLoginTopLayout(false, clickListener);
        float topLayoutHeight = topLayout.getScaleHeight();
        if (topLayout != null) {
            layout.addView(topLayout, 0, 0, 556, topLayoutHeight);
        }

        mEtAccount = (StoveEditText) topLayout.findViewById(R.id.stove_login_etAccount);
        mEtPw = (StoveEditText) topLayout.findViewById(R.id.stove_login_etPassword);
        mTvJoin = (TextView) topLayout.findViewById(R.id.stove_login_tvJoin);
        mBtnLogin = (Button) topLayout.findViewById(R.id.stove_login_btnLogin);
        mTvFindPw = (TextView) topLayout.findViewById(R.id.stove_login_tvFindPw);
        mBtnAppLogin = (Button) topLayout.findViewById(R.id.stove_login_btnAppLogin);

        // In landscape the social part uses fixed numbers: it starts at y 199 (110 + 89) and is 89
        // units high, rather than using the helper's measured heights as the portrait layout does.
        float bottomSnsLayoutY = 110 + 89;
        float bottomSnsLayoutHeight = 89;
        ScalableLayout bottomLayout = mStoveLoginViewUtils.getStoveLoginBottomLayout(false, clickListener);
        if (bottomLayout != null) {
            layout.addView(bottomLayout, 0, bottomSnsLayoutY, 556, bottomSnsLayoutHeight);
        }

        mSlFacebook = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginFacebookLayout);
        mSlGoogle = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginGoogleLayout);
        mSlNaver = (ScalableLayout) bottomLayout.findViewById(R.id.slLoginNaverLayout);
        mTvGuest = (TextView) bottomLayout.findViewById(R.id.stove_login_tvGuest);

        float layoutY = ScalableLayoutUtils.getCenterPosition(360, mStoveLoginViewUtils.getLandscapeHeightLayoutSize());
        if (layout != null) {
            // The card is added with a fixed height of 288, while its y offset is centered from
            // the helper's landscape height.
            slBody.addView(layout, 42, layoutY, 556, 288);
        }

        return slBody;
    }

    /**
     * 화면 방향이 바뀌면 레이아웃을 다시 그린다.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fragment's root is the FrameLayout returned by onCreateView, so the cast holds for
        // views this class creates.
        FrameLayout vgContainer = (FrameLayout) getView();
        populateViewForOrientation(vgContainer);
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Clears the old layout before layoutInit adds the new one; otherwise both orientations
        // would stack in the container.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other activities go to the presenter first, since it started the external
        // and social login flows.
        mLoginPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Removes any progress bar still shown, then releases the presenter.
        StoveProgress.destroyProgressBar();
        mLoginPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*클릭 리스너*/
    private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            // The keyboard is hidden on every tap, before the action is chosen.
            StoveUtils.hideKeyboard(getActivity(), v);
            if (v == mBtnLogin) {
                // A login request is sent only when both account and password are non-empty;
                // otherwise the tap does nothing.
                if (!TextUtils.isEmpty(mEtAccount.getText().toString()) &&
                        !TextUtils.isEmpty(mEtPw.getText().toString())) {
                    mLoginPresenter.requestLogin(requestId, mEtAccount.getText().toString(), mEtPw.getText().toString(), 1);
                }
            } else if (v == mBtnAppLogin) {
                // The request id and UI mode are set again on each tap before the temporary code
                // is requested.
                mLoginPresenter.setRequestId(requestId);
                mLoginPresenter.setUseUI(true);
                mLoginPresenter.requestTempCode();
            } else if (v == mTvJoin) {
                Bundle saveInstance = new Bundle();
                // Opens the terms-agreement screen with join type 1; the guest path below uses
                // join type 0 with the same uiID and term type.
                saveInstance.putInt("uiID", 25);
                saveInstance.putInt("stove_term_type", 1);
                saveInstance.putInt("stove_join_type", 1);

                UserAgreeNewFragment fragment = new UserAgreeNewFragment();
                if (fragment != null) {
                    fragment.setArguments(saveInstance);
                }
                // The form is replaced in the container palmple_container, and this class's name
                // is passed to replaceFragment.
                replaceFragment(R.id.palmple_container, fragment, StartFragment.class.getName());
            } else if (v == mTvFindPw) {
                replaceFragment(R.id.palmple_container, new FindPasswordFragment(), StartFragment.class.getName());
            } else if (v == mTvGuest) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.common_ui_label_pagetitle);
                builder.setMessage(R.string.main_alert_notice_guest_aos);
                // Not cancelable, so the dialog closes only through its confirm or cancel button.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.main_alert_notice_guest_aos_button_confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDi, int paramInt) {
                                        // Confirming starts the guest check; cancelling only
                                        // dismisses the dialog.
                                        requestGuestCheckFragment();
                                    }
                                })
                        .setNegativeButton(R.string.main_alert_notice_guest_aos_button_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface paramDi, int paramInt) {
                                        paramDi.dismiss();
                                    }
                                });
                builder.show();
            } else if (v == mSlFacebook) {
                // Each social login gets the same requestId and a null second argument.
                mLoginPresenter.loginByFacebook(requestId, null);
            } else if (v == mSlGoogle) {
                mLoginPresenter.loginByGoogle(requestId, null);
            } else if (v == mSlNaver) {
                mLoginPresenter.loginByNaver(requestId, null);
            }
        }
    };

    /**
     * The listener is registered before the request, so the presenter can call onNeedAgreeTerms
     * during the guest check.
     */
    private void requestGuestCheckFragment() {
        mLoginPresenter.setGuestLoginListener(new LoginPresenter.GuestLoginListener() {
            @Override
            public void onNeedAgreeTerms() {
                Bundle saveInstance = new Bundle();
                saveInstance.putInt("uiID", 25);
                saveInstance.putInt("stove_term_type", 1);
                saveInstance.putInt("stove_join_type", 0);

                UserAgreeNewFragment fragment = new UserAgreeNewFragment();
                if (fragment != null) {
                    fragment.setArguments(saveInstance);
                }
                replaceFragment(R.id.palmple_container, fragment, StartFragment.class.getName());
            }
        });
        mLoginPresenter.requestGuestCheckFragment(requestId, false);
    }

    /**
     * Logs the call and returns DexBridge's empty String object for a null intent; otherwise
     * returns getStringExtra, which gives null when the extra is absent.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
