/*
 * Runs an in-app purchase through a payment web page in a WebView and reports the outcome through
 * StoveNotifier.notifyPurchase. After onCreate reads the request from the activity intent, the
 * fragment fetches item info, then an order with an auth code, and only then loads the billing
 * URL. Each step hands off to the next through a LoadTask listener, and a 90001 return code
 * refreshes the access token and repeats that step. The WebViewClient watches page loads and the
 * return URL, while the JS bridge delivers the final result to sendResult. The isLoading and
 * isFinishing flags are shared by the client, both timers, back handling and the result path, and
 * decide whether a timeout or a back press still applies.
 */
package com.fenvozo.stovesdkcore.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;
import com.fenvozo.stovesdkcore.StoveConfig;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveCore;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.iab.mycard.MyCardConfirmOrderResult;
import com.fenvozo.stovesdkcore.iab.mycard.Response;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.MyCardOrderLoader;
import com.fenvozo.stovesdkcore.models.PurchaseModel;
import com.fenvozo.stovesdkcore.models.billing.ItemInfoResult;
import com.fenvozo.stovesdkcore.models.billing.OrderResult;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.Currency;
import java.util.Locale;

public class MyCardIabFragment extends StoveCoreIabFragment implements StoveJSBridgeInterface {
    private static final String TAG = MyCardIabFragment.class.getName();

    /**
     * Time allowed, 25 000 ms, between seeing the return URL and receiving the result through the
     * JS bridge; after that receiveResultTimer reports a network error.
     */
    private final static long RECEIVE_RESULT_TIMEOUT = 25 * 1000;
    /**
     * Time allowed, 15 000 ms, for one page to get from onPageStarted to onPageFinished before
     * loadingTimeoutTimer reports a network error.
     */
    private final static long LOADING_TIMEOUT = 15 * 1000;

    private final int REQ_PERMISSION = 99;

    /**
     * Besides being hidden on a failed result, this view is the handler used to post work from
     * WebView callbacks, timers and the bridge onto the view's thread.
     */
    private FrameLayout flDummy;
    private ProgressBar pbMyCard;
    private WebView wvMyCard;
    private String billingUrl;

    /**
     * While true, back presses are ignored, page starts show the progress bar instead of arming
     * the load timer, and onPageFinished leaves the WebView hidden; sendResult and
     * sendNetworkError reset it.
     */
    private boolean isFinishing; // 웹뷰에서 결제 인증 후 종료시 true
    /**
     * Read by loadingTimeoutTimer and by back handling, which will not go back or cancel mid-load;
     * cancel and sendNetworkError clear it.
     */
    private boolean isLoading; // 웹뷰에서 페이지 로딩 중 true

    /**
     * Bound to wvMyCard in initView with this fragment as its interface, so page scripts reach
     * invoke and invokeSync.
     */
    private StoveJSBridge bridge;

    private Response response;
    /**
     * Set from a successful order result and put into the billing URL by requestPayment.
     */
    private String authCode;

    /**
     * Built in onCreate only when initPurchase succeeds, so it can be null; every use checks for
     * that first.
     */
    private AlertDialog cancelConfirmDialog;

    /**
     * Chooses how a failed payment result is shown in sendResult: a dialog that waits for the user
     * when true, a dev toast otherwise.
     */
    private boolean showErrorDialog;

    /**
     * Replaced by the item's subscribe flag once item info loads with code 0.
     */
    private String mSubscriptionYn = "N"; // 일단은 N으로 셋팅.

    /**
     * Handles the item-info response started in onCreate: code 0 stores the market item id and
     * price and moves on to ordering, 90001 refreshes the access token and asks again with this
     * same listener, and any other code or a null result ends the purchase with a notification.
     */
    private LoadTask.OnLoadListener<ItemInfoResult> itemInfoListener = new LoadTask.OnLoadListener<ItemInfoResult>() {
        @Override
        public void onLoadSuccess(ItemInfoResult itemInfoResult) {
            if (itemInfoResult != null) {
                int returnCode = itemInfoResult.getReturn_code();
                String returnMessage = itemInfoResult.getReturn_message();

                if (0 == returnCode) {
                    // These two values feed MyCardOrderLoader in getMyCardOrderId.
                    marketItemID = itemInfoResult.getContext().getMarketItemID();
                    marketItemPrice = itemInfoResult.getContext().getPrice();

                    mSubscriptionYn = itemInfoResult.getContext().getSubscribe_yn();
                    // Without a market item id no order is requested, so the purchase ends with
                    // code 31111; the price is not checked here.
                    if (marketItemID == null) {
                        StoveToast.showDevToast(getActivity(), "Purchase", 31111, "MarketItemId is null");
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 31111, "MarketItemId is null", payload));
                        // The dialog is dismissed before finish so it does not outlive the
                        // finishing activity; the same order is kept on every exit path below.
                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }
                        finish();
                    }
                    else {
                        getMyCardOrderId(onOrderLoadListener);
                    }
                }
                else if (90001 == returnCode) {
                    // On a successful refresh the item-info request is simply repeated; a failed
                    // refresh or empty token ends the purchase with code 40000.
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errCode, String message, String accesstoken) {
                            if ((errCode == 0) && (! StoveUtils.isNull(accesstoken))) {
                                // Currency.getInstance(Locale.TAIWAN) yields the code TWD, the
                                // same currency onCreate asks for.
                                Currency currency = Currency.getInstance(Locale.TAIWAN);
                                String currencyStr = currency.getCurrencyCode();
                                getItemInfo(currencyStr, itemInfoListener);
                            }
                            else {
                                if (pbMyCard != null) {
                                    pbMyCard.setVisibility(View.GONE);
                                }
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                                    cancelConfirmDialog.dismiss();
                                }
                                finish();
                            }
                        }
                    });
                }
                else {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));
                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }
                    finish();
                }
            }
            else {
                // A null result is reported as a session error with code 40000.
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", payload));
                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                    cancelConfirmDialog.dismiss();
                }
                finish();
            }
        }

        @Override
        public void onLoadFail(int errCode, String errMessage) {
            // Loader failures pass their own code and message straight through to the
            // notification.
            if (pbMyCard != null) {
                pbMyCard.setVisibility(View.GONE);
            }
            StoveToast.showDevToast(getActivity(), "Purchase", errCode, errMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errCode, errMessage, payload));
            if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.dismiss();
            }
            finish();
        }
    };
    /**
     * Handles the order request: code 0 stores the order id, payload and auth code and opens the
     * billing page; 90001 refreshes the token and re-requests the order; other codes or a null
     * result end the purchase.
     */
    private LoadTask.OnLoadListener<OrderResult> onOrderLoadListener = new LoadTask.OnLoadListener<OrderResult>() {
        @Override
        public void onLoadSuccess(OrderResult orderResult) {
            if (orderResult != null) {
                int returnCode = orderResult.getReturn_code();
                String returnMessage = orderResult.getReturn_message();
                if (0 == returnCode) {
                    orderId = orderResult.getContext().getOrderID();
                    // The payload from the order replaces the one read from the intent, so every
                    // later notification carries this value.
                    payload = orderResult.getContext().getPayload();
                    authCode = orderResult.getContext().getAuthCode();
                    // requestPayment loads into wvMyCard, so this success path needs the view
                    // created by onCreateView.
                    requestPayment();
                }
                else if (90001 == returnCode) {
                    StoveCore.refreshAccessToken(getActivity(), new StoveCoreInterface.OnRefreshAccessTokenCallback() {
                        @Override
                        public void onComplete(int errCode, String message, String accesstoken) {
                            if ((errCode == 0) && (! StoveUtils.isNull(accesstoken))) {
                                getMyCardOrderId(onOrderLoadListener);
                            }
                            else {
                                if (pbMyCard != null) {
                                    pbMyCard.setVisibility(View.GONE);
                                }
                                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Session Error. Check Platform Server.");
                                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000, "Session Error. Check Platform Server.", orderId, payload));
                                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                                    cancelConfirmDialog.dismiss();
                                }
                                finish();
                            }
                        }
                    });
                }
                else {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }
                    StoveToast.showDevToast(getActivity(), "Purchase", returnCode, returnMessage);
                    StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, payload));
                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }
                    finish();
                }
            }
            else {
                // Here a null result is reported as a network error, code 40000.
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }
                StoveToast.showDevToast(getActivity(), "Purchase", 40000, "Network Error.");
                StoveNotifier.notifyPurchase(new PurchaseModel(requestId, 40000,"Network Error.", payload));
                if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                    cancelConfirmDialog.dismiss();
                }
                finish();
            }
        }

        @Override
        public void onLoadFail(int errCode, String errMessage) {
            if (pbMyCard != null) {
                pbMyCard.setVisibility(View.GONE);
            }
            StoveToast.showDevToast(getActivity(), "Purchase", errCode, errMessage);
            StoveNotifier.notifyPurchase(new PurchaseModel(requestId, errCode, errMessage, payload));
            if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.dismiss();
            }
            finish();
        }
    };
    /**
     * Keeps all navigation inside the WebView, tracks page loads for the load timeout, spots the
     * return URL and turns listed main-frame load errors into a network failure.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Before the return URL, each page start marks loading and arms the 15 s timer; after
            // it, only the progress bar is shown while the WebView stays hidden.
            if (!isFinishing) {
                isLoading = true;
                loadingTimeoutTimer.start();
            }
            else {
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Clearing the flag and timer first means a finished page never times out, whether or
            // not isFinishing is set.
            isLoading = false;
            loadingTimeoutTimer.cancel();

            super.onPageFinished(view, url);

            // After the return URL the WebView stays hidden, so the user sees only the progress
            // bar until the result arrives.
            if (!isFinishing) {
                if (pbMyCard != null) {
                    pbMyCard.setVisibility(View.GONE);
                }
                view.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every navigation in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        // Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // API 24 and above call the request form; it delegates to the string form so both
            // paths behave alike.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {

            // shouldInterceptRequest runs off the UI thread, so the view change and timer start
            // are posted to flDummy; the request itself still goes through the default handling
            // below. Any request whose URL contains this path counts.
            if (url.contains("/MyCardPay/Return")) { //결제 결과 리시브
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        wvMyCard.setVisibility(View.GONE);
                        isFinishing = true;
                        // From here the result must reach invoke within 25 s, or
                        // receiveResultTimer reports a network error.
                        receiveResultTimer.start();
                    }
                });
            }

            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request) {

            // API 21 and above call this form; it delegates by URL string.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            StoveLogger.d(TAG, "onReceivedError: " + errorCode + ", " + description + ", " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only the listed error codes end the payment; any other code is only logged.
            switch(errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_UNKNOWN:
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    // sendNetworkError is posted to flDummy rather than called directly, so it
                    // runs after this callback has returned.
                    flDummy.post(new Runnable() {
                        @Override
                        public void run() {
                            sendNetworkError();
                        }
                    });
                    break;
            }
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Only main-frame failures are forwarded, so a failing image or script inside the page
            // does not end the purchase.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }
    };
    /**
     * Ticks every 500 ms with no tick work; on finish it reports a network error only if
     * isFinishing is still set, which sendResult clears when a result arrives.
     */
    private CountDownTimer receiveResultTimer = new CountDownTimer(RECEIVE_RESULT_TIMEOUT, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isFinishing) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        sendNetworkError();
                    }
                });
            }
        }
    };
    /**
     * Same shape: after 15 s it reports a network error only while isLoading is still true.
     */
    private CountDownTimer loadingTimeoutTimer = new CountDownTimer(LOADING_TIMEOUT, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (isLoading) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        sendNetworkError();
                    }
                });
            }
        }
    };
    /**
     * The positive button confirms and ends the purchase through cancel; the negative button only
     * closes the dialog and payment continues.
     */
    private DialogInterface.OnClickListener cancelConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                cancel();
            }
            else {
                dialog.dismiss();
            }
        }
    };

    public MyCardIabFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remote WebView debugging is turned on only from KitKat, where the API exists, and only
        // when logging is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StoveConfig.STOVE_FLAG_SHOW_LOG) {
            WebView.setWebContentsDebuggingEnabled(true);
        }


        // The online config value is compared to "true" ignoring case; a missing key or any other
        // value leaves error dialogs off.
        String showDialog = OnlineSetting.getInstance().getConfigInfo().get("SHOW_MYCARD_ERROR_DIALOG_BY_STOVE");
        if (showDialog != null && showDialog.equalsIgnoreCase("true")) {
            showErrorDialog = true;
        }
        else {
            showErrorDialog = false;
        }

        // The request id, message and payload come from the hosting activity's intent; the
        // purchase chain starts only when initPurchase accepts the message.
        if (getActivity().getIntent() != null) {
            requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
            String msg = getActivity().getIntent().getStringExtra("palmple_message");
            payload = getActivity().getIntent().getStringExtra("payload");

            if (initPurchase(msg)) {
                Currency currency = Currency.getInstance(Locale.TAIWAN);
                String currencyStr = currency.getCurrencyCode();

                // First network step; itemInfoListener drives the rest of the chain.
                getItemInfo(currencyStr, itemInfoListener);


                // Built now but shown later by onBackPressed when the page history is deep; not
                // cancelable, so only its two buttons close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.passwordreset_alert_notice_backkey_button_cancel);
                builder.setMessage(R.string.common_alert_notice_cancel_payment);
                builder.setPositiveButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, cancelConfirmListener);
                builder.setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_cancel, cancelConfirmListener);
                builder.setCancelable(false);
                cancelConfirmDialog = builder.create();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_iab_mycard, container, false);

        initView(v);

        // The progress bar shows from the start because item info and the order load before any
        // page appears.
        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Looks up the three views, sets up the WebView with JavaScript and DOM storage for the
     * payment page and the bridge, then attaches the client and the bridge.
     */
    private void initView(View view) {
        flDummy = (FrameLayout) view.findViewById(R.id.flDummy);
        pbMyCard = (ProgressBar) view.findViewById(R.id.pbMyCard);
        wvMyCard = (WebView) view.findViewById(R.id.wvMyCard);

        WebSettings webSettings = wvMyCard.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // setTextZoom(100) keeps page text at its own size regardless of the system font scale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setTextZoom(100);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            wvMyCard.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            wvMyCard.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wvMyCard.setWebViewClient(webViewClient);

        // Page calls made through this bridge arrive at invoke.
        bridge = new StoveJSBridge();
        bridge.addBridgeTo(wvMyCard);
        bridge.setBridgeInterface(this);
    }

    /**
     * Starts an order load from the stored market item id and price, the multi-character flag,
     * payload, rMemberNo and rNicknameNo; the result goes to the given listener, which is
     * onOrderLoadListener at both call sites.
     */
    private void getMyCardOrderId(final LoadTask.OnLoadListener<OrderResult> listener) {
        StoveLogger.d(TAG, "getMyCardOrderId()");
        LoadTask task = new MyCardOrderLoader(getActivity(), false, marketItemID, marketItemPrice, isMultiCharacterGame, payload, rMemberNo, rNicknameNo, listener);
        LoadManager.startLoad(task);
    }


    /**
     * Builds the billing URL from authCode and loads it, which starts page-load tracking in
     * webViewClient.
     */
    private void requestPayment() {
        String customUrl = OnlineSetting.getInstance().getConfigInfo().get("MYCARD_PAY_URL");
        // With no MYCARD_PAY_URL config the auth code is formatted into
        // StoveURL.MYCARD_WEB_BILLING_URL; otherwise it is appended as a query, e.g. config P and
        // code A1 give P?authCode=A1.
        if (StoveUtils.isNull(customUrl)) {
            billingUrl = String.format(StoveURL.MYCARD_WEB_BILLING_URL, authCode);
        }
        else {
            billingUrl = customUrl + "?authCode=" + authCode;
        }
        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.VISIBLE);
        }
        wvMyCard.loadUrl(billingUrl);
    }

    // 결제결과
    private void sendResult(String cmdJson, String args) {
        // Clearing isFinishing and stopping the timer first keeps receiveResultTimer from
        // reporting a network error after a real result.
        isFinishing = false;
        receiveResultTimer.cancel();

        // Drops the first and last character and unescapes quotes, e.g. "{\"k\":\"0\"}" becomes
        // {"k":"0"}; args shorter than two characters make substring throw.
        String json = args.substring(1, args.length() - 1).replace("\\\"", "\"");
        MyCardConfirmOrderResult result = StoveGson.gson.fromJson(json, MyCardConfirmOrderResult.class);
        if (result != null) {
            // The return code arrives as a string; a non-numeric value makes parseInt throw out of
            // invoke.
            final int returnCode = Integer.parseInt(result.getReturnCode());
            final String returnMessage = result.getReturnMessage();

            // All view and dialog work below is posted to flDummy instead of being done here.
            if (0 == returnCode) {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pbMyCard != null) {
                            pbMyCard.setVisibility(View.GONE);
                        }
                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }
                        StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);
                        // Success is reported with the order id and payload, then the screen
                        // closes.
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));
                        finish();
                    }
                });
            }
            else {
                flDummy.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pbMyCard != null) {
                            pbMyCard.setVisibility(View.GONE);
                        }
                        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                            cancelConfirmDialog.dismiss();
                        }
                        flDummy.setVisibility(View.GONE);

                        // The failure is notified before any dialog, so the caller has the result
                        // even while the dialog waits for the user.
                        StoveNotifier.notifyPurchase(new PurchaseModel(requestId, returnCode, returnMessage, orderId, payload));

                        // With showErrorDialog the screen stays open until the user confirms;
                        // otherwise it closes right after a dev toast.
                        if (showErrorDialog) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.common_ui_label_pagetitle);
                            builder.setMessage(returnMessage);
                            builder.setNegativeButton(R.string.setting_alert_notice_dropoutsecond_button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();


                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                        else {
                            StoveToast.showDevToast(getContext(), "Purchase", returnCode, returnMessage);
                            finish();
                        }
                    }
                });
            }
        }
        else {
            // When Gson yields no object, the order is failed with code -1 through
            // failToConfirmOrder instead of notifying directly.
            flDummy.post(new Runnable() {
                @Override
                public void run() {
                    if (pbMyCard != null) {
                        pbMyCard.setVisibility(View.GONE);
                    }
                    if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.dismiss();
                    }
                    StoveToast.showDevToast(getContext(), "Purchase", -1, "MyCardConfirmOrderResult is null");
                    failToConfirmOrder(-1, "MyCardConfirmOrderResult is null");
                }
            });
        }
    }

    @Override
    public Object invokeSync(String cmdJson, String args) throws Throwable {
        return null;
    }

    @Override
    public void invoke(String cmdJson, String args) throws Throwable {
        StoveLogger.d(TAG, "invoke action : " + cmdJson);
        StoveLogger.d(TAG, "args1: " + args);

        switch (cmdJson) {
            case "closeCommunity":
                sendResult(cmdJson, args);
                break;
            default:
                break;
        }
    }

    /**
     * Ignored once the return URL is seen. If the WebView can go back and its history has under
     * three entries, it goes back unless a page is loading, e.g. billing page plus one linked page
     * (size 2); with three or more the cancel dialog asks first; with no history, cancel runs
     * directly when not loading.
     */
    public void onBackPressed() {
        if (!isFinishing) {
            if (wvMyCard != null && wvMyCard.canGoBack()) {
                WebBackForwardList backForwardList = wvMyCard.copyBackForwardList();
                if (backForwardList.getSize() < 3) {
                    if (!isLoading) {
                        wvMyCard.goBack();
                    }
                }
                else {
                    if (cancelConfirmDialog != null && !cancelConfirmDialog.isShowing()) {
                        cancelConfirmDialog.show();
                    }
                }
            }
            else {
                if (!isLoading && this != null) {
                    cancel();
                }
            }
        }
    }

    /**
     * Stops load tracking, notifies code 31105 with the payload, then finishes; reached from a
     * back press with no history or from the dialog's positive button.
     */
    private void cancel() {
        isLoading = false;
        loadingTimeoutTimer.cancel();
        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.GONE);
        }
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }

        StoveLogger.d(TAG, "Cancel to purchase a item");
        StoveNotifier.notifyPurchase(new PurchaseModel(this.requestId, 31105, "User canceled", payload));
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();

            if (this == null) {
                return;
            }
        }
        finish();
    }

    /**
     * Common end for timeouts and load errors: clears both flags and cancels both timers so
     * neither can fire again, then shows a retry-later toast and fails the order with code -1.
     */
    private void sendNetworkError() {
        isLoading = false;
        isFinishing = false;
        loadingTimeoutTimer.cancel();
        receiveResultTimer.cancel();

        if (pbMyCard != null) {
            pbMyCard.setVisibility(View.GONE);
        }
        if (cancelConfirmDialog != null && cancelConfirmDialog.isShowing()) {
            cancelConfirmDialog.dismiss();
        }

        StoveToast.showToast(getContext(), R.string.common_alert_notice_try_again_later);
        failToConfirmOrder(-1, "Network Error");
    }

}
