/*
 * Hosts the server's change-password page in a web view and turns the user's close action into a
 * login result. onCreate keeps the request id, and onViewCreated loads the page through the
 * inherited requestWebAccessToken. The close button reads the current URL to move mStep to SUCCESS
 * or FAIL. It then reports success, or logs out and reports failure, or asks for confirmation
 * while the change is still pending.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.models.LoginModel;

public class ChangePasswdFragment extends BaseWebFragment {
    /**
     * INIT means no completion or failure page has been seen yet.
     */
    private enum Step {INIT, SUCCESS, FAIL}

    /**
     * mStep only moves when the URL contains a marker. A later page without one keeps the last
     * recorded outcome.
     */
    private Step mStep = Step.INIT;
    private String mRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mRequestId = getArguments().getString("palmple_requestid");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_webview, container, false);

        // Back, forward, home and refresh are hidden, so close is the only way out of the page.
        v.findViewById(R.id.ib_back).setVisibility(View.GONE);
        v.findViewById(R.id.ib_forward).setVisibility(View.GONE);
        v.findViewById(R.id.ib_home).setVisibility(View.GONE);
        v.findViewById(R.id.ib_refresh).setVisibility(View.GONE);

        v.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = mWvContent.getUrl();
                // getUrl can be null before any page loads; treating it as empty keeps the
                // contains checks from throwing and leaves mStep at INIT.
                if (url == null) {
                    url = "";
                }
                if (url.contains("modify_password_complete")) {
                    mStep = Step.SUCCESS;
                } else if (url.contains("modify_password_fail")) {
                    mStep = Step.FAIL;
                }

                switch (mStep) {
                    case INIT:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.common_alert_notice_mustpass);
                        // "Continue" only dismisses the dialog, so the user stays on the password
                        // page.
                        builder.setPositiveButton(R.string.common_alert_notice_mustpass_button_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setNegativeButton(R.string.common_alert_notice_mustpass_button_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing without changing the password is treated like a failure:
                                // the user is logged out and gets code -1 "Fail".
                                Stove.logout(getActivity());
                                StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                                finish();
                            }
                        });
                        builder.show();

                        break;
                    case SUCCESS:
                        // Success reports code 0 without logging out.
                        StoveNotifier.notifyLogin(getContext(), mRequestId, 0, "Success");
                        finish();
                        break;
                    case FAIL:
                        Stove.logout(getActivity());
                        StoveNotifier.notifyLogin(new LoginModel(mRequestId, -1, "Fail"));
                        finish();
                        break;
                }
            }
        });

        // The close handler reads mWvContent only when clicked, so assigning it after the listener
        // is set is fine.
        mWvContent = (WebView) v.findViewById(R.id.webview);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String url = StoveURL.STOVE_SERVER_API_AUTH_CHANGE_PASSWD;
        requestWebAccessToken(url);
    }

    @Override
    public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {}

}
