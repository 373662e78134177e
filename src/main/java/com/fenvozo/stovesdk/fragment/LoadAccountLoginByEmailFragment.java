/*
 * Shows an email and password login form and sends the credentials through a RegisterPresenter,
 * then routes the server reply by its return_code. The load type, set before the view is built,
 * picks the title, the prompt, and whether a reset-password link or a join link appears. It also
 * decides whether a successful login saves the session or saves transfer info and starts a
 * follow-up check. onCreate reads a JSON argument that can switch on module UI mode, which hides
 * the back button and makes back and close post a cancel result through StoveNotifier. The view
 * tree is built in code on a 660x660 ScalableLayout grid and is rebuilt from scratch on
 * configuration changes.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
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

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.reflect.TypeToken;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveEditText;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAccountLoginByEmailFragment extends StoveCoreFragment {

	final static public String TAG = LoadAccountLoginByEmailFragment.class.getSimpleName();
	private StoveEditText mEtEmail, mEtPassword;
    private TextView mTvFindPw, mTvJoin, mTvBack;
	private Button mBtLogin;
	/**
	 * Prefill values from setIdPasswd. layoutInit writes them into the freshly created edit texts
	 * on every build, so they are what the fields show after a configuration change rebuild.
	 */
	private String mId, mPassword;
    /**
     * Invisible touch targets laid over the back and close icons. They are 110x75 grid units
     * against the 30x30 icons, and clickListener identifies them by reference.
     */
    private View mVBack, mVClose;
    /**
     * Set to true the first time the email field gains focus; nothing in this class resets it.
     */
    private boolean flagEmail;

    /**
     * Taken from the host activity's intent in onCreateView and passed into cancel results,
     * notices, alerts and listener calls so they carry the same request id.
     */
    private String mRequestId;
	/**
	 * Created in onCreate and destroyed in onDestroy. It performs the login request and stores
	 * login or transfer data.
	 */
	private RegisterPresenter mPresenter;
	/**
	 * Defaults to LOAD. drawLayout reads it while building the view, and the login response
	 * handler reads it again when the reply arrives.
	 */
	private LoadAccountFragment.LoadType mLoadType = LoadAccountFragment.LoadType.LOAD; // 0: 스토브로드, 1: 스토브연동, 2: 캐릭터 연동

	// UI사용여부 (가이드모드)
    boolean mTransferModuleUseUI = false;

	/**
	 * Affects the layout only if called before onCreateView or before a rebuild. requestLogin and
	 * its response handler use whatever value is current at that time.
	 */
	public void setLoadType(LoadAccountFragment.LoadType mLoadType) {
		this.mLoadType = mLoadType;
	}

	/**
	 * Only stores the values. They reach the fields when layoutInit runs, and only when
	 * StoveUtils.isNull reports them as non-null.
	 */
	public void setIdPasswd(String id, String password) {
		this.mId = id;
		this.mPassword = password;
	}


	/**
	 * Reassigns mEtEmail, mEtPassword, mBtLogin and the link views on each call. All positions are
	 * (left, top, width, height) in the 660x660 grid; for example, the email box sits at 50,230
	 * with size 560x100. Text sizes are scaled from the same grid.
	 */
	private RelativeLayout drawLayout() {

		RelativeLayout rlBackground = new RelativeLayout(getContext());
		// The background is clickable so that a tap outside the inputs hides the soft keyboard.
		rlBackground.setClickable(true);
		rlBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StoveUtils.hideKeyboard(getContext(),v);
			}
		});
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(0xFFFFFFFF);

		/** 뒤로가기 버튼 **/
		ImageView ivBack;

		ScalableLayout slBody = new ScalableLayout(getContext(), 660, 660);

        // 高度なModuleモード(Module UI使用ガイド)でない場合のみ「back button」を適用
        if (!mTransferModuleUseUI) {
            // This block is skipped in module UI mode. mVBack then stays null, and back handling
            // goes only through onBackPressed.
            ivBack = new ImageView(getContext());
            ivBack.setBackgroundResource(R.drawable.navi_back_def);
            slBody.addView(ivBack, 25, 22, 30, 30);

            // The 110x75 hit area starts at 0,0, so it covers the icon drawn at 25,22 plus a
            // margin.
            mVBack = new View(getContext());
            mVBack.setClickable(true);
            slBody.addView(mVBack, 0, 0, 110, 75);

            mVBack.setOnClickListener(clickListener);
        }

		/** 닫기 버튼 **/
		ImageView ivClose = new ImageView(getContext());
		ivClose.setBackgroundResource(R.drawable.navi_close_def);
		slBody.addView(ivClose, 605, 22, 30, 30);

		// Mirrors the back hit area on the right edge: 550 plus 110 reaches the full grid width of
		// 660.
		mVClose = new View(getContext());
		mVClose.setClickable(true);
		slBody.addView(mVClose, 550, 0, 110, 75);

		mVClose.setOnClickListener(clickListener);

		TextView tvTitle = new TextView(getContext());
		// Any other load type leaves the title empty.
		switch (mLoadType) {
			case LOAD:tvTitle.setText(R.string.setting_ui_button_stoveload);break;
			case CONNECT:tvTitle.setText(R.string.setting_ui_button_stovelink);break;
			case CONNECT_CHARACTER:tvTitle.setText(R.string.setting_ui_button_character_link);break;
			default:
				break;
		}
		tvTitle.setMaxLines(1);
		tvTitle.setSingleLine(true);
		tvTitle.setEllipsize(TextUtils.TruncateAt.END);
		tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
		tvTitle.setGravity(Gravity.CENTER);

		slBody.addView(tvTitle, 100, 0, 460, 75);
		slBody.setScale_TextSize(tvTitle, 32);

		View vLine = new View(getContext());
		vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
		slBody.addView(vLine, 0, 80, 660, 2);

		TextView tvMsg = new TextView(getContext());
		// LOAD gets its own prompt, and both connect types share the link prompt.
		tvMsg.setText(mLoadType == LoadAccountFragment.LoadType.LOAD ? R.string.stoveload_ui_label_input_info : R.string.stovelink_ui_label_input_info);

		tvMsg.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
		tvMsg.setGravity(Gravity.CENTER);

		slBody.addView(tvMsg, 50, 120, 560, 100);
		slBody.setScale_TextSize(tvMsg, 27);

		/** 이메일 **/
		mEtEmail = new StoveEditText(getContext());
		// Both fields share editTextCallback, so a validation change in either one re-evaluates
		// the login button.
		mEtEmail.setTypeAndCallback(4, editTextCallback);
		mEtEmail.setBackgroundResource(R.drawable.selector_edittext);
		mEtEmail.setGravity(Gravity.CENTER_VERTICAL);
		mEtEmail.setPadding(40, 0, 40, 0);
		mEtEmail.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtEmail.setHint(R.string.settingswitchregular_ui_input_email);
		mEtEmail.setTextColor(Color.parseColor("#2e2e2e"));
		mEtEmail.setSingleLine(true);
		mEtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!flagEmail && hasFocus) {
					flagEmail = true;
				}
			}
		});

		slBody.addView(mEtEmail, 50, 230, 560, 100);
		slBody.setScale_TextSize(mEtEmail, 31);

		/** 비밀번호 **/
		mEtPassword = new StoveEditText(getContext());
		mEtPassword.setTypeAndCallback(1, editTextCallback);
		mEtPassword.setBackgroundResource(R.drawable.selector_edittext);
		mEtPassword.setGravity(Gravity.CENTER_VERTICAL);
		mEtPassword.setPadding(40, 0, 40, 0);
		mEtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEtPassword.setHint(R.string.settingswitchregular_ui_input_password);
		mEtPassword.setTextColor(Color.parseColor("#2e2e2e"));
		mEtPassword.setSingleLine(true);
		mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
		mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});

		slBody.addView(mEtPassword, 50, 340, 560, 100);
		slBody.setScale_TextSize(mEtPassword, 31);

		/** 연동하기 **/
		mBtLogin = new Button(getContext());
		mBtLogin.setBackgroundResource(R.drawable.selector_common_button);
		mBtLogin.setText(R.string.settingswitchregular_ui_button_confirm);
		mBtLogin.setGravity(Gravity.CENTER);
		mBtLogin.setTextColor(0xFFFFFFFF);
		// The button starts disabled at 0.2 alpha. editTextCallback enables it once both fields
		// report checked.
		StoveUtils.setAlpha(mBtLogin, 0.2f);
		mBtLogin.setEnabled(false);
		mBtLogin.setOnClickListener(clickListener);

		slBody.addView(mBtLogin, 50, 450, 560, 100);
		slBody.setScale_TextSize(mBtLogin, 34);

		// Only one link is created per build: reset password for LOAD, or an underlined join link
		// for either connect type. layoutInit attaches listeners only to non-null link views.
		if (mLoadType == LoadAccountFragment.LoadType.LOAD) {
			/** 비밀번호 재설정 **/
			mTvFindPw = new TextView(getActivity());
			mTvFindPw.setText(R.string.login_ui_button_resetpassword);
			mTvFindPw.setGravity(Gravity.CENTER);
			mTvFindPw.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
			mTvFindPw.setIncludeFontPadding(false);

			slBody.addView(mTvFindPw, 240, 570, 200, 70);
			slBody.setScale_TextSize(mTvFindPw, 32);
		} else if (mLoadType == LoadAccountFragment.LoadType.CONNECT || mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
			/** 회원가입 **/
			mTvJoin = new TextView(getActivity());
			mTvJoin.setText(R.string.stovelink_ui_button_join);
			mTvJoin.setGravity(Gravity.CENTER);
			mTvJoin.setTextColor(StoveUtils.getColorStateList(getActivity(), R.color.selector_text));
			mTvJoin.setIncludeFontPadding(false);
			mTvJoin.setPaintFlags(mTvJoin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

			slBody.addView(mTvJoin, 250, 570, 150, 70);
			slBody.setScale_TextSize(mTvJoin, 32);
		}

		rlBackground.addView(slBody);

		return rlBackground;
	}

	/**
	 * Runs from onCreateView and again after each configuration change. It builds the layout,
	 * wires the links, then prefills the fields, so prefilled values are set on the new edit
	 * texts.
	 */
	private void layoutInit(FrameLayout v) {

		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StoveUtils.hideKeyboard(getActivity(),v);
			}
		});

		RelativeLayout layout = drawLayout();

		if (layout != null)
			v.addView(layout);

		mBtLogin.setOnClickListener(clickListener);

		if (mTvFindPw != null) {
			mTvFindPw.setOnClickListener(clickListener);
		}

		if (mTvJoin != null) {
			mTvJoin.setOnClickListener(clickListener);
		}

		if (!StoveUtils.isNull(mId)) {
			mEtEmail.setText(mId);
		}

		if (!StoveUtils.isNull(mPassword)) {
			mEtPassword.setText(mPassword);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // The presenter is created here rather than in onCreateView, so it survives view rebuilds
        // on configuration change.
        mPresenter = new RegisterPresenter(getActivity());

        mPresenter.setUseUI(true);

        // The "palmple_message" argument is a JSON string whose optional "stove_transfer" boolean
        // turns on module UI mode for both this fragment and the presenter. If the key is absent
        // or the JSON is malformed, the mode stays off. Because onCreate runs before onCreateView,
        // drawLayout already sees the flag.
        if (getArguments() != null && getArguments().containsKey("palmple_message")) {
            String msg = getArguments().getString("palmple_message");

            try {
                JSONObject jsonObject = new JSONObject(msg);
                mTransferModuleUseUI = jsonObject.optBoolean("stove_transfer", false);

                mPresenter.setTransfer(mTransferModuleUseUI);
                mPresenter.setLoginModule(mTransferModuleUseUI);
                mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// getStringExtra yields null when the extra is missing, and that null is then carried into
		// all results.
		if (getActivity().getIntent() != null) {
			mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			StoveLogger.i(TAG, mRequestId);
		}

		// A FrameLayout root is used so that onConfigurationChanged can empty it and refill it in
		// place.
		FrameLayout fl = new FrameLayout(getActivity());
		layoutInit(fl);


		return fl;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The cast holds because onCreateView returns the FrameLayout built there.
		FrameLayout view = (FrameLayout) getView();
		populateViewForOrientation(view);
	}

	/**
	 * 화면을 구성하는 뷰그룹을 새로 불러옵니다.
	 *
	 * @param viewGroup
	 */
	private void populateViewForOrientation(FrameLayout viewGroup) {
		// All children are dropped and new views are built. Text typed before the change is
		// replaced by the stored prefill values, or left empty when they are null.
		viewGroup.removeAllViewsInLayout();
		layoutInit(viewGroup);
	}

	@Override
	public void onDestroy() {
		// Releases the presenter, hides the keyboard tied to the email field, and dismisses any
		// progress bar still showing from a pending login.
		mPresenter.destroy();

		StoveUtils.hideKeyboard(getActivity(), mEtEmail);

		StoveProgress.destroyProgressBar();

		super.onDestroy();
	}

    /**
     * Acts only in module UI mode, where it posts the same cancel result as the close button and
     * then finishes. In any other mode this method does nothing.
     */
    public void onBackPressed() {
        if (mTransferModuleUseUI) {

            // 高度なModuleモード(Module UI使用ガイド)でUIなしでBackButtonを押したときの処理
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));

            finish();
        }
    }

	/**
	 * Dispatches by the identity of the clicked view using two independent if-chains. The first
	 * handles the login button and the two links; the second handles the back and close hit areas.
	 */
	private View.OnClickListener clickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {

			if (v == mBtLogin) {
				requestLogin();
			} else if (v == mTvBack) {
				getActivity().onBackPressed();
			} else if (v == mTvJoin) {
				// The agreement screen receives the module UI flag through the bundle and the
				// current load type through setLoadType, so it continues the same flow.
				Bundle bundle = new Bundle();
				bundle.putInt("uiID", 22);
				bundle.putInt("stove_term_type", 1);
				bundle.putInt("stove_join_type", 1);
				bundle.putBoolean("stove_transfer", true);
				bundle.putBoolean("stove_module_ui_transfer", mTransferModuleUseUI);

				UserAgreeNewFragment userAgreeFragment = new UserAgreeNewFragment();
				if (userAgreeFragment != null) {
					userAgreeFragment.setArguments(bundle);
				}

				LoadAccountFragment.LoadType loadType = mLoadType;
				if (userAgreeFragment != null) {
					userAgreeFragment.setLoadType(loadType);
				}

				replaceFragment(R.id.palmple_container, userAgreeFragment, LoadAccountLoginByEmailFragment.class.getName());

			} else if (v == mTvFindPw) {

				Bundle bundle = new Bundle();
				// Opens the reset-password screen with is_visible_email set to false.
				bundle.putBoolean("is_visible_email", false);

				FindPasswordFragment findPwFragment = new FindPasswordFragment();
				if (findPwFragment != null) {
					findPwFragment.setArguments(bundle);
				}
				replaceFragment(R.id.palmple_container, findPwFragment, LoadAccountLoginByEmailFragment.class.getName());
			}
			if (v == mVBack) {
				getActivity().onBackPressed();
			} else if (v == mVClose) {
                // 가이드모드에서는 닫기 시 취소 결과를 알림
                if (mTransferModuleUseUI) {
                    // Only module UI mode reports a cancel result before finishing; normal mode
                    // just finishes.
                    StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
                }

				finish();
			}
		}
	};

  private StoveEditText.StoveEditTextCallback editTextCallback = new StoveEditText.StoveEditTextCallback() {
        @Override
        public void onChecked() {
            // Both fields must report isChecked for the button to be enabled. Alpha 1 marks the
            // enabled state and 0.2 the disabled state.
            if (mEtEmail.isChecked() && mEtPassword.isChecked()) {
            	mBtLogin.setEnabled(true);
                StoveUtils.setAlpha(mBtLogin, 1f);
            } else {
            	mBtLogin.setEnabled(false);
                StoveUtils.setAlpha(mBtLogin, 0.2f);
            }
        }
    };

	/**
	 * Sends nothing if either field is empty. regist_flag is 0 for LOAD and 1 for both connect
	 * types. The sleep and unregister alert callbacks call this again when they return 0, which
	 * re-reads the current text in both fields.
	 */
	private void requestLogin() {
		String id = mEtEmail.getText().toString();
		String passwd = mEtPassword.getText().toString();

		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(passwd)) {

			int regist_flag = 0;

			if (mLoadType == LoadAccountFragment.LoadType.CONNECT || mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
				regist_flag = 1;
			}

			mPresenter.requestLogin(id, passwd, 1, regist_flag, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// The progress bar is dismissed first, whatever the return code.
					StoveProgress.destroyProgressBar();

					// optInt returns 0 when return_code is absent, which leads into the success
					// branch below.
					int return_code = response.optInt("return_code");
					String return_message = response.optString("return_message");

					// accInfo stays null when account_info is missing, and each later use checks
					// for that.
					JSONObject jsonAccInfo = response.optJSONObject("account_info");
					AccountInfo accInfo = null;
					if (jsonAccInfo != null) {
						accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
					}
					String access_token = response.optString("access_token");

					// The character list is parsed and stored before the return code is examined.
					// It goes to the transfer singleton for connect types and to Stove for LOAD. A
					// parse failure leaves it null.
					ArrayList<CharacterInfoList> characterInfoList = null;
					if (response.has("character_info_list")) {
						try {
							final JSONArray character_infos = response.getJSONArray("character_info_list");

							// A TypeToken is needed because Gson cannot recover the element type
							// of a generic ArrayList from the class alone.
							Type listType = new TypeToken<ArrayList<CharacterInfoList>>() {}.getType();

							characterInfoList = StoveGson.gson.fromJson(character_infos.toString(), listType);

							if (mLoadType == LoadAccountFragment.LoadType.CONNECT || mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {
								StoveTransfer.getInstance().setCharacterInfoList(characterInfoList);
							} else {
								Stove.setCharacterInfoList(characterInfoList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (return_code == 0) {

						if (mLoadType == LoadAccountFragment.LoadType.LOAD) {

							if (accInfo != null) {
								// The session is saved only when account_info was present;
								// expires_in arrives as a string and is parsed to a long.
								mPresenter.saveLoginInfo(accInfo, characterInfoList, Long.parseLong(response.optString("expires_in")), response.optString("access_token"), response.optString("refresh_token"));
							}
							// When checkNotice returns true, the remaining success handling here
							// is skipped.
							if (!checkNotice(mRequestId, response)) {

								if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
									// Unless the heartbeat time is fixed by config, the heartbeat
									// runs at half the token lifetime; for example, expires_in
									// "3600" gives 1800.
									HeartbeatService.HEART_BEAT_TIME = Math.round(Long.parseLong(response.optString("expires_in")) / 2);
									StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
								}
								// The password-policy check comes first: "N" leads to the
								// change-password action. Next, a first play of "Y" leads to
								// terms. Otherwise the login result is reported.
								if (accInfo != null && "N".equals(accInfo.getPwd_policy_yn())) {
									listener.onReceive(mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
								} else {

									if (accInfo != null && "Y".equals(accInfo.getGame_first_play_yn())) {
										listener.onReceive(mRequestId, "com.palmple.action.TERMS", null);
									} else {
										notifyLogin(getContext(), true, "", return_code, return_message, accInfo);
									}
								}
							}
						} else if (mLoadType == LoadAccountFragment.LoadType.CONNECT) {

							// In module UI mode the presenter gets the request id before saving
							// transfer info, so the check it starts can report under that id.
							if (mTransferModuleUseUI) {
								mPresenter.setRequestId(mRequestId);
							}

							mPresenter.saveTransferInfo(accInfo, characterInfoList, access_token, Long.parseLong(response.optString("expires_in")));

							mPresenter.requestTransferCheck();
						} else if (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER) {

                            if (mTransferModuleUseUI) {
                                mPresenter.setRequestId(mRequestId);
                            }
							// Same save step as CONNECT, but it is followed by the character
							// overwrite check instead of the transfer check.
							mPresenter.saveTransferInfo(accInfo, characterInfoList, access_token, Long.parseLong(response.optString("expires_in")));

							mPresenter.requestCharacterOverwriteCheck();

						}
					} else if (return_code == 11239) {
						// member_no stays -1 when the reply has no account_info. If the alert
						// reports 0, login is retried. Any other code shows its message, unless
						// the message is empty or the code is 39003.
						long member_no = -1;

						if (accInfo != null) {
							member_no = accInfo.getMember_no();
						}

						StoveUtils.showSleepAccountAlert(getActivity(), member_no, access_token, false, mRequestId, new StoveUtils.OnSleepAccountListener() {
							@Override
							public void onAwake(int return_code, String message) {
								if (return_code == 0) {
									requestLogin();
								} else {

									if (return_code != 39003) {

										if (!TextUtils.isEmpty(message)) {
											StoveUtils.showAlert(getActivity(), "", message);
										}
									}
								}
							}
						});

					} else if (return_code == 10172) {
						// The withdrawal date from the reply is handed to the alert. A cancel
						// result of 0 retries the login, and any other result shows the returned
						// message.
						long member_no = -1;

						if (accInfo != null) {
							member_no = accInfo.getMember_no();
						}

						String withdrawal_dt = response.optString("withdrawal_dt");

						StoveUtils.showUnregisterAccountAlert(getActivity(), member_no, access_token, mRequestId, withdrawal_dt, new StoveUtils.OnUnregistAccountListener() {
							@Override
							public void onUnregistCancel(int return_code, String message) {
								if (return_code == 0) {
									requestLogin();
								} else {

									StoveUtils.showAlert(getActivity(), "", message);
								}
							}

							@Override
							public void onUnregistManualLogin() {

								// The SDK is initialized before LoginManager is used, since
								// LoginManager depends on an initialized SDK. The manual-login
								// path then logs out of any Facebook session.
								if (!FacebookSdk.isInitialized()) {
									FacebookSdk.sdkInitialize(getActivity());
								}

								LoginManager loginManager = LoginManager.getInstance();
								if(loginManager != null){

									loginManager.logOut();
								}
							}
						});
					} else if (return_code == 10102) { // 유효하지 않은 계정입니다
						// The dialog uses a fixed localized message instead of return_message and
						// cannot be cancelled, so it closes only through the confirm button.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(R.string.check_account_or_password);

						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						builder.show();
					} else if (return_code == 10122) {

						// The message text depends on whether the flow is LOAD or one of the
						// connect types.
						if (mLoadType == LoadAccountFragment.LoadType.LOAD) {
							StoveUtils.showAlert(getActivity(), "", R.string.stoveload_alert_error_punish, null);
						} else {
							StoveUtils.showAlert(getActivity(), "", R.string.stovelink_alert_error_punish, null);
						}
					} else {
						// Any other code shows the server's return_message exactly as received, in
						// a dialog that cannot be cancelled.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(return_message);

						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

						builder.show();
					}
				}
			}, null);
		}
	}

}
