/*
 * Shows notice pages in a web view, in one of two modes chosen by the launching intent's
 * "isManual" extra. In manual mode a single URL from "noticeUrl" is loaded, with back, forward,
 * refresh and home buttons. In the other mode the first entry of the "notice_list" extra is shown
 * with a close button. Closing a popup either ends the chain and notifies StoveNotifier, or
 * removes the shown entry and restarts StoveActivity with the shorter list, so each activity
 * instance shows one notice. onCreateView must read the intent before layoutInit runs, since the
 * layout and the page to load both depend on the fields it sets.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.activity.StoveActivity;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupNoticeFragment extends BaseWebFragment {

    private final String TAG = "PopupNoticeFragment";
    // Request Id
    private String requestId;
    // UI Info
    private Button mBtClose;
    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;
    private ImageButton mIbClose;
    // Notice Info
    private ArrayList<NoticeListInfo> noticeList;
    /**
     * Only an "isManual" extra equal to "true", ignoring case, selects manual mode; a missing or
     * other value selects the popup-list path.
     */
    private boolean isManual;
    /**
     * Stays null when the extra is absent, and is passed to loadUrl as is.
     */
    private String mNoticeUrl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v;

        // Handle Intent
        if(this.getActivity().getIntent() != null) {
            // Any exception while reading the extras logs and finishes the fragment, but the view
            // below is still inflated and returned, using whatever fields were set before the
            // failure.
            try {
                //[Request ID] - manual notice and popup notice
                requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "palmple_requestid");
                //[Is Manual] - This value can be [true] or [false]
                isManual = "true".equalsIgnoreCase(safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "isManual"));

                if(isManual) {
                    //[Notice Url] - Nullable - manual notice
                    if(safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "noticeUrl") != null) {
                        mNoticeUrl = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(this.getActivity().getIntent(), "noticeUrl");
                    }
                } else {
                    //[Notice List] - Nullable - popup notice
                    if(safedk_Intent_getSerializableExtra_f35ab150c6395490294c2ef9d71bdb6e(this.getActivity().getIntent(), "notice_list") != null) {
                        // noticeList stays null when the extra is absent, and layoutInit then
                        // finishes as it does for an empty list.
                        noticeList = safedk_Intent_getParcelableArrayListExtra_c6ea0804984943fd63d7aa0bd670218a(this.getActivity().getIntent(), "notice_list");
                    }

                }
            } catch (Exception e) {
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                this.finish();
            }
        }

        // The mode picks both the layout and the UI id passed to setUIID: 9 for a manual notice, 8
        // for a popup notice, matching the ids in the close notifications below.
        if(isManual) {
            v = inflater.inflate(R.layout.fragment_webview, container, false);
            this.setUIID(9);
        } else {
            v = inflater.inflate(R.layout.fragment_popupnotice, container, false);
            this.setUIID(8);
        }

        // layoutInit needs the inflated view and the mode fields set above.
        layoutInit(v);

        return v;
    }

    /**
     * Enables home, back and forward to match the web view's history; it does nothing until
     * layoutInit has found the web view.
     */
    @Override
    public void invalidateNavigation(boolean enableHome,boolean enableBack, boolean enableForward) {
        if(mWvContent != null) {
            mIbHome.setEnabled(enableHome);
            mIbBack.setEnabled(enableBack);
            mIbForward.setEnabled(enableForward);
        }
    }

    // Layout init and set onClickListener
    private void layoutInit(View v) {
        // Init UI Components
        mWvContent = (WebView)v.findViewById(isManual ? R.id.webview : R.id.activity_popupnotice_webview);

        // Set Button
        mIbClose = (ImageButton)v.findViewById(R.id.ib_close);
        // Each button is wired only if the inflated layout contains it, since the two layouts need
        // not hold the same set; all share one listener that dispatches by view identity.
        if(mIbClose != null) {
            mIbClose.setOnClickListener(onClickListener);
        }
        mIbBack = (ImageButton)v.findViewById(R.id.ib_back);
        if(mIbBack != null) {
            mIbBack.setOnClickListener(onClickListener);
        }
        mIbForward = (ImageButton)v.findViewById(R.id.ib_forward);
        if(mIbForward != null) {
            mIbForward.setOnClickListener(onClickListener);
        }
        mIbRefresh = (ImageButton)v.findViewById(R.id.ib_refresh);
        if(mIbRefresh != null) {
            mIbRefresh.setOnClickListener(onClickListener);
        }
        mIbHome = (ImageButton)v.findViewById(R.id.ib_home);
        if(mIbHome != null) {
            mIbHome.setOnClickListener(onClickListener);
        }
        mBtClose = (Button)v.findViewById(R.id.bt_close);
        if(mBtClose != null) {
            mBtClose.setOnClickListener(onClickListener);
        }

        // load popup notice webview
        if(isManual) {
            // The text close button is hidden in manual mode, where only the image buttons close
            // or navigate.
            if(mBtClose != null) {
                mBtClose.setVisibility(View.GONE);
            }
            //Load Notice Url
            this.loadUrl(mNoticeUrl);
        } else {
            if(mBtClose != null) {
                mBtClose.setVisibility(View.VISIBLE);
            }
        //Load First Notice Url
        if(noticeList == null || noticeList.isEmpty()) {
            // An absent or empty list leaves nothing to show, so the fragment finishes at once.
            this.finish();
        } else {
            // Only the head of the list is loaded here; later entries are shown by new activity
            // instances started from nextPopup.
            String url = noticeList.get(0).getNotice_url();
            this.loadUrl(url);
        }
        }
    }

    // Issue next popup notice
    private void nextPopup() {
        //Start NextPopup Activity
        if(noticeList.size() == 1) {
            // Close
            StoveToast.showDevToast(getActivity(), "LaunchUI",0, "Closed UI : "+8);
            // With one notice left, this close ends the chain, so listeners get a LaunchUIModel
            // for UI 8 carrying the request id read from the intent.
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));
            this.finish();
        } else {
            //Start next Notice
            noticeList.remove(0);
            // Example: with three notices, the head is removed and StoveActivity is started again
            // with the remaining two; that instance shows the next notice, and so on until a
            // single one remains and the chain closes.
            Intent intent = new Intent(getActivity(), StoveActivity.class);

            // CLEAR_TOP clears activities above an existing StoveActivity in the task; this
            // instance is finished right after the start anyway.
            safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, "PalmpleUI_Number", 13);
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "palmple_requestid", requestId);
            // The extras mirror those read in onCreateView, with "isManual" fixed to false so the
            // next instance takes the popup-list path; the UI number 13 is passed through
            // unchanged.
            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "isManual", "false");
            safedk_Intent_putParcelableArrayListExtra_096b34cc15d638d8e580903da2b252b9(intent, "notice_list", noticeList);
            // UIID..
            JSONObject jsO= new JSONObject();

            try {
                // A JSONException only leaves the message as "{}"; it does not stop the launch.
                jsO.put("ui_num", 8);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(intent, "palmple_message", jsO.toString());
            // The next activity is started before this one finishes.
            this.startActivity(intent);
            this.finish();
        }
    }

    // Close Activity
    public void close(boolean isBack) {
        // Manual mode reports UI 9 closed and finishes; popup mode moves on to the next notice
        // instead.
        if(isManual) {
            // Close
            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));
            this.finish();
        } else {
            // isBack matters only for popups: when false, the sequence number of the notice on
            // screen is stored through StoveShare.setPopupNoticeTime before moving on, and when
            // true the notice is skipped without storing it.
            if(!isBack){
                StoveShare.setPopupNoticeTime(getActivity(),String.valueOf(noticeList.get(0).getNotice_seq()));
            }
            nextPopup();
        }
    }

    // View Click Listener
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View v) {

            // The image close button moves on without recording the notice through StoveShare,
            // unlike the text button, which calls close(false).
            if(v == mIbClose) {
                // Issue next popup
                if (isManual) {
                    // Close
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));
                    PopupNoticeFragment.this.finish();
                } else {
                    nextPopup();
                }
            } else if (mBtClose == v) {
                close(false);
            } else if (mIbBack == v) {
                // Back and forward act only when the web view has history in that direction, so
                // extra taps are harmless.
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (mIbForward == v) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (mIbRefresh == v) {
                mWvContent.reload();
            } else if (mIbHome == v) {
                // mFirstUrl is inherited from BaseWebFragment.
                loadUrl(mFirstUrl);
            }

        }
    };

    // SafeDK call wrappers: log the call and fall back to an empty object on a null intent
    public static Intent safedk_Intent_addFlags_0e74ef143ff6b4db2d2ac3ec8bd8b4df(Intent p0, int p1) {
        // The log text names the wrapped method by its JVM descriptor. Callers in this class
        // ignore the returned Intent, so on the null path the flags land on an object they do not
        // keep.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.addFlags(p1);
    }

    /**
     * The raw list is returned, and onCreateView assigns it to ArrayList<NoticeListInfo> without a
     * check.
     */
    public static ArrayList safedk_Intent_getParcelableArrayListExtra_c6ea0804984943fd63d7aa0bd670218a(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getParcelableArrayListExtra(Ljava/lang/String;)Ljava/util/ArrayList;");
        if (p0 == null) {
            return (ArrayList) DexBridge.generateEmptyObject("Ljava/util/ArrayList;");
        }
        return p0.getParcelableArrayListExtra(p1);
    }

    public static Serializable safedk_Intent_getSerializableExtra_f35ab150c6395490294c2ef9d71bdb6e(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getSerializableExtra(Ljava/lang/String;)Ljava/io/Serializable;");
        if (p0 == null) {
            return (Serializable) DexBridge.generateEmptyObject("Ljava/io/Serializable;");
        }
        return p0.getSerializableExtra(p1);
    }

    /**
     * onCreateView relies on this returning null for a missing key, as Intent.getStringExtra does,
     * to leave fields unset.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }

    public static Intent safedk_Intent_putExtra_123208af15330635a9d4be1224cecaa0(Intent p0, String p1, String p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Ljava/lang/String;)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.putExtra(p1, p2);
    }

    public static Intent safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(Intent p0, String p1, int p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.putExtra(p1, p2);
    }

    /**
     * Receives the same list instance nextPopup has just shortened, so the next activity gets the
     * remaining notices only.
     */
    public static Intent safedk_Intent_putParcelableArrayListExtra_096b34cc15d638d8e580903da2b252b9(Intent p0, String p1, ArrayList p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putParcelableArrayListExtra(Ljava/lang/String;Ljava/util/ArrayList;)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.putParcelableArrayListExtra(p1, p2);
    }
}
