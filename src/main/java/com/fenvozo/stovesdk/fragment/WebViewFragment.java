/*
 * Hosts a WebView with back, forward, refresh, home and close buttons, and picks its start page
 * from the UI ID held in mUIID. The caller sets that ID and the internal flag through
 * setUIIDWithInternal before the view is created. onCreateView inflates the layout, wires every
 * button to one shared click listener and then loads the page chosen by setWebView. Refresh and
 * home both go back to mFirstUrl, and invalidateNavigation toggles the home, back and forward
 * buttons once the WebView exists.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

public class WebViewFragment extends BaseWebFragment {

    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;
    private ImageButton mIbClose;

    /**
     * Chooses what the close button does: true calls onBackPressed on the host activity, false
     * finishes it.
     */
    private boolean isInternal = false; // 스토브 웹뷰 Internal 버전

    /**
     * Must run before onCreateView, because layoutInit calls setWebView, which reads mUIID while
     * the layout is being built.
     */
    public void setUIIDWithInternal(int uiid, boolean isInternal) {
        this.mUIID = uiid;
        this.isInternal = isInternal;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoveLogger.d(TAG, "WebViewFragment onCreate()");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        layoutInit(rootView);
        return rootView;
    }

    private void layoutInit(View rootView) {
        mIbBack = (ImageButton) rootView.findViewById(R.id.ib_back);
        mIbBack.setOnClickListener(onClickListener);

        mIbForward = (ImageButton) rootView.findViewById(R.id.ib_forward);
        mIbForward.setOnClickListener(onClickListener);

        mIbRefresh = (ImageButton) rootView.findViewById(R.id.ib_refresh);
        mIbRefresh.setOnClickListener(onClickListener);

        mIbHome = (ImageButton) rootView.findViewById(R.id.ib_home);
        mIbHome.setOnClickListener(onClickListener);

        mIbClose = (ImageButton) rootView.findViewById(R.id.ib_close);
        mIbClose.setOnClickListener(onClickListener);

        mWvContent = (WebView) rootView.findViewById(R.id.webview);
        setWebView();
    }

    /**
     * One listener serves all five buttons and tells them apart by comparing the clicked view with
     * the stored button references. A click on any other view does nothing.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == mIbBack) {
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (v == mIbForward) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (v == mIbClose) {
                if (isInternal) {
                    getActivity().onBackPressed();
                } else {
                    getActivity().finish();
                }
            } else if (v == mIbRefresh) {
                // Refresh has three cases. With no back or forward history it loads mFirstUrl.
                // When the current URL matches mFirstUrl ignoring case, it loads mFirstUrl again
                // instead of reloading. Otherwise it reloads whatever page is shown.
                if (!(mWvContent.canGoBack() || mWvContent.canGoForward())) {
                    //web history 가 없을경우 FirstUrl load
                    loadUrl(mFirstUrl);
                }
                //Url이 동일할경우 load
                else if (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl())) {
                    loadUrl(mFirstUrl);
                } else {
                    mWvContent.reload();
                }
            } else if (v == mIbHome) {
                loadUrl(mFirstUrl);
            }
        }
    };

    /**
     * Maps the UI ID to a start page: 1 event, 2 FAQ, 3 game news, 5 inquiry, 6 coupon, 12 free
     * charge, 13 invite. Any other ID, 4 for example, loads nothing here.
     */
    private void setWebView() {
        if (mUIID == 1) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_EVENT);
        } else if (mUIID == 6) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_COUPON);
        } else if (mUIID == 2) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FAQ);
        } else if (mUIID == 3) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_GAMENEWS);
        } else if (mUIID == 5) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INQUIRY);
        } else if (mUIID == 12) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_FREECHARGE);
        } else if (mUIID == 13) {
            loadUrl(StoveURL.STOVE_SERVER_URL_SDKWEB_INVITE);
        }
    }

    @Override
    public void invalidateNavigation(boolean enabledHome, boolean enableBack, boolean enableForward) {
        // The buttons are assigned in the same layoutInit pass as mWvContent, so a non-null
        // WebView means the buttons exist. Before onCreateView the call is ignored.
        if (mWvContent != null) {
            mIbHome.setEnabled(enabledHome);
            mIbBack.setEnabled(enableBack);
            mIbForward.setEnabled(enableForward);
        }
    }

}
