/*
 * Shows a web page in a fragment, using the loading and navigation hooks inherited from
 * BaseWebFragment, with a close button that ends the host activity. The URL is the fixed offer
 * wall constant from StoveURL, loaded as soon as the layout is inflated.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;

public class OfferWallFragment extends BaseWebFragment {

    private static final String TAG = "OfferWallFragment";

    private Button mBtnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offerwall, container, false);
        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        // The web view is bound before loadUrl is called; the close button finishes the whole
        // activity, not just this fragment.
        mWvContent = (WebView) v.findViewById(R.id.webview);
        mBtnClose = (Button) v.findViewById(R.id.btnClose);
        String url = StoveURL.STOVE_SERVER_URL_SDKWEB_OFFERWALL;
        loadUrl(url);

        mBtnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
        if (mWvContent == null) {
            return;
        }
    }
}
