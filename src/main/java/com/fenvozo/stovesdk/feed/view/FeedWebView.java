/*
 * WebView for feed pages that applies one fixed set of settings from each constructor. initWebview
 * enables JavaScript, DOM storage, app cache and file access, and tags the user agent with an SDK
 * marker. It also picks the layer type by API level and takes the cache mode from the online
 * config key COMMUNITY_CACHE_MODE, falling back to LOAD_DEFAULT.
 */
package com.fenvozo.stovesdk.feed.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

@SuppressLint("NewApi")
public class FeedWebView extends WebView {

    private static final String TAG = FeedWebView.class.getSimpleName();

    public FeedWebView(Context context) {
        super(context);
        initWebview();
    }

    @TargetApi(21)
    public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebview();
    }

    public FeedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebview();
    }

    public FeedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebview();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview() {
        WebSettings ws = getSettings();
        ws.setLoadsImagesAutomatically(true);
        ws.setBuiltInZoomControls(false);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(false);
        ws.setTextZoom(100);
        String originUserAgent = ws.getUserAgentString();
        // The marker is appended to the platform agent string rather than replacing it, so the
        // usual browser identification stays intact.
        String newUserAgent = originUserAgent + " STOVE_MOBILE_SDK/1.9.7.4";
        ws.setUserAgentString(newUserAgent);
        StoveLogger.i(TAG, "userAgent : " + ws.getUserAgentString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP content; the setting exists
            // only from API 21.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Remote debugging of page content is turned on only when the SDK log flag is set and the
        // device runs API 19 or later.
        if (StoveConfig.STOVE_FLAG_SHOW_LOG) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled(true);
            }
        }

        // Below API 19 the view renders in software; from API 19 on it uses a hardware layer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if(OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_CACHE_MODE")) {
            // -1 equals WebSettings.LOAD_DEFAULT, so a value that fails to parse falls into the
            // LOAD_DEFAULT case.
            int cache_mode = -1;
            try {
                // The value is parsed as an int that is compared with the WebSettings constants:
                // "2" selects LOAD_NO_CACHE and "3" selects LOAD_CACHE_ONLY.
                cache_mode = Integer.parseInt(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CACHE_MODE"));
            } catch (NumberFormatException e) {
                StoveLogger.e(TAG, "error", e);
            }
            switch (cache_mode) {
                case WebSettings.LOAD_DEFAULT:
                    ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                    StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT");
                    break;
                case WebSettings.LOAD_NORMAL:
                    ws.setCacheMode(WebSettings.LOAD_NORMAL);
                    StoveLogger.d(TAG, "cache mode: LOAD_NORMAL(deprecated)");
                    break;
                case WebSettings.LOAD_CACHE_ELSE_NETWORK:
                    ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ELSE_NETWORK");
                    break;
                case WebSettings.LOAD_NO_CACHE:
                    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    StoveLogger.d(TAG, "cache mode: LOAD_NO_CACHE");
                    break;
                case WebSettings.LOAD_CACHE_ONLY:
                    ws.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    StoveLogger.d(TAG, "cache mode: LOAD_CACHE_ONLY");
                    break;
                // Any other number, such as "9", also ends up as LOAD_DEFAULT but is logged
                // differently.
                default:
                    ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                    StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(default)");
                    break;
            }
        } else {
            // Without the key, the default mode is still set explicitly and logged.
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
            StoveLogger.d(TAG, "cache mode: LOAD_DEFAULT(not setting)");
        }
    }
}
