/*
 * Shows notice pages in a WebView inside a fragment, in one of two modes chosen by the "isManual"
 * argument: a single manual notice URL, or a chain of popup notices taken from a parcelable
 * "notice_list". In popup mode each close either pops the back stack on the last notice, or
 * replaces this fragment in stove_content with a new instance built from the list and then drops
 * the shown head entry. While the fragment lives, it registers itself as the StoveSdk view
 * listener, so SDK events and closeView requests tear it down. onDestroy unregisters that
 * listener.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdkcore.core.StoveCoreInterface;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;

public class PopupNoticeAppFragment extends BaseWebAppFragment {
    private final static String TAG = PopupNoticeAppFragment.class.getSimpleName();

    /**
     * Index 0 is always the notice on screen; nextPopup and close read it before nextPopup removes
     * it.
     */
    private ArrayList<NoticeListInfo> noticeList;
    private String requestId;
    private String mNoticeUrl;
    private boolean isManual;   // 매뉴얼 공지사항 팝업

    private ImageButton mIbClose;
    private ImageButton mIbBack;
    private ImageButton mIbForward;
    private ImageButton mIbRefresh;
    private ImageButton mIbHome;
    private Button mBtClose;

    /**
     * Created lazily and kept so that repeated events reuse one dialog; the confirm handler resets
     * it to null.
     */
    private AlertDialog mStoveAlertDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            try {
                // Any exception while reading arguments is caught below, including the one thrown
                // when the "isManual" string is absent, because equalsIgnoreCase is then called on
                // null.
                requestId = getArguments().getString("palmple_requestid");
                isManual = getArguments().getString("isManual").equalsIgnoreCase("true");

                if (isManual) {
                    if (getArguments().getString("noticeUrl") != null) {
                        mNoticeUrl = getArguments().getString("noticeUrl");
                    }
                } else {
                    if (getArguments().getParcelableArrayList("notice_list") != null) {
                        noticeList = getArguments().getParcelableArrayList("notice_list");
                    }
                }
            } catch (Exception e) {
                // Removal is only scheduled, since commit runs later, so execution continues and
                // the view is still inflated and returned below.
                StoveLogger.e(TAG, "NoticeInfo Parsing Error.");
                getActivity().getFragmentManager().beginTransaction().remove(PopupNoticeAppFragment.this).commit();
            }
        }

        View v;
        // Manual notices use the generic WebView layout; popup notices use their own layout, whose
        // WebView id layoutInit picks with the same flag.
        if (isManual) {
            v = inflater.inflate(R.layout.fragment_webview, container, false);
            layoutInit(v);
        }
        else {
            v = inflater.inflate(R.layout.fragment_popupnotice, container, false);
            layoutInit(v);
        }

        // The SDK holds this listener in a singleton, so it is cleared on every exit path here and
        // in onDestroy to stop later events reaching a removed fragment.
        StoveSdk.getInstance().setViewListener(new StoveCoreInterface.StoveEventListener() {
            @Override
            public void notifyStoveEventAction(int statusCode, String statusCodeMessage, boolean isFromApiAction) {
                // Without the SDK alert dialog, the result is forwarded at once and the fragment
                // closes; otherwise the user confirms first and showStoveAlertDialog does the same
                // steps from its button.
                if (!Stove.useStoveAlertDialog()) {
                    StoveNotifier.notifyEventIdResult(statusCode, statusCodeMessage, isFromApiAction);
                    StoveSdk.getInstance().setViewListener(null);
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.popBackStack();
                    fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
                } else {
                    showStoveAlertDialog(statusCode, statusCodeMessage, isFromApiAction);
                }
            }

            @Override
            public void closeView() {
                StoveSdk.getInstance().setViewListener(null);
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
            }
        });
        return v;
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
        // The check is on the WebView, so the three buttons are assumed to exist in whichever
        // layout was inflated.
        if (mWvContent != null) {
            mIbHome.setEnabled(isHome);
            mIbBack.setEnabled(isBack);
            mIbForward.setEnabled(isForward);
        }
    }

    private void layoutInit(View v) {
        mWvContent = (WebView) v.findViewById(isManual ? R.id.webview : R.id.activity_popupnotice_webview);
        mIbClose = (ImageButton) v.findViewById(R.id.ib_close);

        // Each button is optional per layout, so every lookup is null-checked before it gets the
        // shared click listener.
        if (mIbClose != null) mIbClose.setOnClickListener(onClickListener);

        mIbBack = (ImageButton)v.findViewById(R.id.ib_back);
        if (mIbBack != null) mIbBack.setOnClickListener(onClickListener);

        mIbForward = (ImageButton)v.findViewById(R.id.ib_forward);
        if (mIbForward != null) mIbForward.setOnClickListener(onClickListener);

        mIbRefresh = (ImageButton)v.findViewById(R.id.ib_refresh);
        if (mIbRefresh != null) mIbRefresh.setOnClickListener(onClickListener);

        mIbHome = (ImageButton)v.findViewById(R.id.ib_home);
        if (mIbHome != null) mIbHome.setOnClickListener(onClickListener);

        mBtClose = (Button) v.findViewById(R.id.bt_close);
        if (mBtClose != null) mBtClose.setOnClickListener(onClickListener);

        if (isManual) {
            // Manual mode hides the bottom close button, leaving only the image close button,
            // which pops without going through close().
            if (mBtClose != null) mBtClose.setVisibility(View.GONE);
            loadUrl(mNoticeUrl);
        }
        else {
            if (mBtClose != null) mBtClose.setVisibility(View.VISIBLE);
            // With no notices to show, the fragment removes itself and loads nothing.
            if (noticeList == null || noticeList.size() == 0) {
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
            } else {
                String url = noticeList.get(0).getNotice_url();
                loadUrl(url);
            }
        }
    }

    private void nextPopup() {
        // For example, with 3 notices closing shows a new fragment for the list and removes index
        // 0, leaving 2. With 1 notice it pops the back stack and removes this fragment instead of
        // creating another.
        if (noticeList.size() == 1) {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
        }
        else {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();

            // The successor is built with isManual "false" and no request id, so it always runs in
            // popup mode.
            Bundle bundle = new Bundle();
            bundle.putString("isManual", "false");
            bundle.putParcelableArrayList("notice_list", noticeList);
            PopupNoticeAppFragment popupNoticeAppFragment = new PopupNoticeAppFragment();

            if (popupNoticeAppFragment != null) {
                popupNoticeAppFragment.setArguments(bundle);
            }

            fragmentManager.beginTransaction().replace(R.id.stove_content, popupNoticeAppFragment, popupNoticeAppFragment.getClass().getSimpleName()).commit();
        }
        try {
            // Runs on both branches after the transactions are committed; the catch covers an
            // empty list.
            noticeList.remove(0);
        } catch (Exception e) {
            StoveLogger.w(TAG, "noticeList remove error...");
        }
    }

    public void close(boolean backPress) {
        // Clearing the base class's first URL also affects the home button for any later use of
        // this instance.
        mFirstUrl = null;
        if (isManual) {
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            fragmentManager.popBackStack();
            fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
        } else {
            // Only an explicit close records the shown notice's seq through StoveShare; a back
            // press skips it. This must run before nextPopup, which removes that entry.
            if (!backPress) {
                // 공지사항 팝업 최종 열람 시간 저장
                StoveShare.setPopupNoticeTime(getActivity(), String.valueOf(noticeList.get(0).getNotice_seq()));
            }
            nextPopup();
        }
    }

    private void showStoveAlertDialog(final int statusCode, final String statusCodeMessage, final boolean isFromApiAction) {
        if (mStoveAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            mStoveAlertDialog = builder.create();
        }

        mStoveAlertDialog.setMessage(statusCodeMessage);
        // Not cancelable, so the confirm button is the only way to dismiss it and to trigger the
        // notify-and-close sequence.
        mStoveAlertDialog.setCancelable(false);
        // Each call replaces the message and the button handler, so the last event's code and
        // message are the ones delivered.
        mStoveAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.passwordreset_alert_notice_changepassword_button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mStoveAlertDialog = null;
                StoveNotifier.notifyEventIdResult(statusCode, statusCodeMessage, isFromApiAction);
                StoveSdk.getInstance().setViewListener(null);
                dialog.dismiss();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                fragmentManager.popBackStack();
                fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
            }
        });

        // If an event arrives while the dialog is already up, only its contents are updated; show
        // is not called twice.
        if (!mStoveAlertDialog.isShowing()) {
            mStoveAlertDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the singleton's listener even when the fragment is destroyed by the system rather
        // than by one of the close paths.
        StoveSdk.getInstance().setViewListener(null);
        super.onDestroy();
    }

    /**
     * A single listener serves every button, and dispatch is by comparing the clicked view with
     * the stored fields.
     */
    private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view == mIbClose) {
                if (isManual) {
                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                    fragmentManager.popBackStack();
                    fragmentManager.beginTransaction().remove(PopupNoticeAppFragment.this).commit();
                } else {
                    // In popup mode the image close button moves to the next notice without saving
                    // its seq, unlike the bottom button, which goes through close(false).
                    nextPopup();
                }
            } else if (mBtClose == view) {
                close(false);
            } else if (mIbBack == view) {
                if (mWvContent.canGoBack()) {
                    mWvContent.goBack();
                }
            } else if (mIbForward == view) {
                if (mWvContent.canGoForward()) {
                    mWvContent.goForward();
                }
            } else if (mIbRefresh == view) {
                mWvContent.reload();
            } else if (mIbHome == view) {
                // Reloads the base class's mFirstUrl, which close() sets to null.
                loadUrl(mFirstUrl);
            }
        }
    };
}
