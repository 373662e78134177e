/*
 * Builds a two-step password change screen entirely in code: a current-password panel shown first
 * and a new-password panel that starts hidden, under a header with back, close and a title.
 * Confirming the current password runs a CheckPasswordLoader, and only a return code of 0 swaps
 * the panels. Confirming the new password sends a PUT carrying the member number, the new password
 * and, when the checkbox is on, logout_type ALL. Both server paths refresh the access token on
 * code 90001 and then call themselves again. The isBack flag is set true just before the
 * activity's back handling is invoked and is exposed through isBack().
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
import android.text.method.PasswordTransformationMethod;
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
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.loader.CheckPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import org.json.JSONObject;

public class ResetPasswordFragment extends StoveCoreFragment {
	private final String TAG = ResetPasswordFragment.class.getSimpleName();
	
	/**
	 * Set in onAttach and used to construct every view, the progress bar and the request queue;
	 * nulled in onDestroy.
	 */
	private Context mContext;
	
	private TextView tvTitle;
	/**
	 * Both buttons start disabled at 0.2 alpha, and only the edit-text callbacks below enable
	 * them.
	 */
	private Button btBeforeConfirm, btConfirm;
	private TextView btFindPassword;
    /**
     * These two fields are passed to each other through setCallbackAndPassword, so each holds a
     * reference to its partner.
     */
    private StoveEditText etAfterPassword, etAfterPasswordConfirm;
    private StoveEditText etBeforePassword;
    /**
     * Starts checked. While checked, the reset request adds logout_type ALL, and a success
     * response must also carry a usable value.
     */
    private ToggleButton checkBoxAfterConfirm;
    
	/**
	 * Invisible clickable views that act as tap targets over the back and close icons.
	 */
	private View vBack, vClose;

	/**
	 * The display methods keep exactly one of these panels visible. The back handler and
	 * isConfirmView read their visibility to tell which step is showing.
	 */
	private ScalableLayout slBeforePassword;	
    private ScalableLayout slConfirmPassword;

    /**
     * Mirrors etBeforePassword's checked state onto btBeforeConfirm: checked gives 1.0 alpha and
     * enabled, unchecked gives 0.2 alpha and disabled. The null guard covers calls made before the
     * button is created and after onDestroy clears the fields.
     */
    private StoveEditText.StoveEditTextCallback beforePasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if(etBeforePassword == null || btBeforeConfirm == null) return;
            if(etBeforePassword.isChecked()) {
                StoveUtils.setAlpha(btBeforeConfirm, 1.0f);
                btBeforeConfirm.setEnabled(true);
            }
            else {
                StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
                btBeforeConfirm.setEnabled(false);
            }
        }
    };

    /**
     * Shared by both new-password fields. Whichever field fires it, both fields' states are
     * re-read, and btConfirm is enabled only when both report checked.
     */
    private StoveEditText.StoveEditTextCallback afterPasswordCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            if(etAfterPassword == null || btConfirm == null) return;
            if(etAfterPassword.isChecked() && etAfterPasswordConfirm.isChecked()) {
                StoveUtils.setAlpha(btConfirm, 1.0f);
                btConfirm.setEnabled(true);
            }
            else {
                StoveUtils.setAlpha(btConfirm, 0.2f);
                btConfirm.setEnabled(false);
            }
        }
    };
    
    /**
     * True only right after the user chose to leave: back tapped on step one, or the leave
     * dialog's positive button. It is set false when the dialog is cancelled and when back is
     * tapped on step two before the user answers.
     */
    private boolean isBack = false;
    public void setBack(boolean isBack) { this.isBack = isBack; }
    public boolean isBack() { return isBack; }

	public ResetPasswordFragment() {
		super();
	}
	
	/**
	 * onAttach must run before onCreateView, because every view constructor uses mContext.
	 */
	@Override
	public void onAttach(Activity activity) {
		if(this != null)
			super.onAttach(activity);
		
		mContext = activity;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "ResetPasswordFragment onCreate()");

        FrameLayout flBaseLayout = new FrameLayout(mContext);
        
        if(this != null)
        	layoutInit(flBaseLayout);

		return flBaseLayout;
	}
	
	private RelativeLayout drawLayout() {
		// Builds the header strip, then both step panels, and adds them to a white background in
		// that order.
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		if(this != null)
			this.setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// The bounds given for vBack (0,0,110,75) enclose those of ivBack (25,22,30,30). Likewise
		// vClose (550,0,110,75) encloses ivClose at 605. So each tap target is larger than its
		// icon.
		ScalableLayout slBody = new ScalableLayout(mContext, 660, 82);

		ImageView ivBack = new ImageView(mContext);
		ivBack.setBackgroundResource(R.drawable.navi_back_def);
        
		if(ivBack != null)
			slBody.addView(ivBack, 25, 22, 30, 30);

		vBack = new View(mContext);
		vBack.setClickable(true);
        
		if(vBack != null)
			slBody.addView(vBack, 0, 0, 110, 75);
		vBack.setOnClickListener(onClickListener);

		ImageView ivClose = new ImageView(mContext);
		ivClose.setBackgroundResource(R.drawable.navi_close_def);
        
		if(ivClose != null)
			slBody.addView(ivClose, 605, 22, 30, 30);

		vClose = new View(mContext);
		vClose.setClickable(true);
        
		if(vClose != null)
			slBody.addView(vClose, 550, 0, 110, 75);
		vClose.setOnClickListener(onClickListener);

		tvTitle = new TextView(mContext);
		tvTitle.setText(R.string.accountpassword_ui_label_pagetitle);
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);
        
		if(tvTitle != null)
			slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		View vLine = new View(mContext);
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        
		if(vLine != null)
			slBody.addView(vLine, 0, 80, 660, 2);

		// Both draw methods must run before the panels are added below, because they are what
		// assign slBeforePassword and slConfirmPassword.
		if(this != null)
			drawBeforePassword();
		else {
			rlBackground.addView(slBody);
		}

		if(this != null) {
			drawConfirmPassword();
			// The header is added before the panels, so it is the background's first child.
			if(slBody != null)
				rlBackground.addView(slBody);
		}

		// The null checks skip a panel that was never built.
		if(slBeforePassword != null) 
			rlBackground.addView(slBeforePassword);
		if(slConfirmPassword != null)
			rlBackground.addView(slConfirmPassword);

		return rlBackground;
	}
	
	/**
	 * Step one: icon, description, current-password field, confirm button and a find-password
	 * link.
	 */
	private void drawBeforePassword() { 
		slBeforePassword = new ScalableLayout(mContext, 660, 660);

		ImageView ivMail = new ImageView(mContext);
		ivMail.setBackgroundResource(R.drawable.icon_11);
        
		if(ivMail != null)
			slBeforePassword.addView(ivMail, 290, 140, 80, 80);

		TextView tvSub1 = new TextView(mContext);
		tvSub1.setText(R.string.accountpassword_ui_label_desc);
		tvSub1.setTextColor(Color.parseColor("#2e2e2e"));
		tvSub1.setGravity(Gravity.CENTER);
        
		if(tvSub1 != null)        
			slBeforePassword.addView(tvSub1, 50, 240, 560, 50);
		slBeforePassword.setScale_TextSize(tvSub1, 30);

		etBeforePassword = new StoveEditText(mContext);
		// Registered before btBeforeConfirm is created, so any callback fired this early returns
		// at the null guard.
		etBeforePassword.setTypeAndCallback(1, beforePasswordCallback);
		etBeforePassword.setBackgroundResource(R.drawable.selector_edittext);
		etBeforePassword.setGravity(Gravity.CENTER_VERTICAL);
		etBeforePassword.setPadding(40, 0, 40, 0);
		etBeforePassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etBeforePassword.setHint(R.string.passwordreset_ui_input_password);
		etBeforePassword.setTextColor(Color.parseColor("#2e2e2e"));
		etBeforePassword.setSingleLine(true);
		// The password input variation plus PasswordTransformationMethod masks the typed
		// characters, and NO_SUGGESTIONS keeps the keyboard from offering words.
		etBeforePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etBeforePassword.setTransformationMethod(new PasswordTransformationMethod());

		if(etBeforePassword != null)
			slBeforePassword.addView(etBeforePassword, 50, 310, 560, 90);
		slBeforePassword.setScale_TextSize(etBeforePassword, 33);
        
		btBeforeConfirm = new Button(mContext);
		btBeforeConfirm.setBackgroundResource(R.drawable.selector_common_button);
		btBeforeConfirm.setText(R.string.accountpassword_ui_button_confirm);
		btBeforeConfirm.setGravity(Gravity.CENTER);
		btBeforeConfirm.setTextColor(Color.WHITE);

		// Uses the same disabled state as the callback's unchecked branch, so the button stays
		// inert until the field reports checked.
		StoveUtils.setAlpha(btBeforeConfirm, 0.2f);
		btBeforeConfirm.setEnabled(false);
		btBeforeConfirm.setOnClickListener(onClickListener);

		if(btBeforeConfirm != null)
			slBeforePassword.addView(btBeforeConfirm, 50, 410, 560, 100);
		slBeforePassword.setScale_TextSize(btBeforeConfirm, 35);

		btFindPassword = new TextView(mContext);
		btFindPassword.setClickable(true);
		btFindPassword.setText(R.string.accountpassword_ui_button_passwordreset);
		btFindPassword.setGravity(Gravity.CENTER);
		btFindPassword.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		btFindPassword.setIncludeFontPadding(false);
		btFindPassword.setOnClickListener(onClickListener);
  
		if(btFindPassword != null)
			slBeforePassword.addView(btFindPassword, 50, 550, 560, 70);
		slBeforePassword.setScale_TextSize(btFindPassword, 35);
	}

	private void drawConfirmPassword() {
		// Step two starts GONE; only displayConfirmPassword makes it visible.
		slConfirmPassword = new ScalableLayout(mContext, 660, 660);
		slConfirmPassword.setVisibility(View.GONE);

		TextView tvSub1 = new TextView(mContext);
		tvSub1.setText(R.string.passwordreset_ui_label_desc);
		tvSub1.setTextColor(Color.parseColor("#222222"));
		tvSub1.setGravity(Gravity.CENTER);
        
		if(tvSub1 != null)
			slConfirmPassword.addView(tvSub1, 50, 100, 560, 100);
		slConfirmPassword.setScale_TextSize(tvSub1, 28);

		// Created before etAfterPassword so it can be handed to etAfterPassword's
		// setCallbackAndPassword. It is configured further down, where it receives etAfterPassword
		// in return.
		etAfterPasswordConfirm = new StoveEditText(mContext);

	       
		etAfterPassword = new StoveEditText(mContext);
		etAfterPassword.setCallbackAndPassword(3, afterPasswordCallback, etAfterPasswordConfirm);

		etAfterPassword.setBackgroundResource(R.drawable.selector_edittext);
		etAfterPassword.setGravity(Gravity.CENTER_VERTICAL);
		etAfterPassword.setPadding(40, 0, 40, 0);
		etAfterPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etAfterPassword.setHint(R.string.passwordreset_ui_input_password);
		etAfterPassword.setHintTextColor(Color.parseColor("#c3bfc1"));
		etAfterPassword.setTextColor(Color.parseColor("#2e2e2e"));
		etAfterPassword.setSingleLine(true);
		etAfterPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etAfterPassword.setTransformationMethod(new PasswordTransformationMethod());
        
		if(etAfterPassword != null)
			slConfirmPassword.addView(etAfterPassword, 50, 220, 560, 90);
		slConfirmPassword.setScale_TextSize(etAfterPassword, 26);

		etAfterPasswordConfirm.setCallbackAndPassword(2, afterPasswordCallback, etAfterPassword);
		etAfterPasswordConfirm.setBackgroundResource(R.drawable.selector_edittext);
		etAfterPasswordConfirm.setGravity(Gravity.CENTER_VERTICAL);
		etAfterPasswordConfirm.setPadding(40, 0, 40, 0);
		etAfterPasswordConfirm.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		etAfterPasswordConfirm.setHint(R.string.passwordreset_ui_input_passwordretype);
		etAfterPasswordConfirm.setHintTextColor(Color.parseColor("#c3bfc1"));
		etAfterPasswordConfirm.setTextColor(Color.parseColor("#2e2e2e"));
		etAfterPasswordConfirm.setSingleLine(true);
		etAfterPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		etAfterPasswordConfirm.setTransformationMethod(new PasswordTransformationMethod());
     
		if(etAfterPasswordConfirm != null)
			slConfirmPassword.addView(etAfterPasswordConfirm, 50, 320, 560, 90);
		slConfirmPassword.setScale_TextSize(etAfterPasswordConfirm, 26);        

		checkBoxAfterConfirm = new ToggleButton(mContext);
		checkBoxAfterConfirm.setBackgroundResource(R.drawable.selector_checkbox);
		// Starting checked means that, by default, the reset request asks for logout_type ALL.
		checkBoxAfterConfirm.setChecked(true);
        
		if(checkBoxAfterConfirm != null)
			slConfirmPassword.addView(checkBoxAfterConfirm, 50, 435, 30, 30);

		TextView tvConfirm = new TextView(mContext);
		tvConfirm.setText(R.string.password_change_check_title);
		tvConfirm.setTextColor(Color.parseColor("#888888"));
		tvConfirm.setLines(2);
		tvConfirm.setGravity(Gravity.LEFT);
        
		if(tvConfirm != null)
			slConfirmPassword.addView(tvConfirm, 100, 430, 510, 80);
		slConfirmPassword.setScale_TextSize(tvConfirm, 26);

		btConfirm = new Button(mContext);
		btConfirm.setBackgroundResource(R.drawable.selector_common_button);
		btConfirm.setText(R.string.passwordreset_ui_button_confirm);
		btConfirm.setGravity(Gravity.CENTER);
		btConfirm.setTextColor(Color.WHITE);

		// Stays disabled until afterPasswordCallback sees both new-password fields checked.
		StoveUtils.setAlpha(btConfirm, 0.2f);
		btConfirm.setEnabled(false);
		btConfirm.setOnClickListener(onClickListener);
        
		if(btConfirm != null)
			slConfirmPassword.addView(btConfirm, 50, 510, 560, 100);
		slConfirmPassword.setScale_TextSize(btConfirm, 35);
	}
	
	private void layoutInit(FrameLayout v) {
		RelativeLayout layout = drawLayout();
		if(layout != null)
			v.addView(layout);
	}	

	/**
	 * Asks before leaving on whichever step is visible. The positive button sets isBack true and
	 * re-invokes the activity's back handling; the negative button sets it false and only
	 * dismisses.
	 */
	public void onBackPressed() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setMessage(R.string.passwordreset_alert_notice_backkey)
	    	   .setCancelable(false)
	           .setPositiveButton(R.string.passwordreset_alert_notice_backkey_button_out, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   isBack = true;
	            	   getActivity().onBackPressed();
	               }
	           })
	           .setNegativeButton(R.string.passwordreset_alert_notice_backkey_button_cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   isBack = false;
	                   dialog.dismiss();
	               }
	           });
	    builder.show();
	};

	private void resetPassword() {
		// The progress bar shown here is removed first thing in both the response listener and the
		// error listener.
		StoveProgress.createProgressBar(mContext, true);

		JSONObject jsonParam;
		try {
			jsonParam = new JSONObject();
			jsonParam.put("member_no", Stove.getMemberNo());
			jsonParam.put("password", etAfterPassword.getText().toString());
			
			// When the box is unchecked, the logout_type key is simply absent from the body.
			if(checkBoxAfterConfirm.isChecked()) {
				jsonParam.put("logout_type", "ALL");
			}

			JsonObjectRequest postRequest = StoveUtils.newStoveRequest(
					mContext, Request.Method.PUT, StoveURL.STOVE_SERVER_URL_MEMBER_SET_PASSWORD,
					jsonParam,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							StoveProgress.destroyProgressBar();

							// A null response is treated as a network failure: a dev toast with
							// 39001, then the fail dialog.
							if(response == null) {
								StoveToast.showDevToast(mContext, "resetPassword", 
										39001, "Network Error");

								showResetPasswordFailDialog();
								return;
							}

							final int returnCode  = StoveUtils.getResultCode(response);
							final String returnMsg = StoveUtils.getResultMessage(response);
							
							if(returnCode == 0) {
								final JSONObject value = response.optJSONObject("value");
								
								// Recent login info is removed before the checkbox test, so it
								// happens even when the fail dialog follows.
								StoveLoginInfoManager.removeRecentLoginInfo(
										getActivity(), Stove.getAccountInfo(), true);
								
								// With logout-all requested, success also needs a non-null value
								// for which isExistResponseValue is false. For example, checked
								// with a null value shows the fail dialog, while unchecked with a
								// null value reaches the success dialog, whose button then goes
								// back.
								if(checkBoxAfterConfirm.isChecked() && 
										(value == null || StoveUtils.isExistResponseValue(getActivity(), value))) {
									showResetPasswordFailDialog();
									return;
								}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setMessage(R.string.passwordreset_alert_notice_changepassword)
									.setCancelable(false);

									builder.setPositiveButton(R.string.passwordreset_alert_notice_changepassword_button_confirm, 
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// With a value, the button notifies a JSON result
											// carrying event_id 1001, the return code, the message
											// and game_access_token, then finishes while still
											// attached. Without a value, it sets isBack and goes
											// back instead.
											if(value != null) {
												String game_access_token = value.optString("game_access_token");
												
												JSONObject jsO = new JSONObject();

												try {
													jsO.put("return_code", returnCode);
													jsO.put("return_message", returnMsg);
													jsO.put("event_id", 1001);
													jsO.put("game_access_token", game_access_token);
													
													StoveNotifier.notifyResult(jsO.toString());
												}
												catch (Exception e) { StoveLogger.e(TAG, "", e); }
												
												if(getActivity() != null) {
													finish();
												}
											}
											else {
												dialog.dismiss();
												
												isBack = true;
						            	    	getActivity().onBackPressed();
											}
										}
									});
									if(getActivity() != null)
										builder.show();
								}
							}
							else if(returnCode == 90001) {
								// Code 90001: refresh the token. If the refresh fails or returns
								// no token, a dev toast is shown and the fragment finishes.
								// Otherwise resetPassword runs again, re-reading the field text
								// and the checkbox at that moment.
								StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
									@Override
									public void onComplete(int returnCode, String returnMessage, String accessToken) {
										if((returnCode != 0) || StoveUtils.isNull(accessToken)) {
											StoveToast.showDevToast(getActivity(), "ResetPassword", 
								    				40000, "Session Error. Check Platform Server.");
								    	
											finish();

											return;
										}

										resetPassword();		
									}
								});
							} 
							else {
								// Any other code shows the server's message in a dialog that only
								// dismisses; nothing is shown while detached.
								if(getActivity() == null)
									return;
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage(returnMsg)
								.setCancelable(false)
								.setPositiveButton(R.string.passwordreset_alert_notice_changepassword_button_confirm, 
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// The error path only clears the progress bar and logs the HTTP status
							// when a network response exists. The user sees no dialog.
							StoveProgress.destroyProgressBar();
	                    	
							if(error.networkResponse != null)
								StoveLogger.e(TAG, "Set Nickname : " + error.networkResponse.statusCode + " " + error.toString());
						}
					});

			// The request is queued through the RequestManager instance obtained for mContext.
			RequestManager.getInstance(mContext).addToRequestQueue(postRequest);
		}
		catch(Exception e) { }
	}

    /**
     * Shows the common network message with the code appended, for example "…\n[Code :39200]". A
     * null button listener just dismisses the dialog. Returns early when detached.
     */
    private void showResetPasswordFailDialog() {
        if(getActivity() == null) {
            return;
        }
        String noticeMsg = getActivity().getString(R.string.common_ui_label_networkcontents);
        final String noticeCodeMsg = String.valueOf(39200);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(noticeMsg + "\n[Code :" + noticeCodeMsg + "]").setCancelable(false).setPositiveButton(
                R.string.common_ui_button_punishconfirm, null);
        if(getActivity() != null) {
            builder.show();
        }
    }

	/**
	 * Sends the current-password text through CheckPasswordLoader via LoadManager. Code 0 advances
	 * to step two; 10101 shows the mismatch dialog; 90001 refreshes and retries; any other code
	 * shows the server message plus a dev toast.
	 */
	private void checkPassword() {
		StoveProgress.createProgressBar(mContext, true);

		LoadManager.startLoad(new CheckPasswordLoader(getActivity(), etBeforePassword.getText().toString(), new LoadTask.OnLoadListener<BaseResult>() {
			@Override
			public void onLoadSuccess(BaseResult result) {
				StoveProgress.destroyProgressBar();
				
				// A null result only produces a dev toast; the screen stays on step one.
				if(result == null) {
					StoveToast.showDevToast(mContext, "CheckPassword", 
							39001, "Network Error");
				}
				else if(result.getReturn_code() == 0) {
					// This is the only path that advances to the new-password panel.
					if(ResetPasswordFragment.this != null)
						displayConfirmPassword();
				}
				else if(result.getReturn_code() == 10101) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.passwordreset_alert_error_passwordmismatch)
						   .setCancelable(false)
						   .setPositiveButton(R.string.passwordreset_alert_error_passwordmismatch_button_confirm, 
								   new DialogInterface.OnClickListener() {
						       public void onClick(DialogInterface dialog, int id) {
						           dialog.dismiss();
						       }
						   });
					builder.show();
				}
				else if(result.getReturn_code() == 90001) {
					// Same refresh-then-retry as resetPassword: a failed refresh finishes the
					// fragment, and a successful one re-sends the field's current text.
					StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
						@Override
						public void onComplete(int returnCode, String returnMessage, String accessToken) {
							if((returnCode != 0) || StoveUtils.isNull(accessToken)) {
								StoveToast.showDevToast(getActivity(), "CheckPassword", 
					    				40000, "Session Error. Check Platform Server.");
					    	
								finish();

								return;
							}

							checkPassword();		
						}
					});
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(result.getReturn_message())
						.setCancelable(false)
						.setPositiveButton(R.string.passwordreset_alert_error_passwordmismatch_button_confirm, 
							   new DialogInterface.OnClickListener() {
					       public void onClick(DialogInterface dialog, int id) {
					           dialog.dismiss();
					       }
					   });
					builder.show();

					StoveToast.showDevToast(getActivity(), "CheckPassword", result.getReturn_code(), result.getReturn_message());
				}
			}


			@Override
			public void onLoadFail(int returnCode, String returnMessage) {
				// A load failure only clears the progress bar and shows a dev toast. The field and
				// button are left unchanged, so the user can tap again.
				StoveProgress.destroyProgressBar();

				StoveToast.showDevToast(getActivity(), "CheckPassword", returnCode, returnMessage);
			}
		}));
	}
	
	// 비밀번호 재입력 화면 표시
    public void displayConfirmPassword() {
    	// The title changes together with panel visibility, so the header names the step being
    	// shown.
    	tvTitle.setText(R.string.passwordreset_ui_label_pagetitle);
    	
        slBeforePassword.setVisibility(View.GONE);
        slConfirmPassword.setVisibility(View.VISIBLE);
	}
    
    // 기존 비밀번호 입력 화면 표시
    public void displayBeforePassword() {
    	// Restores step one's title and panel; nothing here clears the new-password fields.
    	tvTitle.setText(R.string.accountpassword_ui_label_pagetitle);
    	
        slBeforePassword.setVisibility(View.VISIBLE);
        slConfirmPassword.setVisibility(View.GONE);
    }
    
    // 화면이 뷰가 재입력 화면 인지 체크
    public boolean isConfirmView() {
    	// View.isShown is true only when the panel and all its ancestors are visible and attached
    	// to a window. So this returns false before the fragment's view is attached, even though
    	// the panel is VISIBLE.
    	return slConfirmPassword.isShown();
    }

    /**
     * One listener serves back, close, both confirm buttons and the find-password link, and
     * dispatches by comparing the clicked view with each field.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			if(v == vBack) {
				// On step one, back leaves at once with isBack true. On step two it first clears
				// isBack and asks, matching onBackPressed's dialog.
				if(slBeforePassword.isShown()) {
					isBack = true;
				
					getActivity().onBackPressed();
				}
				else {
					isBack = false;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.passwordreset_alert_notice_backkey)
						   .setCancelable(false)
					       .setPositiveButton(R.string.passwordreset_alert_notice_backkey_button_out, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   isBack = true;
					        	   
					        	   getActivity().onBackPressed();
					           }
					       })
					       .setNegativeButton(R.string.passwordreset_alert_notice_backkey_button_cancel, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   isBack = false;
					        	   
					               dialog.dismiss();
					           }
					       });
				    builder.show();
				}
			}
			else if(v == vClose){
				// Close finishes immediately on either step, without the leave prompt.
				finish();
			}
			else if(v == btBeforeConfirm) {
				checkPassword();
			}
			else if(v == btConfirm) {
				resetPassword();
			}
			else if(v == btFindPassword) {
				// Opens FindPasswordFragment in preview mode inside the palmple_container, passing
				// this class's name to addFragment.
				FindPasswordFragment FindPasswordFragment = new FindPasswordFragment();
				
				if(FindPasswordFragment != null)
					FindPasswordFragment.setPreview(true);
			
				addFragment(R.id.palmple_container, FindPasswordFragment, ResetPasswordFragment.class.getName());				
			}
		}
    };
		
	@Override
	public void onDestroy() {
		// The keyboard is hidden using etBeforePassword before that field is nulled below;
		// reversing the order would hand hideKeyboard a null view.
		StoveUtils.hideKeyboard(getActivity(), etBeforePassword);
		
		StoveProgress.destroyProgressBar();

		// Once these fields are null, the edit-text callbacks return at their null guards instead
		// of touching the buttons.
		mContext = null;
		
		vBack = null;
		vClose = null;

		slBeforePassword = null;
        slConfirmPassword = null;
		
		btBeforeConfirm = null;
        btConfirm = null;
        btFindPassword = null;
		tvTitle = null;

        etAfterPassword = null;
        etAfterPasswordConfirm = null;
        etBeforePassword = null;
		
		if(this != null)
			super.onDestroy();
	}
}
