package com.fenvozo.stovesdkcore.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Full-screen transparent dialog with a spinner in the middle (shown by StoveProgress).
 */
public class StoveProgressDialog extends Dialog {

	public StoveProgressDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		FrameLayout layout = new FrameLayout(context);
		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
