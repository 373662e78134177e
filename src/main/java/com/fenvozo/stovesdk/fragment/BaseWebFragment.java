/*
 * Hosts a WebView for SDK web screens: it configures the view, decides for each navigation whether
 * a URL loads in place or becomes an Intent, a notifier event or a new page, and answers actions
 * that page script sends through StoveJSBridge into invoke. A subclass supplies the WebView
 * through setWebView, which also runs initWebView, and receives navigation button state through
 * invalidateNavigation after each page finishes. The first URL passed to loadUrl, or the tokenized
 * URL built by requestWebAccessToken, is kept as the home page that drives the home and back
 * flags. Page loads carry identity headers that are also written as cookies for the page's host.
 * File chooser callbacks wait in static fields until onActivityResult answers them, and Volley
 * requests tagged with TAG are cancelled whenever the WebView is replaced or the fragment
 * detaches.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because each subclass supplies the WebView and the navigation buttons; it is also the
 * bridge interface, so page script actions arrive at invoke and invokeSync on this object.
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public abstract class BaseWebFragment extends StoveCoreFragment implements StoveJSBridgeInterface {

    // Static, so every subclass shares it; besides tagging logs it tags Volley requests, so
    // cancelAll(TAG) from any instance also cancels tagged requests started by any other instance
    // of these fragments.
    protected static final String TAG = BaseWebFragment.class.getSimpleName();

    // Followed by a package name in doFallback to build a store link for an intent whose app has
    // no handler.
    private static final String URI_SCHEME_MARKET = "market://details?id=";
    // Store web page base used when a market: link finds no activity; the host and query of that
    // link are appended to it.
    private static final String GOOGLEPLAY_URL = "http://play.google.com/store/apps/";
    // Extra name read from a parsed intent: URL; when present, its value is loaded in the same
    // WebView instead of launching anything.
    private static final String INTENT_FALLBACK_URL = "browser_fallback_url";

    // Null until setWebView runs, and again after onDetach destroys it; loadUrl dereferences it
    // without a check, so pages may only be loaded while it is set.
    protected WebView mWvContent;
    protected StoveJSBridge mStoveJSBridge;
    // Stays -1 unless setUIID is called; it is only read when building the LaunchUIModel sent on
    // closeWebview.
    protected int mUIID = -1;
    // Home page for the navigation flags: null means no home yet, the first loadUrl call fills it,
    // requestWebAccessToken overwrites it with the tokenized URL, and setWebView clears it so the
    // next load becomes home.
    protected String mFirstUrl = null;
    // Echoed back in the LaunchUIModel on close; onViewCreated overwrites it from the host
    // activity's intent, and Intent.getStringExtra yields null when that extra is absent.
    private String mRequestId = "";

    // Request code passed with every chooser intent and matched in onActivityResult.
    protected final static int FILECHOOSER_RESULTCODE = 1;
    // Static, so a single pending legacy chooser callback is shared across all instances; it must
    // receive one value, a Uri or null, and is cleared after that.
    protected static ValueCallback<Uri> mUploadMessage;
    // Same rule for the array-based chooser callback; onShowFileChooser answers any still pending
    // one with null before storing the new one.
    protected static ValueCallback<Uri[]> mFilePathCallback;

    @SuppressWarnings("SameParameterValue")
    public void setUIID(int ui_id){
        mUIID = ui_id;
    }

    // onViewCreated overwrites this whenever the host activity has an intent, so a value set
    // before view creation does not survive it.
    protected void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this != null)
            super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this != null)
            super.onViewCreated(view, savedInstanceState);

        if (this != null) {
            initWebView();
        } else {
            initWebView();
        }

        if (mWvContent == null) {
            StoveLogger.e(TAG, "WebView is null");
            if (this != null)
                finish();
        }

        if (getActivity().getIntent() != null) {
            try {
                // Any exception while reading the extra falls back to an empty string.
                mRequestId = intentGetStringExtra(getActivity().getIntent(), "palmple_requestid");
            } catch (Exception e) {
                mRequestId = "";
            }

            StoveLogger.i(TAG, "mRequestId : " + mRequestId);
        }
    }

    // Does nothing while no WebView is set. Otherwise it enables JavaScript, DOM storage and file
    // access, appends the SDK marker to the existing user agent, then installs both clients and
    // the bridge; the bridge's interface is this fragment, which is how script calls reach invoke.
    private void initWebView() {
        if (mWvContent != null) {
            WebSettings webSettings = mWvContent.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setUseWideViewPort(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowFileAccess(true);

            String userAgent = webSettings.getUserAgentString();
            webSettings.setUserAgentString(userAgent + " STOVE_MOBILE_SDK/1.9.7.6");
            // No cache, so every page load goes to the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // allow http content inside https pages
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // Both clients are inner classes, so they read and change this fragment's fields, such
            // as mFirstUrl and the chooser callbacks.
            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChormeClient());

            mStoveJSBridge = new StoveJSBridge();
            mStoveJSBridge.addBridgeTo(mWvContent);
            mStoveJSBridge.setBridgeInterface(this);

            // Hardware layer on KitKat and newer, software layer below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWvContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // setWebContentsDebuggingEnabled is static and applies to every WebView in the
                // process, not only this one.
                if (StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void setWebView(WebView wvContent) {
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }

        requestQueueCancelAll(RequestManager.getInstance(getActivity()).getRequestQueue(), TAG);

        mWvContent = wvContent;
        if (this != null)
            initWebView();
        mFirstUrl = null;
    }

    // Called from onPageFinished with whether the home, back and forward controls should be
    // enabled for the page just loaded.
    public abstract void invalidateNavigation(boolean home, boolean back, boolean forward);

    // Both shouldOverrideUrlLoading overloads pass the URL string to
    // customShouldOverrideUrlLoading, so all routing lives in one method.
    private class StoveWebViewClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return customShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customShouldOverrideUrlLoading(view, url);
        }

        private boolean customShouldOverrideUrlLoading(WebView view, String url) {
            if (url.toLowerCase().startsWith("palmple://")) {
                // The text after a fixed-length prefix is split into key=value pairs on & and =,
                // sent as a JSON string through notifyWebGameNotice, and the page itself is not
                // loaded.
                HashMap<String, String> data = StoveUtils.stringToMap(url.substring(24), "&", "=");
                StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(data));
                return true;
            } else if (url.toLowerCase().startsWith(getContext().getPackageName())) {
                Uri scheme = Uri.parse(url);
                Intent intent = new Intent();
                intentSetData(intent, scheme);
                StoveNotifier.notifyScheme(intent);
                BaseWebFragment.this.finish();
                return true;
            } else if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId()))) {
                try {
                    URL inquiry_url = new URL(url);
                    if ("false".equals(inquiry_url.getQuery().split("=")[1])) {
                        finish();
                        return true;
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "Query Error...", e);
                }
                return false;
            } else if (url.toLowerCase().startsWith("palmpleui")) {
                return true;
            } else if (url.toLowerCase().startsWith("kakaolink")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (BaseWebFragment.this != null)
                        startActivity(intent);

                    return true;
                } catch (ActivityNotFoundException e) {
                    StoveLogger.e(TAG, "", e);
                    return false;
                }
            } else if (url.toLowerCase().startsWith("palmpleweb")) {
                String realUrl = url.replace("palmpleweb", "http");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("palmplewebs")) {
                String realUrl = url.replace("palmplewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("stoveweb")) {
                String realUrl = url.replace("stoveweb", "http");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("stovewebs")) {
                String realUrl = url.replace("stovewebs", "https");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("tel")) {
                fragmentActivityStartActivity(getActivity(), new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.toLowerCase().startsWith("market")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intentSetFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (BaseWebFragment.this != null)
                        startActivity(intent);

                    return true;
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl(GOOGLEPLAY_URL + uri.getHost() + "?" + uri.getQuery());
                    return true;
                }
            } else if (url.toLowerCase().startsWith("intent")) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    if (BaseWebFragment.this != null)
                        startActivity(intent);

                    return true;
                } catch (ActivityNotFoundException | URISyntaxException e) {
                    return doFallback(view, intent);
                }
            } else if (url.toLowerCase().contains("line://")) {
                String realUrl = url.replace("palmpleweb", "https");
                StoveUtils.openNewWebPage(getActivity(), realUrl);
                return true;
            } else if (url.toLowerCase().startsWith("appstore") ||
                    url.toLowerCase().startsWith("tstore") ||
                    url.toLowerCase().startsWith("onestore") ||
                    url.toLowerCase().startsWith("amzn")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intentSetFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentSetData(intent, Uri.parse(url));
                    if (BaseWebFragment.this != null)
                        startActivity(intent);
                } catch (Exception e) {
                    if (url.toLowerCase().startsWith("onestore") || url.toLowerCase().startsWith("tstore")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intentSetFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentSetData(intent, Uri.parse("http://onesto.re"));
                        if (BaseWebFragment.this != null)
                            startActivity(intent);
                    } else if (url.toLowerCase().startsWith("appstore")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intentSetFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentSetData(intent, Uri.parse("http://me2.do/apps"));
                        if (BaseWebFragment.this != null)
                            startActivity(intent);
                    } else if (url.toLowerCase().startsWith("amzn")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intentSetFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentSetData(intent, Uri.parse("https://www.amazon.com/getandroidapp"));
                        if (BaseWebFragment.this != null)
                            startActivity(intent);
                    }
                }

                return true;
            } else if (url.contains("stovecommunity://") || url.contains("stovecommunitys://")) {//community runtime loading
                try {
                    String realUrl;
                    if (url.contains("stovecommunity://")) {
                        realUrl = url.replace("stovecommunity://", "http://");
                    } else {
                        realUrl = url.replace("stovecommunitys://", "https://");
                    }
                    realUrl = URLDecoder.decode(realUrl, "UTF-8");
                    JSONObject params = new JSONObject();
                    params.put("ui_num", 200);
                    params.put("commnunity_url", realUrl);

                    FeedBridge.getInstance().openFeedMainWindow(getActivity(), params.toString(), new FeedViewCloseListener() {
                        @Override
                        public void onClose(View v) {
                        }

                        @Override
                        public void onBack(View v) {
                        }
                    });
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Any URL that no branch claims loads in the WebView as usual.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            StoveProgress.createProgressBar(getActivity(), true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            StoveProgress.destroyProgressBar();

            StoveLogger.d(TAG, "onPageFinished url = " + url);

            if (mWvContent != null) {
                boolean isHomeEnable;
                boolean isBackEnable;
                if (mFirstUrl == null)
                {
                    isHomeEnable = false;
                    isBackEnable = mWvContent.canGoBack();
                }
                else
                {
                    if (!TextUtils.isEmpty(mFirstUrl) &&
                            (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) ||
                                    mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl())))
                        isHomeEnable = false;
                    else {
                        isHomeEnable = true;
                    }

                    if (mWvContent.canGoBack() &&
                            !mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) &&
                            !mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))
                        isBackEnable = true;
                    else
                        isBackEnable = false;
                }

                // Forward only follows the WebView's own history.
                boolean isForwardEnable = mWvContent.canGoForward();
                if (BaseWebFragment.this != null)
                    invalidateNavigation(isHomeEnable, isBackEnable, isForwardEnable);
            }

            // Cookies for the finished URL are logged, with values masked, on Lollipop and newer
            // only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                // cookie values carry the access token, so only names are logged
                StoveLogger.d(TAG, "cookies: " + (cookies == null ? null : cookies.replaceAll("=[^;]*", "=***")));
            }
        }

        /**
         * Tries, in order, the browser_fallback_url extra loaded in the same WebView, then a store
         * link for the intent's package; with neither, or with a null intent from a failed parse,
         * false makes the WebView load the original URL.
         */
        private boolean doFallback(WebView view, Intent parsedIntent) {
            if (parsedIntent == null) {
                return false;
            }
            String fallbackUrl = intentGetStringExtra(parsedIntent, INTENT_FALLBACK_URL);
            if (fallbackUrl != null) {
                view.loadUrl(fallbackUrl);
                return true;
            }
            String packageName = intentGetPackage(parsedIntent);
            if (packageName != null) {
                if (BaseWebFragment.this != null)
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URI_SCHEME_MARKET + packageName)));

                return true;
            }
            return false;
        }
    }

    // Pages on releases before Lollipop reach the openFileChooser overloads, newer ones reach
    // onShowFileChooser; each stores its callback in the matching static field and starts a
    // chooser under FILECHOOSER_RESULTCODE.
    private class StoveWebChormeClient extends WebChromeClient {
        /**
         * All three openFileChooser overloads end in the two-argument one, which ignores the
         * accept type and always asks for images.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            StoveLogger.e(TAG, "openFileChooser() 3.0+");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            intentAddCategory(i, Intent.CATEGORY_OPENABLE);
            intentSetType(i, "image/*");
            // The chooser is started from the host activity with FILECHOOSER_RESULTCODE as its
            // request code.
            fragmentActivityStartActivityForResult(getActivity(), intentCreateChooser(i, ""), FILECHOOSER_RESULTCODE);
        }

        // Android 4.0+
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            openFileChooser(uploadMsg, "");
        }

        /**
         * Any callback still pending from an earlier request is answered with null first, so that
         * request completes before the new one is stored. Returning true tells the WebView this
         * fragment will call filePathCallback itself.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            String acceptType = "";
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            for (String type : acceptTypes) {
                if (type == null || type.trim().length() == 0) {
                    continue;
                }
                if (acceptType.length() > 0) {
                    acceptType += ",";
                }
                acceptType += type.trim();
            }
            if (acceptType.length() == 0) {
                acceptType = "image/*,video/*,audio/*";
            }

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intentAddCategory(intent, Intent.CATEGORY_OPENABLE);
            if (acceptType.contains(",")) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, acceptType.split("\\s*,\\s*"));
                acceptType = "*/*";
            }
            intentSetType(intent, acceptType);
            fragmentActivityStartActivityForResult(getActivity(), intentCreateChooser(intent, ""), FILECHOOSER_RESULTCODE);
            return true;
        }

        /**
         * The three script dialog handlers keep the default WebChromeClient behaviour.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = intentGetData(data);
                }
                // getResultUri returns null for null data, so the page then receives null.
                mUploadMessage.onReceiveValue(getResultUri(getActivity(), data));
                mUploadMessage = null;

                if (BaseWebFragment.this == null)
                    return;
            } else if (mFilePathCallback != null) {
                Uri result = getResultUri(getActivity(), data);
                // An unresolved file is reported as null, not as an empty array.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
                mFilePathCallback = null;
            }
        } else {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }

            mFilePathCallback = null;
            mUploadMessage = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Before KitKat the intent's data string is used as is. From KitKat on, the content URI is
    // resolved to a filesystem path through RealPathUtil and prefixed with "file:", so path
    // "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg"; when no path is found, or data is null, the
    // result is null.
    private Uri getResultUri(Context context, Intent data) {
        Uri result = null;
        if (data != null) {
            String dataString;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                dataString = intentGetDataString(data);
            } else {
                String realPath = RealPathUtil.getRealPath(context, intentGetData(data));
                dataString = realPath == null ? null : "file:" + realPath;
            }

            result = dataString == null ? null : Uri.parse(dataString);
        }

        StoveLogger.d(TAG, "getResultUri : " + result);
        return result;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onDetach() {
        StoveLogger.d(TAG, "onDetach()");
        if (mWvContent != null) {
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }

        requestQueueCancelAll(RequestManager.getInstance(getActivity()).getRequestQueue(), TAG);

        StoveProgress.destroyProgressBar();

        if (this != null)
            super.onDetach();
    }

    @Override
    public void invoke(String action, String strParam) throws Throwable {
        StoveLogger.i(TAG, "invoke action : " + action);

        if ("openCommunity".equals(action)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A missing "landing" field gives an empty string from optString, which is
                        // then passed on as the community URL.
                        JSONObject param = new JSONObject(strParam);
                        String communityType = param.optString("landing");

                        param.put("ui_num", 200);
                        param.put("commnunity_url", communityType);
                        FeedBridge.getInstance().openFeedMainWindow(getActivity(), param.toString(), new FeedViewCloseListener() {
                            @Override
                            public void onClose(View v) {
                            }

                            @Override
                            public void onBack(View v) {
                            }
                        });
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "Parameter Put Error", e);
                    }
                }
            });

        } else if ("getAccessToken".equals(action)) {
            if (this != null)
                requestMobileAccessToken();
        } else if ("purchaseItem".equals(action)) {
            if (this != null)
                finish();

            if (!TextUtils.isEmpty(strParam)) {
                JSONObject jsonParam = new JSONObject(strParam);
                if (jsonParam.has("item_id")) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            StoveNotifier.notifyPurchaseWebShop(
                                    new PurchaseWebShopResult(
                                            0,
                                            "Success",
                                            jsonParam.optString("item_id")
                                    )
                            );
                        }
                    }, 500);
                }
            }
        } else if ("getDeviceInfo".equals(action)) {
            // Push id and type values that StoveUtils.isNull rejects are stored as empty strings,
            // so the JSON returned to the page carries both fields; Gson leaves out null fields by
            // default.
            InitializeEntity initializeEntity = new InitializeEntity();
            initializeEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
            initializeEntity.setGame_version(StoveUtils.getAppVersion(getActivity()));
            initializeEntity.setDevice_info(StoveUtils.getDeviceInfo(getActivity()));

            String push_id = StoveShare.getPushId(getActivity());
            if (!StoveUtils.isNull(push_id)) {
                initializeEntity.setPush_id(push_id);
            } else {
                initializeEntity.setPush_id("");
            }

            String push_type = StoveShare.getPushType(getActivity());
            if (!StoveUtils.isNull(push_type)) {
                initializeEntity.setPush_type(push_type);
            } else {
                initializeEntity.setPush_type("");
            }

            String strInitializeEntity = new Gson().toJson(initializeEntity);
            mStoveJSBridge.callback("getDeviceInfo", null, strInitializeEntity);
        } else if ("getGDSInfo".equals(action)) {
            // With no stored info, the error object from buildError is passed both as the error
            // and as the result.
            String gdsInfo = StoveShare.getGdsInfo(getContext());
            if (!TextUtils.isEmpty(gdsInfo)) {
                mStoveJSBridge.callback("getGDSInfo", null, gdsInfo);
            } else {
                mStoveJSBridge.callback("getGDSInfo", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
            }
        } else if ("sendingDataToClient".equals(action)) {
            // The raw parameter string is wrapped with a success code and a fixed api_id, then
            // sent through notifyResult; nothing is returned to the page.
            JSONObject jsO = new JSONObject();
            try {
                jsO.put("return_code", 0);
                jsO.put("return_message", "Success");
                jsO.put("api_id", 35);
                jsO.put("received_data", strParam);
                StoveNotifier.notifyResult(jsO.toString());
            } catch (JSONException e) {
                StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
            }
        } else if ("closeWebview".equals(action)) {
            // Finishes the host activity rather than only this fragment.
            getActivity().finish();
            // StoveActivity.onDestroy reports the web view and offerwall launches itself.
            if (!(this instanceof WebViewFragment || this instanceof OfferWallFragment)) {
                StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, 0, "Closed UI - " + mUIID, mUIID));
            }
        } else if ("sendCustomAction".equals(action)) {
            // When the parameter wraps its data in custom_action_info, only that inner object is
            // sent, so {"custom_action_info":{"a":1}} sends {"a":1}; otherwise the whole string is
            // sent.
            JSONObject sendCustomAction = new JSONObject(strParam);
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getActivity());
            if (sendCustomAction.has("custom_action_info")) {
                JSONObject damageLog = sendCustomAction.getJSONObject("custom_action_info");
                logBridge.sendCustomActionJson(damageLog.toString(), null, -1);
            } else {
                logBridge.sendCustomActionJson(strParam, null, -1);
            }
        }
    }

    // A valid stored token is returned to the page at once. Otherwise a refresh runs first: a
    // nonzero status returns an error carrying the message, and success reads the token back
    // through Stove.getAccessToken rather than using the callback's accessToken argument. Success
    // is JSON of the form {"accessToken": ...}.
    private void requestMobileAccessToken() {
        if (Stove.isValidAccessToken(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
        } else {
            StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int statusCode, String message, String accessToken) {
                    if (statusCode != 0) {
                        mStoveJSBridge.callback("getAccessToken", StoveJSBridge.buildError("error", message), StoveJSBridge.buildError("error", message));
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", Stove.getAccessToken(getContext()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
                }
            });
        }
    }

    @Override
    public Object invokeSync(String action, String strParam) throws Throwable {
        return null;
    }

    // WebView loadUrl
    public void loadUrl(String url) {
        if (mFirstUrl == null)
            mFirstUrl = url;

        HashMap<String, String> header = new HashMap<>();
        try {
            header.put("Authorization", Stove.getAccessToken(getActivity()));
            // The nickname number is sent under two header names.
            header.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
            header.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());
            Locale locale = Locale.getDefault();
            // Locale en_US gives "en-US"; a language-only locale such as "en" gives "en-".
            header.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
            header.put("OS-Type", "A");
            header.put("OS-Version", "" + Build.VERSION.SDK_INT);
            header.put("SDK-Version", "1.9.7.6");
            header.put("ADID", StoveShare.getAdvertisingId(getActivity()));
            header.put("GameID", OnlineSetting.getInstance().getGameId());
            header.put("account_type", "" + Stove.getAccountType());
            String gdsInfo = StoveShare.getGdsInfo(getContext());
            // GDS-Info and ServerID are added only when a non-empty value is stored.
            if (!TextUtils.isEmpty(gdsInfo)) {
                header.put("GDS-Info", gdsInfo);
            }
            String world_id = Stove.getWorld_id();
            if (!TextUtils.isEmpty(world_id)) {
                header.put("ServerID", world_id);
            }

            // header values carry the access token, so only names are logged
            StoveLogger.d(TAG, " Header : " + header.keySet());
            if (this != null)
                setWebViewCookies(url, header);
        } catch (Exception e) {
            StoveLogger.e(TAG, "", e);
        }

        mWvContent.loadUrl(url, header);
    }

    // WebView loadUrl
    public void loadUrl(String url, HashMap<String, String> header) {
        if (mFirstUrl == null)
            mFirstUrl = url;

        if (header == null) {
            header = new HashMap<>();
        }

        header.put("Authorization", Stove.getAccessToken(getActivity()));
        header.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
        header.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());
        Locale locale = Locale.getDefault();
        header.put("Accept-Language", locale.getLanguage() + "-" + locale.getCountry());
        header.put("OS-Type", "A");
        header.put("OS-Version", "" + Build.VERSION.SDK_INT);
        header.put("SDK-Version", "1.9.7.6");
        header.put("ADID", StoveShare.getAdvertisingId(getActivity()));
        header.put("GameID", OnlineSetting.getInstance().getGameId());
        header.put("account_type", "" + Stove.getAccountType());
        String gdsInfo = StoveShare.getGdsInfo(getContext());
        if (!TextUtils.isEmpty(gdsInfo)) {
            header.put("GDS-Info", gdsInfo);
        }
        String world_id = Stove.getWorld_id();
        if (!TextUtils.isEmpty(world_id)) {
            header.put("ServerID", world_id);
        }

        mWvContent.loadUrl(url, header);
    }

    @SuppressWarnings("deprecation")
    private void setWebViewCookies(String url, Map<String, String> headerMap) throws MalformedURLException {
        URL m_url = new URL(url);
        String host = m_url.getHost();
        CookieManager manager = CookieManager.getInstance();
        String[] removeCookies = {
                "authorization",
                "Authorizationm"
        };
        StoveUtils.removeCookie(url, removeCookies);
        manager.setAcceptCookie(true);
        for (String key : headerMap.keySet()) {
            String header = key;
            if (key.equalsIgnoreCase("Authorization")) {
                header = "Authorizationm";
            }

            String cookieString = header + "=" + headerMap.get(key);
            manager.setCookie(host, cookieString);
        }

        // Android Lollipop(5.0) 이상은 CookieSyncManager 가 아닌 Cookie Manager 를 사용
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }

        StoveLogger.d(TAG, "host : " + host);
        String cookie = manager.getCookie(url);
        // cookie values carry the access token, so only names are logged
        StoveLogger.d(TAG, "cookie : " + (cookie == null ? null : cookie.replaceAll("=[^;]*", "=***")));
    }

    // Shows the progress bar, asks the auth endpoint for a web token and, on return_code 0, loads
    // url with token and lang appended: url U with token t in locale en_US becomes
    // "U?token=t&lang=en_us". That URL becomes the new home and is sent with only the
    // Authorization header. Any other return code or a network error removes the progress bar and
    // loads nothing.
    public void requestWebAccessToken(String url) {
        StoveProgress.createProgressBar(getActivity(), true);
        JsonObjectRequest jsonObjectRequest = StoveUtils.newStoveRequest(getActivity(), Request.Method.GET, StoveURL.STOVE_SERVER_API_AUTH_ACCESS_TOKEN, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                StoveProgress.destroyProgressBar();

                if (response.optInt("return_code") == 0) {
                    StringBuilder sbUrl = new StringBuilder(url + "?");
                    sbUrl.append("token=").append(response.optString("token"));
                    sbUrl.append("&");
                    sbUrl.append("lang=").append(Locale.getDefault().toString().toLowerCase());
                    HashMap<String, String> header = new HashMap<>();
                    header.put("Authorization", Stove.getAccessToken(getActivity()));
                    mFirstUrl = sbUrl.toString();
                    mWvContent.loadUrl(mFirstUrl, header);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                StoveProgress.destroyProgressBar();
                StoveLogger.e(TAG, "Web Access Token Error...", error);
            }
        });

        // The TAG tag lets setWebView and onDetach cancel this request.
        jsonObjectRequestSetTag(jsonObjectRequest, TAG);
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    // Instrumented call wrappers: each logs the call and guards against a null argument or a disabled SDK.

    public static void fragmentActivityStartActivityForResult(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Same null rule as the wrapper above, without a request code.
    public static void fragmentActivityStartActivity(FragmentActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentActivity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    // Each Intent wrapper from here on returns the value from DexBridge.generateEmptyObject for a
    // null intent instead of throwing, and otherwise the result of the plain Intent call.
    public static Intent intentAddCategory(Intent intent, String category) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addCategory(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addCategory(category);
    }

    public static Intent intentCreateChooser(Intent target, CharSequence title) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->createChooser(Landroid/content/Intent;Ljava/lang/CharSequence;)Landroid/content/Intent;");
        if (target == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return Intent.createChooser(target, title);
    }

    public static Intent intentSetType(Intent intent, String type) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setType(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setType(type);
    }

    public static String intentGetDataString(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getDataString()Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getDataString();
    }

    public static Uri intentGetData(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getData()Landroid/net/Uri;");
        if (intent == null) {
            return (Uri) DexBridge.generateEmptyObject("Landroid/net/Uri;");
        }
        return intent.getData();
    }

    public static String intentGetStringExtra(Intent intent, String name) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(name);
    }

    // When DexBridge.isSDKEnabled reports Volley disabled, the tag is not set and null is
    // returned; otherwise setTag is timed through StartTimeStats.
    public static Request jsonObjectRequestSetTag(JsonObjectRequest request, Object tag) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley",
                "Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        Request result = request.setTag(tag);
        instance.stopMeasure("Lcom/android/volley/toolbox/JsonObjectRequest;->setTag(Ljava/lang/Object;)Lcom/android/volley/Request;");
        return result;
    }

    // Same gate: with Volley disabled nothing is cancelled; otherwise cancelAll(tag) is timed
    // between startMeasure and stopMeasure.
    public static void requestQueueCancelAll(RequestQueue requestQueue, Object tag) {
        Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        if (!DexBridge.isSDKEnabled("com.android.volley")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
        requestQueue.cancelAll(tag);
        instance.stopMeasure("Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
    }

    public static Intent intentSetData(Intent intent, Uri data) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setData(data);
    }

    public static Intent intentSetFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setFlags(flags);
    }

    // Used by doFallback, where a null package means no store link is opened.
    public static String intentGetPackage(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getPackage()Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getPackage();
    }
}
