/*
 * Runs the account login and join flows against the Stove auth server. Each request method builds
 * a Bundle of parameters (market game id, app version, device info, push data), passes it to
 * StoveUtils.newStoveRequest and queues the result on this presenter's own Volley queue, tagged
 * with TAG so destroy() can cancel it. Success responses are parsed with Gson into JoinResult,
 * LoginResult or AutoLoginResult and sent to processLogin, which switches on the return code to
 * store tokens, open SDK screens through StoveSdk.displayPalmpleUI, show dialogs, or report
 * through StoveNotifier. Member id, password, login type and refresh token are overwritten by each
 * request so that the sleep and unregister recovery paths can replay the last attempt. Flags set
 * before a request decide whether outcomes appear as UI or come back as callbacks.
 */
package com.fenvozo.stovesdkcore.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.fragment.EasyLoginFragment;
import com.fenvozo.stovesdk.fragment.LoadAccountFragment;
import com.fenvozo.stovesdk.fragment.StartFragment;
import com.fenvozo.stovesdk.fragment.UserAgreeNewFragment;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveFile;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.AutoLoginResult;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.CharacterInfoList;
import com.fenvozo.stovesdkcore.models.FbAccountInfo;
import com.fenvozo.stovesdkcore.models.JoinResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LoginResult;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.RegisterModel;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.service.HeartbeatService;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
	private final static String TAG = LoginPresenter.class.getSimpleName();

	protected Context mContext;
	/**
	 * Only requestLogin (password login) reads this flag; join, resource, fragment-complete and
	 * check-use-game requests always show the progress bar, and refresh-token requests follow
	 * mUseUI instead.
	 */
	protected boolean mUseProgressBar;
	/**
	 * When true, failures appear as dialogs on mContext and finished flows close the Activity;
	 * when false, most outcomes go to StoveNotifier instead. setLoginModule also writes this flag.
	 */
	protected boolean mUseUI;
	/**
	 * Module mode: results are reported through StoveNotifier and, where mContext is an Activity,
	 * that Activity is finished. setLoginModule keeps mUseUI equal to this value.
	 */
	protected boolean isLoginModule;
	/**
	 * Defaults to true. On return code 10102 for login types 2, 9 or 6 it routes the user to the
	 * terms screen to join instead of showing the account/password error.
	 */
	protected boolean isAutoJoin;
	/**
	 * When true, processLogin leaves the stored auto-login refresh token alone, and inside a
	 * RegisterPresenter a successful login saves transfer info instead of finishing the login.
	 * Password replays then send regist_flag 1.
	 */
	protected boolean isTransfer;
	/**
	 * When true, return codes 11235, 11243 and 11244 are handled by the easy-login dialog branch
	 * in processLogin before the generic token-error branches can see them.
	 */
	protected boolean isEasyLogin;
	/**
	 * Nothing in this class reads it except the accessor pair below.
	 */
	protected boolean mTransferModuleUseUI;
	/**
	 * If set, requestGuestLogin calls onNeedAgreeTerms when no guest token exists, in place of
	 * joining a guest account straight away.
	 */
	private GuestLoginListener mGuestLoginListener;

	/**
	 * Echoed in every StoveNotifier callback and every displayPalmpleUI call so the caller can
	 * match results to requests; reset to empty by the constructor.
	 */
	protected String mRequestId;
	/**
	 * Member id, password and login type of the last password login or join. Refresh-token
	 * requests blank the id and password and set the type to -1, so a later 10102 result never
	 * matches the auto-join types.
	 */
	protected String mMemberId;
	protected int mLoginType;
	protected String mPasswd;
	protected String mAge;
	/**
	 * Non-empty only after a refresh-token login; the sleep and unregister replays use this to
	 * choose between a refresh-token login and a password login.
	 */
	protected String mRefreshToken;

	/**
	 * Read only in transfer flows: CONNECT leads to requestTransferCheck, CONNECT_CHARACTER to
	 * requestCharacterOverwriteCheck, and the value is handed to UserAgreeNewFragment on the 10102
	 * join path.
	 */
	protected LoadAccountFragment.LoadType mLoadType;
	/**
	 * Extra profile data set by subclasses through setUserInfo. It is sent as user_info for login
	 * types 2, 9 and 6, stored with file login info, and forwarded to the terms screen; destroy()
	 * clears it.
	 */
	protected Bundle mUserInfo;
	/**
	 * Replaced by every password login with the caller's list, which may be null; the 10102 path
	 * copies it into the terms bundle only when it is non-null.
	 */
	protected List<FbAccountInfo> mFbAccList;

	public boolean isTransferModuleUseUI() {
		return mTransferModuleUseUI;
	}

	public void setTransferModuleUseUI(boolean transferModuleUseUI) {
		mTransferModuleUseUI = transferModuleUseUI;
	}

	/**
	 * Callback for guest login when neither an auto-login nor a guest refresh token is stored,
	 * letting the host show terms before requestGuestJoin is called.
	 */
	public interface GuestLoginListener {
		void onNeedAgreeTerms();
	}

	public void setGuestLoginListener(GuestLoginListener guestLoginListener){
		this.mGuestLoginListener = guestLoginListener;
	}

	/**
	 * Built once in the constructor from the context given there; setContext changes mContext but
	 * not this queue.
	 */
	protected final RequestQueue mQueue;

	/**
	 * Defaults: progress bar on, no UI, not a module, auto-join on, no transfer, load type LOAD,
	 * not easy login, empty account list and empty request id.
	 */
	public LoginPresenter(Context context) {
		mRequestId = "";
		mUseProgressBar = true;
		mUseUI = false;
		isLoginModule = false;
		isAutoJoin = true;
		isTransfer = false;
		mLoadType = LoadAccountFragment.LoadType.LOAD;
		isEasyLogin = false;
		mFbAccList = new ArrayList<>();
		mTransferModuleUseUI = false;

		mContext = context;
		mQueue = Volley.newRequestQueue(mContext);
	}


	/**
	 * Every request built here is tagged TAG, so cancelAll(TAG) drops all pending work before the
	 * queue is stopped. Nothing in this class starts the queue again, so a destroyed presenter
	 * should not be reused for requests.
	 */
	public void destroy() {
		mQueue.cancelAll(TAG);
		mQueue.stop();
		mUserInfo = null;
	}

	public String getmAge() {
		return mAge;
	}

	public void setmAge(String mAge) {
		this.mAge = mAge;
	}

	public void setTransfer(boolean transfer) {
		this.isTransfer = transfer;
	}

	public void setLoadType(LoadAccountFragment.LoadType loadType) {
		this.mLoadType = loadType;
	}

	public void setAutoJoin(boolean autoJoin) {
		this.isAutoJoin = autoJoin;
	}

	/**
	 * Later dialogs, Activity finishing and StoveShare lookups use the new context, while queued
	 * requests still go through the queue made from the first one.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setEasyLogin(boolean isEasyLogin) {
		this.isEasyLogin = isEasyLogin;
	}

	/**
	 * Module mode and UI mode are switched together; call setUseUI afterwards to split them.
	 */
	public void setLoginModule(boolean isModule) {
		this.isLoginModule = isModule;
		this.mUseUI = isModule;
	}

	public void setRequestId(String requestId) {
		mRequestId = requestId;
	}

	/**
	 * Adds no birth date and no error listener, so the full version supplies its default
	 * network-error dialog.
	 */
	public void requestJoin(String memberId, String passwd, int type, String fbEmail, String fbAccountID, String age,
			int registFlag, String emailVerify, List<Bundle> termsList, List<FbAccountInfo> fbAccList,
			Response.Listener<JSONObject> listener) {
		requestJoin(memberId, passwd, type, fbEmail, fbAccountID, age, registFlag, emailVerify, termsList, fbAccList,
				listener, null);
	}

	/**
	 * Passes an empty age, which keeps the age key out of user_info.
	 */
	public void requestJoin(String memberId, String passwd, int type, String fbEmail, String fbAccountID,
			int registFlag, String emailVerify, List<Bundle> termsList, List<FbAccountInfo> fbAccList,
			Response.Listener<JSONObject> listener) {
		requestJoin(memberId, passwd, type, fbEmail, fbAccountID, "", registFlag, emailVerify, termsList, fbAccList,
				listener, null);
	}

	/**
	 * Forwards with a null birth, so no birth parameter is sent.
	 */
	public void requestJoin(String memberId, String passwd, int type, String fbEmail, String fbAccountID, String age,
			int registFlag, String emailVerify, List<Bundle> termsList, List<FbAccountInfo> fbAccList,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		requestJoin(memberId, passwd, type, fbEmail, fbAccountID, null, age, registFlag, emailVerify, termsList,
				fbAccList, listener, errorListener);
	}

	/**
	 * 회원을 신규등록하거나 plastic 회원을 연동 등록한다.
	 * 
	 * @param memberId
	 *            plastic 계정 id
	 * @param passwd
	 *            plastic 비밀번호
	 * @param type
	 *            계정 타입
	 * @param fbEmail
	 *            facebook 이메일
	 * @param fbAccountID
	 *            facebook id
	 * @param birth
	 *            생년월일
	 * @param age
	 *            나이
	 * @param registFlag
	 *            가입 여부
	 * @param emailVerify
	 *            이메일 인증 여부
	 * @param termsList
	 *            약관
	 * @param fbAccList
	 *            연동 목록
	 * @param listener
	 *            콜백
	 * @param errorListener
	 *            콜백
	 */
	public void requestJoin(String memberId, String passwd, int type, String fbEmail, String fbAccountID, String birth,
			String age, int registFlag, String emailVerify, List<Bundle> termsList, List<FbAccountInfo> fbAccList,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Stored before the request goes out so that a sleep or unregister result handled by
		// processLogin can replay this attempt; an empty refresh token marks it as a credentials
		// attempt.
		mMemberId = memberId;
		mPasswd = passwd;
		mLoginType = type;
		mRefreshToken = "";

		Bundle params = new Bundle();
		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		params.putString("game_version", StoveUtils.getAppVersion(mContext));
		params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		params.putString("referrer", StoveShare.getReferrerInfo(mContext));
		// email_verify_yn, push_id and birth are sent only when non-empty, while push_type further
		// down is always present, as an empty string when unset.
		if (!TextUtils.isEmpty(emailVerify)) {
			params.putString("email_verify_yn", emailVerify);
		}
		String push_id = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(push_id)) {
			params.putString("push_id", push_id);
		}
		String push_type = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(push_type)) {
			params.putString("push_type", push_type);
		} else {
			params.putString("push_type", "");
		}

		// guest login
		if (type == 0) {
			// Type 0 is the guest join that requestGuestJoin uses.
			params.putInt("guest_flag", 1);
		}

		if (!TextUtils.isEmpty(birth)) {
			params.putString("birth", birth);
		}

		// user_info is built only when at least one of email, account id or age is given. Inside
		// it email and account_id are always present, blank when missing, and age only when
		// non-empty. Example: fbEmail null, fbAccountID "123", age "" gives {email:"",
		// account_id:"123"}.
		if (!TextUtils.isEmpty(fbEmail) || !TextUtils.isEmpty(fbAccountID) || !TextUtils.isEmpty(age)) {
			Bundle userInfo = new Bundle();
			if (!TextUtils.isEmpty(fbEmail)) {
				userInfo.putString("email", fbEmail);
			} else {
				userInfo.putString("email", "");
			}
			if (!TextUtils.isEmpty(fbAccountID)) {
				userInfo.putString("account_id", fbAccountID);
			} else {
				userInfo.putString("account_id", "");
			}
			if (!TextUtils.isEmpty(age)) {
				userInfo.putString("age", age);
			}
			params.putBundle("user_info", userInfo);
		}

		// regist_flag goes out only when it equals 1; any other value, 0 included, leaves the key
		// out.
		if (registFlag == 1) {
			params.putInt("regist_flag", registFlag);
		}

		// terms_list is always present; a null list becomes an empty one.
		if (termsList != null) {
			params.putParcelableArrayList("terms_list", (ArrayList) termsList);
		} else {
			params.putParcelableArrayList("terms_list", new ArrayList<Bundle>());
		}

		// The account list is passed through as given, so null from requestGuestJoin reaches the
		// request builder as a null list.
		params.putParcelableArrayList("fb_account_list", (ArrayList) fbAccList);
		params.putString("member_id", memberId);
		params.putString("password", passwd);
		params.putInt("join_type", type);

		// The default error handler closes the progress bar, logs, and shows a network-error
		// dialog only when mContext is an Activity.
		if (errorListener == null) {
			errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);
					if (mContext instanceof Activity) {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(R.string.common_ui_label_networkcontents);
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
					}
				}
			};
		}

		// A null request means StoveUtils could not build one; returning before the progress bar
		// is created means no spinner is left waiting for a callback that will never come.
		JsonObjectRequest req = StoveUtils.newStoveRequest(mContext, Request.Method.POST,
				StoveURL.STOVE_SERVER_API_AUTH_JOIN, params, listener, errorListener);

		if (req == null) {
			return;
		}

		// The progress bar is always shown for joins, so every success listener given here must
		// dismiss it, as requestGuestJoin's does.
		StoveProgress.createProgressBar(mContext, false);
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Entry point for credentials login with result handling. It parses the response as
	 * LoginResult and passes it to processLogin. On a network failure a module reports 39001
	 * "Network Error" and finishes its Activity, while other callers get a non-cancelable dialog.
	 */
	public void requestLogin(String requestId, String memID, String passwd, int type, int registerFlag,
			List<FbAccountInfo> accList) {
		mRequestId = requestId;
		mMemberId = memID;
		mPasswd = passwd;
		mLoginType = type;
		mRefreshToken = "";

		requestLogin(memID, passwd, type, registerFlag, accList, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				LoginResult loginResult = StoveGson.gson.fromJson(response.toString(), LoginResult.class);
				processLogin(mContext, loginResult);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				if (isLoginModule) {
					if (mContext instanceof Activity) {
						StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
						((Activity) mContext).finish();
					}
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(R.string.common_ui_label_networkcontents);
					alert.setCancelable(false);
					alert.setPositiveButton(R.string.register_ui_button_confirm, null);
					alert.show();
				}
			}
		});
	}

	/**
	 * Leaves regist_flag out by passing 0.
	 */
	public void requestLogin(String requestId, String memId, String passwd, int type, List<FbAccountInfo> accList) {
		requestLogin(requestId, memId, passwd, type, 0, accList);
	}

	/**
	 * Passes a null account list, so fb_account_list is sent as null and mFbAccList becomes null.
	 */
	public void requestLogin(String requestId, String memId, String passwd, int type) {
		requestLogin(requestId, memId, passwd, type, null);
	}

	/**
	 * Low-level password login: the caller supplies the listeners, and a null error listener falls
	 * back to a network-error dialog.
	 */
	public void requestLogin(String memID, String passwd, int type, int registerFlag, List<FbAccountInfo> accList,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		mMemberId = memID;
		mPasswd = passwd;
		mLoginType = type;
		mFbAccList = accList;
		mRefreshToken = "";

		Bundle params = new Bundle();

		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());
		params.putString("game_version", StoveUtils.getAppVersion(mContext));

		params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));
		// Uses an OAuth-style password grant with the client id and secret from StoveConfig, next
		// to the member id, password and numeric login_type.
		params.putString("grant_type", "password");
		params.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
		params.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
		params.putString("member_id", memID);
		params.putString("password", passwd);
		params.putInt("login_type", type);

		// Types 2, 9 and 6 send the stored mUserInfo, with mAge written into that same Bundle so
		// the age stays in it for later requests; with no mUserInfo no user_info is sent. Type 1
		// sends memID as both email and account_id. Other types send no user_info.
		if ((2 == type) || (9 == type) || (6 == type)) {
			if (mUserInfo != null) {
				if (!TextUtils.isEmpty(mAge)) {
					mUserInfo.putString("age", mAge);
				}
				params.putBundle("user_info", mUserInfo);
			}
		} else if ((1 == type)) {
			Bundle userInfo = new Bundle();
			if (!TextUtils.isEmpty(memID)) {
				userInfo.putString("email", memID);
			} else {
				userInfo.putString("email", "");
			}
			if (!TextUtils.isEmpty(memID)) {
				userInfo.putString("account_id", memID);
			} else {
				userInfo.putString("account_id", "");
			}
			if (!TextUtils.isEmpty(mAge)) {
				userInfo.putString("age", mAge);
			}
			params.putBundle("user_info", userInfo);
		}

		params.putParcelableArrayList("fb_account_list", (ArrayList) accList);

		// Only 1 is forwarded; for example the replay in showSleepUser passes 1 when isTransfer is
		// set.
		if (registerFlag == 1) {
			params.putInt("regist_flag", registerFlag);
		}

		// Unlike requestRefreshTokenLogin, this request leaves push_id out when none is stored,
		// instead of sending an empty value.
		String push_id = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(push_id)) {
			params.putString("push_id", push_id);
		}

		String push_type = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(push_type)) {
			params.putString("push_type", push_type);
		} else {
			params.putString("push_type", "");
		}

		if (errorListener == null) {
			errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);

					if (mContext instanceof Activity) {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(R.string.common_ui_label_networkcontents);
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
					}
				}
			};
		}

		// No HTTP method is passed here, unlike requestJoin's explicit POST; the overload of
		// newStoveRequest decides.
		JsonObjectRequest req = StoveUtils.newStoveRequest(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_LOGIN, params, listener, errorListener);

		if (req == null) {
			return;
		}

		// mUseProgressBar lets callers run password logins without a spinner.
		if (mUseProgressBar) {
			StoveProgress.createProgressBar(mContext, false);
		}
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Fetches a server resource by key and reports it as api id 26. Success goes through
	 * notifyHelpMessage with the value; a non-zero code, or a network failure as 39001, goes
	 * through notifyBaseModel.
	 */
	public void requestGetResource(String requestId, String keyString) {
		mRequestId = requestId;

		Bundle params = new Bundle();
		params.putString("key", keyString);

		JsonObjectRequest req = StoveUtils
				.newStoveRequest(mContext, StoveURL.STOVE_SERVER_URL_SDKWEB_RESOURCE, params,

						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								StoveProgress.destroyProgressBar();
								// optInt returns 0 when return_code is missing, so a response
								// without that field counts as success and forwards
								// optString("value"), which is empty when absent.
								int return_code = response.optInt("return_code");
								if (return_code == 0) {
									JSONObject responseJson = new JSONObject();
									try {
										responseJson.put("api_id", 26);
										responseJson.put("request_id", mRequestId);
										responseJson.put("return_code", 0);
										responseJson.put("return_message", "Success");
										responseJson.put("value", response.optString("value"));
									} catch (Exception e) {
										StoveLogger.e(TAG, "", e);
									}
									StoveNotifier.notifyHelpMessage(responseJson);
								} else {
									String return_message = response.optString("return_message");
									if (TextUtils.isEmpty(return_message)) {
										// A failure with no server message is reported with the
										// message "Fail" and return code -1.
										return_message = "Fail";
									}
									StoveNotifier.notifyBaseModel(new BaseResult(26, mRequestId, -1,
											return_message));
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								StoveLogger.e(TAG, "", error);
								StoveProgress.destroyProgressBar();
								StoveToast.showDevToast(mContext, "getResource",
										39001, "Network Error");
								StoveNotifier.notifyBaseModel(new BaseResult(26, mRequestId,
										39001, "Network Error"));
							}
						}
				);
		if (req == null) {
			return;
		}

		StoveProgress.createProgressBar(mContext, false);
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Refresh-token login with full result handling. A token equal (ignoring case) to the stored
	 * guest token is forced to a guest login even when isGuest is false. The progress bar is only
	 * created when mUseUI is set, so only the UI branch of the error handler dismisses it.
	 */
	public void requestRefreshTokenLogin(String requestId, String refreshToken, boolean isGuest) {
		mRequestId = requestId;
		mRefreshToken = refreshToken;
		mMemberId = "";
		mPasswd = "";
		mLoginType = -1;

		if (refreshToken.equalsIgnoreCase(StoveShare.getGuestRefreshToken(mContext))) {
			isGuest = true;
		}
		requestRefreshTokenLogin(refreshToken, isGuest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult loginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, loginResult);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mUseUI && mContext instanceof Activity) {
					StoveProgress.destroyProgressBar();
					if (mContext instanceof Activity) {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(R.string.common_ui_label_networkcontents);
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
					}
				} else {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
				}
			}
		});
	}

	/**
	 * A null error listener selects the default network-error dialog in the full version.
	 */
	public void requestRefreshTokenLogin(String refreshToken, boolean isGuest,
			Response.Listener<JSONObject> listener) {
		requestRefreshTokenLogin(refreshToken, isGuest, listener, null);
	}

	public void requestRefreshTokenLogin(String refreshToken, boolean isGuest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Clears the password fields and sets login type -1 so later replays and 10102 handling
		// treat this as a token login.
		mRefreshToken = refreshToken;
		mMemberId = "";
		mPasswd = "";
		mLoginType = -1;

		Bundle params = new Bundle();

		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());

		params.putString("game_version", StoveUtils.getAppVersion(mContext));

		params.putBundle("device_info", StoveUtils.getBundleDeviceInfo(mContext));

		// refresh_token and login_type are sent only for a non-empty token. A guest sends
		// login_type 0; otherwise the last login type saved in StoveShare is reused.
		if (!TextUtils.isEmpty(refreshToken)) {
			/** Set로 grant_refresh_token의 값인 refresh_token 전송 */
			params.putString("refresh_token", refreshToken);

			if (isGuest) {
				params.putInt("login_type", 0);
			} else {
				int lastLoginType = StoveShare.getLoginType(mContext);
				params.putInt("login_type", lastLoginType);
			}
		}

		// push_id and push_type are always present here, empty when nothing is stored.
		String push_id = StoveShare.getPushId(mContext);
		if (!TextUtils.isEmpty(push_id)) {
			params.putString("push_id", push_id);
		} else {
			params.putString("push_id", "");
		}

		String push_type = StoveShare.getPushType(mContext);
		if (!TextUtils.isEmpty(push_type)) {
			params.putString("push_type", push_type);
		} else {
			params.putString("push_type", "");
		}

		// Guest logins also carry guest_flag 1, the same flag requestJoin sets for type 0.
		if (isGuest) {
			params.putInt("guest_flag", 1);
		}

		// grant_type refresh_token switches the server to token login; client credentials and
		// referrer are added like the other auth calls.
		params.putString("grant_type", "refresh_token");
		params.putString("client_id", StoveConfig.STOVE_CLIENT_ID);
		params.putString("client_secret", StoveConfig.STOVE_CLIENT_SECRET);
		params.putString("referrer", StoveShare.getReferrerInfo(mContext));

		if (errorListener == null) {
			errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);

					if (mContext instanceof Activity) {
						AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
						alert.setMessage(R.string.common_ui_label_networkcontents);
						alert.setPositiveButton(android.R.string.ok, null);
						alert.show();
					}
				}
			};
		}

		JsonObjectRequest req = StoveUtils.newStoveRequest(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_AUTO_LOGIN, params, listener, errorListener);

		if (req == null) {
			return;
		}

		/** 로딩 Progress Bar (Background Activity에서는 출력 제외 */
		if (mUseUI) {
			StoveProgress.createProgressBar(mContext, false);
		}
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Reports that the guest account has finished migrating, sending the current Stove refresh
	 * token with account_type 0. On code 0 it marks the guest fragment as done and deletes the
	 * guest token file when context.refresh_token_delete_yn is "Y". Errors are only logged.
	 */
	public void requestGuestFragmentComplete() {
		Bundle params = new Bundle();

		params.putString("refresh_token", Stove.getRefreshToken());
		params.putInt("account_type", 0);
		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());

		JsonObjectRequest req = StoveUtils.newStoveRequest(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_FRAGMENT_COMPLETE, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int return_code = response.optInt("return_code");
				if (return_code == 0) {
					StoveShare.setGuestFragmentOk(mContext, true);
					JSONObject context = response.optJSONObject("context");
					if (context != null) {
						String refresh_token_delete_yn = context.optString("refresh_token_delete_yn");
						if ("Y".equals(refresh_token_delete_yn)) {
							StoveFile.removeGuestRefreshToken();
						}
					}
				}
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "Fragment Complete Error...", error);
			}
		}
				);
		if (req == null) {
			return;
		}

		StoveProgress.createProgressBar(mContext, false);
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Guest entry point. When a guest info file exists but migration is not yet marked done, the
	 * server is asked whether that guest already uses this game before logging in; otherwise guest
	 * login starts directly.
	 */
	public void requestGuestCheckFragment(String requestId, final boolean isAuto) {
		mRequestId = requestId;

		if (StoveFile.existGuestInfo() && !StoveShare.isGuestFragmentOk(mContext)) {
			requestCheckUseGame(isAuto);
		} else {
			requestGuestLogin(isAuto);
		}
	}

	/**
	 * Posts the file's guest refresh token to the check-use-game endpoint. On code 0 with
	 * game_use_yn "Y" it copies the file token into the StoveShare guest token, then calls
	 * requestGuestLogin in either case. Non-zero codes show a dialog in UI mode or notify -1 with
	 * the message, or "Fail" when there is none.
	 */
	private void requestCheckUseGame(final boolean isAuto) {
		Bundle params = new Bundle();

		params.putString("refresh_token", StoveFile.getGuestRefreshToken());
		params.putInt("account_type", 0);
		params.putString("market_game_id", OnlineSetting.getInstance().getMarketGameId());

		JsonObjectRequest req = StoveUtils.newStoveRequest(mContext,
				StoveURL.STOVE_SERVER_API_AUTH_CHECK_USE_GAME, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				int return_code = response.optInt("return_code");
				String return_message = response.optString("return_message");
				if (return_code == 0) {
					JSONObject context = response.optJSONObject("context");
					String game_use_yn = context.optString("game_use_yn");
					if ((mContext != null) && "Y".equals(game_use_yn)) {
						StoveShare.setGuestRefreshToken(mContext, StoveFile.getGuestRefreshToken());
					}
					requestGuestLogin(isAuto);
				} else {
					if (TextUtils.isEmpty(return_message)) {
						return_message = "Fail";
					}
					if (mUseUI) {
						if (mContext instanceof Activity) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
							alertDialog.setMessage(return_message);
							alertDialog.setCancelable(false);
							alertDialog.setPositiveButton(R.string.register_ui_button_confirm
									, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}
					} else {
						StoveNotifier.notifyLogin(mContext, mRequestId, -1, return_message);
					}
				}
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "Check Use Game Error...", error);
				if (mUseUI) {
					if (mContext instanceof Activity) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
						alertDialog.setMessage(R.string.common_ui_label_networkcontents);
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(R.string.register_ui_button_confirm
								, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
				}
			}
		}
				);
		if (req == null) {
			return;
		}

		StoveProgress.createProgressBar(mContext, false);
		req.setTag(TAG);

		mQueue.add(req);
	}

	/**
	 * Chooses the token: the auto-login token when isAuto, else the guest token. Only when both
	 * that choice and the guest token are empty does it fall back to terms or a guest join.
	 * Otherwise an empty choice is replaced by the guest token, auto-login is enabled, and a
	 * refresh login flagged as guest is sent. Example: isAuto true, no login token, guest token
	 * present, so the guest token is used.
	 */
	private void requestGuestLogin(boolean isAuto) {
		String token = "";
		if (isAuto) {
			token = StoveShare.getLoginRefreshToken(mContext);
		} else {
			token = StoveShare.getGuestRefreshToken(mContext);
		}
		if (TextUtils.isEmpty(token) && TextUtils.isEmpty(StoveShare.getGuestRefreshToken(mContext))) {
			if (mGuestLoginListener != null) {
				mGuestLoginListener.onNeedAgreeTerms();
			} else {
				requestGuestJoin(null);
			}
		} else {
			if (TextUtils.isEmpty(token)) {
				token = StoveShare.getGuestRefreshToken(mContext);
			}
			StoveShare.setAutoLogin(mContext, true);
			String autoLoginToken = token;
			// Always a guest request, so the server receives login_type 0 and guest_flag 1 even
			// when the auto-login token was chosen.
			boolean isGuest = true;
			requestRefreshTokenLogin(autoLoginToken, isGuest,
					new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					StoveProgress.destroyProgressBar();
					AutoLoginResult loginResult = StoveGson.gson.fromJson(response.toString(),
							AutoLoginResult.class);
					processLogin(mContext, loginResult);
				}
			},
					new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoveProgress.destroyProgressBar();
					StoveLogger.e(TAG, "Valid Register Error...", error);
					if (mUseUI) {
						if (mContext instanceof Activity) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
							alertDialog.setMessage(R.string.common_ui_label_networkcontents);
							alertDialog.setCancelable(false);
							alertDialog.setPositiveButton(R.string.register_ui_button_confirm
									, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							alertDialog.show();
						}
					} else {
						StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
					}
				}
			}
					);
		}
	}

	/**
	 * Auto-login with full result handling. A non-guest request becomes a guest one when the saved
	 * login type is 0 or the login token equals the guest token; the token read here is not
	 * switched.
	 */
	public void requestAutologin(String requestId, boolean isGuest) {
		mRequestId = requestId;

		String refreshToken = "";
		if (isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
			if ((StoveShare.getLoginType(mContext) == 0)
					|| StoveShare.getGuestRefreshToken(mContext).equalsIgnoreCase(refreshToken)) {
				isGuest = true;
			}
		}

		String finalRefreshToken = refreshToken;
		boolean finalIsGuest = isGuest;
		requestRefreshTokenLogin(finalRefreshToken, finalIsGuest,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult loginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, loginResult);
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "Valid Register Error...", error);
				if (mUseUI) {
					if (mContext instanceof Activity) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
						alertDialog.setMessage(R.string.common_ui_label_networkcontents);
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(R.string.register_ui_button_confirm
								, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, 39001, "Network Error"));
				}
			}
		}
				);
	}

	/**
	 * Caller-handled variant. It reads tokens through mContext but the login type through the
	 * given context, and it only checks the login type, not token equality.
	 */
	public void requestAutologin(Context context, boolean isGuest, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		String refreshToken = "";
		if (isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
			if (StoveShare.getLoginType(context) == 0) {
				isGuest = true;
			}
		}
		requestRefreshTokenLogin(refreshToken, isGuest, listener, errorListener);
	}

	/**
	 * Uses the token for the given flag without switching it to guest, and keeps the current
	 * mRequestId. Non-module callers get a dialog on network failure; a module reports 39001 and
	 * finishes its Activity.
	 */
	public void requestAutologin(boolean isGuest) {
		String refreshToken = "";
		if (isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
		}
		requestRefreshTokenLogin(refreshToken, isGuest, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				AutoLoginResult loginResult = StoveGson.gson.fromJson(response.toString(), AutoLoginResult.class);
				processLogin(mContext, loginResult);
			}
		},
				new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				if (!isLoginModule) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setMessage(R.string.common_ui_label_networkcontents);
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					if (mContext instanceof Activity) {
						StoveNotifier.notifyLogin(
								new LoginModel(mRequestId, 39001, "Network Error"));
						((Activity) mContext).finish();
					}
				}
			}
		}
				);
	}

	/**
	 * Caller supplies the success listener; network failures use the default dialog.
	 */
	public void requestAutologin(boolean isGuest, Response.Listener<JSONObject> listener) {
		String refreshToken = "";
		if (isGuest) {
			refreshToken = StoveShare.getGuestRefreshToken(mContext);
		} else {
			refreshToken = StoveShare.getLoginRefreshToken(mContext);
		}
		requestRefreshTokenLogin(refreshToken, isGuest, listener);
	}

	/**
	 * Creates a new guest account: join type 0, no member id or password, no age, email_verify_yn
	 * "N", null account list and the given terms. Both outcomes are sent to
	 * StoveLogBridge.sendJoin, with failures serialized as a 39001 RegisterModel, and successes go
	 * to processLogin as a JoinResult.
	 */
	public void requestGuestJoin(List<Bundle> termsList) {
		requestJoin(null, null, 0, null, null, "", 0, "N", termsList, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();
				StoveLogBridge.getInstance(mContext).sendJoin(response.toString());
				JoinResult joinResult = StoveGson.gson.fromJson(response.toString(), JoinResult.class);
				processLogin(mContext, joinResult);
			}
		},
				new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();
				StoveLogger.e(TAG, "Valid Register Error...", error);
				StoveLogBridge.getInstance(mContext).sendJoin(StoveGson.gson.toJson(new RegisterModel(mRequestId,
						39001, "Network Error")));
				if (mUseUI) {
					if (mContext instanceof Activity) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
						alertDialog.setMessage(R.string.common_ui_label_networkcontents);
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(R.string.register_ui_button_confirm
								, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else {
					StoveNotifier.notifyLogin(mContext, mRequestId, 39001, "Network Error");
				}
			}
		}
				);
	}

	/**
	 * Writes the session into Stove (account, access token, expiry, character list) and, for a
	 * non-null account, into StoveShare and StoveLoginInfoManager. It returns a LoginInfo copied
	 * from the account, left empty when accountInfo is null.
	 */
	public LoginInfo saveLoginInfo(AccountInfo accountInfo, ArrayList<CharacterInfoList> characterInfoList,
			long expiresIn, String accessToken, String refresToken) {
		StoveLogger.d("FixingPollution", "Save Login Info --------------");

		Stove.setAccountInfo(accountInfo);

		Stove.setAccessToken(mContext, accessToken);
		Stove.setExpiresIn(expiresIn);
		Stove.setExpire_time(mContext, Stove.getNewExpiresTime());
		Stove.setCharacterInfoList(characterInfoList);

		if (!StoveConfig.STOVE_FLAG_FIX_HEARTBEAT_TIME) {
			// HEART_BEAT_TIME is a static shared by every heartbeat user. expiresIn / 2 is long
			// division before rounding, so 3600 gives 1800 and 3599 gives 1799.
			HeartbeatService.HEART_BEAT_TIME = Math.round(expiresIn / 2);
			StoveLogger.i(TAG, "HEART_BEAT_TIME is changed -> " + HeartbeatService.HEART_BEAT_TIME);
		}

		LoginInfo loginInfo = new LoginInfo();
		if (accountInfo != null) {
			// Unlike processLogin, this always overwrites the stored auto-login token and type,
			// transfer mode included; the token comes from accountInfo.
			StoveShare.setLoginRefreshToken(mContext, accountInfo.getRefresh_token());
			/** 즉시 로그인 연동후 update */
			StoveShare.setLoginType(mContext, accountInfo.getAccount_type());
			/** 최근 로그인 계정 목록 저장 */
			int accountType = accountInfo.getAccount_type();
			// Only account types 1, 10, 2, 9 and 6 enter the recent-login list; guest type 0 and
			// any other type are left out.
			if ((accountType == 1) || (accountType == 10) || (accountType == 2) || (accountType == 9)
					|| (accountType == 6)) {
				StoveLoginInfoManager.addRecentLoginInfo(mContext, accountInfo, true);
			}

			// Only types 1 and 10 are written to the file login store, together with mUserInfo.
			if ((accountInfo.getAccount_type() != 0)
					&& (1 == accountInfo.getAccount_type() || 10 == accountInfo.getAccount_type())) {
				StoveLoginInfoManager.addFileLoginInfo(mContext, accountInfo, mUserInfo);
			}

			loginInfo.setAccountType(accountInfo.getAccount_type());
			loginInfo.setMemberId(accountInfo.getMemberId());
			loginInfo.setMemberNo(accountInfo.getMember_no());
			loginInfo.setNickname(accountInfo.getAccount_nickname());
			loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
			loginInfo.setGame_access_token(accountInfo.getGame_access_token());
			loginInfo.setEmail(accountInfo.getEmail());
			loginInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
		}

		StoveLogger.d("FixingPollution", "-------------- Save Login Info");

		return loginInfo;
	}

	public LoginInfo saveLoginInfo(AccountInfo accountInfo, long expiresIn, String accessToken, String refresToken) {
		return saveLoginInfo(accountInfo, null, expiresIn, accessToken, refresToken);
	}

	public void setUseProgressBar(boolean use) {
		this.mUseProgressBar = use;
	}

	public void setUseUI(boolean use) {
		this.mUseUI = use;
	}

	protected void setUserInfo(Bundle userInfo) {
		this.mUserInfo = userInfo;
	}

	/**
	 * Central result handler for every login and join response. A null result reports 40000. Code
	 * 0 runs the success flow. Codes 10102, 11239, 10172, 10122, 11235/10181 and 11243/11244 have
	 * dedicated handling, with the easy-login branch checked first, and any other code is reported
	 * as is.
	 */
	protected void processLogin(Context context, BaseResult result) {
		if (result == null) {
			/** login 결과 session error */
			StoveNotifier.notifyLogin(new LoginModel(mRequestId, 40000,
					"Session Error. Check Platform Server."));
			if (mUseUI && mContext instanceof Activity) {
				((Activity) mContext).finish();
			}
		} else {
			int returnCode = result.getReturn_code();
			String returnMessage = result.getReturn_message();

			if (returnCode == 0) {
				/** login result detail */
				AccountInfo accountInfo = null;
				NoticeInfo noticeInfo = null;
				UpdateInfo updateInfo = null;
				ArrayList<CharacterInfoList> characterInfoList = null;
				String accessToken = null;
				int expiresIn = 0;
				String refreshToken = null;

				// A JoinResult has no character list or parent number here, so a join leaves the
				// character list null and the Stove parent member number unchanged.
				if (result instanceof JoinResult) {
					JoinResult joinResult = (JoinResult) result;
					accountInfo = joinResult.getAccount_info();
					noticeInfo = joinResult.getNotice_info();
					updateInfo = joinResult.getUpdate_info();
					accessToken = joinResult.getAccess_token();
					expiresIn = joinResult.getExpires_in();
					if (accountInfo != null) {
						refreshToken = accountInfo.getRefresh_token();
					}
				} else if (result instanceof AutoLoginResult) {
					AutoLoginResult autoLoginResult = (AutoLoginResult) result;
					accountInfo = autoLoginResult.getAccount_info();
					noticeInfo = autoLoginResult.getNotice_info();
					updateInfo = autoLoginResult.getUpdate_info();
					accessToken = autoLoginResult.getAccess_token();
					expiresIn = Integer.valueOf(autoLoginResult.getExpires_in());
					characterInfoList = autoLoginResult.getCharacter_info_list();
					if (accountInfo != null) {
						refreshToken = accountInfo.getRefresh_token();
					}
					Stove.setParent_member_no(autoLoginResult.getParent_no());
				} else if (result instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) result;
					accountInfo = loginResult.getAccount_info();
					noticeInfo = loginResult.getNotice_info();
					updateInfo = loginResult.getUpdate_info();
					accessToken = loginResult.getAccess_token();
					expiresIn = loginResult.getExpires_in();
					characterInfoList = loginResult.getCharacter_info_list();
					if (accountInfo != null) {
						refreshToken = accountInfo.getRefresh_token();
					}
					Stove.setParent_member_no(loginResult.getParent_no());
				}
				// Transfer logins keep the existing auto-login token so the account being
				// transferred does not replace it. A response without a refresh token also changes
				// nothing.
				if (!isTransfer) {
					// 로딩 및 연동 로그인의 경우 자동로그인 RT 변경 어어는 지양한다.
					if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getRefresh_token())) {
						StoveShare.setLoginRefreshToken(context, accountInfo.getRefresh_token());
						StoveShare.setLoginType(context, accountInfo.getAccount_type());
					}
				}

				// A notice outranks everything else: code 1 opens the NOTICE screen, any other
				// code the BAN screen, and saveLoginInfo and the success callback do not run. The
				// auto-login token above may already have been stored.
				if (noticeInfo != null) {
					StoveLogger.d(TAG, "NoticeMessage!!");
					
					if(noticeInfo.getNotice_code() == 1){
						
						StoveSdk.displayPalmpleUI(mContext, mRequestId,
								"com.palmple.action.NOTICE", StoveGson.gson.toJson(noticeInfo));
					} else{
						
						StoveSdk.displayPalmpleUI(mContext, mRequestId,
								"com.palmple.action.BAN", StoveGson.gson.toJson(noticeInfo));
					}
				} else {
					if (updateInfo != null) {
						StoveLogger.d(TAG, "UpdateMessage!!");
						// Update code 2 always applies; code 1 applies only if the user has not
						// cancelled the update before. Example: code 1 with a stored cancel state
						// falls through to the normal success flow.
						if ((updateInfo.getUpdate_code() == 2) ||
								((updateInfo.getUpdate_code() == 1)
									&& !Stove.getUpdateCancelState())) {
							
							/** returnNotice - 업데이트 알림창 띄우지 않음 */
							if (!Stove.isReturnNotice()) {
								// The update screen takes over and the method returns without
								// saving the login.
								StoveSdk.displayPalmpleUI(mContext, mRequestId,
										"com.palmple.action.UPDATE", StoveGson.gson.toJson(updateInfo));
								return;
							}
							else { /** 인터페이스/커스텀 버전 체크 후 업데이트 메시지 출력 */
								// In return-notice mode a code 2 update is reported as custom
								// result 39004 "Check Notice" with update_info and no login is
								// saved. A code 1 update saves the login and reports success
								// together with updateInfo. Either way the Activity is closed in
								// UI or module mode.
								if (updateInfo.getUpdate_code() == 2) {
									Gson gson = new Gson();
									String updateStr = gson.toJson(updateInfo);
									try {
										StoveNotifier.notifyCustom(
												mRequestId,
												Stove.getLoginAPIId(), 
												39004, 
												"Check Notice", 
												"update_info", new JSONObject(updateStr));
									} catch (JSONException e) {
										// Reached only if Gson's JSON of updateInfo cannot be
										// parsed by org.json; no notification is sent then.
										e.printStackTrace();
									}
								}
								else {
									LoginInfo outInfo = null;
									if(accountInfo != null){
										outInfo = new LoginInfo();
										outInfo.setAccountType(accountInfo.getAccount_type());
										outInfo.setMemberId(accountInfo.getMemberId());
										outInfo.setMemberNo(accountInfo.getMember_no());
										outInfo.setNickname(accountInfo.getAccount_nickname());
										outInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
										outInfo.setGame_access_token(accountInfo.getGame_access_token());
										outInfo.setEmail(accountInfo.getEmail());
										outInfo.setEmail_verify_yn(accountInfo.getEmail_verify_yn());
										saveLoginInfo(accountInfo, characterInfoList, expiresIn, accessToken, refreshToken);
									}
									
									StoveNotifier.notifyLogin(new LoginModel(Stove.getLoginAPIId(), mRequestId, returnCode, returnMessage, outInfo, updateInfo, characterInfoList));
								}
								if ((mUseUI || isLoginModule) && (mContext instanceof Activity)) {
									((Activity) mContext).finish();
								}
								return;
							}
						}
					}
					
					// Transfer logins in a RegisterPresenter save transfer data and then run the
					// check that matches mLoadType; any other load type, LOAD included, stops
					// after saving. Transfer in a plain LoginPresenter takes the normal path.
					if (isTransfer && this instanceof RegisterPresenter) {
						/** 로딩, 연동에 대한 로그인의 경우 이관 정보를 저장하고 확인 요청을 진행한다 */
						((RegisterPresenter) this).saveTransferInfo(accountInfo, characterInfoList, accessToken, (long) expiresIn);
						if (mLoadType == LoadAccountFragment.LoadType.CONNECT){
							((RegisterPresenter) this).requestTransferCheck();
						} else if (mLoadType == LoadAccountFragment.LoadType.CONNECT_CHARACTER){
							((RegisterPresenter) this).requestCharacterOverwriteCheck();
						}
					} else {
						// A successful response without account info opens the START screen
						// instead of completing the login.
						if (accountInfo == null) {
							StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.START", null);
						} else {
							saveLoginInfo(accountInfo, characterInfoList, expiresIn, accessToken, refreshToken);
							boolean isGuest = (accountInfo.getAccount_type() == 0);

							if (isGuest) {
								String guestRefreshToken = StoveFile.getGuestRefreshToken();
								// Migration is reported only when it is not marked done, a guest
								// token file exists, and its token equals the current session
								// token; every other guest login just marks migration done.
								if (!StoveShare.isGuestFragmentOk(context) && !TextUtils.isEmpty(guestRefreshToken)
										&& guestRefreshToken.equalsIgnoreCase(Stove.getRefreshToken())) {
									requestGuestFragmentComplete();
								} else {
									StoveShare.setGuestFragmentOk(context, true);
								}
							}

							// Password-policy "N" sends the user to change the password first, and
							// first play "Y" to the terms screen; only when neither applies is
							// success reported and the UI closed.
							if ("N".equals(accountInfo.getPwd_policy_yn())) {
								StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.CHANGE_PASSWD", null);
							} else if ("Y".equals(accountInfo.getGame_first_play_yn())) {
								StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.TERMS", null);
							} else {
								StoveNotifier.notifyLogin(mContext, mRequestId, 0, "Success");
								/** UI 제거 */
								if ((mUseUI || isLoginModule) && (mContext instanceof Activity)) {
									((Activity) mContext).finish();
								}
							}
						}
					}
				}
			} else if (isEasyLogin
					&& ((returnCode == 11235) || (returnCode == 11243) || (returnCode == 11244))) {
				// Easy login: 11244 uses the remote-logout text, 11235 and 11243 the token-error
				// text. The dialog's only button removes the failed account from the recent list,
				// then replaces the container with StartFragment when no recent accounts remain,
				// or with EasyLoginFragment and the remaining list.
				String message;
				if (returnCode == 11244) {
					message = mContext.getString(R.string.quicklogin_remote_logout);
				} else {
					message = mContext.getString(R.string.simplelogin_alert_notice_tokenerror);
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(message);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.register_ui_button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								StoveLoginInfoManager.removeRecentLoginInfo(mContext, Stove.getEasyLoginAccInfo(),
										true);
								FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
								ArrayList<AccountInfo> accRecentList = StoveLoginInfoManager
										.getRecentLoginInfo(mContext, true);
								if (accRecentList.size() == 0) {
									fm.beginTransaction().replace(R.id.palmple_container, new StartFragment()).commit();
								} else {
									EasyLoginFragment fragment = new EasyLoginFragment();
									ArrayList<AccountInfo> list = StoveLoginInfoManager.getRecentLoginInfo(mContext,
											true);
									if (fragment != null) {
										fragment.setRecentLoginList(list);
									}
									fm.beginTransaction().replace(R.id.palmple_container, fragment).commit();
								}
							}
						});
				alert.show();
			} else if (returnCode == 10102) {
				// Auto-join applies only to login types 2, 9 and 6, so a refresh-token attempt
				// with type -1 never gets here. The bundle carries the saved credentials, transfer
				// and module flags, user info and a copy of the account list.
				if (isAutoJoin
						&& ((mLoginType == 2)
						|| (mLoginType == 9)
						|| (mLoginType == 6))) {
					Bundle bundle = new Bundle();
					bundle.putString("stove_request_id", mRequestId);
					bundle.putString("stove_member_id", mMemberId);
					bundle.putString("stove_password", mPasswd);
					bundle.putInt("stove_join_type", mLoginType);

					bundle.putBoolean("stove_transfer", isTransfer);
					bundle.putBoolean("stove_is_module_menu", isLoginModule);
					if (mUserInfo != null) {
						bundle.putParcelable("stove_user_info", mUserInfo);
					}
					if (mFbAccList != null) {
						bundle.putParcelableArrayList("stove_fb_account_info", new ArrayList<>(mFbAccList));
					}

					try {
						// An Activity gets UserAgreeNewFragment (uiID 25, term type 1) added to
						// the back stack, with the load type passed along for transfers; any other
						// context opens the TERMS_JOIN screen with the bundle as JSON.
						if (!(mContext == null) && (mContext instanceof Activity)) {
							FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
							UserAgreeNewFragment fragment = new UserAgreeNewFragment();
							bundle.putInt("uiID", 25);
							bundle.putInt("stove_term_type", 1);

							if (isTransfer) {
								LoadAccountFragment.LoadType loadType = mLoadType;
								if (fragment != null) {
									fragment.setLoadType(loadType);
								}
							}

							if (fragment != null) {
								fragment.setArguments(bundle);
							}
							fm.beginTransaction().replace(R.id.palmple_container, fragment).addToBackStack(mContext.getClass().getName())
									.commit();
						} else {
							StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.TERMS_JOIN",
									JSONUtil.getBundleToJson(bundle).toString());
						}
					} catch (Exception e) {
						// Exceptions from building the fragment or the JSON are only printed, so
						// the user sees nothing and no callback fires.
						e.printStackTrace();
					}
				} else if (mUseUI && !isLoginModule) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setMessage(R.string.check_account_or_password);
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(R.string.register_ui_button_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				} else {
					if (isLoginModule && (mContext instanceof Activity)) {
						((Activity) mContext).finish();
					}
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMessage));
				}
			} else if (returnCode == 11239) {
				// A JoinResult yields no token or account here, and showSleepUser returns without
				// doing anything in that case.
				AccountInfo accountInfo = null;
				String accessToken = null;
				if (result instanceof AutoLoginResult) {
					AutoLoginResult autoLoginResult = (AutoLoginResult) result;
					accountInfo = autoLoginResult.getAccount_info();
					accessToken = autoLoginResult.getAccess_token();
				} else if (result instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) result;
					accountInfo = loginResult.getAccount_info();
					accessToken = loginResult.getAccess_token();
				}
				showSleepUser(accessToken, accountInfo);
			} else if (returnCode == 10172) {
				// The response's access token is stored in Stove before the unregister flow.
				// memberNo stays -1 when the result has no account info, and withdraw_dt stays
				// empty for a JoinResult.
				AccountInfo accountInfo = null;
				String accessToken = null;
				String withdraw_dt = "";
				long memberNo = -1L;
				if (result instanceof AutoLoginResult) {
					AutoLoginResult autoLoginResult = (AutoLoginResult) result;
					Stove.setAccessToken(context, autoLoginResult.getAccess_token());
					accountInfo = autoLoginResult.getAccount_info();
					withdraw_dt = autoLoginResult.getWithdrawal_dt();
				} else if (result instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) result;
					Stove.setAccessToken(context, loginResult.getAccess_token());
					accountInfo = loginResult.getAccount_info();
					withdraw_dt = loginResult.getWithdrawal_dt();
				}
				if (accountInfo != null) {
					memberNo = accountInfo.getMember_no();
				}
				showUnregisterUser(withdraw_dt, accessToken, memberNo);
			} else if (returnCode == 10122) {
				// In transfer mode a module reports api id 36 with the server code and closes,
				// while other callers see the punishment alert; outside transfer the BAN screen
				// opens with the notice taken from the result.
				if (isTransfer) {
					if (isLoginModule) {
						if (mContext instanceof Activity) {
							StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, returnCode, returnMessage));
							((Activity) mContext).finish();
						}
					} else {
						StoveUtils.showAlert(mContext, "", R.string.stoveload_alert_error_punish, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (isLoginModule && (mContext instanceof Activity)) {
									((Activity) mContext).finish();
								}
							}
						});
					}
				} else {
					StoveSdk.displayPalmpleUI(context, mRequestId, "com.palmple.action.BAN", StoveGson.gson.toJson(parseNoticeInfo(result)));
				}
			} else if ((returnCode == 11235) || (returnCode == 10181)) {
				/** 토큰 오류 처리 */
				String refreshToken = StoveShare.getLoginRefreshToken(context);

				// The stored login token is dropped and the error shown or reported unless that
				// token is the guest token and either guest-start mode is on or the saved type is
				// 0. In that guest case the guest and online tokens are removed and TERMS_JOIN
				// opens for a new guest join (join type 0).
				if ((!Stove.isGuestStartMode() && (StoveShare.getLoginType(mContext) != 0))
						|| TextUtils.isEmpty(refreshToken)
						|| !refreshToken.equalsIgnoreCase(StoveShare.getGuestRefreshToken(context))) {
					StoveShare.removeLoginRefreshToken(context);
					if (mUseUI && (mContext instanceof Activity)) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
						alertDialog.setMessage(returnMessage);
						alertDialog.setCancelable(false);
						alertDialog.setPositiveButton(R.string.register_ui_button_confirm
								, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
					} else {
						StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMessage));
						if (mUseUI && (mContext instanceof Activity)) {
							((Activity) mContext).finish();
						}
					}
				} else {
					StoveShare.removeGuestRefreshToken(context);
					FeedBridge.getInstance().removeOnlineToken(context);

					try {
						Bundle bundle = new Bundle();
						bundle.putString("stove_request_id", mRequestId);
						bundle.putBoolean("stove_transfer", isTransfer);
						bundle.putBoolean("stove_is_module_menu", isLoginModule);
						bundle.putInt("stove_term_type", 1);
						bundle.putInt("stove_join_type", 0);
						StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.TERMS_JOIN",
								JSONUtil.getBundleToJson(bundle).toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} else if ((returnCode == 11243) || (returnCode == 11244)) {
				/**
				 * [ACCESS-TOKEN인증오류]		RC=011243 일 경우 팝업메시지 없음
				 * [다중접속 단말변경 오류]	RC=011244 일 경우 팝업메시지 없음
				 */
				/** 로그아웃 */
				Stove.logout(context);
				StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMessage));
				if(mUseUI && (mContext instanceof Activity)){
					((Activity)mContext).finish();
				}
			} else {
				// Only the standalone UI shows a dialog, using the network message when the server
				// sent none; OK reports the raw code and closes the Activity. Module and non-UI
				// callers get the raw code at once, and only a module closes its Activity.
				if (!isLoginModule && mUseUI && (mContext instanceof Activity)) {
					// The callback keeps the server's original message even when the dialog shows
					// the network fallback text because that message was empty.
					final LoginModel failed = new LoginModel(mRequestId, returnCode, returnMessage);
					if(TextUtils.isEmpty(returnMessage)) {
						returnMessage = mContext.getString(R.string.common_ui_label_networkcontents);
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(returnMessage);
					alert.setCancelable(false);
					alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							StoveNotifier.notifyLogin(failed);
							((Activity) mContext).finish();
						}
					});
					alert.show();
				} else {
					StoveNotifier.notifyLogin(new LoginModel(mRequestId, returnCode, returnMessage));
					if (isLoginModule && (mContext instanceof Activity)) {
						((Activity) mContext).finish();
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null result or any result type other than the three known ones.
	 */
	private NoticeInfo parseNoticeInfo(BaseResult result) {
		NoticeInfo noticeInfo = null;
		if (result != null) {
			if (result instanceof JoinResult) {
				JoinResult joinResult = (JoinResult) result;
				noticeInfo = joinResult.getNotice_info();
			} else if (result instanceof AutoLoginResult) {
				AutoLoginResult autoLoginResult = (AutoLoginResult) result;
				noticeInfo = autoLoginResult.getNotice_info();
			} else if (result instanceof LoginResult) {
				LoginResult loginResult = (LoginResult) result;
				noticeInfo = loginResult.getNotice_info();
			}
		}
		return noticeInfo;
	}

	/**
	 * Handles a dormant account. It needs both the token and the account, and silently does
	 * nothing otherwise. UI mode on an Activity shows the wake-up alert; non-UI mode opens the
	 * SLEEP screen with the saved attempt as JSON so it can replay the login itself.
	 */
	private void showSleepUser(String accessToken, AccountInfo accountInfo) {
		if ((accessToken == null) || (accountInfo == null)) {
			return;
		}

		if (mUseUI) {
			if (mContext instanceof Activity) {
				long memberNo = accountInfo.getMember_no();
				StoveUtils.showSleepAccountAlert((Activity) mContext, memberNo, accessToken, false, mRequestId,
						new StoveUtils.OnSleepAccountListener() {
					@Override
					public void onAwake(int return_code, String return_message) {
						// After a successful wake-up the last attempt is replayed: a refresh-token
						// login when mRefreshToken is set, else the saved password login with
						// regist_flag 1 in transfer mode.
						if (return_code == 0) {
							if (!TextUtils.isEmpty(mRefreshToken)) {
								requestRefreshTokenLogin(mRequestId, mRefreshToken, false);
							} else {
								requestLogin(mRequestId, mMemberId, mPasswd, mLoginType, isTransfer ? 1 : 0, mFbAccList);
							}
						} else {
							// Outside transfer a failed wake-up logs out. A module also closes its
							// Activity, logs out, signs out of Facebook and reports the code
							// through the login api id.
							if (!isTransfer) {
								Stove.logout(mContext);
							}
							if (isLoginModule) {
								if (mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
								Stove.logout(mContext);
								// The Facebook SDK is initialized if needed before LoginManager is
								// used for the sign-out.
								if (!FacebookSdk.isInitialized()) {
									FacebookSdk.sdkInitialize(mContext);
								}
								LoginManager fbLoginManager = LoginManager.getInstance();
								if (fbLoginManager != null) {
									fbLoginManager.logOut();
								}
								StoveNotifier.notifyBaseModel(
										new BaseResult(Stove.getLoginAPIId(), mRequestId, return_code, return_message));
							}
							else {
								// A cancelled wake-up closes quietly; any other failure shows the
								// message, and pressing its button signs out of Facebook.
								if(!"Task canceled".equals(return_message)) {
									StoveUtils.showAlert(mContext, "", return_message,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (!FacebookSdk.isInitialized()) {
														FacebookSdk.sdkInitialize(mContext);
													}
													LoginManager fbLoginManager = LoginManager.getInstance();
													if (fbLoginManager != null) {
														fbLoginManager.logOut();
													}
												}
											});
								}
							}
						}
					}
				});
			}
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("member_id", mMemberId);
				params.put("passwd", mPasswd);
				params.put("login_type", mLoginType);
				params.put("refresh_token", mRefreshToken);
				params.put("is_login_module", isLoginModule);
			} catch (Exception e) {
			}
			StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.SLEEP",
					params.toString());
		}
	}

	/**
	 * Handles an account pending withdrawal. UI mode on an Activity shows the cancel-withdrawal
	 * alert; otherwise the UNREGISTER_CANCEL screen gets the withdrawal date and the saved attempt
	 * as JSON.
	 */
	private void showUnregisterUser(String withdraw_dt, String accessToken, long memberNo) {
		if (mUseUI) {
			if (mContext instanceof Activity) {
				StoveUtils.showUnregisterAccountAlert((Activity) mContext, memberNo, accessToken, mRequestId,
						withdraw_dt, new StoveUtils.OnUnregistAccountListener() {

					@Override
					public void onUnregistCancel(int return_code, String return_message) {
						// A successful cancellation replays the last login exactly like the
						// wake-up path; a failure closes and reports in module mode, or shows the
						// message otherwise.
						if (return_code == 0) {
							if (!TextUtils.isEmpty(mRefreshToken)) {
								requestRefreshTokenLogin(mRequestId, mRefreshToken, false);
							} else {
								requestLogin(mRequestId, mMemberId, mPasswd, mLoginType, isTransfer ? 1 : 0, mFbAccList);
							}
						} else {
							if (isLoginModule) {
								if (mContext instanceof Activity) {
									((Activity) mContext).finish();
								}
								StoveNotifier.notifyBaseModel(
										new BaseResult(Stove.getLoginAPIId(), mRequestId, return_code, return_message));
							} else {
								StoveUtils.showAlert(mContext, "", return_message);
							}
						}
					}

					@Override
					public void onUnregistManualLogin() {
						// Choosing manual login signs out of Facebook, and a module closes and
						// reports 39003 "Task canceled".
						if (!FacebookSdk.isInitialized()) {
							FacebookSdk.sdkInitialize(mContext);
						}
						LoginManager fbLoginManager = LoginManager.getInstance();
						if (fbLoginManager != null) {
							fbLoginManager.logOut();
						}
						if (isLoginModule) {
							if (mContext instanceof Activity) {
								((Activity) mContext).finish();
							}
							StoveNotifier.notifyBaseModel(
									new BaseResult(Stove.getLoginAPIId(), mRequestId, 39003,
											"Task canceled"));
						}
					}
				});
			}
		} else {
			JSONObject params = new JSONObject();
			try {
				params.put("withdraw_dt", withdraw_dt);
				// This branch runs only when mUseUI is false, so use_ui is always false here.
				params.put("use_ui", mUseUI);
				params.put("member_id", mMemberId);
				params.put("passwd", mPasswd);
				params.put("login_type", mLoginType);
				params.put("refresh_token", mRefreshToken);
				params.put("is_login_module", isLoginModule);
			} catch (Exception ex) {
			}

			StoveSdk.displayPalmpleUI(mContext, mRequestId, "com.palmple.action.UNREGISTER_CANCEL",
					params.toString());
		}
	}
}
