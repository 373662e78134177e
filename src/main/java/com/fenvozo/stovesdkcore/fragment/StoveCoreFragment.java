/*
 * Base fragment for the SDK's login screens. When attached, it casts the host activity to a
 * callback interface, and in onCreate it builds a login presenter with UI enabled. It also offers
 * helpers for swapping fragments, retrying auto-login after an update is cancelled, logging out,
 * unregistering, requesting a password email and reporting login results. Server replies go either
 * to the host through listener.onReceive with an action string such as START, TERMS, NOTICE,
 * UPDATE or BAN, or to observers through StoveNotifier. A successful login, logout or unregister
 * then finishes the host activity. Network callbacks dismiss the shared progress bar before
 * branching, and onDestroy tears down the presenter and pending loads.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.safedk.android.internal.special.SpecialsBridge;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.FindPasswordLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.LogoutLoader;
import com.fenvozo.stovesdkcore.loader.UnregisterLoader;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.ChangeUserModel;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.LogoutResult;
import com.fenvozo.stovesdkcore.models.UnregisterModel;
import com.fenvozo.stovesdkcore.models.UnregisterResult;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.presenter.LoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import org.json.JSONObject;

/**
 * - Fragment 공통 함수를 정의하는 클래스
 */
public class StoveCoreFragment extends Fragment {
    /**
     * Tag passed to StoveLogger for the notice and update checks and the Google connection
     * callbacks.
     */
    private final String TAG = "StoveCoreFragment";
    /**
     * Taken from the host activity in onAttach, so the host must implement onFragmentEventListener
     * or the cast throws ClassCastException; every onReceive call below goes through it.
     */
    protected onFragmentEventListener listener;

	// google 로그아웃 / 탈퇴 처리용
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Created in onCreate, used by requestUpdateCancel and destroyed in onDestroy, so
	 * requestUpdateCancel must only run after onCreate.
	 */
	private LoginPresenter mPresenter;

    /**
     * Contract the host activity implements: requestId echoes the caller's request, action is a
     * com.palmple.action string naming the next step, and data is a JSONObject payload or null.
     */
    public interface onFragmentEventListener{
        void onReceive(String requestId, String action, Object data);
    }
    
    /**
     * Overload called on newer platforms with a Context; it reads the host through getActivity()
     * rather than casting the context argument.
     */
    @TargetApi(23)
	@Override
	public void onAttach(Context context) {
		if (this != null){
			super.onAttach(context);
		}
		listener = (onFragmentEventListener) getActivity();
	}

	/**
	 * Older overload taking the Activity directly; both overloads leave listener pointing at the
	 * same host.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (this != null){
			super.onAttach(activity);
		}
		listener = (onFragmentEventListener) activity;
	}

	/**
	 * The presenter is built from the host activity, so it is tied to that activity's lifetime and
	 * released in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (this != null){
			super.onCreate(savedInstanceState);
		}

		// 프리젠터 생성
		mPresenter = new LoginPresenter(getActivity());
		mPresenter.setUseUI(true);
	}

    /**
     * Adds the transaction to the back stack under tag, so Back returns to the previous fragment.
     */
    protected void replaceFragment(int resId, Fragment frag, String tag){
        getFragmentManager().beginTransaction().replace(resId, frag).addToBackStack(tag).commit();
    }

    /**
     * Pops the current back-stack entry before pushing the new one, so the new fragment takes the
     * old entry's place in history instead of stacking on top of it; the pop is queued ahead of
     * the commit.
     */
    protected void replaceFragmentWithPopBackStack(int resId, Fragment frag, String tag){
    	getFragmentManager().popBackStack();
        getFragmentManager().beginTransaction().replace(resId, frag).addToBackStack(tag).commit();
    }
    
    /**
     * No back-stack entry here, so Back will not restore the replaced fragment.
     */
    protected void replaceFragment(int resId, Fragment frag){
        getFragmentManager().beginTransaction().replace(resId, frag).commit();
    }
    
    /**
     * Adds instead of replacing, so the current fragment stays in the container underneath the new
     * one.
     */
    protected void addFragment(int resId, Fragment frag, String tag){
        getFragmentManager().beginTransaction().add(resId, frag).addToBackStack(tag).commit();
    }

	/**
	 * R.id.palmple_container에 해당되는 프레그먼트를 교체한다.
	 * @param frag {@link Fragment}
	 */
	protected void replaceFragment(Fragment frag){
		// The back-stack entry is named after the fragment's class, so it can later be found or
		// popped by that name.
		getFragmentManager().beginTransaction().replace(R.id.palmple_container, frag).addToBackStack(frag.getClass().getSimpleName()).commit();
	}

	/**
	 * 업데이트 취소 후 자동 로그인을 다시 요청하고 결과 코드에 따라 처리한다.
	 * @param context {@link Context}
	 * @param requestId 요청 아이디
	 */
	protected void requestUpdateCancel(final Context context, final String requestId) {
		// Marks the session logged out first, so every branch below, including the early return,
		// starts from a logged-out state.
		Stove.setLogin(false);

		// Without initialization no server call is made; the caller still receives a LoginModel
		// with code 39005 through StoveNotifier.
		if(!Stove.isInitialize()){
			StoveToast.showDevToast(context, "Login", 39005, "No Initialized");
			StoveNotifier.notifyLogin(new LoginModel(requestId, 39005, "No Initialized"));
			return;
		}

		// The reply is dispatched on return_code: 0 continues the login, 11239 and 10172 show the
		// sleeping and withdrawn account alerts, 10122 sends BAN to the host, and anything else
		// shows the server message.
		mPresenter.requestAutologin(false, new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject value) {
				// Dismissed before branching, so no path leaves the progress bar on screen.
				StoveProgress.destroyProgressBar();

				// create json object
				int returnCode = value.optInt("return_code");
				String returnMessage = value.optString("return_message");
				AccountInfo accInfo = null;

				// account_info is optional; it is parsed with Gson only when present, otherwise
				// accInfo stays null.
				JSONObject jsonAccInfo = value.optJSONObject("account_info");
				if(jsonAccInfo != null){
					accInfo = StoveGson.gson.fromJson(jsonAccInfo.toString(), AccountInfo.class);
				}

				if(returnCode == 0){
					if(accInfo == null){
						// Success without account info hands control to the host's start screen
						// instead of finishing the login here.
						listener.onReceive(requestId, "com.palmple.action.START", null);
					}else{
						// 로그인 정보 들어왔을 경우 저장
						mPresenter.saveLoginInfo(accInfo,
								Long.parseLong(value.optString("expires_in")),
								value.optString("access_token"),
								value.optString("refresh_token"));

						// Tokens are saved before the notice and update checks, so the session is
						// stored even when the host is sent to a NOTICE or UPDATE screen. Only if
						// neither applies are these checked in order: password policy "N" goes to
						// CHANGE_PASSWD, first play "Y" goes to TERMS, and otherwise the login is
						// reported and the activity finished.
						if(!checkNotice(requestId, value)){
								if("N".equals(accInfo.getPwd_policy_yn())){
									// 비밀번호 변경필요
					    			listener.onReceive(requestId, "com.palmple.action.CHANGE_PASSWD", null);
					    		}else if("Y".equals(accInfo.getGame_first_play_yn())){
									// 최초 가입 & 로그인
					    			listener.onReceive(requestId, "com.palmple.action.TERMS", null);
					    		}else{
					    			// Goes through the five-argument notifyLogin, which reports as
					    			// a normal login rather than a user change.
					    			notifyLogin(context, requestId, returnCode, returnMessage, accInfo);
					    		}
		    			}
					}
				}else if(returnCode == 11239){
					/**
					 * Sleep 계정 처리
					 */
		    		long memberNo = -1;
					// memberNo stays -1 when the reply has no account info.
					if(accInfo != null){
						memberNo = accInfo.getMember_no();
					}
		    		String accessToken = value.optString("access_token");

					// When the account is woken successfully, requestUpdateCancel runs again from
					// the top, so the whole auto-login dispatch is repeated with the new server
					// state.
					StoveUtils.showSleepAccountAlert(getActivity(), memberNo, accessToken,
							true, requestId,
							new StoveUtils.OnSleepAccountListener() {
								@Override
								public void onAwake(int returnCode, String returnMessage) {
									if(returnCode == 0){
										requestUpdateCancel(context, requestId);
									}else{
										// Code 39003 and empty messages produce no alert; in every
										// failure case the Facebook session is still cleared
										// below.
										if(returnCode != 39003 &&
												!TextUtils.isEmpty(returnMessage)){
											StoveUtils.showAlert(context, "", returnMessage);
										}

										// 소셜 토큰 삭제
										if(!FacebookSdk.isInitialized()){
											// The Facebook SDK must be initialized before
											// LoginManager is used, so it is started here with the
											// application context when needed.
											FacebookSdk.sdkInitialize(getContext().getApplicationContext());
										}
										LoginManager facebookLogin= LoginManager.getInstance();
										if(facebookLogin != null){
											facebookLogin.logOut();
										}

									}
								}
							}
					);
				} else if (returnCode == 10172) {
					/**
					 * 탈퇴 계정 처리
					 */
					long memberNo;
					// Falls back to the member number held by Stove when the reply carries no
					// account info.
					if(accInfo != null){
						memberNo = accInfo.getMember_no();
					} else {
						memberNo = Stove.getMemberNo();
					}
		    		String accessToken = value.optString("access_token");

	    			String withdrawalDt = value.optString("withdrawal_dt");
					// withdrawal_dt comes from the reply as a string and is passed to the alert
					// unchanged; a missing value arrives as an empty string.
					StoveUtils.showUnregisterAccountAlert(getActivity(), memberNo, accessToken,	requestId, withdrawalDt,
							new StoveUtils.OnUnregistAccountListener() {
	    				@Override
						public void onUnregistCancel(int returnCode, String returnMessage) {
							// Cancelling the withdrawal with code 0 retries the auto-login; any
							// other code is reported with null account info, which notifies the
							// error without finishing the activity.
							if(returnCode == 0){
								requestUpdateCancel(context, requestId);
							}else{
								notifyLogin(getContext(), requestId, returnCode, returnMessage, null);
							}
						}
	    				
	    				@Override
						public void onUnregistManualLogin() {
	    					// 소셜 토큰 삭제
	    					if(!FacebookSdk.isInitialized()){
								FacebookSdk.sdkInitialize(context);
							}
							LoginManager facebookLogin= LoginManager.getInstance();
							if(facebookLogin != null){
								facebookLogin.logOut();
							}
						}
					});
				}else if(returnCode == 10122){
					/**
					 * 제재 계정
					 */
					listener.onReceive(requestId, "com.palmple.action.BAN",
							value.optJSONObject("notice_info"));
				}else{
					// Any other return code shows the server message in a dialog the user must
					// confirm; no StoveNotifier call is made on this path.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(returnMessage);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.register_ui_button_confirm, null);
					builder.show();
				}
			}
		});
	}

	/**
	 * 공지사항, 업데이트 등 예외처리사항을 체크하여 리퀘스트 아이디와 데이터를 리스너를 통해 액티비티에 넘겨주는 과정
	 * @param requestId 요청 아이디
	 * @param value 서버에서 받아온 결과값
	 * @return 예외처리에 걸린 경우 true, 그렇지 않은 경우 false
	 */
	protected boolean checkNotice(String requestId, JSONObject value){
		// A notice takes precedence over an update: when notice_info is present, update_info is
		// never looked at.
		boolean check = false;

		JSONObject jsonNoticeInfo = value.optJSONObject("notice_info");
		if(jsonNoticeInfo != null){
			StoveLogger.d(TAG , "NoticeMessage!!");
			listener.onReceive(requestId, "com.palmple.action.NOTICE", jsonNoticeInfo);
			check = true;
		}else{
			JSONObject jsonUpdateInfo = value.optJSONObject("update_info");
			if(jsonUpdateInfo != null){
				//  1: 업데이트 권고 (취소하지 않은 경우만)
				//  2: 업데이트 필수
				int updateCode = jsonUpdateInfo.optInt("update_code");
				// An absent update_code reads as 0 and is ignored. For example, update_code 1 with
				// the cancel state already set returns false, while update_code 2 always sends
				// UPDATE and returns true.
				if(updateCode == 2 || (updateCode == 1 && !Stove.getUpdateCancelState())){
					StoveLogger.d(TAG , "UpdateMessage!!");
					listener.onReceive(requestId, "com.palmple.action.UPDATE", jsonUpdateInfo);
					check = true;
				}
			}
		}
		return check;
	}

	/**
	 * 로그아웃 전체과정을 진행하는 함수
	 * @param context {@link Context}
	 * @param requestId
	 */
	protected void requestLogout(final Context context, final String requestId) {
		StoveProgress.createProgressBar(context, false);
    	
    	// The LogoutResult is not read; the success path acts only when Stove still holds account
    	// info, and otherwise it only dismisses the progress bar.
    	LoadManager.startLoad(new LogoutLoader(context, new LoadTask.OnLoadListener<LogoutResult>() {
			@Override
			public void onLoadSuccess(LogoutResult result) {
				StoveProgress.destroyProgressBar();
				
				if(Stove.getAccountInfo() != null){
					int returnCode = 0;
					String returnMessage = "Success";

					// Google 계정인 경우 Google 로그아웃
					if(Stove.getAccountType() == 9){
						// For Google accounts (type 9) the client is built and connect() returns
						// at once; the actual sign-out runs later in onConnected, after
						// afterLogout has run and possibly after the activity has finished.
						GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();

						mGoogleApiClient = SpecialsBridge.googleApiClientBuilder_addApi( new GoogleApiClient.Builder(context)
								, Auth.GOOGLE_SIGN_IN_API, gso)
								.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
									@Override
									public void onConnected(Bundle bundle) {
										StoveLogger.d(TAG, "onConnected");
										// Disconnects only once the sign-out result arrives, so
										// the client stays connected until the request completes.
										Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
											@Override
											public void onResult(Status status) {
												mGoogleApiClient.disconnect();
											}
										});
									}

									@Override
									public void onConnectionSuspended(int i) {
										StoveLogger.d(TAG, "onConnectionSuspended "+i);
									}
								}).build();
						mGoogleApiClient.connect();
					}

					/**
					 * 로그아웃 후처리 
					 */
					Stove.afterLogout(context);
					
					// Observers are notified before the activity finishes, so they get the
					// LogoutModel while the screen still exists.
					if(returnCode == 0){
						StoveToast.showDevToast(context, "Logout", returnCode, returnMessage);
						StoveNotifier.notifyLogout(new LogoutModel(requestId, returnCode, returnMessage));
						
						// Guarded because the fragment may already be detached, or the activity
						// already finishing, when the loader reports back.
						if(getActivity() != null && !getActivity().isFinishing()){
							getActivity().finish();
						}
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, null);
						builder.show();
					}
				}
			}
			
			@Override
			public void onLoadFail(int errorCode, String errorMessage) {
				// On failure, the loader's error message is shown in a dialog built on the host
				// activity and the session is left as it was.
				StoveProgress.destroyProgressBar();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(errorMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.register_ui_button_confirm, null);
				builder.show();
			}
		}));		
	}

	/**
	 * 회원탈퇴를 진행하는 함수
	 * @param context {@link Context}
	 * @param requestId
	 */
	protected void requestUnregister(final Context context, final String requestId) {
		StoveProgress.createProgressBar(context, false);
		
		LoadManager.startLoad(new UnregisterLoader(context, 0, new LoadTask.OnLoadListener<UnregisterResult>() {
			@Override
			public void onLoadSuccess(UnregisterResult result) {
				StoveProgress.destroyProgressBar();
				
				// A null result is treated as a network error and shown as such, separate from a
				// server-side error code.
				if(result != null){
					int returnCode = result.getReturn_code();
					String returnMessage = result.getReturn_message();
					
					if(result.getReturn_code() == 0){
						// Even with code 0, nothing beyond dismissing the progress bar happens
						// unless Stove still holds account info.
						if(Stove.getAccountInfo() != null){
							// Google 계정인 경우 Google 접근 권한 해제
							if(Stove.getAccountType() == 9){
								GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build();

								mGoogleApiClient = SpecialsBridge.googleApiClientBuilder_addApi( new GoogleApiClient.Builder(context)
										, Auth.GOOGLE_SIGN_IN_API, gso)
										.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
											@Override
											public void onConnected(Bundle bundle) {
												StoveLogger.d(TAG, "onConnected");
												// revokeAccess is used instead of signOut here, so
												// the Google grant is withdrawn as well as the
												// session ended.
												Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
													@Override
													public void onResult(@NonNull Status status) {
														mGoogleApiClient.disconnect();
													}
												});
											}

											@Override
											public void onConnectionSuspended(int i) {
												StoveLogger.d(TAG, "onConnectionSuspended "+i);
											}
										}).build();
								mGoogleApiClient.connect();
							}

							/**
							 * 회원탈퇴 후처리 
							 */
							Stove.afterLogout(context);

							// The unregister is announced to observers before the host activity is
							// finished below.
							StoveToast.showDevToast(context, "Unregister", returnCode, returnMessage);
							StoveNotifier.notifyUnregister(new UnregisterModel(requestId, returnCode, returnMessage));
	
							if(getActivity() != null && !getActivity().isFinishing()){
								getActivity().finish();
							}
						}
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(returnMessage);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.register_ui_button_confirm, null);
						builder.show();
					}
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("Network Error");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.register_ui_button_confirm, null);
					builder.show();
				}
			}
			
			@Override
			public void onLoadFail(int errorCode, String errorMessage) {
				// Same handling as the logout failure: the error message is shown and no notifier
				// call is made.
				StoveProgress.destroyProgressBar();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(errorMessage);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.register_ui_button_confirm, null);
				builder.show();
			}
		}));
	}

	/**
	 * 이메일로 비밀번호를 전송하는 함수
	 * @param context {@link Context}
	 * @param email 사용자가 입력한 이메일 정보
	 * @param listener 결과값을 받을 리스너 파라미터
	 */
	protected void requestFindPassword(final Context context, String email, LoadTask.OnLoadListener<BaseResult> listener) {
		// The progress bar is created here but not dismissed, so the caller's listener must call
		// StoveProgress.destroyProgressBar in its own callbacks.
		StoveProgress.createProgressBar(getActivity(), false);
		LoadManager.startLoad(new FindPasswordLoader(context, email, listener));
	}

	/**
	 * 로그인 완료 후 LoginModel Notify 과정을 진행
	 * @param context{@link Context}
	 * @param isChangeUser 유저변경에서 로그인 완료 후 처리방식은 일반 로그인 완료 후 처리방식과 약간의 차이가 있으므로 분기처리를 위해 사용
	 * @param requestId 요청 아이디
	 * @param returnCode 결과 코드
	 * @param returnMessage 오류 메세지
	 * @param accountInfo 계정 정보
	 */
	protected void notifyLogin(final Context context, boolean isChangeUser, String requestId,
			int returnCode, String returnMessage, AccountInfo accountInfo){
		
		// Read before branching so the success models carry whatever update info Stove currently
		// holds.
		UpdateInfo updateInfo = Stove.getUpdateInfo();
		
		// Without account info, only the error is reported, as a ChangeUserModel or a LoginModel,
		// and the activity stays open.
		if(accountInfo == null){
			StoveToast.showDevToast(context, (isChangeUser ? "Change User" : "Login"), returnCode, returnMessage);

			// requestId 및 에러 내용 notify
			if(isChangeUser){
				StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, returnCode, returnMessage));
			}else{
				StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, returnMessage));
			}
		}else{

			// The refresh token and login type are persisted before the login info is built, so
			// they are stored even though the models come later.
			StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
			StoveShare.setLoginType(context, accountInfo.getAccount_type());

			/** 로그인 정보 구성 **/
			LoginInfo loginInfo = new LoginInfo();

			loginInfo.setAccountType(accountInfo.getAccount_type());
			// Account types 1, 2, 6, 9 and 10 are added to the recent login list, type 0 (guest)
			// stores its refresh token separately, and any other type does neither.
			switch (accountInfo.getAccount_type()) {
			case 1:
			case 2:
			case 9:
			case 6:
			case 10:
				// 최근 로그인 정보 저장
				StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accountInfo, true);
				break;
			case 0:
				// 게스트 계정
				StoveShare.setGuestRefreshToken(context, accountInfo.getRefresh_token());
				break;
			}

			String memberId = accountInfo.getMemberId();
			// A null or empty member id is sent as "", so observers never receive null for it.
			if(TextUtils.isEmpty(memberId)){
				loginInfo.setMemberId("");
			}else{
				loginInfo.setMemberId(accountInfo.getMemberId());
			}
			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());

			loginInfo.setGame_access_token(accountInfo.getGame_access_token()); 	// 게임서버 access token
			loginInfo.setEmail(accountInfo.getEmail()); 							// 유저 email 정보
			loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn()); 		// 이메일 인증 여부
		/** 로그인 정보 구성 끝 **/

			StoveToast.showDevToast(context, (isChangeUser ? "Change User" : "Login"), returnCode, returnMessage);
			// A user change is reported through notifyBaseModel as a ChangeUserModel, while a
			// normal login uses notifyLogin; both carry the same login, update and character data.
			if(isChangeUser){
				StoveNotifier.notifyBaseModel(new ChangeUserModel(requestId, returnCode, returnMessage, loginInfo, updateInfo, Stove.getCharacterInfoList()));
			}else{
				StoveNotifier.notifyLogin(new LoginModel(requestId, returnCode, 
					returnMessage, loginInfo, updateInfo, Stove.getCharacterInfoList()));
			}

			// LoginModel Notify 후 activity를 종료한다.
			if(getActivity() != null && !getActivity().isFinishing()){
				// The activity is finished only after the model has been sent, so observers run
				// before the screen closes.
				getActivity().finish();
			}
		}
	}

	/**
	 * 로그인 완료 후 LoginModel Notify 과정을 진행
	 * @param context {@link Context}
	 * @param requestId 요청 아이디
	 * @param returnCode 결과 코드
	 * @param returnMessage 오류 메세지
	 * @param accInfo {@link AccountInfo}
	 */
	protected void notifyLogin(final Context context, String requestId, int returnCode, String returnMessage, AccountInfo accInfo){
		if(this != null){
			// Delegates with isChangeUser false, so callers of this overload always report a
			// normal login.
			this.notifyLogin(context, false, requestId, returnCode, returnMessage, accInfo);
		}
	}

	/**
	 * 가로모드 상태인지 확인
	 * @return 가로모드 상태인 경우 true, 아닌 경우 false
	 */
	protected boolean isNowLandscape(){
		DisplayMetrics metrix = new DisplayMetrics();
		// Orientation is judged from the current display's pixel size rather than the
		// configuration; a square display counts as not landscape.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrix);

		if(metrix.widthPixels > metrix.heightPixels)
			return true;
		else
			return false;
	}


	/**
	 * 화면의 짧은 변을 기준으로 정사각형 크기를 계산하여 가운데 정렬로 적용하는 함수
	 * @param view 크기를 변경할 View
	 */
	protected void setHomeLayoutSize(RelativeLayout view){
		DisplayMetrics metrix = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrix);

		int width;
		int height;
		// 가로면에 따라 조절해야 하는 변수값만 교체
		if(isNowLandscape()){
			// The square's side is the shorter screen edge minus 11 percent; for example, a
			// 1920x1080 landscape screen gives (int)(1080 - 118.8) = 961, so the square is
			// 961x961.
			width = (int) (metrix.heightPixels - metrix.heightPixels * 0.11);
			height = width;
		}else{
			width = (int) (metrix.widthPixels - metrix.widthPixels * 0.11);
			height = width;
		}

		// The params are FrameLayout params centred by gravity, which matches the view only if its
		// parent is a FrameLayout.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height, Gravity.CENTER);
		view.setLayoutParams(params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(this != null){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Finishes the host at once if it is available; otherwise it tries once more after 1000 ms on
	 * the main thread and then gives up silently.
	 */
	protected void finish(){
		if(getActivity() != null && !getActivity().isFinishing()){
			getActivity().finish();
		}else{
			// activity를 바로 얻을 수 없는 경우 1초 후 다시 시도
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity() != null && !getActivity().isFinishing()){
						getActivity().finish();
					}
				}
			}, 1000);
		}
	}

	@Override
	public void onDestroy() {

		// Releases the presenter, asks LoadManager to cancel loads and dismisses the progress bar,
		// all before the framework's own onDestroy runs.
		mPresenter.destroy();
		LoadManager.cancel();
		StoveProgress.destroyProgressBar();

		if(this != null) {
			super.onDestroy();
		}
	}
}
