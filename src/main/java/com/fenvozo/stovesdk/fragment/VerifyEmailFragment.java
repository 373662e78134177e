/*
 * Lets the user request a verification email for an address, on a screen built entirely in code.
 * onCreateView calls layoutInit, which calls drawLayout; drawLayout creates the email field and
 * send button, and onActivityCreated then fills the field with Stove.getMemberId(). The send
 * button starts disabled and is enabled only by the edit text callback, when the field reports
 * itself checked and isCertifiedEmail is false. sendEmail shows a progress bar, starts
 * VerifyEmailLoader, and maps each return code to a dialog, a toast, or a token refresh followed
 * by a retry. onDestroy hides the keyboard and drops the stored context.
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
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.VerifyEmailLoader;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/**************************************************
 * 이메일 검증 요청 Fragment
 *
 */
public class VerifyEmailFragment extends StoveCoreFragment {
	private final String TAG = "VerifyEmailFragment";

	private StoveEditText etEmail;
	private Button btnSend;

	private View vBack;
	private View vClose;

	/**
	 * When true, the send button is kept disabled by the callback and sendEmail returns without
	 * sending anything.
	 */
	private boolean isCertifiedEmail = false;

	/**
	 * Set in onAttach, used to build every view in drawLayout, and cleared in onDestroy, so views
	 * can only be built between those two calls.
	 */
	private Context mContext;

	public VerifyEmailFragment() {
	}

	/**
	 * 이메일 인증 값 설정.
	 * @param isCertifiedEmail
     */
	public void setCertifiedEmail(boolean isCertifiedEmail) {
		this.isCertifiedEmail = isCertifiedEmail;
	}

	@Override
    public void onAttach(Activity activity) {
        if (this != null) { super.onAttach(activity); }
		mContext = activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "VerifyEmailFragment onCreate()");

		// 뷰 구성
		FrameLayout flBaseLayout = new FrameLayout(mContext);
		if (this != null) { layoutInit(flBaseLayout); }

		return flBaseLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// etEmail already exists here because onCreateView has run drawLayout.
		etEmail.setText(Stove.getMemberId());

		if (this != null) { super.onActivityCreated(savedInstanceState); }
	}

	/**
	 * 뷰 그리기
	 * @return
     */
	private RelativeLayout drawLayout() {
		RelativeLayout backRLayout = new RelativeLayout(mContext);

		if (this != null) { setHomeLayoutSize(backRLayout); }

		backRLayout.setBackgroundColor(Color.WHITE);

		// Children below are placed on a 660 by 660 design grid. For example, the line at 0,80
		// with width 660 and height 2 spans the full width, and the close icon at x 605 with width
		// 30 ends 25 units from the right edge, mirroring the back icon at x 25.
		ScalableLayout baseLayout = new ScalableLayout(mContext, 660, 660);

		ImageView back = new ImageView(mContext);
		back.setBackgroundResource(R.drawable.navi_back_def);
		if (back != null) { baseLayout.addView(back, 25, 22, 30, 30); }

		// An invisible clickable area of 110 by 75 over the 30 by 30 back icon, so taps near the
		// icon still count; the click listener matches on vBack, not on the icon.
		vBack = new View(mContext);
		vBack.setClickable(true);
		if (vBack != null) { baseLayout.addView(vBack, 0, 0, 110, 75); }
		vBack.setOnClickListener(onClickListener);

		ImageView close = new ImageView(mContext);
		close.setBackgroundResource(R.drawable.navi_close_def);
		if (close != null) { baseLayout.addView(close, 605, 22, 30, 30); }

		vClose = new View(mContext);
		vClose.setClickable(true);
		if (vClose != null) { baseLayout.addView(vClose, 550, 0, 110, 75); }
		vClose.setOnClickListener(onClickListener);

		TextView title = new TextView(mContext);
		title.setText(R.string.accountemail_ui_label_pagetitle);
		title.setMaxLines(1);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setTextColor(Color.parseColor("#2e2e2e"));
		title.setGravity(Gravity.CENTER);
		if (title != null) { baseLayout.addView(title, 100, 0, 460, 75); }
		baseLayout.setScale_TextSize(title, 32);

		View line = new View(mContext);
		line.setBackgroundColor(Color.parseColor("#ec6e19"));
		if (line != null) { baseLayout.addView(line, 0, 80, 660, 2); }

		ImageView icMail = new ImageView(mContext);
		icMail.setBackgroundResource(R.drawable.setting_icon_mail);
		if (icMail != null) { baseLayout.addView(icMail, 290, 120, 80, 80); }

		TextView des1 = new TextView(mContext);
		des1.setText(R.string.accountemail_ui_label_desc);
		des1.setTextColor(Color.parseColor("#ec6e19"));
		des1.setGravity(Gravity.CENTER);
		if (des1 != null) { baseLayout.addView(des1, 50, 220, 560, 130); }
		baseLayout.setScale_TextSize(des1, 34);

		// The field reports its checked state through editTextCallback, which is the only place
		// that enables btnSend.
		etEmail = new StoveEditText(mContext, true);
		etEmail.setTypeAndCallback(0, editTextCallback);
		etEmail.setBackgroundResource(R.drawable.selector_edittext);
		etEmail.setGravity(Gravity.CENTER_VERTICAL);
		etEmail.setPadding(40, 0, 40, 0);
		etEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etEmail.setHint(R.string.findpassword_ui_input_email);
		etEmail.setTextColor(Color.parseColor("#2e2e2e"));
		etEmail.setSingleLine(true);
		etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		if (etEmail != null) { baseLayout.addView(etEmail, 50, 400, 560, 100); }
		baseLayout.setScale_TextSize(etEmail, 31);

		btnSend = new Button(mContext);
		btnSend.setOnClickListener(onClickListener);
		btnSend.setText(R.string.accountemail_ui_button_send);
		btnSend.setTextColor(Color.WHITE);
		btnSend.setGravity(Gravity.CENTER);
		if (btnSend != null) { baseLayout.addView(btnSend, 50, 510, 560, 100); }
		baseLayout.setScale_TextSize(btnSend, 32);
		// Disabled and dimmed to 0.2 alpha at creation; the button is not usable until onChecked
		// enables it.
		btnSend.setEnabled(false);
		StoveUtils.setAlpha(btnSend, 0.2f);
		btnSend.setBackgroundResource(R.drawable.selector_common_button);

		if(isCertifiedEmail) {
			btnSend.setEnabled(false);
			StoveUtils.setAlpha(btnSend, 0.2f);
		} else {
			btnSend.setEnabled(false);
			StoveUtils.setAlpha(btnSend, 0.2f);
		}

		if (baseLayout != null) { backRLayout.addView(baseLayout); }

		return backRLayout;
	}

	/**
	 * 뷰 구성
	 * @param baseLayout
     */
	private void layoutInit(FrameLayout baseLayout) {
		RelativeLayout sendEmailLayout = drawLayout();
		if (sendEmailLayout != null) { baseLayout.addView(sendEmailLayout); }
	}

	/**
	 * etEmail is created and given this callback before btnSend exists, so the null checks cover a
	 * call that arrives while the layout is still being built. In the checked, uncertified case
	 * the button becomes fully opaque and enabled; in every other case it stays dimmed and
	 * disabled.
	 */
	private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
		@Override
		public void onChecked() {
			if(isCertifiedEmail) {
				StoveUtils.setAlpha(btnSend, 0.2f);
				btnSend.setEnabled(false);
			} else {
				if (etEmail != null && btnSend != null) {
					if (etEmail.isChecked()) {
						StoveUtils.setAlpha(btnSend, 1.0f);
						btnSend.setEnabled(true);
					} else {
						StoveUtils.setAlpha(btnSend, 0.2f);
						btnSend.setEnabled(false);
					}
				}
			}
		}
	};

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if (v == vBack) {
				// Back goes through the activity's own back handling, while close calls finish()
				// directly.
				getActivity().onBackPressed();
			} else if (v == vClose) {
				finish();
			} else if (v == btnSend) {
				sendEmail();
			}
		}
	};

	/**
	 * 이메일 전송.
	 */
	private void sendEmail() {
		// No progress bar and no request while the email is marked certified.
		if(!isCertifiedEmail) {
			// 프로그래스바 생성 요청
			StoveProgress.createProgressBar(getActivity(), false);

			// 이메일 인증 요청
			LoadManager.startLoad(new VerifyEmailLoader(getActivity(), etEmail.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
				@Override
				public void onLoadSuccess(BaseResult mData) {
					StoveProgress.destroyProgressBar();

		            // A null result is reported as a developer toast with code 39001.
		            if (mData != null) {
		            	// Return code 0 shows a non-cancelable confirmation, and confirming it
		            	// navigates back.
		            	if (mData.getReturn_code() == 0) {
			                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			                dialog.setCancelable(false);
			                dialog.setMessage(R.string.accountemail_alert_notice_emailsend);
			                dialog.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int which) {
			                        dialog.dismiss();
			                    	// The dialog can outlive the activity, so back navigation runs
			                    	// only while an activity is attached and not finishing.
			                    	if (getActivity() != null && !getActivity().isFinishing()) {
			                    		getActivity().onBackPressed();
			                    	}
			                    }
			                });
			                dialog.show();
		            	} else if (mData.getReturn_code() == 10102) {
		            		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			                dialog.setCancelable(false);
		                    dialog.setMessage(R.string.resetpassword_alert_error_emailnotexist);
		                    dialog.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		                    dialog.show();
		            	} else if (mData.getReturn_code() == 90001) {
		            		// 토큰 갱신 후 재요청
		            		StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
								@Override
								public void onComplete(int returnCode, String returnMessage, String accessToken) {
									if (returnCode == 0 && !StoveUtils.isNull(accessToken)) {
										sendEmail();
									} else {
										StoveToast.showDevToast(getActivity(), "VerifyEmail", 40000, "Session Error. Check Platform Server.");
										finish();
									}
								}
							});
		            	} else if (mData.getReturn_code() == 10140) {
		            		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			                dialog.setCancelable(false);
		                    dialog.setMessage(R.string.accountemail_alert_error_exist_email);
		                    dialog.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		                    dialog.show();
		            	} else {
		            		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			                dialog.setCancelable(false);
		                    dialog.setMessage(mData.getReturn_message());
		                    dialog.setPositiveButton(R.string.accountemail_alert_notice_emailsend_button_confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		                    dialog.show();
		            	}

		            } else {
		            	StoveToast.showDevToast(getActivity(), "VerifyEmail", 39001, "Network Error");
		            }

				}

				@Override
				public void onLoadFail(final int returnCode, final String errorMsg) {
					StoveProgress.destroyProgressBar();

					StoveToast.showDevToast(getActivity(), "VerifyEmail", returnCode, errorMsg);
				}
			}));
		}
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden before the context is cleared and the base class is destroyed.
		StoveUtils.hideKeyboard(getActivity(), etEmail);

		mContext = null;

		if (this != null) { super.onDestroy(); }
	}
}
