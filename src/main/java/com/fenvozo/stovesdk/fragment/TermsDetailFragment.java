/*
 * Shows a titled web page inside a card centred on a translucent backdrop, with every view built
 * in code rather than inflated. The caller passes title, url and isSms through setTitleWithUrl
 * before the view is created, because onCreateView goes straight into layoutInit, which reads
 * them. layoutInit picks the landscape or portrait drawing method from isNowLandscape(). Either
 * method fills a ScalableLayout with a card, a back button, a title, a divider and a new WebView
 * stored in the inherited mWvContent, and then loadUrl(url) runs. On a configuration change the
 * tree is cleared, the old WebView is destroyed and the layout is built again for the new
 * orientation.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class TermsDetailFragment extends BaseWebFragment {
	private final String TAG = TermsDetailFragment.class.getSimpleName();
	private String title;
	private String url;
	private boolean isSms;

	private Button btBack;

	/**
	 * These values are held only in fields, so this must be called before onCreateView. Both
	 * drawing methods and layoutInit read them.
	 */
	public void setTitleWithUrl(String title, String url, boolean isSms) {
		this.title = title;
		this.url = url;
		this.isSms = isSms;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is a bare FrameLayout so that onConfigurationChanged can cast getView() to
		// FrameLayout and rebuild its children in place.
		FrameLayout v = new FrameLayout(getActivity());
		layoutInit(v);
		return v;
	}

	/**
	 * Left empty because this screen has no home, back or forward controls tied to web history.
	 * Its only control is btBack, which goes through the activity's back press.
	 */
	@Override
	public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
	}

	/**
	 * Sizes vg to the full display in pixels, centred; a 1080x1920 display gives params of
	 * 1080x1920.
	 */
	private void setLayoutSize(ViewGroup vg, boolean isLandscape) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int h, w;

		if (isLandscape) {
			h = displayMetrics.heightPixels;
			w = displayMetrics.widthPixels;

		} else {
			h = displayMetrics.heightPixels;
			w = displayMetrics.widthPixels;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
		vg.setLayoutParams(lp);
	}

	/**
	 * 가로형 레이아웃 생성
	 */
	private void drawLandscapeLayout(FrameLayout frameLayout) {
		// Layout
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, true);
		// ARGB with alpha 0x33 (51/255, about 20%) over black, so the screen behind stays faintly
		// visible.
		rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
		rlBackground.setGravity(Gravity.CENTER);

		// Children are placed on a 640x360 design canvas. The card at (55,20) sized 530x320 leaves
		// 55 on each side (55+530+55=640) and 20 above and below (20+320+20=360).
		ScalableLayout parentView = new ScalableLayout(getContext(), 640.0f, 360.0f);

		FrameLayout flBody = new FrameLayout(getContext());
		flBody.setBackgroundResource(R.drawable.bg_card);
		if (flBody != null)
			parentView.addView(flBody, 55.0f, 20.0f, 530.0f, 320.0f);

		// The field is reassigned on every rebuild, so it always refers to the button in the
		// current tree.
		btBack = new Button(getContext());
		btBack.setBackgroundResource(R.drawable.ic_layer_back);
		btBack.setOnClickListener(onClickListener);
		if (btBack != null)
			parentView.addView(btBack, 5.0f, 5.0f, 40.0f, 40.0f);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);

		if (isSms) {
			if (tvTitle != null)
				parentView.addView(tvTitle, 55.0f, 20.0f, 530.0f, 45.0f);
		} else {
			if (tvTitle != null)
				parentView.addView(tvTitle, 55.0f, 20.0f, 530.0f, 45.0f);
		}

		parentView.setScale_TextSize(tvTitle, 17.0f);

		// The title spans y 20 to 65 (20+45), so this 2-unit divider sits directly under it.
		View vLine = new View(getActivity());
		vLine.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		if (isSms) {
			if (vLine != null)
				parentView.addView(vLine, 55.0f, 65.0f, 530.0f, 2.0f);
		} else {
			if (vLine != null)
				parentView.addView(vLine, 55.0f, 65.0f, 530.0f, 2.0f);
		}


		// Replaces the inherited mWvContent. It spans x 70 to 570 and y 82 to 325, inside the
		// card's 55 to 585 and 20 to 340. loadUrl runs only after this assignment.
		mWvContent = new WebView(getActivity());
		if (isSms) {
			if (mWvContent != null)
				parentView.addView(mWvContent, 70.0f, 82.0f, 500.0f, 243.0f);
		} else {
			if (mWvContent != null)
				parentView.addView(mWvContent, 70.0f, 82.0f, 500.0f, 243.0f);
		}

		if (parentView != null)
			rlBackground.addView(parentView);

		// addView
		if (rlBackground != null)
			frameLayout.addView(rlBackground);
	}

	/**
	 * 세로형 레이아웃 생성
	 */
	private void drawPortraitLayout(FrameLayout frameLayout) {
		// Layout
		RelativeLayout rlBackground = new RelativeLayout(getActivity());
		setLayoutSize(rlBackground, false);
		rlBackground.setBackgroundColor(Color.parseColor("#33000000"));
		rlBackground.setGravity(Gravity.CENTER);

		// Portrait canvas is 360x640. The card at (20,80) sized 320x480 leaves 20 on each side and
		// ends at y 560.
		ScalableLayout parentView = new ScalableLayout(getContext(), 360.0f, 640.0f);

		FrameLayout flBody = new FrameLayout(getContext());
		flBody.setBackgroundResource(R.drawable.bg_card);

		if (flBody != null)
			parentView.addView(flBody, 20.0f, 80.0f, 320.0f, 480.0f);

		btBack = new Button(getContext());
		btBack.setBackgroundResource(R.drawable.ic_layer_back);
		btBack.setOnClickListener(onClickListener);
		if (btBack != null)
			parentView.addView(btBack, 5.0f, 5.0f, 40.0f, 40.0f);

		TextView tvTitle = new TextView(getActivity());
		tvTitle.setText(title);
		tvTitle.setTextColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setIncludeFontPadding(false);

		if (isSms) {
			if (tvTitle != null)
				parentView.addView(tvTitle, 20.0f, 80.0f, 320.0f, 45.0f);
		} else {
			if (tvTitle != null)
				parentView.addView(tvTitle, 20.0f, 80.0f, 320.0f, 45.0f);
		}

		parentView.setScale_TextSize(tvTitle, 17.0f);

		View vLine = new View(getActivity());
		vLine.setBackgroundColor(StoveUtils.getColor(getActivity(), R.color.C_ec6e19));
		if (isSms) {
			if (vLine != null)
				parentView.addView(vLine, 20.0f, 125.0f, 320.0f, 2.0f);
		} else {
			if (vLine != null)
				parentView.addView(vLine, 20.0f, 125.0f, 320.0f, 2.0f);
		}


		// Spans x 35 to 325 and y 142 to 545, inside the card's 20 to 340 and 80 to 560, below the
		// divider at y 125.
		mWvContent = new WebView(getActivity());
		if (isSms) {
			if (mWvContent != null)
				parentView.addView(mWvContent, 35.0f, 142.0f, 290.0f, 403.0f);
		} else {
			if (mWvContent != null)
				parentView.addView(mWvContent, 35.0f, 142.0f, 290.0f, 403.0f);
		}

		if (parentView != null)
			rlBackground.addView(parentView);

		// addView
		if (rlBackground != null)
			frameLayout.addView(rlBackground);
	}

	/**
	 * The views must exist before loadUrl so the page loads into the newly created mWvContent.
	 */
	private void layoutInit(FrameLayout v) {
		if (isNowLandscape()) {
			drawLandscapeLayout(v);
		} else {
			drawPortraitLayout(v);
		}

		loadUrl(url);
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// The back button simply triggers the activity's back press.
			getActivity().onBackPressed();
		}
	};


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		FrameLayout view = (FrameLayout) getView();
		populateViewForOrientation(view);
	}

	private void populateViewForOrientation(FrameLayout viewGroup) {
		// The old WebView is captured before layoutInit overwrites mWvContent. It is destroyed
		// only after its views are removed from the layout.
		WebView oldWebView = mWvContent;
		viewGroup.removeAllViewsInLayout();
		if (oldWebView != null)
			oldWebView.destroy();
		layoutInit(viewGroup);
	}
}
