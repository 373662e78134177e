/*
 * Builds an account settings screen in code, with no XML layout. onCreateView reads an email and
 * two flags from the fragment arguments, then layoutInit puts drawLayout's result inside a
 * FrameLayout. drawLayout places views on a ScalableLayout built with 660 by 660 dimensions and
 * picks one of three middle sections from the flags. One shared click listener routes each tap by
 * comparing the clicked view with fields that drawLayout filled in. mContext is set in onAttach,
 * which runs before any view is built, and is cleared in onDestroy.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class AccountFragment extends StoveCoreFragment {
    private final String TAG = AccountFragment.class.getSimpleName();
    /**
     * The activity from onAttach; drawLayout uses it to construct almost every view, so it must be
     * set before onCreateView.
     */
    private Context mContext;
    private String email;
    private View vClose;
    private View vBack;
    private Button btnPassword;
    /**
     * Created in two of the three branches of drawLayout; when the address is activated and
     * valid_date is true it stays null, so the listener never matches it.
     */
    private Button btnInActivate;
    /**
     * Only created in the activated and valid_date branch, where it is disabled and so is not
     * clicked.
     */
    private Button btnActivate;
    private boolean isActivated;
    private boolean valid_date;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "AccountFragment onCreate()");

        // getArguments() must return a Bundle here, or this call throws; missing keys give a null
        // email and false for both flags.
        email = getArguments().getString("email");
        isActivated = getArguments().getBoolean("is_activated");
        valid_date = getArguments().getBoolean("valid_date");
        FrameLayout flBaseLayout = new FrameLayout(mContext);

        layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {

        RelativeLayout rlBackground = new RelativeLayout(mContext);
        // Tapping the close area sends the screen to finish(), and the back area sends it to the
        // activity's back handling.
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // Each addView below takes x, y, width and height in this 660 by 660 space; for example,
        // the close hit area at x 550 with width 110 ends exactly at the right edge, 660.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(R.drawable.navi_back_def);
        slBody.addView(ivBack, 25, 22, 30, 30);

        // An invisible 110 by 75 touch area over the 30 by 30 back icon at (25, 22), so the tap
        // target is larger than the icon; the close control repeats this on the right.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);
        vBack.setOnClickListener(onClickListener);

        ImageView ivClose =new ImageView(mContext);
        ivClose.setBackgroundResource(R.drawable.navi_close_def);
        slBody.addView(ivClose, 605, 22, 30, 30);

        vClose = new View(mContext);
        vClose.setClickable(true);
        slBody.addView(vClose, 550, 0, 110, 75);
        vClose.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(R.string.accountsetting_ui_label_pagetitle);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        // Orange divider at y 80, just below the 75-high title row.
        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);


        // Three cases follow: activated with valid_date false shows a tappable email button,
        // activated with valid_date true shows the email as disabled orange text, and not
        // activated shows two description lines above a tappable email button.
        if(isActivated) { // 인증된 주소
            ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(R.drawable.icon_mail_06);
            slBody.addView(ivMail, 290, 120, 80, 80);

            TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(R.string.accountsetting_ui_label_auth);
            tvSub1.setTextColor(Color.parseColor("#999999"));
            tvSub1.setGravity(Gravity.CENTER);
            slBody.addView(tvSub1, 50, 220, 560, 50);
            slBody.setScale_TextSize(tvSub1, 40);

            // With valid_date false the activated address still gets the white, tappable email
            // button that opens VerifyEmailFragment.
            if (!valid_date) {
                btnInActivate = new Button(mContext);
                btnInActivate.setBackgroundResource(R.drawable.selector_common_button);
                btnInActivate.setOnClickListener(onClickListener);
                btnInActivate.setText(email);
                btnInActivate.setTextColor(Color.WHITE);
                btnInActivate.setPadding(30, 0, 0, 0);
                btnInActivate.setSingleLine(true);
                btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnInActivate.setGravity(Gravity.CENTER_VERTICAL);
                slBody.addView(btnInActivate, 50, 385, 560, 100);
                slBody.setScale_TextSize(btnInActivate, 32);

                // getActivity() and mContext are the same activity here, since onAttach stored it.
                ImageView ivArrowWhite = new ImageView(getActivity());
                ivArrowWhite.setImageResource(R.drawable.arrow_icon_white);
                slBody.addView(ivArrowWhite, 570, 420, 12, 24);
            } else {
                btnActivate = new Button(mContext);
                // setBackground exists from API 16, so older devices use setBackgroundDrawable;
                // clearing the background makes the button look like plain text.
                int version = Build.VERSION.SDK_INT;
                if (version >= 16) {
                    btnActivate.setBackground(null);
                } else {
                    btnActivate.setBackgroundDrawable(null);
                }
                // Disabled, so the listener attached below does not run on taps for this button.
                btnActivate.setEnabled(false);
                btnActivate.setText(email);
                btnActivate.setTextColor(Color.parseColor("#ec6e19"));
                btnActivate.setPadding(30, 0, 0, 0);
                btnActivate.setSingleLine(true);
                btnActivate.setEllipsize(TextUtils.TruncateAt.END);
                btnActivate.setGravity(Gravity.CENTER);
                btnActivate.setOnClickListener(onClickListener);
                slBody.addView(btnActivate, 50, 385, 560, 100);
                slBody.setScale_TextSize(btnActivate, 37);
            }
        } else { // 미인증 주소

            ImageView ivMail = new ImageView(mContext);
            ivMail.setBackgroundResource(R.drawable.icon_mail_03);
            // Placed at y 100 rather than 120, so this branch has room for two text rows (190 and
            // 270) above the button at 385.
            slBody.addView(ivMail, 290, 100, 80, 80);

            TextView tvSub1 = new TextView(mContext);
            tvSub1.setText(R.string.accountsetting_ui_label_desc);
            tvSub1.setTextColor(Color.parseColor("#ec6e19"));
            tvSub1.setGravity(Gravity.CENTER);
            slBody.addView(tvSub1, 50, 190, 560, 80);
            slBody.setScale_TextSize(tvSub1, 32);

            TextView tvSub2 = new TextView(mContext);
            tvSub2.setText(R.string.accountsetting_ui_label_subdesc);
            tvSub2.setTextColor(Color.parseColor("#2e2e2e"));
            tvSub2.setGravity(Gravity.CENTER);
            slBody.addView(tvSub2, 50, 270, 560, 100);
            slBody.setScale_TextSize(tvSub2, 28);

            // Same button as the activated, expired case, built at the same place so the arrow at
            // (570, 420) sits on its right end.
            btnInActivate = new Button(mContext);
            btnInActivate.setBackgroundResource(R.drawable.selector_common_button);
            btnInActivate.setOnClickListener(onClickListener);
            btnInActivate.setText(email);
            btnInActivate.setTextColor(Color.WHITE);
            btnInActivate.setPadding(30, 0, 0, 0);
            btnInActivate.setSingleLine(true);
            btnInActivate.setEllipsize(TextUtils.TruncateAt.END);
            btnInActivate.setGravity(Gravity.CENTER_VERTICAL);
            slBody.addView(btnInActivate, 50, 385, 560, 100);
            slBody.setScale_TextSize(btnInActivate, 32);

            ImageView ivArrowWhite = new ImageView(getActivity());
            ivArrowWhite.setImageResource(R.drawable.arrow_icon_white);
            slBody.addView(ivArrowWhite, 570, 420, 12, 24);
        }

        // The two grey lines at y 520 and 612 frame the password row, which starts at 522 and is
        // 90 high: 522 + 90 = 612.
        View vLineTop = new View(mContext);
        vLineTop.setBackgroundColor(Color.parseColor("#eaeaea"));
        slBody.addView(vLineTop, 0, 520, 660, 2);

        btnPassword = new Button(mContext);
        btnPassword.setBackgroundResource(R.drawable.selector_white_btn);
        btnPassword.setText(R.string.accountsetting_ui_button_password);
        btnPassword.setTextColor(Color.parseColor("#2e2e2e"));
        btnPassword.setPadding(75, 0, 0, 0);
        btnPassword.setGravity(Gravity.CENTER_VERTICAL);
        slBody.addView(btnPassword, 0, 522, 660, 90);
        slBody.setScale_TextSize(btnPassword, 31);
        btnPassword.setOnClickListener(onClickListener);

        ImageView ivGrayArrow = new ImageView(getActivity());
        ivGrayArrow.setImageResource(R.drawable.arrow_icon_gray);
        // Vertically centred in the password row: 522 + (90 - 24) / 2 = 555.
        slBody.addView(ivGrayArrow, 610, 555, 12, 24);

        View vLineBottom = new View(mContext);
        vLineBottom.setBackgroundColor(Color.parseColor("#eaeaea"));
        slBody.addView(vLineBottom, 0, 612, 660, 2);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    private void layoutInit(FrameLayout v) {
        RelativeLayout layout = drawLayout();
        if (layout != null) {
            v.addView(layout);
        }
    }

    @Override
    public void onDestroy() {
        // Drops the activity reference so this fragment no longer holds it once destroyed.
        mContext = null;
        super.onDestroy();
    }


    /**
     * Shared by the back and close areas, the password button and the email buttons; it tells them
     * apart by object identity, so it only works for views that drawLayout stored in fields.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

        @Override
        public void onSingleClick(View v) {
            if (v == vClose) {
                finish();
            } else if (v == vBack) {
                // Uses the activity's back handling, so the fragment back stack is popped when it
                // has entries.
                getActivity().onBackPressed();
            } else if (v == btnPassword) {
                // Replaces the contents of palmple_container and records this step on the back
                // stack under AccountFragment's name, so back returns to this screen.
                getFragmentManager().beginTransaction()
                        .replace(R.id.palmple_container, new ResetPasswordFragment(), ResetPasswordFragment.class.getName())
                        .addToBackStack(AccountFragment.class.getName())
                        .commit();
            } else if (v == btnInActivate) {
                VerifyEmailFragment fragment = new VerifyEmailFragment();
                // False when the address is not activated and true in the activated case with
                // valid_date false, which are the only cases where btnInActivate exists.
                boolean isCertifiedEmail = isActivated;
                // The fragment was just constructed, so this check always passes.
                if (fragment != null) {
                   fragment.setCertifiedEmail(isCertifiedEmail);
                }
                replaceFragment(R.id.palmple_container, fragment, AccountFragment.class.getName());
            }
        }
    };

}
