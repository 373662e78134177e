/*
 * Shows a fixed-size white panel with a back control, a one-line title, an orange divider and a
 * WebView, then loads the stored url into it. setTitleWithUrl must run before onCreateView,
 * because drawLayout reads title and layoutInit reads url once, when the view is built. onAttach
 * keeps the hosting activity as mContext for building views, and onDestroy clears it.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class SmallWebViewFragment extends BaseWebFragment {
    private final String TAG = "SmallWebViewFragment";
    private Context mContext = null;
    private View vBack;
    private String title, url;

    /**
     * Only stores the values; a call after the view exists changes neither the shown title nor the
     * loaded page.
     */
    public void setTitleWithUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "SmallWebViewFragment onCreate()");
        FrameLayout flBaseLayout = new FrameLayout(mContext);

        layoutInit(flBaseLayout);

        return flBaseLayout;
    }

    /**
     * Leaves the view unchanged for any home, back or forward state.
     */
    @Override
    public void invalidateNavigation(boolean bHome, boolean bBack, boolean bForward) {

    }

    /**
     * Positions are in the 660 by 660 design units of slBody: the divider spans y 80 to 82, and
     * the WebView fills y 82 to 660 (82 + 578).
     */
    private RelativeLayout drawLayout() {
        RelativeLayout rlBackground = new RelativeLayout(mContext);
        setHomeLayoutSize(rlBackground);
        rlBackground.setBackgroundColor(Color.WHITE);

        ScalableLayout slBody = new ScalableLayout(mContext, 660, 660);

        ImageView ivBack = new ImageView(mContext);
        ivBack.setBackgroundResource(R.drawable.navi_back_def);
        slBody.addView(ivBack, 25, 22, 30, 30);

        // An invisible 110 by 75 touch area over the 30 by 30 back icon, so taps near the arrow
        // also count.
        vBack = new View(mContext);
        vBack.setClickable(true);
        slBody.addView(vBack, 0, 0, 110, 75);

        vBack.setOnClickListener(onClickListener);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(title);
        tvTitle.setMaxLines(1);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTextColor(Color.parseColor("#2e2e2e"));
        tvTitle.setGravity(Gravity.CENTER);
        // Starts at x 100 and ends at x 560, leaving 100 units free on each side so the centered
        // title stays clear of the back area.
        slBody.addView(tvTitle, 100, 0, 460, 75);
        slBody.setScale_TextSize(tvTitle, 32);

        View vLine = new View(mContext);
        vLine.setBackgroundColor(Color.parseColor("#ec6e19"));
        slBody.addView(vLine, 0, 80, 660, 2);

        // Assigns the inherited mWvContent field, so loadUrl in layoutInit runs only after the
        // WebView exists.
        mWvContent = new WebView(mContext);
        slBody.addView(mWvContent, 0, 82, 660, 578);

        rlBackground.addView(slBody);

        return rlBackground;
    }

    private void layoutInit(FrameLayout v) {
        RelativeLayout layout = drawLayout();
        v.addView(layout);

        loadUrl(url);
    }

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }

    /**
     * Matches the clicked view against vBack and hands a tap on it to the activity's back
     * handling.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == vBack) {
                getActivity().onBackPressed();
            }
        }
    };
}
