/*
 * Shows a notice with a title, a message and an optional link. The notice comes from
 * setNoticeInfo, or is parsed with Gson from the host intent's "palmple_message" extra. Pressing
 * the button marks the user logged out locally and opens the notice URL in a viewer if there is
 * one. It then reports either a logout or a login result to StoveNotifier, depending on the
 * heartbeat flag, and finishes. On configuration changes the same layout is inflated into the root
 * view again and rebound from the noticeInfo that is kept.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.LoginModel;
import com.fenvozo.stovesdkcore.models.LogoutModel;
import com.fenvozo.stovesdkcore.models.NoticeInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

public class NoticeFragment extends StoveCoreFragment {

    private final String TAG = "NoticeFragment";

    private String requestId;
    private NoticeInfo noticeInfo;

    private TextView tvNoticeTitle;
    private TextView tvNoticeContent;
    private Button btNotice;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so data comes
     * in through setNoticeInfo or the intent instead.
     */
    public NoticeFragment() {
    }

    /**
     * onCreateView always overwrites requestId from the activity intent, with null when the extra
     * is absent. noticeInfo set here is kept; only without it is "palmple_message" parsed.
     */
    public void setNoticeInfo(String requestId, NoticeInfo noticeInfo) {
        this.requestId = requestId;
        this.noticeInfo = noticeInfo;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notice, container, false);
        if (getActivity().getIntent() != null) {
            try {
                requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
                String msg = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_message");
                // The message is parsed only when no notice was supplied, so setNoticeInfo takes
                // priority over the extra.
                if (msg != null && noticeInfo == null) {
                    noticeInfo = StoveGson.gson.fromJson(msg, NoticeInfo.class);

                }
            } catch (Exception e) {
                // After a parse failure finish is called, yet layoutInit still runs; setNotice
                // returns early on a null notice and the layout keeps its defaults.
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                finish();
            }
        }
        layoutInit(v);

        return v;
    }

    private void layoutInit(View v) {
        tvNoticeTitle = (TextView) v.findViewById(R.id.tv_notice_title);
        tvNoticeContent = (TextView) v.findViewById(R.id.tv_notice_content);
        btNotice = (Button) v.findViewById(R.id.bt_notice_notice);
        btNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewNotice();
            }
        });
        setNotice();
    }

    private void setNotice() {
        // Each field is applied only when StoveUtils.isNull reports it set, so missing text keeps
        // the layout's default, and the button label changes only when a URL exists.
        if (noticeInfo == null) {
            return;
        }
        if (StoveUtils.isNull(noticeInfo.getNotice_title()) == false) {
            tvNoticeTitle.setText(noticeInfo.getNotice_title());
        }
        if (StoveUtils.isNull(noticeInfo.getNotice_message()) == false) {
            tvNoticeContent.setText(noticeInfo.getNotice_message());
        }
        if (StoveUtils.isNull(noticeInfo.getNotice_url()) == false) {
            btNotice.setText(R.string.common_ui_button_officiallinkon);
        }
    }

    private void viewNotice() {
        // The user is marked logged out first, whether or not the URL opens.
        Stove.setLogin(false);
        if (noticeInfo != null && StoveUtils.isNull(noticeInfo.getNotice_url()) == false) {
            try {
                Uri uri = Uri.parse(noticeInfo.getNotice_url());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets the viewer start in its own task.
                safedk_Intent_setFlags_c9741ede8d18c2a93a7c15cde8d92cfb(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                StoveLogger.e(TAG, e.toString());
                StoveToast.showDevToast(getActivity(), "Notice", -1, "Invalid Url : " + noticeInfo.getNotice_url());
            }
        }
        // Heartbeat notices log out through Stove.logoutWithHeartBeat and notify a logout with
        // code 0; all other notices report the login request with code 39004.
        if (noticeInfo != null && noticeInfo.isHeartbeat()) {
            Stove.logoutWithHeartBeat(getActivity());
            StoveNotifier.notifyLogout(new LogoutModel(requestId, 0, "Check Notice"));
        } else {
            StoveNotifier.notifyLogin(new LoginModel(requestId, 39004, "Check Notice"));
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup view = (ViewGroup) getView();
        this.populateViewForOrientation(inflater, view);
    }

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
        // Old children are cleared so that the new fragment_notice inflate, which attaches to
        // viewGroup, does not stack on the previous layout; layoutInit then rebinds the views and
        // fills them again.
        viewGroup.removeAllViewsInLayout();
        View v = inflater.inflate(R.layout.fragment_notice, viewGroup);
        layoutInit(v);
    }

    /**
     * Logs the call, then returns the string extra, or DexBridge's empty String object when the
     * intent is null.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent intent, String str) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getStringExtra(str);
    }

    /**
     * Logs the call, then sets the flags and returns the intent, or DexBridge's empty Intent
     * object when the intent is null.
     */
    public static Intent safedk_Intent_setFlags_c9741ede8d18c2a93a7c15cde8d92cfb(Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setFlags(i);
    }
}
