/*
 * Shows a password-reset request screen built entirely in code and handles the server's reply.
 * drawLayout creates the views and layoutInit attaches them, pre-filling the email with the
 * logged-in member id unless the "is_visible_email" argument is false. The email field's check
 * callback enables or disables the confirm button. A click passes the text to requestFindPassword
 * along with onSendEmailLoadListener, which picks a dialog, toast or token refresh from the return
 * code. isSettingCall chooses between two back controls and an editable or locked email field, so
 * setPreview has to be called before the view is created.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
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

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;

public class FindPasswordFragment extends StoveCoreFragment {
    private final String TAG = "FindPasswordFragment";

    private Context mContext;

    /**
     * Only one of vBack and btnBack is ever created, depending on isSettingCall, so the other
     * stays null for the fragment's life.
     */
    private View vBack;
    private TextView btnBack;
    private Button btnConfirm;
    private StoveEditText etEmail;
    /**
     * Read only inside drawLayout, so a setPreview call after onCreateView changes nothing on
     * screen until the view is rebuilt.
     */
    private boolean isSettingCall;

    public FindPasswordFragment() {}

    public void setPreview(boolean isSettingCall) {
        this.isSettingCall = isSettingCall;
    }

    /**
     * mContext is taken from the activity here, and every view in drawLayout is built from it, so
     * the framework's order of onAttach before onCreateView is what makes it non-null there.
     */
    @Override
    public void onAttach(Activity activity) {
        if (this != null) super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout flBaseLayout = new FrameLayout(mContext);
        if (this != null) layoutInit(flBaseLayout);
        return flBaseLayout;
    }

    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        if (this != null) setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        // The positions given to each addView below use this 660 by 660 space; for example, the
        // divider at 0, 80 with width 660 spans the full body width.
        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        // In settings mode the 30 by 30 arrow icon is drawn at 25, 22, and a separate transparent
        // View over 0, 0, 110, 75 takes the taps, giving a larger touch area than the icon.
        if (isSettingCall) {
            ImageView ivBack = new ImageView(mContext);
            ivBack.setBackgroundResource(R.drawable.navi_back_def);
            if (ivBack != null) slBody.addView(ivBack, 25, 22, 30, 30);

            vBack = new View(mContext);
            vBack.setClickable(true);
            if (vBack != null) slBody.addView(vBack, 0, 0, 110, 75);
            vBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            // Outside settings mode, going back is a text button near the bottom at 573, below the
            // confirm button.
            btnBack = new TextView(mContext);
            btnBack.setClickable(true);
            btnBack.setText(R.string.findpassword_ui_button_backpage);
            btnBack.setGravity(Gravity.CENTER);
            btnBack.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
            btnBack.setIncludeFontPadding(false);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            if (btnBack != null) slBody.addView(btnBack, 50, 573, 560, 70);
            slBody.setScale_TextSize(btnBack, 32);
        }

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(R.string.findpassword_ui_label_title);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        if (tvTitle != null) slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        if (vLine != null) slBody.addView(vLine, 0, 80, 660, 2);

        ImageView ivMail = new ImageView(mContext);
        ivMail.setBackgroundResource(R.drawable.img_email);
        if (ivMail != null) slBody.addView(ivMail, 270, 115, 120, 75);

        TextView tvSub1 = new TextView(mContext);
        tvSub1.setText(R.string.findpassword_ui_label_info);
        tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
        tvSub1.setGravity(Gravity.CENTER);
        if (tvSub1 != null) slBody.addView(tvSub1, 50, 205, 560, 50);
        slBody.setScale_TextSize(tvSub1, 40);

        TextView tvSub2 = new TextView(mContext);
        tvSub2.setText(R.string.findpassword_ui_label_info_sub);
        tvSub2.setTextColor(Color.parseColor("#ec6e19"));
        tvSub2.setGravity(Gravity.CENTER);
        if (tvSub2 != null) slBody.addView(tvSub2, 50, 250, 560, 100);
        slBody.setScale_TextSize(tvSub2, 27);

        // The callback's onChecked is what drives the confirm button's state; the meaning of type
        // 4 is defined inside StoveEditText.
        etEmail = new StoveEditText(mContext, true);
        etEmail.setTypeAndCallback(4, editTextCallback);
        etEmail.setBackgroundResource(R.drawable.selector_edittext);
        etEmail.setGravity(Gravity.CENTER_VERTICAL);
        etEmail.setPadding(40, 0, 40, 0);
        etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        etEmail.setHint(R.string.findpassword_ui_input_email);
        etEmail.setTextColor(Color.parseColor("#2e2e2e"));
        etEmail.setSingleLine(true);
        // In settings mode the field is read-only, so it shows only what layoutInit puts in it, or
        // nothing.
        if (isSettingCall) {
            etEmail.setEnabled(false);
        } else {
            etEmail.setEnabled(true);
        }
        etEmail.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (etEmail != null) slBody.addView(etEmail, 50, 360, 560, 90);
        slBody.setScale_TextSize(etEmail, 33);

        btnConfirm = new Button(mContext);
        btnConfirm.setBackgroundResource(R.drawable.selector_common_button);
        btnConfirm.setText(R.string.findpassword_ui_button_emailsend);
        btnConfirm.setGravity(Gravity.CENTER);
        btnConfirm.setTextColor(Color.WHITE);
        // Confirm starts dimmed to 0.2 alpha and disabled; only editTextCallback can turn it on,
        // after etEmail reports itself checked.
        StoveUtils.setAlpha(btnConfirm, 0.2f);
        btnConfirm.setEnabled(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is clicked, not when the field changes, and the
                // outcome arrives asynchronously in onSendEmailLoadListener.
                requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
            }
        });
        if (btnConfirm != null) slBody.addView(btnConfirm, 50, 460, 560, 100);
        slBody.setScale_TextSize(btnConfirm, 35);

        if (slBody != null) rlBackground.addView(slBody);

        return rlBackground;
    }

    private void layoutInit(FrameLayout flBaseLayout) {
        // Has to run before the pre-fill below, because drawLayout is what assigns etEmail.
        RelativeLayout rlBack = drawLayout();
        if (rlBack != null) flBaseLayout.addView(rlBack);

        // Defaults to true, so missing arguments or a missing key still pre-fill; only an explicit
        // false suppresses it.
        boolean is_visible_email = true;
        if (FindPasswordFragment.this.getArguments() != null && FindPasswordFragment.this.getArguments().containsKey("is_visible_email")) {
            is_visible_email = getArguments().getBoolean("is_visible_email");
        }

        // The member id is copied into the field only when there is a login session and the caller
        // allowed it.
        if (Stove.isLogin() && is_visible_email) {
            etEmail.setText(Stove.getMemberId());
        }
    }

    @Override
    public void onDestroy() {
        // Progress and keyboard are torn down before the fields are nulled, because hideKeyboard
        // is passed etEmail.
        StoveProgress.destroyProgressBar();
        StoveUtils.hideKeyboard(getActivity(), etEmail);

        // Clearing these references is what the null checks in the callbacks below guard against,
        // since a callback can still arrive after destruction.
        mContext = null;
        btnBack = null;
        btnConfirm = null;
        etEmail = null;
        if (this != null) super.onDestroy();
    }

    /**
     * Mirrors the field's validation state onto the confirm button: full alpha and enabled when
     * checked, 0.2 alpha and disabled otherwise.
     */
    private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // Returns quietly if onDestroy has already cleared the views.
            if (etEmail == null || btnConfirm == null)
                return;

            if (etEmail.isChecked()) {
                StoveUtils.setAlpha(btnConfirm, 1.0f);
                btnConfirm.setEnabled(true);
            } else {
                StoveUtils.setAlpha(btnConfirm, 0.2f);
                btnConfirm.setEnabled(false);
            }
        }
    };

    /**
     * Both the success and failure paths first remove the progress bar, and then report through a
     * dialog or a toast.
     */
    private LoadTask.OnLoadListener<BaseResult> onSendEmailLoadListener = new LoadTask.OnLoadListener<BaseResult>() {
        @Override
        public void onLoadSuccess(BaseResult result) {
            StoveProgress.destroyProgressBar();

            // A null result is reported as a network error through a developer toast only, and the
            // screen stays open.
            if (result == null) {
                StoveToast.showDevToast(mContext, "resetPassword", 39001, "Network Error");
            } else {
                switch (result.getReturn_code()) {
                    // 성공
                    case 0:
                        // Made non-cancelable, so the only way out is the button, which closes the
                        // dialog and leaves this screen through onBackPressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setCancelable(false);
                        builder.setTitle(R.string.common_ui_label_pagetitle);
                        builder.setMessage(R.string.findpassword_alert_notice_emailsend);
                        builder.setPositiveButton(R.string.findpassword_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().onBackPressed();
                            }
                        });
                        builder.show();
                        break;
                    // EMAIL이 존재하지 않음
                    case 10102:
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setCancelable(false);
                        builder1.setTitle(R.string.common_ui_label_pagetitle);
                        builder1.setMessage(R.string.findpassword_alert_error_emailnotexist);
                        builder1.setPositiveButton(R.string.findpassword_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Puts focus back on the email field so the address can be
                                // corrected without leaving the screen.
                                etEmail.requestFocus();
                                dialog.dismiss();
                            }
                        });
                        builder1.show();
                        break;
                    // 세션 오류: 토큰 갱신 후 재요청
                    case 90001:
                        // After a successful refresh, the request is sent again with this same
                        // listener, so the retry's return code goes through this same switch.
                        StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                            @Override
                            public void onComplete(int return_code, String return_message, String returnAccessToken) {
                                // If the refresh returns a nonzero code or StoveUtils.isNull
                                // rejects the token, a toast is shown and the fragment finishes.
                                if (return_code != 0 || StoveUtils.isNull(returnAccessToken)) {
                                    StoveToast.showDevToast(getActivity(), "ResetPassword", 40000, "Session Error. Check Platform Server.");
                                    finish();
                                } else if (etEmail != null && getActivity() != null) {
                                    requestFindPassword(getActivity(), etEmail.getText().toString(), onSendEmailLoadListener);
                                }
                            }
                        });
                        break;
                    // 그외
                    default:
                        // For any other code, the server's return_message is shown as is in the
                        // same non-cancelable dialog, and the screen stays open for another try.
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                        builder2.setCancelable(false);
                        builder2.setTitle(R.string.common_ui_label_pagetitle);
                        builder2.setMessage(result.getReturn_message());
                        builder2.setPositiveButton(R.string.findpassword_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder2.show();
                        break;
                }
            }
        }

        @Override
        public void onLoadFail(int stoveResultCode, String returnMessage) {
            StoveProgress.destroyProgressBar();

            AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
            builder2.setCancelable(false);
            builder2.setTitle(R.string.common_ui_label_pagetitle);
            builder2.setMessage(returnMessage);
            builder2.setPositiveButton(R.string.findpassword_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder2.show();
        }
    };
}
