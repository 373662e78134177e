/*
 * Hosts the Unity player as the Android activity and connects it to the Stove SDK. onCreate sets
 * up MultiDex, the SDK, the observer relay and the auth presenter. The lifecycle callbacks pass
 * pause, resume, destroy, new intents and activity results on to the SDK. The static methods are
 * entry points called from Unity and act on UnityPlayer.currentActivity, so that activity must
 * exist. invoke posts the SDK call to the UI thread and returns a request ID at once, which lets
 * Unity match the later observer result to its request.
 */
package com.caltabex.plugins.stove;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;

import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.Packet;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.caltabex.plugins.admobapplovin.AdmobapplovinNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class StoveUnityActivity extends AdmobapplovinNativeActivity {
	/**
	 * Request code passed to checkPermission in onResume and matched again in
	 * onRequestPermissionsResult.
	 */
	private static final int REQ_PERMISSION = 9999;
	public static final String VERSION = "1.6.7";
	private static final String TAG = "StoveSDKPluginActivity";

	private AppAuthPresenter mPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// MultiDex 를 사용하는 경우 설치합니다.
		try {
			// MultiDex is installed before super.onCreate, so later code can load classes from the
			// secondary dex files; a failure is only logged and startup continues.
			if(StoveUtils.isMultiDexEnabled(this)) {
				MultiDex.install(this.getApplicationContext());
			}
		} catch (Exception e) {
			StoveLogger.e(TAG, "MultiDex install Error", e);
		}

		super.onCreate(savedInstanceState);
		StoveSdk.getInstance().onCreate(this);
		
		// Registers the observer and creates its executor here, before any invoke can produce
		// results.
		StoveSDKPluginObservers.initialize();
		StoveLogger.d(TAG, "[onCreate] end   >>>>>>");

		// The id is looked up by name in the app's own package at runtime; getIdentifier returns 0
		// when no unity_player id exists.
		mUnityPlayer.setId(getIdsId(this, "unity_player"));
		mPresenter = new AppAuthPresenter(this);
		// Passes the launching intent, so a scheme link that started the activity is handled;
		// onNewIntent does the same for links that arrive later.
		StoveNotifier.notifyScheme(getIntent());
	}

	public static int getIdsId(Context ctx, String idName) {
		return ctx.getResources().getIdentifier(idName, "id", ctx.getPackageName());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		StoveNotifier.notifyScheme(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mPresenter.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		StoveLogger.d(TAG, "[onDestroy] start >>>>>>");
		StoveSDKPluginObservers.destroy();
		Activity activity = UnityPlayer.currentActivity;
		// Uses the current Unity activity and runs before super.onDestroy tears the activity down.
		StoveSdk.getInstance().invoke(activity, 9993);
		super.onDestroy();
		StoveLogger.d(TAG, "[onDestroy] end   >>>>>>");
	}
	


	/**
	 * Set while back presses are being suppressed; mDelayHandler clears it 500 ms after the first
	 * accepted press.
	 */
	private static AtomicBoolean mAbIgnore = new AtomicBoolean(false);
	private static Handler mDelayHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			// Overriding dispatchMessage clears the flag for any message, without going through
			// handleMessage.
			mAbIgnore.set(false);
		}
	};
	// 연속 입력은 500ms 동안 무시하고 처리된 것으로 반환합니다.
	public static boolean isPopBackStack() {
		// Example: a press at 0 ms pops the stack if it has entries and sets the flag. A press at
		// 200 ms returns true without popping. A press at 600 ms is handled normally again. With
		// an empty back stack, the first press returns false.
		if (!mAbIgnore.get()) {
			mDelayHandler.sendEmptyMessageDelayed(0, 500);
			mAbIgnore.set(true);
			FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				StoveSdk.getInstance().popBackStack(UnityPlayer.currentActivity);
				return true;	
			}
			return false;
		}
		return true;
	}
	// ** [Native] 해당 플러그인 버젼 지정
	public static String getVersions()
	{
		String str = "";
		str += "StoveSDKPluginActivity Ver." + VERSION;
		str += "\r\nStoveSDKOrigin Ver.1.9.7.0";
		str += "\r\nFacebook Ver.4.18.0";
		return str;
	}

	// ** [Native] - Activity Native Function
	public static String invoke(final int iAPIID) {
		StoveLogger.d(TAG, "[invoke:1] start >>>>>> iAPIID [" + iAPIID + "]");
		// A null parameter becomes an empty JSON object inside the two-argument form.
		final String strRequestID = invoke(iAPIID, null);
		StoveLogger.d(TAG, "[invoke:1] end   >>>>>> iAPIID [" + iAPIID + "] RequestID [" + strRequestID + "]");
		return strRequestID;
	}

	// ** [Native ] - Activity Native Function
	public static String invoke(final int iAPIID, final String strParam) {
		StoveLogger.d(TAG, "[invoke:2] start >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "]");
		// The ID is made on the calling thread and returned before the SDK call has run on the UI
		// thread.
		final String strRequestID = Packet.nextID();
		final Activity instance = UnityPlayer.currentActivity;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonParam = null;
				// Malformed JSON is printed and replaced by an empty object, so the SDK call is
				// still made rather than skipped.
				if (strParam != null && strParam.length() != 0) {
					try {
						jsonParam = new JSONObject(strParam);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (jsonParam == null) {
					jsonParam = new JSONObject();
				}

				StoveLogger.d(TAG, "[invoke 2] call invoke AppID [" + iAPIID + "] param [" + strParam + "] Request ID [" + strRequestID + "]");
				StoveSdk.getInstance().invoke(instance, iAPIID, jsonParam, strRequestID);
			}
		});
		StoveLogger.d(TAG, "[invoke:2] end   >>>>>> iAPIID [" + iAPIID + "] Param [" + strParam + "] RequestID [" + strRequestID + "]");
		return strRequestID;
	}
	// ** [Native ] - Activity Native Function
	public static boolean getAutoLoginStatus() {
		// Like the other static entry points, this reads UnityPlayer.currentActivity, so it
		// depends on the Unity activity having been set.
		return StoveSdk.getInstance().getAutoLoginStatus(UnityPlayer.currentActivity);
	}


	// ** [Stove] [Native ] 스토브 AccessToken을 반환합니다.
	public static String getAccessToken() {
		return Stove.getAccessToken(UnityPlayer.currentActivity);
	}

	// ** [Stove] [Native ] Send Action
	public static boolean sendAction(String log, String character, int sendOption) {
		return StoveLogBridge.getInstance(UnityPlayer.currentActivity).sendCustomActionJson(log, character, sendOption);
	}

	// ** [Stove] [Native ] Log Settings
	public static void setLogSettings(String json) {
		StoveLogBridge.getInstance(UnityPlayer.currentActivity).setLogSettings(json);
	}

	/** {@inheritDoc} */
	@Override protected void onPause() {
		// Notifies the SDK through invoke before the Unity player pauses; the returned request ID
		// is not used.
		invoke(9991);
		mUnityPlayer.pause();
		super.onPause();
	}

	/** {@inheritDoc} */
	@Override protected void onResume() {
		invoke(9992);
		mUnityPlayer.resume();
		super.onResume();

		// Permission check for Stove
		if(Stove.isStovePermissionAutoCheck()) {
			StoveSdk.getInstance().checkPermission(this, REQ_PERMISSION);
		}
	}


	/** {@inheritDoc} */
	@Override protected void onStart() {
		super.onStart();
	}

	/** {@inheritDoc} */
	@Override protected void onStop() {
		super.onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQ_PERMISSION) {
			boolean isAllPass = true;
			// The dialog is shown once if any entry is denied. An empty result array counts as all
			// granted.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					//*Dangerous permission denied
					StoveSdk.getInstance().showNeedPermissionDialog(this);
					isAllPass = false;
					break;
				}
			}
			if (isAllPass) {
				// When every permission is granted, a success BaseResult goes to observers unless
				// the configured check action is "finish"; after a denial only the dialog is
				// shown.
				if (!"finish".equals(Stove.getPermCheckAction())) {
					//*Notify permission checked success
					StoveNotifier.notifyBaseModel(new BaseResult(11, "",  0, "Success"));
				}
			}
		}
	}
}
