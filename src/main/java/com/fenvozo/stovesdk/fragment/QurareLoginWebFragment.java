/*
 * Hosts the web page that moves a Palmple login over to a Stove session. On creation it reads the
 * page URL from the online config key TRANSFER_PALMPLE_WEBVIEW_URL; if the URL is missing, it
 * reports error 39002 and finishes instead of building the page. When QurareFile holds a stored
 * ticket, its transfer_token, member_no and login_type reach the page both as request headers and
 * as cookies for the URL's host. The page then drives everything else through invoke, and each
 * call to finish here is preceded by a StoveNotifier report carrying request type 30 and the
 * launching request id.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.Gson;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveLoginInfoManager;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.data.qurare.LoginInfoResult;
import com.fenvozo.stovesdkcore.data.qurare.QurareFile;
import com.fenvozo.stovesdkcore.models.AccountInfo;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.models.LoginInfo;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QurareLoginWebFragment extends BaseWebFragment {
    private static final String TAG = "QurareLoginWebFragment";

    private Button mBtnClose;
    /**
     * Page address taken from the online config. It stays null when the config key is missing, and
     * that null is what stops onCreateView from running layoutInit.
     */
    private String mTransferUrl;
    /**
     * Id read from the launching intent's palmple_requestid extra and echoed in every notification
     * so the caller can match the result to its request. It stays null if the activity has no
     * intent.
     */
    private String mRequestId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QurareLoginWebFragment self = QurareLoginWebFragment.this;
        if(getActivity().getIntent() != null) {
            // The extra is read through a wrapper that logs the call and does not call
            // getStringExtra on a null intent.
            mRequestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
        }
        // The URL counts as missing both when the key is absent and when its value is empty, so a
        // config entry of "" also takes the error path.
        if (!OnlineSetting.getInstance().getConfigInfo().containsKey("TRANSFER_PALMPLE_WEBVIEW_URL") || (TextUtils.isEmpty((CharSequence) OnlineSetting.getInstance().getConfigInfo().get("TRANSFER_PALMPLE_WEBVIEW_URL")))) {
            final int errorCode = 39002; final String errorMsg = "Need TRANSFER_PALMPLE_WEBVIEW_URL !";
            StoveToast.showDevToast(getActivity(), "TransferWebFragment",errorCode ,errorMsg);
            // The failure is reported before finish, so the caller receives the 39002 result even
            // though no page is ever shown.
            StoveNotifier.notifyBaseModel(new BaseResult(30, mRequestId, errorCode, errorMsg));
            if(self != null) {
                finish();
            }
        }
        else {
            mTransferUrl = OnlineSetting.getInstance().getConfigInfo().get("TRANSFER_PALMPLE_WEBVIEW_URL");
        }
        View v = inflater.inflate(R.layout.qurare_login_webview_fragment,container,false);
        // The layout is inflated on both paths, so a view is always returned. Without a URL it
        // comes back with no listeners, no web view setup and no page load.
        if(self != null && mTransferUrl != null) {
            layoutInit(v);
        }

        return v;
    }

    private void layoutInit(View v) {
        mBtnClose = (Button) v.findViewById(R.id.btnClose);
        // Closing with the button is reported as a cancel with code 39003, unlike the page's
        // closeWebview action, which reports 0.
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int errorCode = 39003; final String errorMsg = "User canceled";
                StoveNotifier.notifyBaseModel(new BaseResult(30, QurareLoginWebFragment.this.mRequestId, errorCode, errorMsg));
                QurareLoginWebFragment.this.finish();
            }
        });

        mWvContent = (WebView) v.findViewById(R.id.webview);
        HashMap<String, String> httpHeaderMap = new HashMap<>();

        // Stored login data is read separately here and in setWebViewCookies. With no ticket
        // stored, the page is loaded with an empty header map and no login cookies.
        JSONObject loginInfoJSObject = QurareFile.getLoginInfo(getContext());
        boolean existUserInfo = QurareFile.existTicket(loginInfoJSObject);
        if(existUserInfo) {
            httpHeaderMap.put("transfer_token", QurareFile.getTicket(loginInfoJSObject));
            httpHeaderMap.put("member_no", String.valueOf(QurareFile.getMemberNo(loginInfoJSObject)));
            httpHeaderMap.put("login_type", String.valueOf(QurareFile.getLoginType(loginInfoJSObject)));
            StoveLogger.i(TAG,"QurareFile.getNickname : " + QurareFile.getNickname(loginInfoJSObject));
        }
        // A malformed URL only skips the cookie step; the page load below still runs with the
        // headers.
        try {
            if(this!=null)setWebViewCookies(mTransferUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The cookies are set before this load so that the first request already carries them.
        if(this!=null)loadUrl(mTransferUrl, httpHeaderMap);
    }

    private void setWebViewCookies(String url) throws MalformedURLException {
        // Only the host part of the URL is used as the cookie target; a URL with any path or query
        // keeps just its host name.
        String host = (new URL(url)).getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie acceptance is switched on through the shared CookieManager before any value is
        // set.
        cookieManager.setAcceptCookie(true);

        JSONObject loginInfoJSObject = QurareFile.getLoginInfo(getContext());
        boolean existUserInfo = QurareFile.existTicket(loginInfoJSObject);
        if(existUserInfo) {
            String setting2 = "transfer_token="+QurareFile.getTicket(loginInfoJSObject);
            String setting3 = "member_no="+QurareFile.getMemberNo(loginInfoJSObject);
            String setting4 = "login_type="+QurareFile.getLoginType(loginInfoJSObject);
            // Each name=value pair gets its own setCookie call because one call stores a single
            // cookie.
            cookieManager.setCookie(host,setting2);
            cookieManager.setCookie(host,setting3);
            cookieManager.setCookie(host,setting4);
        }

        // CookieSyncManager is used only below Lollipop, where it pushes the cookie changes to
        // storage.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        }
        StoveLogger.d(TAG,"host : " + host);
        // the cookie carries the transfer token, so only its presence is logged
        StoveLogger.d(TAG,"cookie : " + (TextUtils.isEmpty(cookieManager.getCookie(url)) ? "empty" : "set"));
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {

    }

    @Override
    public void invoke(String action, final String args) throws Throwable {
        StoveLogger.i(TAG,"invoke action : " + action);
        if ("finishedTransfer".equals(action)) {
            StoveLogger.d(TAG,"action : " + action);
            if(this!=null)finishedTransfer(args);
        }
        else if ("getPalmpleTicket".equals(action)) {
            // The page gets the stored ticket back as JSON with transfer_token, member_no and
            // login_type. When no ticket is stored, both callback slots carry an error/empty
            // object.
            JSONObject loginInfoJSObject = QurareFile.getLoginInfo(getContext());
            boolean existUserInfo = QurareFile.existTicket(loginInfoJSObject);

            if (existUserInfo) {
                JSONObject returnJSONObject = new JSONObject();
                returnJSONObject.put("transfer_token", QurareFile.getTicket(loginInfoJSObject));
                returnJSONObject.put("member_no", QurareFile.getMemberNo(loginInfoJSObject));
                returnJSONObject.put("login_type", QurareFile.getLoginType(loginInfoJSObject));
                mStoveJSBridge.callback("getPalmpleTicket", null, returnJSONObject.toString());
            }else{
                mStoveJSBridge.callback("getPalmpleTicket", StoveJSBridge.buildError("error","empty"),StoveJSBridge.buildError("error","empty"));
            }
        }
        else if("closeButtonVisibility".equals(action)) {
            // Changing the button's visibility must run on the UI thread, so the change is posted
            // there instead of running on the thread that delivered the bridge call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QurareLoginWebFragment.this.hideCloseButton(args);
                }
            });
        }
        else if("palmpleLoginInfo".equals(action)) {
            if(this!=null)overWritePalmpleLoginInfo(args);
        }
        else if ("closeWebview".equals(action)) {
            // The page closing itself counts as success with code 0, whether or not a transfer was
            // reported first.
            final int errorCode = 0; final String errorMsg = "Success";
            StoveNotifier.notifyBaseModel(new BaseResult(30, mRequestId, errorCode, errorMsg));
            if(this!=null)finish();
        }
        else if("deletePalmpleLoginInfo".equals(action)) {
            // Only the stored Palmple data is deleted; the page stays open and no callback is
            // sent.
            QurareFile.clearPalmpleDir(getActivity());
        }
        else {
            /* Common Action */
            super.invoke(action,args);
        }
    }

    /**
     * Turns the page's transfer result into a Stove session. The JSON must contain account_info,
     * access_token, expires_in, p_member_no, p_member_id and p_nickname; a missing or mistyped
     * field throws JSONException, which is reported as 39002 Invalid Param and closes the page.
     * Empty args only get an error callback and leave the page open.
     */
    private void finishedTransfer(String args)
    {
        if (TextUtils.isEmpty(args)) {
            mStoveJSBridge.callback("finishedTransfer", StoveJSBridge.buildError("error", "empty"), StoveJSBridge.buildError("error", "empty"));
        } else {
            try {
                /* transfer login success */
                JSONObject jsonObject = new JSONObject(args);
                Gson gson = new Gson();
                final AccountInfo accountInfo = gson.fromJson(jsonObject.getJSONObject("account_info").toString(), AccountInfo.class);

                String access_token = jsonObject.getString("access_token");
                long expires_in = jsonObject.getLong("expires_in");
                String p_member_no_ = jsonObject.getString("p_member_no");
                String p_member_id_ = jsonObject.getString("p_member_id");
                String p_nickname_ = jsonObject.getString("p_nickname");

                // Token, expiry and refresh token are stored before notifyLogin below, so the
                // session values are in place when the login is announced.
                Stove.setAccountInfo(accountInfo);
                Stove.setAccessToken(getActivity(),access_token);
                Stove.setExpiresIn(expires_in);
                Stove.setExpire_time(getActivity(),Stove.getNewExpiresTime());
                StoveShare.setLoginRefreshToken(getActivity(),accountInfo.getRefresh_token());
                StoveShare.setLoginType(getActivity(), accountInfo.getAccount_type());

                final LoginInfo loginInfo = new LoginInfo();
                loginInfo.setAccountType(accountInfo.getAccount_type());

                // Account types 1, 10, 2, 9 and 6 are added to the recent-login list, and type 0
                // only saves its refresh token as the guest token. Any other type does neither,
                // yet still completes the login.
                switch (accountInfo.getAccount_type()) {
                    case 1:
                    case 10:
                    case 2:
                    case 9:
                    case 6:
                        StoveLoginInfoManager.addRecentLoginInfo(getActivity(), accountInfo, true);
                        break;
                    case 0:
                        StoveShare.setGuestRefreshToken(getActivity(), accountInfo.getRefresh_token());
                        break;
                }

                loginInfo.setMemberId(accountInfo.getMemberId());
                loginInfo.setMemberNo(accountInfo.getMember_no());
                loginInfo.setNickname(accountInfo.getAccount_nickname());
                loginInfo.setProfileImgUrl(accountInfo.getProfile_img_url());
                loginInfo.setGame_access_token(accountInfo.getGame_access_token());
                loginInfo.setP_member_no(p_member_no_);
                loginInfo.setP_member_id(p_member_id_);
                loginInfo.setP_nickname(p_nickname_);

                StoveLogger.i(TAG,"jsonObject.getString(\"p_member_no\") : " + jsonObject.getString("p_member_no")) ;
                StoveLogger.i(TAG,"accountInfo.getMember_id : " + accountInfo.getMember_id()) ;
                StoveLogger.i(TAG,"accountInfo.getRefresh_token : " + (TextUtils.isEmpty(accountInfo.getRefresh_token()) ? "empty" : "set")) ;

                final int errorCode = 0; final String errorMsg = "Success";
                StoveToast.showDevToast(getActivity(), "Transfer & Login",errorCode ,errorMsg);
                StoveNotifier.notifyLogin(new LoginModel(30, mRequestId, errorCode, errorMsg, loginInfo));

                // After the login is announced, a still-stored ticket causes the Palmple directory
                // to be cleared before the page is finished.
                JSONObject loginInfoJSObject = QurareFile.getLoginInfo(getContext());
                boolean existUserInfo = QurareFile.existTicket(loginInfoJSObject);
                if(existUserInfo) {
                    QurareFile.clearPalmpleDir(getActivity());
                    if(this == null) {
                        return;
                    }
                }
                finish();
            }
            catch (JSONException e) {
                e.printStackTrace();
                final int errorCode = 39002; final String errorMsg = "Invalid Param";
                StoveNotifier.notifyBaseModel(new BaseResult(30, mRequestId, errorCode, errorMsg));
                if(this!=null)finish();
            }
        }
    }

    /**
     * Sets the close button from a JSON flag such as {"visible":true}. A missing visible key
     * counts as false and hides the button, while args that fail to parse leave it shown.
     */
    private void hideCloseButton(String args)
    {
        try {
            JSONObject jsonObject = new JSONObject(args);
            boolean visible = jsonObject.optBoolean("visible", false);
            if(visible) {
                mBtnClose.setVisibility(View.VISIBLE);
            }
            else {
                mBtnClose.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            ex.getStackTrace();
            mBtnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores login data sent by the page only when transfer_yn is N in either case; any other
     * value, including a missing one, leaves the stored data alone. A missing login_info object
     * throws JSONException, which is printed, and nothing is written.
     */
    private void overWritePalmpleLoginInfo(String args)
    {
        try {
            JSONObject loginInfoJSObject = new JSONObject(args);
            String transferYN = loginInfoJSObject.optString("transfer_yn","");

            if(transferYN.equalsIgnoreCase("N")) {
                String loginInfoStr;

                loginInfoStr = loginInfoJSObject.getJSONObject("login_info").toString();
                if(loginInfoStr!=null) {
                    Gson gson = new Gson();
                    LoginInfoResult loginInfoResult = gson.fromJson(loginInfoStr,LoginInfoResult.class);
                    String ticket = loginInfoResult.getTransfer_token();
                    if(!TextUtils.isEmpty(ticket)) {
                        // ticket 값이 설정 되면 그대로 저장
                        QurareFile.overwriteLoginInfo(getActivity(), loginInfoResult);
                    }
                    else{
                        // When the page sends an empty transfer_token, a fixed token string is set
                        // before the record is written, so the write happens in both branches.
                        loginInfoResult.setTransfer_token("1111111111");
                        QurareFile.overwriteLoginInfo(getActivity(), loginInfoResult);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a string extra and logs the call first. For a null intent it returns what
     * DexBridge.generateEmptyObject gives for the String type instead of calling getStringExtra.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
