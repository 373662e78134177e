/*
 * Reaches a feed library only through reflection, so this code compiles and runs without a direct
 * dependency on it. The constructor loads the feed class by name, calls its static getInstance and
 * keeps the returned object in a static field shared by every FeedBridge. Each forwarding method
 * then looks up a public method on that object by name and exact parameter types and invokes it.
 * Any exception, including a missing class, a missing method or a feed object that could not be
 * obtained, is logged and swallowed, so callers never see a failure.
 */
package com.fenvozo.stovesdkcore;

import android.content.Context;

import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class FeedBridge {

	private static final String TAG = FeedBridge.class.getSimpleName();
	private static Object mFeedInstance = null;
	private static FeedBridge mFeedBridge = null;
	
	/**
	 * Because the feed object is static, only the first construction that succeeds loads it; if
	 * loading fails, the field stays null and a later construction tries again.
	 */
	public FeedBridge() {
		if (mFeedInstance == null) {
			try {
				Class<?> feed = Class.forName("com.fenvozo.stovesdk.feed.QosFeedSDK");
				Method m = feed.getMethod("getInstance");
				mFeedInstance = m.invoke(null);
			} catch(Exception e) {
				StoveLogger.e(TAG, "Error FeedBridge new instance", e);
			}
		}
	}
	
	/**
	 * Lazily creates one shared bridge; the constructor is public as well, but extra instances
	 * still share the same static feed object.
	 */
	public static FeedBridge getInstance() {
		if (mFeedBridge == null) {
			mFeedBridge = new FeedBridge();
		}
		return mFeedBridge;
	}
	
	public void openFeedMainWindow(Context context, final String deviceInfoJson, final FeedViewCloseListener viewCloseListener) {
		try {
			Class<?>[] paramArgsType = {Context.class, String.class, FeedViewCloseListener.class};
			// The lookup needs the declared parameter types to match exactly, so changing the feed
			// library's signature makes this call fail quietly into the log.
			Method m = mFeedInstance.getClass().getMethod("openFeedMainWindow", paramArgsType);
			Object[] paramsArgs = { context, deviceInfoJson, viewCloseListener };
			m.invoke(mFeedInstance, paramsArgs);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}

	public void requestUploadProfileImage(Context context, String publicToken) {
		try {
			Class<?>[] paramArgsType = {Context.class, String.class};
			Method m = mFeedInstance.getClass().getMethod("requestUploadProfileImage", paramArgsType);
			Object[] paramsArgs = { context, publicToken };
			m.invoke(mFeedInstance, paramsArgs);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}

	public void removeOnlineToken(Context context) {
		try {
			Class<?>[] paramArgsType = {Context.class};
			// The public name here differs from the reflected method name, which is removeToken.
			Method m = mFeedInstance.getClass().getMethod("removeToken", paramArgsType);
			Object[] paramsArgs = { context };
			m.invoke(mFeedInstance, paramsArgs);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}
	
	public void issueOnlineAccessToken(Context context, JSONObject jsonString) {
		try {
			Class<?>[] paramArgsType = {Context.class, JSONObject.class};
			Method m = mFeedInstance.getClass().getMethod("issueOnlineAccessToken", paramArgsType);
			Object[] paramsArgs = { context, jsonString };
			m.invoke(mFeedInstance, paramsArgs);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}
	
	
	public void refreshOnlineAccessToken(Context context, JSONObject jsonString) {
		try {
			Class<?>[] paramArgsType = {Context.class, JSONObject.class};
			Method m = mFeedInstance.getClass().getMethod("refreshOnlineAccessToken", paramArgsType);
			Object[] paramsArgs = { context, jsonString };
			m.invoke(mFeedInstance, paramsArgs);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}
	
	public void initURL() {
		try {
			Method m = mFeedInstance.getClass().getMethod("initURL");
			m.invoke(mFeedInstance);
		} catch(Exception e) {
			StoveLogger.e(TAG, "", e);
		}
	}
}
