package com.fenvozo.stovesdkcore.view;

import android.view.View;

/**
 * Click listener that drops a click coming within a short interval of the last handled one
 * (a double tap opening a screen twice).
 */
public abstract class StoveSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 600;

	private long mLastClickTime = 0;

	public abstract void onSingleClick(View v);

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now >= mLastClickTime && now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		onSingleClick(v);
	}
}
