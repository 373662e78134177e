package com.fenvozo.stovesdk.feed.community;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.community.fragment.CommunityMainFragment;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenResponse;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.data.FileChooerData;
import com.fenvozo.stovesdk.feed.utils.CommunityUtil;
import com.fenvozo.stovesdk.feed.utils.CreateFeedWatcher;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.utils.RealPathUtil;
import com.fenvozo.stovesdk.feed.view.FeedWebView;
import com.fenvozo.stovesdk.feed.view.QosFeedView;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.StoveLogBridge;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.InitializeEntity;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.PhoneUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResFromNet so that CommunityNetwork, created in init with this view as its receiver,
 * can report token and media-upload results back to it.
 */
@SuppressLint("ViewConstructor")
public class CommnunityContentView extends QosFeedView implements ResFromNet {

    private static final String TAG = CommnunityContentView.class.getSimpleName();
    /**
     * Selects which community URL QosFeedUtils.getCommunityUrl returns, whether init loads a page
     * at once (isCommunityMode), and, when it is 206, the guestbook URL path in loadWebView.
     */
    private int mUiId = 0;
    /**
     * Static, so a callback stored by one instance's web-form chooser is answered by whichever
     * instance receives onAttachResult; it is cleared there after one delivery.
     */
    private static ValueCallback<Uri> mUploadMessage;

    /**
     * Static, like mUploadMessage; set by onShowFileChooser and answered and cleared in
     * onAttachResult.
     */
    private static ValueCallback<Uri[]> mFilePathCallback;

    /**
     * Set only by loadWebView(String) and returned to the page by the requestTempCardNo action;
     * "-1" is sent when it is null or empty.
     */
    private String mTempCardNo;

    private ImageButton mBtnBack;
    private ImageButton mBtnClose;
    private ImageButton mBtnCloseLeft;

    private LinearLayout mMainWebView;
    private Context mContext;
    private ProgressBarDialog mProgressBarDialog;
    private CommunityNetwork mCommunityNetwork;
    private GuestBookInfo mGuestBookInfo;

    private CommunityParam mCommunityParam;
    /**
     * Remembers which token action is waiting for a CommunityNetwork reply, so onResponse can pick
     * the right JSON fields; an empty string means nothing is pending, and a second request before
     * the reply replaces the first.
     */
    private String mInvokeAction = "";
    /**
     * Non-null only after openFileChooserFromInvoke has run; while isFromInvoke is true,
     * onAttachResult sends the picked file to uploadMedia instead of the WebView callbacks.
     */
    private FileChooerData mFileChooerData;

    /**
     * False unless the COMMUNITY_CLOSE_BUTTON_POSITION setting holds a value other than RIGHT;
     * read by showButton to choose which close button appears.
     */
    private boolean mIsShowLeftCloseButton = false;
    /**
     * Hosts that may load inside the web view; it is filled from the COMMUNITY_ALLOWED_HOST
     * setting in init, and hasHost compares against it.
     */
    private ArrayList<String> mHostArray;

    /**
     * Created on first use and reused while it is showing, so repeated SDK events update one
     * dialog; the confirm button clears it so the next event builds a fresh one.
     */
    private AlertDialog mStoveAlertDialog = null;


    /**
     * The only constructor that sets mGuestBookInfo, which loadWebView dereferences when uiId is
     * 206.
     */
    public CommnunityContentView(Context context, int uiId, CommunityParam data, GuestBookInfo bookInfo, FeedViewListener feedViewListener) {
        super(context,feedViewListener);
        mUiId = uiId;
        mCommunityParam = data;
        mGuestBookInfo = bookInfo;
        init(context);
    }

    /**
     * Leaves mGuestBookInfo null, so it suits every UI id except the guestbook one.
     */
    public CommnunityContentView(Context context, int uiId, CommunityParam data, FeedViewListener feedViewListener) {
        super(context, feedViewListener);
        mUiId = uiId;
        mCommunityParam = data;
        init(context);
    }

    /**
     * Unregisters the SDK event listener when the view leaves the window, so events no longer
     * close a view that is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the registration only if it is still this instance's listener, so a newer view
        // that registered its own listener keeps it.
        if (StoveSdk.getInstance().getCommunityViewListener() == stoveEventListener) {
            StoveSdk.getInstance().setCommunityViewListener(null);
        }
    }

    /**
     * Receives the result of the attach screen started by CommunityMainFragment.startAttach and
     * hands the picked file to whichever path asked for it.
     */
    public void onAttachResult(Intent intent) {
        // The chooseMedia path: a missing file answers the page with an error, and a found file is
        // stored and uploaded, with the reply arriving later in onResponse or in one of the error
        // callbacks.
        if (mFileChooerData != null && mFileChooerData.isFromInvoke()) {
            if (getResultUri(getContext(), intent) == null) {
                bridge.callback("chooseMedia",
                        bridge.buildError("error", "not found data", "-1"), bridge
                                .buildError("error", "not found data", "-1"));

                // Resets the shared chooser state so a later web-form pick is not mistaken for a
                // chooseMedia request.
                mFileChooerData.init();
            } else {
                Uri uri = getResultUri(getContext(), intent);
                mFileChooerData.setFileUri(uri);
                uploadMedia(uri);
            }
        } else {
            // The web-form path: both callback styles get the same result, and null tells the
            // WebView that nothing was picked.
            Uri uri = getResultUri(getContext(), intent);
            if (uri == null) {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                }
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(new Uri[]{uri});
                }
            }
            // Cleared after one delivery, so a late or duplicate result does not reach a callback
            // that was already answered.
            mUploadMessage = null;
            mFilePathCallback = null;
        }
    }

    /**
     * The back key is given to the page: on key down it emits native:back on the page's EventBus,
     * and the page decides whether to navigate or close.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                feedWebView.loadUrl("javascript:EventBus.$emit('native:back');");
            }
            // Both the down and up events are consumed, so the activity never sees the back key
            // while this view has focus.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }



    /**
     * Registered with StoveSdk in init; it shuts the community view when the SDK reports an event
     * or asks for views to close.
     */
    StoveCoreInterface.StoveEventListener stoveEventListener = new StoveCoreInterface.StoveEventListener() {
        @Override
        public void notifyStoveEventAction(int returnCode, String message, boolean isHeartbeat) {
            // Without the alert dialog the view reports the event and closes at once; otherwise
            // showStoveAlertDialog runs the same steps only after the user confirms.
            if (!Stove.useStoveAlertDialog()) {
                StoveNotifier.notifyEventIdResult(returnCode, message, isHeartbeat);
                if (StoveSdk.getInstance().getViewListener() != null) {
                    StoveSdk.getInstance().getViewListener().closeView();
                }
                StoveSdk.getInstance().setCommunityViewListener(null);
                feedViewListener.closeContentView(0, "Success");
            } else {
                showStoveAlertDialog(returnCode, message, isHeartbeat);
            }
        }

        // Closes the SDK's other view and this one, and clears the community registration, with no
        // event reported.
        @Override
        public void closeView() {
            if (StoveSdk.getInstance().getViewListener() != null) {
                StoveSdk.getInstance().getViewListener().closeView();
            }
            StoveSdk.getInstance().setCommunityViewListener(null);
            feedViewListener.closeContentView(0, "Success");
        }
    };

    /**
     * Sets up the whole view. The network check comes first, and when it fails nothing is
     * inflated, so the view fields stay null and the caller only gets the close callback.
     */
    protected void init(Context context) {
        if (!StoveUtils.isAvailableNetwork(context)) {
            feedViewListener.closeContentView(39001, "Network Error");
            return;
        }

        // Registered before anything else, so SDK events can close the view even while the page is
        // still loading.
        StoveSdk.getInstance().setCommunityViewListener(stoveEventListener);

        setClipChildren(false);
        mContext = context;

        // Resets the stored request time that invoke checks with isOverTimeResquestOAT before it
        // issues a new online token.
        CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);

        // On platforms older than Lollipop, CookieSyncManager must exist before setWebViewCookies
        // calls CookieSyncManager.getInstance, which throws if createInstance has not run.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so every findViewById below searches that layout.
        layoutInflater.inflate(R.layout.relative_layout_community_content, this);

        mMainWebView = (LinearLayout) findViewById(R.id.linear_webview);

        layoutSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_swiperefresh);
        // Pull-to-refresh is disabled; the layout is only used to show the loading spinner between
        // loadWebView and onPageFinished.
        layoutSwipeRefresh.setEnabled(false);
        feedWebView = (FeedWebView) findViewById(R.id.webview_feed);
        feedWebView.setWebViewClient(new FeedWebviewClient());
        // These openFileChooser overloads are not part of the public WebChromeClient API; older
        // WebView versions find them by name, and onShowFileChooser covers Lollipop and later.
        feedWebView.setWebChromeClient(new WebChromeClient() {
            // openFileChooser for Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // Only logs; this overload keeps no callback, so nothing later answers it.
                StoveLogger.d(TAG, "openFileChooser < 3.0");
            }

            // openFileChooser for Android 3.0+
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {

                StoveLogger.d(getClass().getName(), "openFileChooser 3.0 <= Android Version < 4.1 : "
                        + acceptType);

                // Passes an empty capture so the 4.1 overload does the work for both older
                // signatures.
                openFileChooser(uploadFile, acceptType, "");

            }

            // openFileChooser for Android 4.1+
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {

                StoveLogger.d(getClass().getName(), "openFileChooser 4.1 <= Android Version < 5.0 : "
                        + acceptType + "  capture : " + capture);

                // With no accept type given, all three media families are offered.
                if (TextUtils.isEmpty(acceptType)) {
                    acceptType = "image/* video/* audio/*";
                }
                // Stored before the fragment is looked up; onAttachResult later delivers the
                // chosen Uri to it.
                mUploadMessage = uploadFile;
                // The attach screen can only be opened when the view was built with an Activity
                // context and the stove_content container holds a CommunityMainFragment; otherwise
                // nothing is shown.
                if (mContext instanceof Activity) {
                    android.app.FragmentManager fm = ((Activity) mContext).getFragmentManager();

                    android.app.Fragment f = fm.findFragmentById(R.id.stove_content);
                    if (f != null && f instanceof CommunityMainFragment) {

                        f = (CommunityMainFragment) f;
                        if (f != null) {
                            ((CommunityMainFragment) f).startAttach(acceptType);
                        }
                    }
                }

            }

            // Lollipop and later: joins the page's accept types and asks CommunityMainFragment to
            // open the attach screen.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                StoveLogger.d(TAG, "onShowFileChooser 5 < fileChooserParams.getAcceptTypes() : " + Arrays.toString(fileChooserParams.getAcceptTypes()));

                mFilePathCallback = filePathCallback;

                String acceptType = "";
                String[] types = fileChooserParams.getAcceptTypes();
                for (String acceptTypes : types) {

                    if (acceptTypes != null && acceptTypes.length() != 0) {
                        acceptType += acceptTypes;
                        if (types.length > 1) {
                            acceptType += ";";
                        }
                    }

                }

                // An array that is empty or holds only empty strings falls back to all three media
                // families.
                if (acceptType.length() == 0) {
                    acceptType = "image/* video/* audio/*";
                }

                if (mContext instanceof Activity) {
                    android.app.FragmentManager fm = ((Activity) mContext).getFragmentManager();

                    android.app.Fragment f = fm.findFragmentById(R.id.stove_content);
                    if (f != null && f instanceof CommunityMainFragment) {

                        f = (CommunityMainFragment) f;
                        if (f != null) {
                            ((CommunityMainFragment) f).startAttach(acceptType);
                        }
                        // True tells the WebView that a chooser is open and that mFilePathCallback
                        // will be answered later.
                        return true;

                    }

                }


                // Reached when no CommunityMainFragment is found, so the WebView is told that no
                // chooser was opened.
                return false;
            }

        });

        // The translucent dark background shows around the white web view, which is inset by the
        // margins set in layoutViewMarginInit.
        setBackgroundColor(Color.parseColor("#99000000"));
        feedWebView.setBackgroundColor(Color.WHITE);

        // The bridge is attached before any page loads, so the page can call invoke as soon as it
        // starts.
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(feedWebView);
        bridge.setBridgeInterface(this);

        // All three buttons start hidden; showButton reveals one close button after the configured
        // delay.
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setVisibility(View.GONE);

        mBtnClose = (ImageButton) findViewById(R.id.btnClose);
        mBtnClose.setImageResource(R.drawable.btn_sdk_x);
        mBtnClose.setVisibility(View.GONE);

        mBtnCloseLeft = (ImageButton) findViewById(R.id.btnCloseLeft);
        mBtnCloseLeft.setImageResource(R.drawable.btn_sdk_x);
        mBtnCloseLeft.setVisibility(View.GONE);

        // Needs mMainWebView and both close buttons, so it must run after the findViewById calls
        // above.
        layoutViewMarginInit();

        setEventAction();

        // Resets the shared feed-creation flags, so state left by an earlier view does not carry
        // over.
        CreateFeedWatcher.getInstance().setCreateFeed(false);
        CreateFeedWatcher.getInstance().setForceStop(false);

        // The network helper reports back through this view's ResFromNet methods with request ids
        // 1 and 3.
        mCommunityNetwork = new CommunityNetwork(context, this);

        // In milliseconds; the setting is given in seconds, so a value of "3" becomes 3000, and
        // with no setting the buttons appear on the next main-loop turn.
        int mWebViewButtonDelayTime = 0;

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_DELAY_TIME") &&
                !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get
                        ("COMMUNITY_DELAY_TIME"))) {
            // A value that is not an integer makes Integer.valueOf throw a NumberFormatException,
            // which init does not catch.
            int time = Integer.valueOf(OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_DELAY_TIME"));
            mWebViewButtonDelayTime = (time * 1000);
        }

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_CLOSE_BUTTON_POSITION") &&
                !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get
                        ("COMMUNITY_CLOSE_BUTTON_POSITION"))) {
            // Only RIGHT, compared without case, keeps the right-hand button, so LEFT, left or any
            // other text shows the left one.
            mIsShowLeftCloseButton = !"RIGHT".equalsIgnoreCase
                    (OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_CLOSE_BUTTON_POSITION"));
        }

        // Posted to the main looper so the button update runs on the UI thread after the delay.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showButton();
            }
        }, mWebViewButtonDelayTime);

        mHostArray = new ArrayList<>();

        if (OnlineSetting.getInstance().getConfigInfo().containsKey("COMMUNITY_ALLOWED_HOST") &&
                !TextUtils.isEmpty(OnlineSetting.getInstance().getConfigInfo().get
                        ("COMMUNITY_ALLOWED_HOST"))) {

            // The setting is URL-encoded JSON of the form {"host":["h1","h2"]}; it is decoded and
            // each array entry is added in order.
            String s = OnlineSetting.getInstance().getConfigInfo().get("COMMUNITY_ALLOWED_HOST");
            try {
                String decodeString = URLDecoder.decode(s, "UTF-8");
                StoveLogger.d(TAG, "decodeString : " + decodeString);

                JSONObject object = new JSONObject(decodeString);
                JSONArray jsonArray = object.getJSONArray("host");
                for (int i = 0; i < jsonArray.length(); i++) {
                    mHostArray.add(jsonArray.getString(i));
                    StoveLogger.d(TAG, "jsonArray.getString(i) : " + jsonArray.getString(i));
                }

            } catch (Exception e) {
                // A decode or JSON failure is only printed, and any hosts added before the failure
                // stay in the list; an empty list sends every ordinary link to the external
                // browser.
                e.printStackTrace();
            }
        }

        StoveLogger.i(TAG,"mWebViewButtonDelayTime : " + mWebViewButtonDelayTime);
        StoveLogger.i(TAG,"mIsLeftCloseButton : " + mIsShowLeftCloseButton);

        // Other modes skip the load here, leaving it to a caller to call one of the loadWebView
        // methods.
        if (QosFeedUtils.isCommunityMode(mUiId)) {
            loadWebView();
        }
    }


    /**
     * Wires the three buttons; the back button is hidden by showButton, and both close buttons end
     * the view with 0 "Success".
     */
    private void setEventAction() {

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back only when the WebView has history; otherwise the click does nothing.
                if (feedWebView.canGoBack()) {
                    feedWebView.goBack();
                }
            }
        });

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedViewListener.closeContentView(0, "Success");
            }
        });

        mBtnCloseLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedViewListener.closeContentView(0, "Success");
            }
        });

    }


    /**
     * Runs after the configured delay and shows exactly one of the two close buttons, keeping the
     * back button hidden.
     */
    private void showButton() {
        mBtnBack.setVisibility(View.GONE);
        if (mIsShowLeftCloseButton) {
            mBtnClose.setVisibility(View.GONE);
            mBtnCloseLeft.setVisibility(View.VISIBLE);
        } else {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnCloseLeft.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the page for mUiId, first setting cookies for the target host and then sending the
     * header map with the request.
     */
    public void loadWebView() {

        // The spinner is started through post, so it runs after the view is laid out;
        // onPageFinished stops it.
        post(new Runnable()
        {
            public void run()
            {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });

        String location;

        // 206: guestbook screen, URL is formatted with member and nickname numbers
        if(mUiId == 206) {
            location = QosFeedUtils.getCommunityUrl(mUiId);

            // is_mine fills the URL with the signed-in account's member and nickname numbers, and
            // otherwise with those of the guestbook's owner from mGuestBookInfo.
            if (mGuestBookInfo.is_mine()) {
                location = String.format(location, Stove.getAccountInfo().getMember_no(), Stove.getAccountInfo().getNicknameNo());
            } else {
                location = String.format(location, mGuestBookInfo.getMember_no(), mGuestBookInfo.getNickname_no());
            }

        } else {
            // Every UI id other than 206 uses the URL with board key and tag parameters added.
            location = getCommunityDefaultUrl();
        }

        // Cookies have to be written before loadUrl, or the first request to the host goes out
        // without them.
        setWebViewCookies(location);
        StoveLogger.i(TAG, " getWebViewHeader() : " + getWebViewHeader());
        StoveLogger.i(TAG, "loadWebView url : " + location);
        feedWebView.loadUrl(location, getWebViewHeader());
    }


    /**
     * Loads the default community URL with the given temporary card number added, and stores that
     * number for the requestTempCardNo action.
     */
    public void loadWebView(String tempCardNo) {
        StoveLogger.i(TAG, "loadWebView tempCardNo : " + tempCardNo);
        mTempCardNo = tempCardNo;
        post(new Runnable()
        {
            public void run()
            {
                layoutSwipeRefresh.setRefreshing(true);
            }
        });
        String location = getCommunityDefaultUrl();
        String url;
        // Picks the separator by whether a query already exists: "base" becomes
        // "base?temp_card_no=7", and "base?board_key=b1" becomes
        // "base?board_key=b1&temp_card_no=7".
        if (location.contains("?")) {
            url = location + "&" + "temp_card_no=" + tempCardNo;
        } else {
            url = location + "?" + "temp_card_no=" + tempCardNo;
        }
        setWebViewCookies(url);
        StoveLogger.i(TAG, "loadWebView url : " + url);
        StoveLogger.i(TAG, "getWebViewHeader() : " + getWebViewHeader());
        feedWebView.loadUrl(url, getWebViewHeader());
    }

    /**
     * Replaces the auth and context cookies for the page's host, so the page receives current
     * tokens and device and game details with its first request.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setWebViewCookies(String url) {

        String[] extraRemovalCookieSet = {"authorization", "authorizationm", "authorizationr", "Authorizationm", "account_type", "characterNo"};
        // The listed names are removed first, so values from an earlier session or account do not
        // stay beside the new ones.
        StoveUtils.removeCookie(url, extraRemovalCookieSet);

        // Cookies are set on the host that CommunityUtil derives from the URL rather than on the
        // full URL.
        String host = CommunityUtil.getCommunityHost(url);
        CookieManager cookieManager = CookieManager.getInstance();

        // Older platforms keep cookies in CookieSyncManager, so they are synced before and after
        // the writes to push the changes into the WebView.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(host, "authorization=" + CommunityAccessTokenManager.getOnlineAccessToken(mContext));
        cookieManager.setCookie(host, "authorizationm=" + CommunityAccessTokenManager.getMobileAccessToken(context));
        cookieManager.setCookie(host, "authorizationr=" + CommunityAccessTokenManager.getOnlineRefreshToken(mContext));
        cookieManager.setCookie(host, "gameno=" + QosFeedUtils.getGameNo());
        cookieManager.setCookie(host, "characterNo=" + Stove.getAccountInfo().getNicknameNo());
        cookieManager.setCookie(host, "ADID=" + StoveShare.getAdvertisingId(mContext));
        cookieManager.setCookie(host, "GameID=" + OnlineSetting.getInstance().getGameId());
        cookieManager.setCookie(host, "account_type=" + Stove.getAccountType());

        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            cookieManager.setCookie(host, "GDS-Info=" + gdsInfo);
        }
        // Written as language-country, for example "en-US"; a locale with no country gives "en-",
        // and a locale with an empty language adds no cookie.
        Locale lang = Locale.getDefault();
        if(lang.getLanguage() != null && lang.getLanguage().length() > 0) {
            cookieManager.setCookie(host, "Accept-Language=" +
                    lang.getLanguage() + "-" + lang.getCountry());
        }
        // GDS-Info and ServerID are sent only when they hold a value, so an empty value never
        // overwrites what the page has.
        String worldId = Stove.getWorld_id();
        if (!TextUtils.isEmpty(worldId)) {
            cookieManager.setCookie(host, "ServerID=" + worldId);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        StoveLogger.d(TAG, "doamin : " + host);
    }

    /**
     * Builds the extra headers that go with each loadUrl call, mostly mirroring the cookies set in
     * setWebViewCookies.
     */
    private Map<String, String> getWebViewHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("OS-Type", "A");
        // The platform API level as text, for example "28".
        headers.put("OS-Version", "" + Build.VERSION.SDK_INT);
        headers.put("SDK-Version", "1.9.7.4");
        Locale lang = Locale.getDefault();
        if(lang.getLanguage() != null && lang.getLanguage().length() > 0) {
            headers.put("Accept-Language", lang.getLanguage() + "-" + lang.getCountry());
        }
        // The same optional values as in the cookies: GDS-Info and ServerID are added only when
        // not empty.
        String gdsInfo = StoveShare.getGdsInfo(context);
        if (!TextUtils.isEmpty(gdsInfo)) {
            headers.put("GDS-Info", gdsInfo);
        }
        headers.put("ADID", StoveShare.getAdvertisingId(mContext));
        headers.put("GameID", OnlineSetting.getInstance().getGameId());
        // Appending an empty string turns the account type value into text for the header map.
        headers.put("account_type", Stove.getAccountType() + "");
        String worldId = Stove.getWorld_id();
        if (!TextUtils.isEmpty(worldId)) {
            headers.put("ServerID", worldId);
        }
        return headers;
    }

    /**
     * Appends board_key, r_tag and w_tag to the base URL, each with "?" when no query exists yet
     * and "&" after that.
     */
    private String getCommunityDefaultUrl() {
        String url = QosFeedUtils.getCommunityUrl(mUiId);
        // With board key "b1", read tags ["a","b"] and write tags ["c"], "base" becomes
        // "base?board_key=b1&r_tag=a,b&w_tag=c"; a null key or an empty tag list adds nothing for
        // that part.
        if (mCommunityParam != null && mCommunityParam.getBoardKey() != null) {
            if (url.contains("?")) {
                url += "&" + "board_key=" + mCommunityParam.getBoardKey();
            } else {
                url += "?" + "board_key=" + mCommunityParam.getBoardKey();
            }
        }

        if (mCommunityParam != null && mCommunityParam.getExtension() != null) {
            if (mCommunityParam.getExtension().getRead() != null && mCommunityParam.getExtension().getRead().size() != 0) {
                if (url.contains("?")) {
                    url += "&" + "r_tag=";
                } else {
                    url += "?" + "r_tag=";
                }
                // Tags are joined with commas and none follows the last, so ["a","b"] adds "a,b".
                for (int i = 0; i < mCommunityParam.getExtension().getRead().size(); i++) {
                    url += mCommunityParam.getExtension().getRead().get(i);
                    if (i != mCommunityParam.getExtension().getRead().size() - 1) {
                        url += ",";
                    }
                }

            }
            // Write tags are handled the same way as read tags, and the ? check runs again because
            // earlier parts may already have opened the query.
            if (mCommunityParam.getExtension().getWrite() != null && mCommunityParam.getExtension().getWrite().size() != 0) {
                if (url.contains("?")) {
                    url += "&" + "w_tag=";
                } else {
                    url += "?" + "w_tag=";
                }
                for (int i = 0; i < mCommunityParam.getExtension().getWrite().size(); i++) {
                    url += mCommunityParam.getExtension().getWrite().get(i);
                    if (i != mCommunityParam.getExtension().getWrite().size() - 1) {
                        url += ",";
                    }
                }
            }
        }

        return url;
    }


    @Override
    protected void applyAccessToken() {
        super.applyAccessToken();
    }


    /**
     * Routes link clicks through customShouldOverrideUrlLoading, stops the spinner once a page
     * finishes, and logs page errors.
     */
    private class FeedWebviewClient extends WebViewClient {

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            StoveLogger.i(TAG,"FeedWebviewClient onPageStarted : " + url);
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Newer platforms call this overload; it takes the URL from the request and uses the
         * shared routing.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest
                request) {

            StoveLogger.i(TAG, "(Build.VERSION_CODES.N) FeedWebviewClient " +
                    "shouldOverrideUrlLoading : " + request.getUrl().toString());

            return customShouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Older platforms call this string overload, and both overloads use the same routing so
         * behaviour matches.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String
                url) {

            StoveLogger.i(TAG, "FeedWebviewClient shouldOverrideUrlLoading : " + url);

            return customShouldOverrideUrlLoading(view, url);
        }

        /**
         * Checked in order: the stovebrowser scheme, then links starting with the app package
         * name, then hosts outside the allow list, and only allowed hosts load in this web view.
         */
        private boolean customShouldOverrideUrlLoading(WebView view, String url) {
            StoveLogger.i(TAG, "customShouldOverrideUrlLoading : " + url);
            if (url.contains("stovebrowser://")){
                try {
                    String subUrlString = url.replace("stovebrowser://", "");
                    String decodeUrl = URLDecoder.decode(subUrlString, "UTF-8");
                    StoveLogger.i(TAG, "subUrlString : " + subUrlString);
                    StoveLogger.i(TAG, "URLUtil.isValidUrl(subUrlString) : " + URLUtil.isValidUrl(subUrlString));
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(decodeUrl));
                    mContext.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.toLowerCase().startsWith(getContext().getPackageName())) {
                // A link starting with the app package name is passed to the app through
                // StoveNotifier.notifyScheme, and then the community view closes with 0 "Success".
                Uri uri	= Uri.parse(url);
                Intent intent = new Intent();
                intent.setData(uri);
                StoveNotifier.notifyScheme(intent);
                feedViewListener.closeContentView(0, "Success");

            } else if(!hasHost(url)) {
                // A URL that fails to parse or whose host is not allowed opens in an outside app;
                // with no app to handle it, the exception is only printed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Allowed hosts are loaded again by hand in the same web view.
                view.loadUrl(url);
            }

            // Every path that completes returns true, so the WebView never loads a link by itself;
            // the branches above have already acted on it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            StoveLogger.i(TAG,"FeedWebviewClient onPageFinished : " + url);
            // Waits 500 ms before hiding the spinner and only touches it while the layout is
            // shown.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (layoutSwipeRefresh.isShown()) {
                        layoutSwipeRefresh.setRefreshing(false);
                    }
                }
            }, 500);
            super.onPageFinished(view, url);
        }

        /**
         * Both onReceivedError overloads only log the failure and keep the WebView's default
         * handling; no error page or close is triggered.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void
        onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + request
                    .getUrl().toString() + "  errorCode : " + error.getErrorCode() +
                    "  description : " + error.getDescription());
            super.onReceivedError(view, request, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            StoveLogger.i(TAG, "FeedWebviewClient onReceivedError : " + failingUrl +
                    "  errorCode : " + errorCode + "  description : " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }


    @Override
    public Object invokeSync(String action, String args) throws Throwable {
        return null;
    }


    /**
     * Dispatches the page's bridge actions; most of them answer through bridge.callback under the
     * same action name, with an error object in both error slots when they fail.
     */
    @Override
    public void invoke(String action, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + action);
        StoveLogger.d(TAG, "args1: " + args);
        switch (action) {
            case "requestAccessToken":
                // When isOverTimeResquestOAT reports true, the action is remembered and an online
                // token is issued, with the reply arriving in onResponse with reqID 1.
                if (CommunityAccessTokenManager.isOverTimeResquestOAT(mContext)) {
                    mInvokeAction = action;
                    requestOnlineAccessToken();
                } else {
                    CommunityAccessTokenManager.initLastTimeResquestOAT(mContext);
                    // Otherwise the request time is reset and the whole view closes with -1 "Fail"
                    // instead of answering the page.
                    feedViewListener.closeContentView(-1, "Fail");
                }
                break;
            case "requestAccessTokenM":
                // Remembered before the core token refresh, so onResponse can send back
                // authorizationm once the online token has been issued.
                mInvokeAction = action;
                requestMobileAccessToken();
                break;
            case "closeCommunity":
                closeCommnunity(args);
                break;
            case "requestTempCardNo":
                JSONObject jsonObject = new JSONObject();
                try {
                    // The page receives {"requestTempCardNo": value}, with "-1" in place of a
                    // missing or empty card number.
                    if (mTempCardNo != null && !mTempCardNo.equals("")) {
                        jsonObject.put("requestTempCardNo", mTempCardNo);
                    } else {
                        jsonObject.put("requestTempCardNo", "-1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(action, null, jsonObject.toString());
                break;
            case "openShareSheet":
                openShareSheet(action, args);
                break;
            case "syncAccessToken":

                // Empty arguments get an error callback, and non-empty ones end the case with no
                // reply.
                if (TextUtils.isEmpty(args)) {
                    bridge.callback(action,
                            bridge.buildError("error", "arguments is empty"),
                            bridge.buildError("error", "arguments is empty"));
                    return;
                }
                break;

            case "chooseMedia":
                StoveLogger.i(TAG, "androidOS : " + Build.VERSION.RELEASE);
                // The native chooser is used only on API 19 with release exactly 4.4.2; every
                // other platform is answered at once with temp_card_no "-1".
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && Build.VERSION.RELEASE.equals("4.4.2")) {
                    openFileChooserFromInvoke(action, args);
                } else {
                    try {
                        JSONObject chooseJSONObject = new JSONObject();
                        chooseJSONObject.put("temp_card_no", "-1");
                        bridge.callback("chooseMedia", null, chooseJSONObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Answers with a Gson-serialised InitializeEntity; missing push id and push type
            // become empty strings so the page always finds both fields.
            case "getDeviceInfo":
                InitializeEntity initializeEntity = new InitializeEntity();
                initializeEntity.setMarket_game_id(OnlineSetting.getInstance().getMarketGameId());
                initializeEntity.setGame_version(StoveUtils.getAppVersion(mContext));
                initializeEntity.setDevice_info(StoveUtils.getDeviceInfo(mContext));

                String pushId = StoveShare.getPushId(mContext);
                if (!StoveUtils.isNull(pushId)) {
                    initializeEntity.setPush_id(pushId);
                } else {
                    initializeEntity.setPush_id("");
                }

                String pushType = StoveShare.getPushType(mContext);
                if (!StoveUtils.isNull(pushType)) {
                    initializeEntity.setPush_type(pushType);
                } else {
                    initializeEntity.setPush_type("");
                }

                com.google.gson.Gson gson = new com.google.gson.Gson();
                String deviceInfo = gson.toJson(initializeEntity);
                bridge.callback("getDeviceInfo", null, deviceInfo);
                break;

            case "getGDSInfo":
                String gdsInfo = StoveShare.getGdsInfo(getContext());
                // An empty GDS value is reported as an error rather than sent as an empty result.
                if (!TextUtils.isEmpty(gdsInfo)) {
                    bridge.callback("getGDSInfo", null, gdsInfo);
                } else {
                    bridge.callback("getGDSInfo", bridge.buildError("error", "empty"), bridge.buildError("error", "empty"));
                }
                break;

            // Forwards the page's arguments to the app as received_data inside a result with
            // return_code 0 and api_id 35; nothing is sent back to the page.
            case "sendingDataToClient":
                JSONObject jsO = new JSONObject();
                try {
                    jsO.put("return_code", 0);
                    jsO.put("return_message", "Success");
                    jsO.put("api_id", 35);
                    jsO.put("received_data", args);
                    StoveNotifier.notifyResult(jsO.toString());
                } catch (JSONException e) {
                    StoveLogger.e(TAG, "sendingDataToClient Exception : " + e.getLocalizedMessage());
                }
                break;
            case "sendCustomAction":
                // The arguments must be JSON; a parse failure throws out of invoke. When
                // custom_action_info is present only that object is logged, otherwise the whole
                // argument string is.
                JSONObject sendCustomAction = new JSONObject(args);
                StoveLogBridge logBridge = StoveLogBridge.getInstance(context);

                if (sendCustomAction.has("custom_action_info")) {
                    logBridge.sendCustomActionJson(sendCustomAction.getJSONObject("custom_action_info").toString(), null, -1);

                } else {
                    logBridge.sendCustomActionJson(args, null, -1);
                }
                break;


            default:
                // Unknown actions are echoed back, so action "ping" with args "{}" returns
                // "ping__{}".
                String result = action + "__" + args;
                bridge.callback(action, null, result);
                break;
        }

    }

    /**
     * Records the request time before issuing, so the next requestAccessToken can be checked
     * against it.
     */
    private void requestOnlineAccessToken() {
        CommunityAccessTokenManager.setLastTimeResquestOAT(mContext);

        mCommunityNetwork.issueOnlineAccessToken();
    }

    /**
     * Refreshes the core access token first; only a successful, non-null token leads on to issuing
     * the online token, whose reply is handled in onResponse.
     */
    private void requestMobileAccessToken() {
        StoveCore.refreshAccessToken(getContext(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
            @Override
            public void onComplete(int returnCode, String errorMessage, String accessToken) {
                if (returnCode == 0 &&
                        !StoveUtils.isNull(accessToken)) {
                    mCommunityNetwork.issueOnlineAccessToken();
                } else {
                    bridge.callback("requestAccessTokenM",
                            bridge.buildError("error", "can't refresh token", "-1"),
                            bridge.buildError("error", "can't refresh token", "-1"));
                    // Clears the pending action only when it is still this one, so a newer pending
                    // request is not dropped.
                    if (mInvokeAction.equals("requestAccessTokenM")) {
                        mInvokeAction = "";
                    }
                }
            }
        });
    }

    /**
     * Closes the view with a code and message taken from the page; does nothing when no listener
     * is set.
     */
    public void closeCommnunity(String args) {
        if (feedViewListener != null) {
            // Null or the literal text "null" counts as a plain close with 0 "Success".
            if (args == null || args.equals("null")) {
                feedViewListener.closeContentView(0, "Success");
            } else {
                try {
                    // {"return_code":1,"return_message":"x"} closes with 1 and "x"; a missing key
                    // or bad JSON closes with 39002 "Invalid Param".
                    JSONObject argJSONObject = new JSONObject(args);
                    int retrunCode = argJSONObject.getInt("return_code");
                    String returnMessage = argJSONObject.getString("return_message");
                    feedViewListener.closeContentView(retrunCode, returnMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                    feedViewListener.closeContentView(39002, "Invalid Param");
                }
            }
        }
    }

    @Override
    protected void hideButtonCreateFeed() {
        super.hideButtonCreateFeed();
    }

    /**
     * Clears the page only while a network connection is reported and the web view exists.
     */
    public void ifPlayingYoutubeThenStop() {
        if (PhoneUtils.isNetworkConnected(getContext())) {
            if (feedWebView != null) {
                feedWebView.loadUrl("");
                feedWebView.stopLoading();
            }
        }
    }

    /**
     * Reads the url field from the JSON arguments and opens the platform share sheet with it.
     */
    private void openShareSheet(String action, String args) {

        if (QosFeedUtils.isEmptyOrNullString(action))
            return;

        try {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            JsonElement el = gson.fromJson(args, JsonElement.class);
            // A missing url key makes get return null, so the getAsString call below throws a
            // NullPointerException, which is caught further down.
            JsonElement element = el.getAsJsonObject().get("url");

            String urlString = element.getAsString();

            if (urlString.length() == 0) {
                bridge.callback(action,
                        bridge.buildError("error", "is empty"),
                        bridge.buildError("error", "is empty"));
            }

            openNativeShareSheet(urlString);
        } catch (NullPointerException ex) {
            // Null arguments or a missing url end here and answer the page with an error.
            StoveLogger.e(TAG, "", ex);
            bridge.callback(action, bridge.buildError("error", "is null", "-1")
                    , bridge.buildError("error", "is empty"));
        }
    }

    /**
     * Shares the text through an ACTION_SEND chooser titled with the share_feed string; a null or
     * empty URL opens nothing.
     */
    private void openNativeShareSheet(String urlString) {
        if (QosFeedUtils.isNotEmptyOrNullString(urlString)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, urlString);
            getContext().startActivity(Intent.createChooser(sendIntent,
                    mContext.getString(R.string.share_feed)));
        }
    }

    /**
     * Handles replies from CommunityNetwork; for reqID 1 the reply is chosen by mInvokeAction, and
     * for reqID 3 the temp card number is returned with the uploaded file's Uri.
     */
    @Override
    public void onResponse(int reqID, Object object) {
        StoveLogger.i(TAG, "onResponse reqID : " + reqID + "  object : " + object);
        // 1: online access token issued, 3: feed media created
        if (reqID == 1) {
            // Both tokens are read from CommunityAccessTokenManager rather than from the response
            // object, and the pending action is cleared after the callback.
            if (mInvokeAction.equals("requestAccessToken")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorization", CommunityAccessTokenManager.getOnlineAccessToken(mContext));
                    jsonObject.put("authorizationr", CommunityAccessTokenManager.getOnlineRefreshToken(mContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            } else if (mInvokeAction.equals("requestAccessTokenM")) {
                // The mobile-token request gets only authorizationm back, read after the online
                // token was issued.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authorizationm", CommunityAccessTokenManager.getMobileAccessToken(mContext));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                bridge.callback(mInvokeAction, null, jsonObject.toString());
                mInvokeAction = "";
            }

        } else if (reqID == 3) {
            try {
                JSONObject jsonObject = new JSONObject();
                // For an upload the response object is the temp card number string; any failure in
                // building the reply is sent as an upload error.
                String tempCardNo = (String) object;
                jsonObject.put("temp_card_no", tempCardNo);
                jsonObject.put("uri", mFileChooerData.getFileUri());
                bridge.callback("chooseMedia", null, jsonObject.toString());
                mFileChooerData.init();
                StoveLogger.i(TAG, "CommunityNetwork.CREEATE_FEED_MEDIA");
            } catch (Exception e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", bridge.buildError("error", "can't upload media ", "-1")
                        , bridge.buildError("error", "can't upload media", "-1"));
            }

            // The progress dialog shown by uploadMedia is dismissed on success, and the error
            // callbacks dismiss it too.
            if (mProgressBarDialog != null) {
                if (mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
            }
        }
    }

    /**
     * Error replies from CommunityNetwork: reqID 1 errors go to the pending token action, and
     * reqID 3 errors go to chooseMedia.
     */
    @Override
    public void onErrorResponse(int reqID, Object error) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);
        if (reqID == 1) {

            // The error text is parsed as a CommunityAccessTokenResponse, so the page gets the
            // server's message and code.
            if (!mInvokeAction.equals("") && error != null) {
                CommunityAccessTokenResponse response = new com.google.gson.Gson().fromJson(error.toString(), CommunityAccessTokenResponse.class);
                bridge.callback(mInvokeAction,
                        bridge.buildError("error", response.getMessage(), response.getCode() + ""),
                        bridge.buildError("error", response.getMessage(), response.getCode() + ""));
            } else {
                // With no pending action or no error body, a generic error is sent under whatever
                // mInvokeAction holds.
                bridge.callback(mInvokeAction,
                        bridge.buildError("error", "can't refresh token", "-1"),
                        bridge.buildError("error", "can't refresh token", "-1"));
            }
            mInvokeAction = "";

        } else if (reqID == 3) {
            if (mProgressBarDialog != null) {
                if (mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
            }
            try {
                // The upload error is expected as a JSONObject with return_code and
                // return_message; any other type or a missing key falls back to a generic upload
                // error.
                JSONObject errorJSONObject = (JSONObject) error;
                String errorCode = errorJSONObject.getString("return_code");
                String errorMsg = errorJSONObject.getString("return_message");

                bridge.callback("chooseMedia", bridge.buildError("error", errorMsg, errorCode),
                        bridge.buildError("error", errorMsg, errorCode));
            } catch (Exception e) {
                e.printStackTrace();
                bridge.callback("chooseMedia", bridge.buildError("error", "can't upload media ", "-1"),
                        bridge.buildError("error", "can't upload media", "-1"));
            }

            // Resets the chooser state so the next pick starts fresh.
            mFileChooerData.init();
        }
    }

    /**
     * Network-level failures: token requests are answered only when one is pending, and uploads
     * get a Network error and a reset chooser state.
     */
    @Override
    public void onCommonError(int reqID, Object error) {
        if (reqID == 1) {
            if (!mInvokeAction.equals("")) {
                bridge.callback(mInvokeAction, bridge.buildError("error", "Network error", "-1")
                        , bridge.buildError("error", "Network error", "-1"));
                mInvokeAction = "";
            }

        } else if (reqID == 3) {
            bridge.callback("chooseMedia", bridge.buildError("error", "Network error", "-1")
                    , bridge.buildError("error", "Network error", "-1"));

            mFileChooerData.init();

            if (mProgressBarDialog != null) {
                if (mProgressBarDialog.isShowing()) {
                    mProgressBarDialog.dismiss();
                }
            }

        }

    }

    /**
     * Turns an attach result into a Uri, or null when the intent or its data is missing.
     */
    private Uri getResultUri(Context context, Intent data) {
        Uri result = null;
        if (data != null) {
            String filePath;
            // Before KitKat the intent's data string is used as it is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                filePath = data.getDataString();
            } else {
                // From KitKat on, the content Uri is resolved to a file path and given the file
                // scheme, so "/a/b.jpg" becomes "file:/a/b.jpg"; a path that cannot be resolved
                // gives null.
                String realPath = data.getData() == null ? null : RealPathUtil.getRealPath(context, data.getData());
                filePath = realPath == null ? null : "file:" + realPath;
            }
            if (filePath != null) {
                result = Uri.parse(filePath);
            }
        }
        StoveLogger.d(TAG, "getResultUri : " + result);
        return result;
    }

    /**
     * Starts the chooseMedia flow: reads accept_type and temp_card_no from the arguments, stores
     * them in the shared FileChooerData and opens the attach screen.
     */
    private void openFileChooserFromInvoke(String action, String args) {
        try {
            JSONObject argJSONObject = new JSONObject(args);
            String acceptType = argJSONObject.getString("accept_type");
            String tempCardNo = argJSONObject.getString("temp_card_no");
            // Setting isFromInvoke makes onAttachResult send the picked file to uploadMedia
            // instead of the WebView callbacks.
            mFileChooerData = FileChooerData.getInstance();
            mFileChooerData.setIsFromInvoke(true);
            mFileChooerData.setAcceptType(acceptType);
            mFileChooerData.setTempCardNo(tempCardNo);

            // Needs an Activity context holding CommunityMainFragment in stove_content; without it
            // nothing opens and the page gets no reply.
            if (mContext instanceof Activity) {
                android.app.FragmentManager fm = ((Activity) mContext).getFragmentManager();

                android.app.Fragment f = fm.findFragmentById(R.id.stove_content);
                if (f != null && f instanceof CommunityMainFragment) {

                    f = (CommunityMainFragment) f;
                    if (f != null) {
                        ((CommunityMainFragment) f).startAttach(acceptType);
                    }
                }
            }

        } catch (Exception e) {
            // Bad or missing JSON fields are reported to the page as an arguments error.
            e.printStackTrace();
            bridge.callback(action,
                    bridge.buildError("error", "arguments is empty", "-1"), bridge
                            .buildError("error", "arguments is empty", "-1"));
        }
    }

    /**
     * Checks the picked file and, if it passes, uploads it through
     * CommunityNetwork.createFeedMedia, with the reply handled under reqID 3.
     */
    private void uploadMedia(Uri uri) {
        File file = new File(uri.getPath());
        StoveLogger.d(TAG, "file.exists() : " + file.exists());
        // A path that does not exist is answered with an error and the chooser state is reset.
        if (!file.exists()) {
            bridge.callback("chooseMedia",
                    bridge.buildError("error", "arguments is empty", "-1"), bridge
                            .buildError("error", "arguments is empty", "-1"));
            mFileChooerData.init();
        } else {
            StoveLogger.d(TAG, "file.length() : " + file.length());
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes; a file of exactly that size passes
            // and one byte more is refused with a toast.
            if (file.length() > 10 * 1024 * 1024) {
                bridge.callback("chooseMedia",
                        bridge.buildError("error", "arguments is empty", "-1"), bridge
                                .buildError("error", "arguments is empty", "-1"));

                Toast.makeText(mContext, R.string.too_big_image_file, Toast.LENGTH_SHORT).show();
                mFileChooerData.init();
            } else {
                // The progress dialog is shown through post so it runs on the view's UI thread,
                // and it is reused if one already exists.
                post(new Runnable() {
                    public void run() {
                        if (mProgressBarDialog == null) {
                            mProgressBarDialog = new ProgressBarDialog(mContext);
                        }

                        if (!mProgressBarDialog.isShowing()) {
                            mProgressBarDialog.show();
                        }
                    }
                });
                // The upload carries the current online access token, the media type and temp card
                // number from FileChooerData, and the file size in bytes.
                String accessToken = CommunityAccessTokenManager.getOnlineAccessToken(mContext);
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("access_token", accessToken);
                paramMap.put("card_no", "");
                paramMap.put("media_type", mFileChooerData.getMediaType());
                paramMap.put("media_file_size", String.valueOf(file.length()));
                paramMap.put("temp_card_no", mFileChooerData.getTempCardNo());
                paramMap.put("game_no", QosFeedUtils.getGameNo());
                paramMap.put("reg_type", "SYS");

                mCommunityNetwork.createFeedMedia(paramMap, file);

            }
        }
    }

    /**
     * Margins depend on orientation, so they are worked out again after each configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutViewMarginInit();
    }



    /**
     * Converts dp to pixels with the screen density and rounds, so 25 at density 1.5 gives 37.5,
     * which rounds to 38.
     */
    public int mathMargin(int margin) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.round(margin * dm.density);
    }

    /**
     * Casts mContext to Activity, so the view must be built with an Activity context.
     */
    protected boolean isNowLandscape() {
        DisplayMetrics matrix = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(matrix);

        // A square display counts as portrait.
        return matrix.widthPixels > matrix.heightPixels;
    }

    /**
     * Sets margins in dp for the web container and both close buttons: landscape uses a wider side
     * inset (40) and a smaller top inset (25), and portrait leaves 42 on top with 10 on the other
     * sides.
     */
    public void layoutViewMarginInit() {

        RelativeLayout.LayoutParams mainView = (RelativeLayout.LayoutParams) mMainWebView.getLayoutParams();

        RelativeLayout.LayoutParams buttonClose = (RelativeLayout.LayoutParams) mBtnClose.getLayoutParams();

        RelativeLayout.LayoutParams leftButtonClose = (RelativeLayout.LayoutParams) mBtnCloseLeft.getLayoutParams();

        if (isNowLandscape()) {
            mainView.topMargin = mathMargin(25);
            mainView.bottomMargin = mathMargin(25);
            mainView.leftMargin = mathMargin(40);
            mainView.rightMargin = mathMargin(40);

            buttonClose.topMargin = mathMargin(25);
            buttonClose.rightMargin = mathMargin(9);

            leftButtonClose.topMargin = mathMargin(25);
            leftButtonClose.leftMargin = mathMargin(9);

        } else {

            mainView.topMargin = mathMargin(42);
            mainView.bottomMargin = mathMargin(10);
            mainView.leftMargin = mathMargin(10);
            mainView.rightMargin = mathMargin(10);

            buttonClose.topMargin = mathMargin(11);
            buttonClose.rightMargin = mathMargin(11);

            leftButtonClose.topMargin = mathMargin(11);
            leftButtonClose.leftMargin = mathMargin(11);

        }

        // The changed params are set back on each view so the new margins are applied.
        mMainWebView.setLayoutParams(mainView);
        mBtnClose.setLayoutParams(buttonClose);
        mBtnCloseLeft.setLayoutParams((leftButtonClose));

    }


    /**
     * True only when the URL parses and its host equals an allow-list entry, ignoring case.
     */
    private boolean hasHost(String urlString) {

        // An empty allow list matches nothing, so every ordinary link opens outside.
        if (mHostArray == null || mHostArray.size() == 0) {
            return false;
        }

        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        String host = url.getHost();
        StoveLogger.d(TAG, "host : " + host);

        for (int i = 0; i < mHostArray.size(); i++) {
            if (host.equalsIgnoreCase(mHostArray.get(i))) {
                return true;
            }
        }


        return false;

    }


    /**
     * Shows the SDK event message in a dialog that cannot be cancelled; only its confirm button
     * reports the event and closes the views.
     */
    private void showStoveAlertDialog(final int returnCode, final String message, final boolean fromHeartbeat) {
        // Reused while it exists, so a second event only replaces the message and the button's
        // action, and confirming reports the latest event.
        if (mStoveAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            mStoveAlertDialog = builder.create();
        }

        mStoveAlertDialog.setMessage(message);
        mStoveAlertDialog.setCancelable(false);
        mStoveAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                mContext.getString(com.fenvozo.stovesdk.R.string.passwordreset_alert_notice_changepassword_button_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared before closing, so a later event builds a new dialog instead of
                        // reusing this dismissed one.
                        mStoveAlertDialog = null;
                        StoveNotifier.notifyEventIdResult(returnCode, message, fromHeartbeat);
                        StoveSdk.getInstance().setCommunityViewListener(null);
                        if (StoveSdk.getInstance().getViewListener() != null) {
                            StoveSdk.getInstance().getViewListener().closeView();
                        }

                        dialog.dismiss();
                        feedViewListener.closeContentView(0, "Success");

                    }
                });




        // A dialog already on screen is not shown a second time; it just shows the updated text.
        if (!mStoveAlertDialog.isShowing()) {
            mStoveAlertDialog.show();
        }
    }
}
