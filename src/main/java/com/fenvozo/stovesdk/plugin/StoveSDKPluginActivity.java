/*
 * Acts as the Unity host activity that connects the game to StoveSdk. On create it installs
 * MultiDex when needed, starts the SDK, registers the result observer and forwards the launch
 * intent as a scheme. Later lifecycle events, activity results and permission results are
 * forwarded to the SDK in turn. Its static methods are the entry points called from Unity: invoke
 * parses a JSON parameter string and runs StoveSdk.invoke on the UI thread under a fresh request
 * ID. isPopBackStack debounces back presses for 500 ms using a static flag that a Handler resets.
 */
package com.fenvozo.stovesdk.plugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveSDKPluginActivity extends UnityPlayerActivity {

	private static final String TAG = "StoveSDKPluginActivity";
	private static final int REQ_PERMISSION = 9999;
	public static final String VERSION = "1.6.7";

	private AppAuthPresenter mPresenter;

	/**
	 * @brief 초기화
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// MultiDex is installed before super.onCreate so that classes in secondary dex files can
		// load. A failure is only logged, and startup continues.
		try {
			if (StoveUtils.isMultiDexEnabled(this)) {
				MultiDex.install(getApplicationContext());
			}
		} catch (Exception e) {
			StoveLogger.e(TAG, "MultiDex install Error", e);
		}

		/**
		 * upper onCreate
		 */
		super.onCreate(savedInstanceState);
        StoveSdk.getInstance().onCreate(this);

		/**
		 * 콜백 응답 처리
		 */
		StoveSDKPluginObservers.initialize();
		StoveLogger.d(TAG, "[onCreate] end   >>>>>>");

        mUnityPlayer.setId(R.id.unity_player);

        mPresenter = new AppAuthPresenter(this);

        // Scheme 처리
        StoveNotifier.notifyScheme(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Scheme 처리
        StoveNotifier.notifyScheme(intent);

        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter first, whatever the request code.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
	 * @brief 종료
	 */
	@Override
	protected void onDestroy() {
		StoveLogger.d(TAG, "[onDestroy] start >>>>>>");
		// Shuts down and clears the result executor first, so results reported after this point
		// are not forwarded to Unity. That includes any from the invoke below.
		StoveSDKPluginObservers.destroy();

		Activity activity = UnityPlayer.currentActivity;
        StoveSdk.getInstance().invoke(activity, 9993);

		super.onDestroy();
		StoveLogger.d(TAG, "[onDestroy] end   >>>>>>");

	}

	/**
	 * Set while a back press is being debounced. It is static, so it spans all instances of the
	 * activity.
	 */
	private static AtomicBoolean mAbIgnore = new AtomicBoolean(false);
	/**
	 * Any message clears the flag. isPopBackStack posts one 500 ms after it accepts a call.
	 */
	private static Handler mDelayHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			mAbIgnore.set(false);
		}
	};

	/**
	 * Returns false only when an accepted call finds the current activity's back stack empty;
	 * otherwise it returns true. Example: a call at 0 ms pops a fragment, a call at 200 ms returns
	 * true without touching the stack, and a call at 600 ms is handled again.
	 */
	public static boolean isPopBackStack() {
		boolean bRet = true;
		// 500ms 동안은 중복 호출을 무시하고 처리된 것으로 반환
		if (!mAbIgnore.get()) {
			mDelayHandler.sendEmptyMessageDelayed(0, 500);
			mAbIgnore.set(true);

			FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				StoveSdk.getInstance().popBackStack(UnityPlayer.currentActivity);
			} else {
				bRet = false;
			}
		}

		return bRet;
	}

	/**
	 * Joins three version lines with CRLF separators.
	 */
	public static String getVersions() {
		String strVersions = "";

		strVersions += "StoveSDKPluginActivity Ver." + VERSION;
		strVersions += "\r\nStoveSDKOrigin Ver.1.9.7.0";
		strVersions += "\r\nFacebook Ver.4.18.0";

		return strVersions;
	}

	/**
	 * @brief 플러그인 함수 호출(1)
	 * @param  [param] iAPIID
	 * @return [return][String] requestId
	 */
	public static String invoke(final int iAPIID) {
		StoveLogger.d(TAG, "[invoke:1] start >>>>>> iAPIID [" + iAPIID + "]");
		String strRequestID = invoke(iAPIID, null);
		StoveLogger.d(TAG, "[invoke:1] end   >>>>>> iAPIID [" + iAPIID + "] " + "RequestID [" + strRequestID + "]");
		return strRequestID;
	}

	/**
	 * @brief 플러그인 함수 호출(2)
	 * @param  [param] iAPIID
	 * @param  [param] strParam
	 * @return [return][String] requestId
	 */
	public static String invoke(final int iAPIID, final String strParam) {
		StoveLogger.d(TAG, "[invoke:2] start >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "]");
		// The request ID is created on the calling thread and returned at once, before the queued
		// Runnable runs. The same ID is passed to StoveSdk.invoke.
		final String strRequestID = Packet.nextID();

		Activity activity = UnityPlayer.currentActivity;
		final Activity instance = activity;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject joParam = null;

				// A null, empty or unparsable strParam all end up as an empty JSONObject. A parse
				// error is only printed.
				if (null != strParam) {
					if (strParam.length() != 0) {
						try {
							joParam = new JSONObject(strParam);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				if (null == joParam) {
					joParam = new JSONObject();
				}

				StoveLogger.d(TAG, "[invoke 2] call invoke AppID [" + iAPIID + "] param [" + strParam + "] Request ID [" + strRequestID + "]");
                StoveSdk.getInstance().invoke(instance, iAPIID, joParam, strRequestID);
			}
		});

		StoveLogger.d(TAG, "[invoke:2] end   >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "] RequestID [" + strRequestID + "]");

		return strRequestID;
	}

	/**
	@brief 로그 전송
	@param [param] 스토브 커스텀액션 스키마 관련 액션정보
	@param [param] 스토브 커스텀액션 스키마 관련 캐릭터정보
	@param [param] 전송 타입
	@return [return] 결과 값
	*/
	public static boolean sendAction(String action, String character, int sendOption) {
		return StoveLogBridge.getInstance(UnityPlayer.currentActivity).sendCustomActionJson(action, character, sendOption);
	}

	/**
	@brief 로그 설정
	@param [param] 로그 설정 값
	*/
	public static void setLogSettings(String logSettings) {
		StoveLogBridge.getInstance(UnityPlayer.currentActivity).setLogSettings(logSettings);
	}

	public static boolean getAutoLoginStatus() {
        return StoveSdk.getInstance().getAutoLoginStatus(UnityPlayer.currentActivity);
	}

	public static String getAccessToken() {
		return Stove.getAccessToken(UnityPlayer.currentActivity);
	}

	@Override
	protected void onPause() {
		// API ID 9991 is invoked before the Unity player pauses, and 9992 before it resumes. Both
		// go through the asynchronous invoke, so the SDK call runs later on the UI thread.
		invoke(9991);
		mUnityPlayer.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		invoke(9992);
		mUnityPlayer.resume();
		super.onResume();

		// Runs on every resume while auto check is on. REQ_PERMISSION lets
		// onRequestPermissionsResult pick out the answer to this request.
		if (Stove.isStovePermissionAutoCheck()) {
			StoveSdk.getInstance().checkPermission(this, REQ_PERMISSION);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_PERMISSION) {
			boolean isAllPass = true;

			// The dialog call runs once, at the first denied entry. An empty grantResults array counts
			// as all granted.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    StoveSdk.getInstance().showNeedPermissionDialog(this);
					isAllPass = false;
					break;
				}
			}

			// The success result is sent only when nothing was denied and the configured check
			// action is not "finish". A null action also passes, because equals is called on the
			// literal.
			if (isAllPass && !"finish".equals(Stove.getPermCheckAction())) {
				StoveNotifier.notifyBaseModel(new BaseResult(11, "", 0, "Success"));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
