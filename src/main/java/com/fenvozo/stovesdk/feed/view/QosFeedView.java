/*
 * Base layout for feed screens that holds the shared WebView, swipe-refresh layout, JS bridge and
 * listener, and releases the WebView when removed from the window. init, applyAccessToken,
 * onClick, invoke and hideButtonCreateFeed are empty here and invokeSync returns null, so any
 * behaviour comes from overriding them.
 */
package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class QosFeedView extends LinearLayout implements View.OnClickListener, StoveJSBridgeInterface {

	protected String TAG = "";
	
	protected Context context;
	protected StoveJSBridge bridge;
	
	protected FeedViewListener feedViewListener;

	public QosFeedView(Context context) {
		super(context);
		TAG = getClass().getSimpleName();
		this.context = context;
		init();
	}

	/**
	 * Unlike the one-argument constructor, this only stores the listener, leaving TAG empty, the
	 * context field null and init uncalled.
	 */
	public QosFeedView(final Context context, final FeedViewListener feedViewListener) {
		super(context);
		this.feedViewListener = feedViewListener;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		StoveLogger.d(TAG, "remove feedView");
		if(feedWebView != null) {
			StoveLogger.d(TAG, "destory webview");
			// The WebView is destroyed and the field nulled before super runs, so a repeated
			// detach skips it and later code must check for null.
			feedWebView.destroyDrawingCache();
			feedWebView.destroy();
			feedWebView = null;
		}
		super.onDetachedFromWindow();
	}

	protected void init() {
		
	}

	protected void applyAccessToken() {

	}

	protected FeedWebView feedWebView;

	protected SwipeRefreshLayout layoutSwipeRefresh;
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public Object invokeSync(String method, String parameterJSON) throws Throwable {
		return null;
	}

	@Override
	public void invoke(String methodName, String parameterJSON) throws Throwable {
		
	}

	protected void hideButtonCreateFeed() {

	}

}
