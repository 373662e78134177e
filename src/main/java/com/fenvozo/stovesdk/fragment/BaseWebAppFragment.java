/*
 * Hosts web pages of the SDK in a WebView supplied by a subclass. The WebView is configured once
 * the subclass has assigned mWvContent before onViewCreated runs. A JavaScript bridge routes named
 * actions from the page into invoke, which answers through bridge callbacks or notifies the game.
 * Pages are loaded with SDK headers that are also written as cookies for the URL's host. A
 * WebViewClient intercepts custom-scheme navigations and shows a progress bar around each page
 * load, then reports home, back and forward availability through invalidateNavigation. A
 * WebChromeClient opens a content picker and keeps the WebView's file callback in a static field
 * until onActivityResult answers it.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.google.gson.Gson;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.FeedBridge;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.PurchaseWebShopResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.RealPathUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign mWvContent before onViewCreated runs, or the hosting activity is
 * finished. They must also implement invalidateNavigation, which receives the navigation state
 * after every finished page.
 */
public abstract class BaseWebAppFragment extends Fragment implements StoveJSBridgeInterface {

    /**
     * Because this uses the base class literal, every subclass shares the same value. It serves
     * both as the log tag and as the request-queue tag cancelled in onDetach.
     */
    protected static final String TAG = BaseWebAppFragment.class.getSimpleName();

    /**
     * Holds -1 until setUIID stores a value.
     */
    protected int mUIID = -1;

    /**
     * Destroyed and set to null in onDetach; onPageFinished checks for null before reading
     * navigation state.
     */
    protected WebView mWvContent;
    /**
     * Created in onViewCreated only when a WebView exists. Every bridge callback in invoke and
     * requestMobileAccessToken goes through it, so those paths need onViewCreated to have
     * completed.
     */
    private StoveJSBridge mStoveJSBridge;

    /**
     * Pending single-Uri callback from the openFileChooser overloads. It is static, so it is
     * shared by all instances, and it is set back to null once answered.
     */
    protected static ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser. It is static like mUploadMessage and is
     * cleared after onActivityResult answers it.
     */
    protected static ValueCallback<Uri[]> mFilePathCallback;
    /**
     * The chooser is started through the activity's startActivityForResult, so the result reaches
     * the activity first. The activity must forward it to this fragment's onActivityResult with
     * this code.
     */
    protected static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Only the first loadUrl sets this, and nothing shown resets it. onPageFinished compares the
     * current page against it to decide the home and back states.
     */
    protected String mFirstUrl = null;

    public void setUIID(int UIID) {
        mUIID = UIID;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (BaseWebAppFragment.this != null) {
            super.onCreate(savedInstanceState);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (BaseWebAppFragment.this != null) {
            super.onViewCreated(view, savedInstanceState);
        }

        if (mWvContent != null) {

            WebSettings webSettings = mWvContent.getSettings();

            // JavaScript must be on for the page to reach the bridge added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(false);

            // Makes the WebView honour the page's viewport meta tag instead of a fixed layout
            // width.
            webSettings.setUseWideViewPort(true);
            // Every load bypasses the HTTP cache and goes to the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);

            webSettings.setAllowFileAccess(true);

            // The SDK token is appended to the default user agent rather than replacing it, so the
            // platform part stays intact.
            String ua = webSettings.getUserAgentString();
            ua += " STOVE_MOBILE_SDK/1.9.7.6";
            webSettings.setUserAgentString(ua);

            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets HTTPS pages load HTTP subresources. The setter exists only from API 21.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // Both clients are installed before any loadUrl, so the first navigation is already
            // intercepted and shows the progress bar.
            mWvContent.setWebViewClient(new StoveWebViewClient());
            mWvContent.setWebChromeClient(new StoveWebChormeClient());

            // The bridge is attached to the WebView first, and this fragment is then registered as
            // the receiver whose invoke handles page actions.
            mStoveJSBridge = new StoveJSBridge();
            mStoveJSBridge.addBridgeTo(mWvContent);

            mStoveJSBridge.setBridgeInterface(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookies are enabled per WebView, and this setter is available only
                // from API 21.
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWvContent,true);
            }

            // Uses a hardware layer on KitKat and later and falls back to a software layer on
            // older releases.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWvContent.setLayerType(View.LAYER_TYPE_HARDWARE ,null);
            }else {
                mWvContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page contents is turned on only when one of the two log
                // flags is set.
                if(StoveConfig.STOVE_FLAG_SHOW_LOG || StoveConfig.STOVE_FLAG_HELP_LOG){
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

        } else {
            // Without a WebView nothing can be shown, so the hosting activity is closed.
            StoveLogger.e(TAG, "WebView is null");
            getActivity().finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        // Only a successful result for FILECHOOSER_RESULTCODE delivers a file. The legacy callback
        // takes precedence when both are pending. Any other outcome answers both callbacks with
        // null and clears them, so the WebView can open a chooser again.
        if (requestCode == FILECHOOSER_RESULTCODE && resultCode == Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    Uri result = intent.getData();
                }
                // The legacy callback may receive null when getResultUri cannot resolve a path.
                mUploadMessage.onReceiveValue(getResultUri(getActivity(), intent));
                mUploadMessage = null;

            } else if(mFilePathCallback != null) {
                Uri result = getResultUri(getActivity(), intent);
                // A null result is delivered as null rather than as an array holding null. For
                // example, a resolved "file:/x/y.jpg" becomes a one-element array.
                mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
                mFilePathCallback = null;
            }
        } else {
            // Cancelled or unrelated results still answer each pending callback with null before
            // both fields are cleared.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mFilePathCallback = null;
            mUploadMessage = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class StoveWebChormeClient extends WebChromeClient {


        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            StoveLogger.e(TAG, "openFileChooser() 3.0");
            // Delegates to the two-argument overload with an empty accept type.
            openFileChooser(uploadMsg, "");
        }

        /**
         * Ignores acceptType and always asks for images. It stores the callback in the static
         * field for onActivityResult to answer.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            StoveLogger.e(TAG, "openFileChooser() 3.0+");
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            getActivity().startActivityForResult(Intent.createChooser(i, ""), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            StoveLogger.e(TAG, "openFileChooser() 4.0");
            // The capture hint is ignored, and this overload behaves like the others.
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));

            // A still-pending earlier request is answered with null before being replaced, so the
            // WebView does not wait on it forever.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String acceptType = "";
            for (String type : acceptTypes) {
                if  (type == null || type.length() == 0) {
                    continue;
                }
                if(acceptType.length() > 0) {
                    acceptType += ";";
                }
                acceptType += type;
            }

            if(acceptType.length() == 0) {
                acceptType = "image/*;video/*;audio/*";
            }
            String[] mimeTypes = acceptType.split(";");

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
            if (mimeTypes.length > 1) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            getActivity().startActivityForResult(Intent.createChooser(intent, ""), FILECHOOSER_RESULTCODE);
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Each JS dialog hook below returns the base-class result, leaving alert, confirm and
            // prompt handling to the WebView defaults.
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, final JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public void onDetach() {

        if (mWvContent != null) {
            // After destroy the WebView must not be used. Nulling the field makes the later null
            // checks skip it.
            mWvContent.destroyDrawingCache();
            mWvContent.destroy();
            mWvContent = null;
        }

        RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG);

        StoveProgress.destroyProgressBar();

        if (BaseWebAppFragment.this != null) {
            super.onDetach();
        }

    }

    @Override
    public Object invokeSync(String action, String params) throws Throwable {
        return null;
    }

    @Override
    public void invoke(final String action, final String params) throws Throwable {

        StoveLogger.i(TAG, "invoke action : " + action);

        if ("openCommunity".equals(action)) {
            final String strParam = params;

            // Parsing and opening the feed window happen on the UI thread, and parse errors are
            // only logged.
            getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(strParam);
                        // optString yields "" when "landing" is absent. For example,
                        // {"landing":"news"} becomes
                        // {"landing":"news","ui_num":200,"commnunity_url":"news"}.
                        String communityType = jsonObject.optString("landing");

                        // The key names and the value 200 match those used for stovecommunity
                        // links in customShouldOverrideUrlLoading, so keep both places identical.
                        jsonObject.put("ui_num", 200);
                        jsonObject.put("commnunity_url", communityType);

                        FeedBridge.getInstance().openFeedMainWindow(getActivity(),
                                jsonObject.toString(), new FeedViewCloseListener() {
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

        }else if ("getAccessToken".equals(action)) {

            if (BaseWebAppFragment.this != null) {
                // The token reaches the page later through a bridge callback, possibly after an
                // asynchronous refresh.
                requestMobileAccessToken();
            }

        } else if ("purchaseItem".equals(action)) {

            // Empty params or a missing "item_id" produce no notification at all. Otherwise return
            // code 0 with "Success" is reported for that item.
            if(!TextUtils.isEmpty(params)) {
                JSONObject jsonObject = new JSONObject(params);

                if(jsonObject.has("item_id")) {
                    StoveNotifier.notifyPurchaseWebShop(new PurchaseWebShopResult(0, "Success", jsonObject.getString("item_id")));
                }
            }
        } else if ("getDeviceInfo".equals(action)) {

            // Builds the entity that Gson serialises into the JSON string handed to the page.
            InitializeEntity initializeEntity = new InitializeEntity();

            initializeEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
            initializeEntity.setGame_version(StoveUtils.getAppVersion(getActivity()));
            initializeEntity.setDevice_info(StoveUtils.getDeviceInfo(getActivity()));

            String pushId = StoveShare.getPushId(getActivity());
            StoveLogger.i(TAG, "pushId : " + pushId);

            // Empty strings are stored instead of null because Gson omits null fields by default;
            // this keeps push_id and push_type present in the JSON.
            if (!StoveUtils.isNull(pushId)) {
                initializeEntity.setPush_id(pushId);
            } else {
                initializeEntity.setPush_id("");
            }

            String pushType = StoveShare.getPushType(getActivity());
            if (!StoveUtils.isNull(pushType)) {
                initializeEntity.setPush_type(pushType);
            } else {
                initializeEntity.setPush_type("");
            }

            Gson gson = new Gson();
            String val = gson.toJson(initializeEntity);

            // A null error slot signals success, and the serialised entity is the result.
            mStoveJSBridge.callback("getDeviceInfo", null, val);

        } else if ("getGDSInfo".equals(action)) {

            String gdsInfo = StoveShare.getGdsInfo(getActivity());
            // When no GDS info is stored, the same error object is passed in both the error and
            // the result slots.
            if(!TextUtils.isEmpty(gdsInfo)) {
                mStoveJSBridge.callback("getGDSInfo", null, gdsInfo);
            } else {
                mStoveJSBridge.callback("getGDSInfo", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
            }
        } else if ("sendingDataToClient".equals(action)) {
            // params is stored as a plain string field, not parsed. For example, params {"a":1} is
            // sent as the escaped string "{\"a\":1}" under received_data, next to fixed return
            // fields.
            JSONObject jsO = new JSONObject();
            try {
                jsO.put("return_code", 0);
                jsO.put("return_message", "Success");
                jsO.put("api_id", 35);
                jsO.put("received_data", params);
                StoveNotifier.notifyResult(jsO.toString());
            } catch (JSONException e) {
                StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
            }
        } else if ("closeWebview".equals(action)) {

            // popBackStack only schedules a pop of the top back-stack entry. The separate remove
            // transaction takes this fragment out even if it was added without a back-stack entry.
            FragmentManager fm = getActivity().getFragmentManager();

            fm.popBackStack();
            fm.beginTransaction().remove(BaseWebAppFragment.this).commit();

        } else if ("sendCustomAction".equals(action)) {
            // Only the nested "custom_action_info" object is sent when present; otherwise the
            // whole params string goes out. Malformed JSON throws out of invoke.
            JSONObject sendCustomAction = new JSONObject(params);
            StoveLogBridge logBridge = StoveLogBridge.getInstance(getActivity());

            if(sendCustomAction.has("custom_action_info")) {
                JSONObject customActionInfo = sendCustomAction.getJSONObject("custom_action_info");
                logBridge.sendCustomActionJson(customActionInfo.toString(), null, -1);
            } else {
                logBridge.sendCustomActionJson(params, null, -1);
            }
        }
    }

    /**
     * A still-valid token is returned at once. Otherwise a refresh runs first, and its callback
     * reports either an error (placed in both slots) or the token. The token is read again from
     * Stove storage rather than taken from the accessToken argument. The result has the form
     * {"accessToken": "..."}.
     */
    private void requestMobileAccessToken() {
        if(Stove.isValidAccessToken(getActivity())) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("accessToken", Stove.getAccessToken(getActivity()));
            } catch (JSONException e) {
                // If put fails, the callback still goes out with the JSON built so far, possibly
                // {}.
                e.printStackTrace();
            }

            mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
        } else {
            StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                @Override
                public void onComplete(int returnCode, String returnMessage, String accessToken) {

                    if (returnCode != 0) {
                        mStoveJSBridge.callback("getAccessToken", StoveJSBridge.buildError("error", returnMessage), StoveJSBridge.buildError("error", returnMessage));
                        return;
                    }

                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("accessToken", Stove.getAccessToken(getActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mStoveJSBridge.callback("getAccessToken", null, jsonObject.toString());
                }
            });
        }
    }

    /**
     * Returns null for a null intent. Before KitKat the intent's data string is used as it is.
     * From KitKat on, the content URI is resolved to a file path. For example,
     * "/storage/emulated/0/DCIM/a.jpg" becomes "file:/storage/emulated/0/DCIM/a.jpg". An
     * unresolvable path gives null even when the intent carries data.
     */
    private Uri getResultUri(Context context, Intent intent) {
        Uri result = null;

        if(intent != null) {
            String dataString;

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                dataString = intent.getDataString();
            } else {
                String realPath = RealPathUtil.getRealPath(context, intent.getData());
                dataString = realPath == null ? null : "file:" + realPath;
            }
            result = dataString == null ? null : Uri.parse(dataString);
        }

        StoveLogger.d(TAG, "getResultUri : " + result);
        return result;
    }

    /**
     * Records the first URL and builds the SDK headers, copies them into cookies, then loads the
     * page. Any exception while building headers or setting cookies is only logged. The load still
     * proceeds with whatever entries were added before the failure, so a URL without a scheme
     * loads with headers but no cookies.
     */
    public void loadUrl(final String surl) {

        if (mFirstUrl == null) {
            mFirstUrl = surl;
        }

        HashMap<String, String> headerMap = new HashMap<String, String>();

        try {
            // The raw token is sent as the header value with no scheme prefix.
            headerMap.put("Authorization", Stove.getAccessToken(getActivity()));
            headerMap.put("character_no", "" + Stove.getAccountInfo().getNicknameNo());
            // The same number is sent under two header names.
            headerMap.put("characterno", "" + Stove.getAccountInfo().getNicknameNo());

            java.util.Locale defaultLocale = java.util.Locale.getDefault();
            // Joins language and country with "-". For example, "ko" and "KR" give "ko-KR", while
            // a locale with an empty country gives "en-".
            headerMap.put("Accept-Language", defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            headerMap.put("OS-Type", "A");
            headerMap.put("OS-Version", "" + Build.VERSION.SDK_INT);
            headerMap.put("SDK-Version", "1.9.7.6");
            headerMap.put("ADID", StoveShare.getAdvertisingId(getActivity()));
            headerMap.put("GameID", OnlineSetting.getInstance().getGameId());
            headerMap.put("account_type", Stove.getAccountType() + "");

            String gdsInfo = StoveShare.getGdsInfo(getActivity());
            // GDS-Info and ServerID are added only when the stored values are non-empty.
            if(!TextUtils.isEmpty(gdsInfo)) {
                headerMap.put("GDS-Info", gdsInfo);
            }

            String worldId = Stove.getWorld_id();
            if(!TextUtils.isEmpty(worldId)) {
                headerMap.put("ServerID", worldId);
            }

            // Only header names are logged; the values include the access token.
            StoveLogger.d(TAG, " Header : " + headerMap.keySet());

            if(BaseWebAppFragment.this != null) {
                setWebViewCookies(surl, headerMap);
            }

        } catch(Exception e) {
            StoveLogger.e(TAG, "", e);
        }

        // Extra headers apply only to this request; later navigations inside the page carry the
        // cookie copies set above instead.
        mWvContent.loadUrl(surl, headerMap);
    }

    /**
     * Writes each header as a cookie for the URL's host after removing old authorization cookies
     * under both names. For example, Authorization=abc becomes the cookie "Authorizationm=abc",
     * and OS-Type=A becomes "OS-Type=A". Values are written as they are. An unparsable URL throws
     * MalformedURLException before any cookie is touched.
     */
    private void setWebViewCookies(String urlString, Map<String, String> map) throws MalformedURLException{

        String host = (new URL(urlString)).getHost();

        CookieManager cookieManager = CookieManager.getInstance();

        String []extraRemovalCookieSet = {"authorization", "Authorizationm"};

        StoveUtils.removeCookie(urlString, extraRemovalCookieSet);
        cookieManager.setAcceptCookie(true);


        for(String key : map.keySet()) {
            // The Authorization header is stored under the cookie name "Authorizationm".
            String cookieKey = key.equalsIgnoreCase("Authorization") ? "Authorizationm" : key;

            cookieManager.setCookie(host, cookieKey + "=" + map.get(key));
        }


        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // Before API 21, cookies must be synced explicitly through CookieSyncManager.
            CookieSyncManager.getInstance().sync();
        }

        StoveLogger.d(TAG, "host : " + host);

        // Only presence is logged, because the cookies carry the access token.
        StoveLogger.d(TAG, "cookie : " + (cookieManager.getCookie(urlString) != null ? "set" : "none"));
    }

    /**
     * Decides for every navigation whether the WebView loads it or the app handles it, and drives
     * the progress bar and navigation state.
     */
    private class StoveWebViewClient extends WebViewClient {


        @TargetApi(23)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest resourceRequest) {
            // Newer WebViews call this request variant and older ones call the string variant
            // below; both share one routine.
            return customShouldOverrideUrlLoading(resourceRequest.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return customShouldOverrideUrlLoading(url);
        }


        /**
         * Returning true stops the WebView from loading the URL, and false lets it load. Branches
         * are checked in order, and the first match wins. Prefix tests use the lowercased URL. The
         * first two branches fall through to the final return true. Inside the else block, a URL
         * matching no branch reaches return false and loads normally.
         */
        private boolean customShouldOverrideUrlLoading(String url) {

            if (url.toLowerCase().startsWith("palmple://")) {

                // The part after a fixed offset is split into key=value pairs on "&" and "=", then
                // sent to the game as a JSON string.
                String param = url.substring(24);
                HashMap<String, String> map = StoveUtils.stringToMap(param, "&", "=");

                StoveNotifier.notifyWebGameNotice(StoveGson.hashMapToString(map));

            } else if (url.toLowerCase().startsWith(getActivity().getPackageName())) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);

                StoveNotifier.notifyScheme(intent);
                getActivity().finish();
            } else {
                // Only the value after the first "=" in the query is read. For example,
                // "?success=false" yields "false", which closes the activity. Any other value, or
                // a query error, which is only logged, lets the page load.
                if (url.contains(String.format("/inquiry/game_id/%s", OnlineSetting.getInstance().getGameId()))) {
                    try {
                        URL u = new URL(url);
                        String strUrl = u.getQuery();
                        String[] strKey = strUrl.split("=");
                        String bSuccess = strKey[1];

                        if ("false".equals(bSuccess)) {
                            getActivity().finish();
                            return true;
                        }
                    } catch (Exception e) {
                        StoveLogger.e(TAG, "Query Error...", e);
                    }
                } else if (url.toLowerCase().startsWith("palmpleui")) {
                    // These URLs are swallowed without loading or any other action.
                    return true;
                } else if (url.toLowerCase().startsWith("kakaolink")) {
                    // Opened in another app through ACTION_VIEW. If no activity can handle it,
                    // false lets the WebView attempt the URL itself.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (BaseWebAppFragment.this != null) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (ActivityNotFoundException e) {
                        StoveLogger.e(TAG, "", e);
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("palmpleweb")) {
                    String storeWeb = url.replace("palmpleweb", "http");
                    StoveUtils.openNewWebPage(getActivity(), storeWeb);
                    return true;
                } else if (url.toLowerCase().startsWith("palmplewebs")) {
                    String storeWeb = url.replace("palmplewebs", "https");
                    StoveUtils.openNewWebPage(getActivity(), storeWeb);
                    return true;
                } else if (url.toLowerCase().startsWith("stoveweb")) {
                    // Same handling as above, mapping the "stoveweb" prefix to "http".
                    String storeWeb = url.replace("stoveweb", "http");
                    StoveUtils.openNewWebPage(getActivity(), storeWeb);
                    return true;
                } else if (url.toLowerCase().startsWith("stovewebs")) {
                    String storeWeb = url.replace("stovewebs", "https");
                    StoveUtils.openNewWebPage(getActivity(), storeWeb);
                    return true;
                } else if (url.toLowerCase().startsWith("tel")) {
                    // Opens the dialer with the number filled in; no call is placed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } else if (url.toLowerCase().startsWith("market")
                        || url.toLowerCase().startsWith("intent")) {
                    // Market and intent URLs are parsed as plain URIs and opened in a new task.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (BaseWebAppFragment.this != null) {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.toLowerCase().contains("line://")) {
                    String storeWeb = url.replace("palmpleweb", "https");
                    StoveUtils.openNewWebPage(getActivity(), storeWeb);
                    return true;
                } else if (url.toLowerCase().startsWith("appstore")
                        || url.toLowerCase().startsWith("tstore")
                        || url.toLowerCase().startsWith("onestore")
                        || url.toLowerCase().startsWith("amzn")) {
                    // Tries the store app first. If starting it throws, a web page chosen by the
                    // prefix is opened instead. The method returns true either way.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        if (BaseWebAppFragment.this != null) {
                            startActivity(intent);
                        }
                        return true;
                    } catch (Exception localException) {
                        // Store app not available: open the store's web page instead
                        if (url.toLowerCase().startsWith("onestore")
                                || url.toLowerCase().startsWith("tstore")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("http://onesto.re"));
                            if (BaseWebAppFragment.this != null) {
                                startActivity(intent);
                            }
                            return true;
                        } else if (url.toLowerCase().startsWith("appstore")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("http://me2.do/apps"));
                            if (BaseWebAppFragment.this != null) {
                                startActivity(intent);
                            }
                            return true;
                        } else if (url.toLowerCase().startsWith("amzn")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("https://www.amazon.com/getandroidapp"));
                            if (BaseWebAppFragment.this != null) {
                                startActivity(intent);
                            }
                            return true;
                        }
                        return true;
                    }

                } else if (url.contains("stovecommunity://")
                        || url.contains("stovecommunitys://")) {
                    try {
                        String surl = url;
                        if (url.contains("stovecommunity://")) {
                            // "stovecommunity://" to "http://"
                            surl = url.replace("stovecommunity://", "http://");
                        } else {
                            // "stovecommunitys://" to "https://"
                            surl = url.replace("stovecommunitys://", "https://");
                        }

                        String charset = "UTF-8";
                        surl = URLDecoder.decode(surl, charset);


                        JSONObject params = new JSONObject();
                        params.put("ui_num", 200);
                        params.put("commnunity_url", surl);

                        FeedBridge.getInstance().openFeedMainWindow(getActivity(),
                                params.toString(), new FeedViewCloseListener() {
                                    @Override
                                    public void onClose(View v) {
                                    }

                                    @Override
                                    public void onBack(View v) {
                                    }
                                });

                        // The URL is always consumed, even when building the parameters fails.
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return true;
                    }
                }

                // No branch matched, so the WebView loads the URL itself.
                return false;
            }

            return true;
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

            boolean bHome = false, bBack = false, bForward = false;

            if (mWvContent != null) {
                if (mFirstUrl != null) {
                    if (!TextUtils.isEmpty(mFirstUrl) && (mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) || mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl()))) {
                        bHome = false;
                    } else {
                        bHome = true;
                    }

                    if (mWvContent.canGoBack() && !mFirstUrl.equalsIgnoreCase(mWvContent.getUrl()) && !mFirstUrl.equalsIgnoreCase(mWvContent.getOriginalUrl())) {
                        bBack = true;
                    } else {
                        bBack = false;
                    }
                } else {
                    bHome = false;
                    bBack = mWvContent.canGoBack();
                }

                // Forward depends only on the WebView's history, whatever mFirstUrl holds.
                bForward = mWvContent.canGoForward();

                if (BaseWebAppFragment.this != null) {
                    invalidateNavigation(bHome, bBack, bForward);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                // Only presence is logged, because these cookies hold header values, including the
                // access token.
                String cookies = cookieManager.getCookie(url);
                StoveLogger.d(TAG, "cookies: " + (cookies != null ? "set" : "none"));
            }


        }

    }

    /**
     * Updates the navigation bar state.
     *
     * @param bHome
     * @param bBack
     * @param bForward
     */
    public abstract void invalidateNavigation(boolean bHome, boolean bBack, boolean bForward);


}
