/*
 * Shows a popup-style quick login screen with one row per account in recentLoginList: tapping a
 * row logs in with that account, and tapping its X asks whether to delete it. onCreateView reads
 * the request id from the activity intent and calls layoutInit, which picks drawLandscapeLayout or
 * drawPortraitLayout. Both draw methods size a popup box through setLayoutSize and place their
 * views on a ScalableLayout. Each row carries its AccountInfo as the view tag, so the click
 * handlers read the account back and pass it to requestLogin, which chooses a SocialLoginPresenter
 * call by account type. setRecentLoginList must be called before the view is created, and a
 * configuration change clears the root FrameLayout and draws it again for the new orientation.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.ScalableLayoutUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;

import java.util.ArrayList;

public class EasyLoginFragment extends StoveCoreFragment {
    /**
     * Log tag used when onCreateView logs the request id.
     */
    private final String TAG = "EasyLoginFragment";

    /**
     * Accounts to show, one row each. Both layouts and the portrait branch of setLayoutSize call
     * size() on it, so it must be set before drawing. The landscape delete handler replaces it
     * with a fresh copy from storage.
     */
    private ArrayList<AccountInfo> recentLoginList;
    private TextView tvOtherLogin;
    /**
     * Root view returned by onCreateView; onConfigurationChanged reaches the same view again
     * through getView().
     */
    private FrameLayout inflateView;
    /**
     * Created once in onCreate and shared by requestLogin, onActivityResult and onDestroy, so
     * redrawing the layout does not create a new presenter.
     */
    private SocialLoginPresenter mPresenter;
    /**
     * Filled in onCreateView from the activity intent and passed to every presenter login call;
     * getStringExtra leaves it null when the extra is absent.
     */
    private String requestId;
    /**
     * Vertical container of account rows and spacers, created again on every draw.
     */
    private LinearLayout llRecentList;

    /**
     * Stores the caller's list as is; it must be called before onCreateView, because both draw
     * methods read the list.
     */
    public void setRecentLoginList(ArrayList<AccountInfo> recentLoginList){
        this.recentLoginList = recentLoginList;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the hosting activity, with UI mode and easy-login mode set before any login
        // call can reach it.
        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setUseUI(true);
        mPresenter.setEasyLogin(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the presenter, skipping only when no presenter has
        // been created.
        if(mPresenter != null){
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sizes the popup box from the display metrics. In landscape it aims for a 2:1 box whose
     * height is 70% of the screen height. In portrait the box is 90% of the screen width, with a
     * height chosen by the account count. These shapes match the base sizes of the ScalableLayout
     * drawn inside, so its content scales evenly.
     */
    private void setLayoutSize(RelativeLayout view, boolean isLandscape){
        DisplayMetrics matrix = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrix);

        int viewWidth;
        int viewHeight;

        if(isLandscape){
            // For 1920x1080 this gives 1080 - 324 = 756; because 1920 is more than 1512, the next
            // line makes the box 1512x756.
            viewHeight = (int)(matrix.heightPixels-(matrix.heightPixels*0.3));
            if(matrix.widthPixels > (viewHeight*2)){
                viewWidth = viewHeight*2;
            }else{
                float layoutRatio = 2.0f;
                float displayRatio = (float)matrix.widthPixels / (float)matrix.heightPixels;
                float scaleX;
                float scaleY;
                if(displayRatio > layoutRatio){
                    scaleX = displayRatio / layoutRatio;
                    scaleY = 0.7f;
                }else{
                    scaleX = 0.7f;
                    scaleY = 0.7f * displayRatio / layoutRatio;
                }
                // Reached only when the screen is narrower than about 1.4 times its height. For
                // 1024x768 the ratio is about 1.33, so the width is 1024 * 0.7 = 716 and the
                // height is 768 * 0.467 = 358, which keeps the box at 2:1.
                viewWidth = (int)(matrix.widthPixels*scaleX);
                viewHeight =  (int)(matrix.heightPixels*scaleY);
            }
        }else{
            // For a 1080-wide screen this gives 1080 - 108 = 972. One account makes the box
            // 972x972, two make it 972x1117 and three or more make it 972x1263, matching the
            // 500x500, 500x575 and 500x650 bodies in drawPortraitLayout. An empty list also takes
            // the last branch.
            viewWidth = (int)(matrix.widthPixels-(matrix.widthPixels*0.1));
            int size = recentLoginList.size();
            if(size == 1){
                viewHeight = viewWidth;
            }else if(size == 2){
                viewHeight = (int)(viewWidth*1.15);
            }else{
                viewHeight = (int)(viewWidth*1.3);
            }
        }

        // Centered in the root FrameLayout, which is where layoutInit adds the box.
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);

        view.setLayoutParams(lp);

    }

    // 빠른 로그인 화면 가로 모드
    private RelativeLayout drawLandscapeLayout() {
        // Builds the landscape screen on a 1100x550 body, the same 2:1 shape as the box from
        // setLayoutSize. The logo and both titles fill the left half, the account rows the right
        // half, and the other-login link runs across the bottom.
        RelativeLayout rlBackground = new RelativeLayout(getActivity());

        setLayoutSize(rlBackground, true);

        rlBackground.setBackgroundResource(R.drawable.popup_box);

        // The four numbers given to addView place each child in these base units as left, top,
        // width and height. For example, the other-login link at 0, 440, 1100, 105 spans the full
        // width and ends at 545 of the 550 units.
        ScalableLayout slBody = new ScalableLayout(getActivity(), 1100.0f, 550.0f);


        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(R.drawable.easy_login_logo);
        if (ivCheck != null) {
            slBody.addView(ivCheck, 180.0f, 103.0f, 171.0f, 152.0f);//Main Logo
        }

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(R.string.simplelogin_ui_label_main);
        tvTitle.setTextColor(Color.parseColor("#444444"));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0f);
        // The size returned for a 478-unit-wide title, starting from 35 px, is the one passed to
        // setScale_TextSize below.
        float tvTitleSize = ScalableLayoutUtils
                .getCorrectTextSize(tvTitle, 478, 35.0f);

        if (tvTitle != null) {
            slBody.addView(tvTitle, 25.0f, 302.0f, 530.0f, 55.0f);//Title Text
        }
        slBody.setScale_TextSize(tvTitle, tvTitleSize);

        TextView tvSub = new TextView(getActivity());
        tvSub.setText(R.string.simplelogin_ui_label_sub);
        tvSub.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_888888));
        tvSub.setGravity(Gravity.CENTER);
        tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, 29.0f);
        // Same fitting for the subtitle, measured against its full 530-unit width.
        float subTextSize = ScalableLayoutUtils.getCorrectTextSize(tvSub, 530, 29.0f);

        if (tvSub != null) {
            slBody.addView(tvSub, 25.0f, 365.0f, 530.0f, 40.0f);//Sub Title Text
        }
        slBody.setScale_TextSize(tvSub, subTextSize);

        //여러 계정을 담기위한 LinearLayout
        llRecentList = new LinearLayout(getActivity());
        llRecentList.setOrientation(LinearLayout.VERTICAL);
        llRecentList.setGravity(Gravity.CENTER);

        if (llRecentList != null) {
            // The right-hand area is 370 units tall. Three 95-unit rows with two 20-unit spacers
            // take 325 units, and CENTER gravity centers them vertically.
            slBody.addView(llRecentList, 575.0f, 60.0f, 480.0f, 370.0f);
        }

        //계정 수만큼 계정 정보를 담아내기 위한 Layout
        for (int i = recentLoginList.size(); i > 0; i--) {
            ScalableLayout slAccount = new ScalableLayout(getActivity(), 480.0f, 95.0f);
            slAccount.setClickable(true);
            // The AccountInfo is stored as the row's tag, so the listener reads the clicked row's
            // own account instead of depending on the loop index.
            slAccount.setTag(recentLoginList.get(i-1));
            slAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountInfo accInfo = (AccountInfo) v.getTag();
                    requestLogin(accInfo, v);
                }
            });
            slAccount.setBackgroundResource(R.drawable.sns_login_bg);

            int accountType = recentLoginList.get(i-1).getAccount_type();

            ImageView ivIcon = new ImageView(getActivity());
            // For a type with no icon this returns -1, which leaves the ImageView empty; the view
            // is still added to keep the row layout.
            int iconResId = getResIdByAccountType(accountType);
            if (iconResId != -1) {
                ivIcon.setImageResource(iconResId);
                ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (ivIcon != null) {
                slAccount.addView(ivIcon, 28.0f, 28.0f, 40.0f, 40.0f);
            }

            TextView tvEmail = new TextView(getActivity());
            tvEmail.setMaxLines(1);
            tvEmail.setSingleLine(true);
            tvEmail.setGravity(Gravity.CENTER_VERTICAL);
            tvEmail.setEllipsize(TextUtils.TruncateAt.END);
            tvEmail.setIncludeFontPadding(false);
            tvEmail.setTextColor(Color.parseColor("#222222"));
            tvEmail.setPadding(0, 0, 0, 0);
            // TextView.setTextSize with a bare number is in sp.
            tvEmail.setTextSize(30);

            // Types 1 and 10 show the account's member id, types 2, 6 and 9 show a fixed label
            // string, and any other type leaves the text empty.
            switch (accountType) {
                case 1:
                case 10:
                    tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
                    break;
                case 2:
                    tvEmail.setText(R.string.login_ui_button_facebook_login);
                    break;
                case 6:
                    tvEmail.setText(R.string.login_ui_button_naver_login);
                    break;
                case 9:
                    tvEmail.setText(R.string.login_ui_button_google_login);
                    break;
                default:
                    break;
            }

            ScalableLayoutUtils.getCorrectTextSize(tvEmail, 320, 30);

            if (tvEmail != null) {
                slAccount.addView(tvEmail, 80.0f, 0.0f, 330.0f, 95.0f);
            }
            slAccount.setScale_TextSize(tvEmail, 30);

            ImageView ivDel = new ImageView(getActivity());
            ivDel.setImageResource(R.drawable.ic_field_x);
            if (ivDel != null) {
                slAccount.addView(ivDel, 414.0f, 28.5f, 36.0f, 36.0f);
            }

            // A transparent button placed from x 414, where the X icon sits, to past the row's
            // right end; this button, not the icon, takes the delete tap. It carries the same
            // AccountInfo tag.
            Button btnDel = new Button(getActivity());
            btnDel.setBackgroundColor(Color.TRANSPARENT);
            btnDel.setTag(recentLoginList.get(i - 1));
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.simplelogin_alert_notice_activate);
                    // Not cancelable, so the dialog closes only through its confirm or cancel
                    // button.
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.simplelogin_alert_notice_activate_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the account from the stored recent logins, then
                                    // removes the row from the list; the row is the delete
                                    // button's parent ScalableLayout.
                                    StoveLoginInfoManager.removeRecentLoginInfo(getActivity(),
                                            (AccountInfo)v.getTag(), true);
                                    llRecentList.removeView((ScalableLayout) v.getParent());
                                    // Reloads the list from storage so the field matches what
                                    // remains. The landscape box size does not depend on the
                                    // count, so this screen stays and only the row disappears.
                                    // When no accounts remain, the start screen replaces this
                                    // fragment.
                                    recentLoginList = StoveLoginInfoManager
                                            .getRecentLoginInfo(getActivity(), true);
                                    int size = recentLoginList.size();
                                    if(size == 0){
                                        replaceFragment(R.id.palmple_container, new StartFragment());
                                    }
                                }
                            })
                            .setNegativeButton(R.string.simplelogin_alert_notice_activate_button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                }
            });

            if (btnDel != null) {
                slAccount.addView(btnDel, 414.0f, 0.0f, 76.0f, 95.0f);
            }

            if (llRecentList != null) {
                llRecentList.addView(slAccount);
            }

            // Adds a 20-unit spacer after every row except the one drawn for i == 1, which is the
            // last row at the bottom; the break then ends the loop.
            if (i != 1) {
                ScalableLayout sldummy = new ScalableLayout(getActivity(), 480.0f, 20.0f);
                if (sldummy != null) {
                    llRecentList.addView(sldummy);
                }
            } else {
                break;
            }
        }

        // The other-login link always leads to StartFragment, the same screen shown once the last
        // account is deleted.
        tvOtherLogin = new TextView(getActivity());
        tvOtherLogin.setText(R.string.simplelogin_ui_button_anotheremail);
        tvOtherLogin.setTextColor(Color.parseColor("#666666"));
        tvOtherLogin.setClickable(true);
        tvOtherLogin.setGravity(Gravity.CENTER);

        if (tvOtherLogin != null) {
            // Text size for the link is set only through setScale_TextSize, at 30 units.
            slBody.addView(tvOtherLogin, 0.0f, 440.0f, 1100.0f, 105.0f);//Another Login
        }
        slBody.setScale_TextSize(tvOtherLogin, 30.0f);

        tvOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.palmple_container, new StartFragment());
            }
        });

        if (slBody != null) {
            rlBackground.addView(slBody);
        }
        return rlBackground;
    }

    //로그인 요청
    private void requestLogin(AccountInfo accInfo, View v){
        // Records the account type through StoveShare before any login starts, then dispatches by
        // type. A type other than 1, 2, 6, 9 or 10 is still recorded but starts no login.
        int accountType = accInfo.getAccount_type();

        StoveShare.setLoginType(getActivity(), accountType);

        // Types 6, 1 and 10 log in again with the stored refresh token
        if(accountType == 6 ||  accountType == 1 ||
                accountType == 10) {
            // Only this branch hands the AccountInfo to Stove and uses a stored token; types 2 and
            // 9 pass just the request id and null to the presenter.
            Stove.setEasyLoginAccInfo(accInfo);
            mPresenter.requestRefreshTokenLogin(requestId, accInfo.getRefresh_token(), false);

        }else if(accountType == 2){
            mPresenter.loginByFacebook(requestId, null);

        }else if(accountType == 9){
            mPresenter.loginByGoogle(requestId, null);
        }
    }

    /**
     * Maps an account type to its icon drawable, using the same cases as the label switch in both
     * layouts. Any other type returns -1, which callers check before setting the image.
     */
    private int getResIdByAccountType(int accountType) {
        int resourceId = -1;

        switch (accountType) {
            case 1:
            case 10:
                resourceId = R.drawable.ic_email_21_x_21;
                break;
            case 2:
                resourceId = R.drawable.ic_facebook_21_x_21;
                break;
            case 6:
                resourceId = R.drawable.ic_stove_naver_21_x_21;
                break;
            case 9:
                resourceId = R.drawable.ic_google_21_x_21;
                break;
        }
        return resourceId;
    }

    // 빠른 로그인 화면 세로 모드
    private RelativeLayout drawPortraitLayout() {

        // Builds the portrait screen on a body whose height grows by 75 units per account up to
        // three accounts, matching the box ratios from setLayoutSize. The list area and the
        // other-login link move down with the body.
        final int size = recentLoginList.size();

        RelativeLayout rlBackground = new RelativeLayout(getActivity());

        setLayoutSize(rlBackground, false);

        rlBackground.setBackgroundResource(R.drawable.popup_box);

        ScalableLayout slBody;

        if(size == 1){
            slBody = new ScalableLayout(getActivity(), 500.0f, 500.0f);

        }else if(size == 2){
            slBody = new ScalableLayout(getActivity(), 500.0f, 575.0f);

        }else{
            slBody = new ScalableLayout(getActivity(), 500.0f, 650.0f);
        }


        ImageView ivCheck = new ImageView(getActivity());
        ivCheck.setBackgroundResource(R.drawable.easy_login_logo);
        if (ivCheck != null) {
            slBody.addView(ivCheck, 184.5f, 45.0f, 120.0f, 105.0f);
        }

        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(R.string.simplelogin_ui_label_main);
        tvTitle.setTextColor(Color.parseColor("#444444"));
        tvTitle.setGravity(Gravity.CENTER);
        if (tvTitle != null) {
            slBody.addView(tvTitle, 10.0f, 180.0f, 480.0f, 40.5f);
        }
        slBody.setScale_TextSize(tvTitle, 33.0f);

        TextView tvSub = new TextView(getActivity());
        tvSub.setText(R.string.simplelogin_ui_label_sub);
        tvSub.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_888888));
        tvSub.setGravity(Gravity.CENTER);
        // Subtitle starts at 24 sp and is fitted to its 400-unit width before scaling.
        tvSub.setTextSize(24);
        float subTextSize = ScalableLayoutUtils.getCorrectTextSize(tvSub, 400, 24);

        if (tvSub != null) {
            slBody.addView(tvSub, 50.0f, 225.0f, 400.0f, 28.5f);
        }
        slBody.setScale_TextSize(tvSub, subTextSize);

        llRecentList = new LinearLayout(getActivity());
        llRecentList.setOrientation(LinearLayout.VERTICAL);
        llRecentList.setGravity(Gravity.CENTER);

        // The list area is 120, 200 or 280 units tall. Rows are 75 units with 15-unit spacers, so
        // one, two and three rows need 75, 165 and 255 units.
        if(size == 1){
            if (llRecentList != null) {
                slBody.addView(llRecentList, 40.0f, 290.0f, 420.0f, 120.0f);
            }
        }else if(size == 2){
            if (llRecentList != null) {
                slBody.addView(llRecentList, 40.0f, 290.0f, 420.0f, 200.0f);
            }
        }else{
            if (llRecentList != null) {
                slBody.addView(llRecentList, 40.0f, 290.0f, 420.0f, 280.0f);
            }
        }

        // Same reverse walk, tags and click handling as the landscape list, scaled to 420x75 rows.
        for (int i = recentLoginList.size(); i > 0; i--) {
            ScalableLayout slAccount = new ScalableLayout(getActivity(), 420.0f, 75.0f);
            slAccount.setClickable(true);
            slAccount.setTag(recentLoginList.get(i-1));
            slAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AccountInfo accInfo = (AccountInfo) v.getTag();
                    requestLogin(accInfo, v);
                }
            });
            slAccount.setBackgroundResource(R.drawable.sns_login_bg);

            int accountType = recentLoginList.get(i-1).getAccount_type();

            ImageView ivIcon = new ImageView(getActivity());
            int iconResId = getResIdByAccountType(accountType);
            if (iconResId != -1) {
                ivIcon.setImageResource(iconResId);
                ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            if (ivIcon != null) {
                slAccount.addView(ivIcon, 22.0f, 22.0f, 31.0f, 31.0f);
            }

            TextView tvEmail = new TextView(getActivity());
            tvEmail.setMaxLines(1);
            tvEmail.setSingleLine(true);
            tvEmail.setGravity(Gravity.CENTER_VERTICAL);
            tvEmail.setEllipsize(TextUtils.TruncateAt.END);
            tvEmail.setIncludeFontPadding(false);
            tvEmail.setTextColor(Color.parseColor("#222222"));
            tvEmail.setPadding(0, 0, 0, 0);

            switch (accountType) {
                case 1:
                case 10:
                    tvEmail.setText(recentLoginList.get(i - 1).getMemberId());
                    break;
                case 2:
                    tvEmail.setText(R.string.login_ui_button_facebook_login);
                    break;
                case 6:
                    tvEmail.setText(R.string.login_ui_button_naver_login);
                    break;
                case 9:
                    tvEmail.setText(R.string.login_ui_button_google_login);
                    break;
                default:
                    break;
            }

            // Set after the label so the 23 sp size applies to whichever text the switch chose;
            // the same 23 is then used as the scaled size.
            tvEmail.setTextSize(23);
            ScalableLayoutUtils.getCorrectTextSize(tvEmail, 290, 23);

            if (tvEmail != null) {
                slAccount.addView(tvEmail, 69.0f, 0.0f, 290.0f, 75.0f);
            }
            slAccount.setScale_TextSize(tvEmail, 23);

            ImageView ivDel = new ImageView(getActivity());
            ivDel.setImageResource(R.drawable.ic_field_x);
            if (ivDel != null) {
                slAccount.addView(ivDel, 359.0f, 22.0f, 28.0f, 28.0f);
            }

            Button btnDel = new Button(getActivity());
            btnDel.setBackgroundColor(Color.TRANSPARENT);
            btnDel.setTag(recentLoginList.get(i - 1));
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.simplelogin_alert_notice_activate);
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.simplelogin_alert_notice_activate_button_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StoveLoginInfoManager.removeRecentLoginInfo(getActivity(),
                                            (AccountInfo)v.getTag(), true);
                                    llRecentList.removeView((ScalableLayout) v.getParent());
                                    // Unlike in landscape, the portrait body height depends on the
                                    // count. After the delete, a new EasyLoginFragment receives
                                    // the reloaded list and replaces this one, so the screen is
                                    // drawn again at the right size. With no accounts left, the
                                    // start screen is shown instead.
                                    int size = StoveLoginInfoManager
                                            .getRecentLoginInfo(getActivity(), true).size();
                                    if(size == 0){
                                        replaceFragment(R.id.palmple_container, new StartFragment());
                                    }else{
                                        EasyLoginFragment loginFragment = new EasyLoginFragment();
                                        ArrayList<AccountInfo> recentLoginInfo = StoveLoginInfoManager
                                                .getRecentLoginInfo(getActivity(), true);
                                        if(loginFragment != null) {
                                            loginFragment.setRecentLoginList(recentLoginInfo);
                                        }
                                        replaceFragment(R.id.palmple_container, loginFragment);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.simplelogin_alert_notice_activate_button_cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.show();
                }
            });

            if (btnDel != null) {
                slAccount.addView(btnDel, 359.0f, 0.0f, 61.0f, 75.0f);
            }

            if (llRecentList != null) {
                llRecentList.addView(slAccount);
            }

            if (i != 1) {
                // Portrait spacer, 15 units tall, placed between rows as in landscape.
                ScalableLayout sldummy = new ScalableLayout(getActivity(), 420.0f, 15.0f);
                if (sldummy != null) {
                    llRecentList.addView(sldummy);
                }
            } else {
                break;
            }
        }

        tvOtherLogin = new TextView(getActivity());
        tvOtherLogin.setText(R.string.simplelogin_ui_button_anotheremail);
        tvOtherLogin.setTextColor(Color.parseColor("#666666"));
        tvOtherLogin.setClickable(true);
        tvOtherLogin.setGravity(Gravity.CENTER);

        // The link's top moves by 75 units with each body size (435, 510 or 585), so its 35-unit
        // strip always ends 30 units above the bottom.
        if(size == 1){
            if (tvOtherLogin != null) {
                slBody.addView(tvOtherLogin, 0.0f, 435.0f, 500.0f, 35.0f);
            }

        }else if(size == 2){
            if (tvOtherLogin != null) {
                slBody.addView(tvOtherLogin, 0.0f, 510.0f, 500.0f, 35.0f);
            }

        }else{
            if (tvOtherLogin != null) {
                slBody.addView(tvOtherLogin, 0.0f, 585.0f, 500.0f, 35.0f);
            }
        }

        slBody.setScale_TextSize(tvOtherLogin, 24);

        tvOtherLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(R.id.palmple_container, new StartFragment());
            }
        });

        if (slBody != null) {
            rlBackground.addView(slBody);
        }
        return rlBackground;
    }

    /**
     * Chooses the layout from isNowLandscape() at call time and appends it to the given root.
     * Callers pass an empty FrameLayout, so only one box is shown.
     */
    private void layoutInit(FrameLayout v){
        if(isNowLandscape()){//landscape
            RelativeLayout layout = drawLandscapeLayout();
            if(layout != null){
                v.addView(layout);
            }
        }else{
            RelativeLayout layout = drawPortraitLayout();
            if(layout != null){
                v.addView(layout);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The intent extra read here supplies the request id that requestLogin passes to every
        // presenter login call.
        if(getActivity().getIntent() != null){
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            StoveLogger.i(TAG, requestId);
        }

        // The root is built in code rather than inflated, and is kept in inflateView.
        inflateView = new FrameLayout(getActivity());
        layoutInit(inflateView);

        return inflateView;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getView() returns the FrameLayout made in onCreateView, so the cast holds while the view
        // exists.
        FrameLayout view = (FrameLayout) getView();
        populateViewForOrientation(view);
    }

    private void populateViewForOrientation(FrameLayout viewGroup) {
        // Clears the old box first; without this, layoutInit would stack a second box for the new
        // orientation on top of the old one.
        viewGroup.removeAllViewsInLayout();
        layoutInit(viewGroup);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and any progress bar before the base fragment's teardown.
        mPresenter.destroy();
        StoveProgress.destroyProgressBar();
        super.onDestroy();
    }
}
