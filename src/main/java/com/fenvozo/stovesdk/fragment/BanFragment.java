/*
 * Shows a restriction notice to a banned user and decides what happens when they acknowledge it.
 * onCreateView reads the request id and a JSON notice from the arguments into a NoticeInfo.
 * layoutInit binds the views and the OK handler, then setBanMember fills the reason, duration and
 * customer-service text. The OK handler picks one of three exits: a heartbeat logout, a guest-mode
 * login request to the listener, or a full logout that reports code 39009. The static Facebook
 * wrappers let every LoginManager and FacebookSdk call become a no-op when the Facebook SDK is
 * disabled.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveServiceUtil;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BanFragment extends StoveCoreFragment {

    private final String TAG = BanFragment.class.getSimpleName();

    private TextView       tvBanMessage;
    private TextView       tvBanReason;
    private TextView       tvBanDuration;
    private TextView       tvBanHelp;
    private Button         btBanOK;

    /**
     * Stays null unless the message argument contains "notice_message" and parses into a
     * NoticeInfo.
     */
    private NoticeInfo banInfo;
    /**
     * Passed back unchanged with every logout, listener and login notification, so the caller can
     * match the result to its request.
     */
    private String requestId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ban, container, false);

        // The wrapper returns false when Facebook is disabled, and then sdkInitialize is also a
        // no-op, so this is safe to run either way.
        if (!safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60()) {
            safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(getActivity());
        }

        if (getArguments() != null) {
            try {
                requestId = getArguments().getString("palmple_requestid");
                String msg = getArguments().getString("palmple_message");

                // Only JSON that mentions notice_message is parsed; any other message leaves
                // banInfo null, and the ban text views keep their layout defaults.
                if (msg != null && msg.contains("notice_message")) {
                    banInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);
                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
                return v;
            }
        }

        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        tvBanMessage = (TextView) v.findViewById(R.id.tv_ban_member_content);
        tvBanReason = (TextView) v.findViewById(R.id.tv_ban_member_reason);
        tvBanDuration = (TextView) v.findViewById(R.id.tv_ban_member_duration);
        tvBanHelp = (TextView) v.findViewById(R.id.tv_ban_member_help);
        btBanOK = (Button) v.findViewById(R.id.bt_ban_member_ok);

        btBanOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A heartbeat-triggered ban is handed to the inherited requestLogout with the same
                // request id, instead of logging out locally.
                if (banInfo.isHeartbeat()) {
                    requestLogout(getActivity(), requestId);
                } else {
                    // In guest start mode, no logout happens here; the listener is asked to start
                    // a login for this request.
                    if (Stove.isGuestStartMode()) {
                        listener.onReceive(requestId, "com.palmple.action.LOGIN", "");
                    } else {
                        // getInstance returns null when Facebook is disabled, which is why the
                        // logout is guarded.
                        LoginManager login = safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db();
                        if (login != null) {
                            safedk_LoginManager_logOut_234ea7500bda47ee34074e2ccbed8215(login);
                        }
                        // The local logout runs before the login notification, so the observer
                        // sees the user already logged out when it receives code 39009.
                        Stove.logout(getActivity());
                        StoveToast.showDevToast(getActivity(), "Login", 39009, "Restricted User");
                        StoveNotifier.notifyLogin(new LoginModel(requestId, 39009, "Restricted User"));
                        finish();
                    }
                }
            }
        });

        setBanMember();
    }

    private void setBanMember() {
        if(banInfo != null && !StoveUtils.isNull(banInfo.getNotice_message())) {
            // The notice is pipe-separated, and field 0 is not used. For example, "x|Abuse|7 days"
            // gives reason "Abuse" and duration "7 days". The header text comes from a string
            // resource formatted with the app label.
            String[] message = banInfo.getNotice_message().split("\\|");
            String reason = message[1];
            String duration = message[2];

            tvBanMessage.setText(getString(R.string.common_ui_label_punishcontents, StoveUtils.getAppLabel(getActivity())));
            tvBanReason.setText(reason);
            tvBanDuration.setText(duration);
        }

        // The help text is the inquiry label, a newline, the customer-center label and " : ",
        // followed by the service URL when one is configured.
        StringBuilder helpMsgBuilder = new StringBuilder();
        helpMsgBuilder.append(getResources().getString(R.string.common_ui_label_punishinquiry));
        helpMsgBuilder.append("\n");
        helpMsgBuilder.append(getResources().getString(R.string.setting_ui_label_subtitle_customercenter));
        helpMsgBuilder.append(" : ");

        String helpUrl = OnlineSetting.getInstance().getConfigInfo().get("CUSTOMER_SERVICE");
        if (!StoveUtils.isNull(helpUrl)) {
            helpMsgBuilder.append(helpUrl);
        }

        tvBanHelp.setText(helpMsgBuilder.toString());
        if (!TextUtils.isEmpty(helpUrl)) {
            // The pattern matches only the literal URL. The transform returns an empty string, so
            // Linkify builds the link target from the scheme argument, which is helpUrl itself.
            Linkify.addLinks(tvBanHelp, Pattern.compile(Pattern.quote(helpUrl)), helpUrl, null, new Linkify.TransformFilter() {
                @Override
                public String transformUrl(Matcher match, String url) {
                    return "";
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The heartbeat service is stopped every time this screen resumes, so no further heartbeat
        // checks run while the notice is shown.
        StoveServiceUtil.getInstance().destroyHeartbeatService(getActivity().getApplicationContext());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup fragContainer = (ViewGroup) getView();
        // The root view is reused rather than recreated, so the fragment keeps its banInfo and
        // requestId across the rotation.
        populateViewForOrientation(inflater, fragContainer);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup fragContainer) {
        // Clearing first stops a second copy of the layout from stacking in the container. inflate
        // with a root attaches the views and returns that root, so layoutInit finds the fresh
        // views in it.
        fragContainer.removeAllViewsInLayout();

        View v = inflater.inflate(R.layout.fragment_ban, fragContainer);
        layoutInit(v);
    }

    // SafeDK-instrumented Facebook SDK calls: skipped when the Facebook SDK is disabled
    public static LoginManager safedk_LoginManager_getInstance_4b1d8bdb43f6d62870100ed42d2413db() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return null;
        }
        // The real SDK call is bracketed by startMeasure and stopMeasure under the same method
        // signature string, so its duration is recorded.
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook",
                "Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        LoginManager loginManager = LoginManager.getInstance();
        stats.stopMeasure("Lcom/facebook/login/LoginManager;->getInstance()Lcom/facebook/login/LoginManager;");
        return loginManager;
    }

    public static void safedk_LoginManager_logOut_234ea7500bda47ee34074e2ccbed8215(LoginManager loginManager) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/login/LoginManager;->logOut()V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/login/LoginManager;->logOut()V");
        loginManager.logOut();
        stats.stopMeasure("Lcom/facebook/login/LoginManager;->logOut()V");
    }

    public static boolean safedk_FacebookSdk_isInitialized_5835621ba990c666dff88592bc543c60() {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->isInitialized()Z");
        // Reporting false while disabled makes onCreateView attempt sdkInitialize, which the
        // matching wrapper also skips.
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->isInitialized()Z");
        boolean initialized = FacebookSdk.isInitialized();
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->isInitialized()Z");
        return initialized;
    }

    public static void safedk_FacebookSdk_sdkInitialize_30f628b4f27e3eb2300f9d2a8064b4f0(Context context) {
        Logger.d("Facebook|SafeDK: Call> Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.facebook")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.facebook", "Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
        FacebookSdk.sdkInitialize(context);
        stats.stopMeasure("Lcom/facebook/FacebookSdk;->sdkInitialize(Landroid/content/Context;)V");
    }

}
