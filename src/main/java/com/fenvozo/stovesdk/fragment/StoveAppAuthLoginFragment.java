/*
 * Starts app-authentication login with no screen of its own: onCreate sets the presenter to login,
 * auto-join and login-module modes, gives it the requestId from the activity intent and
 * immediately requests a temporary code. Results from other activities are forwarded to the
 * presenter, and onDestroy removes the progress bar and releases the presenter.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.AppAuthPresenter;
import com.fenvozo.stovesdkcore.utils.StoveProgress;

public class StoveAppAuthLoginFragment extends StoveCoreFragment {
    private final String TAG = "StoveAppAuthLoginFragment";

    private AppAuthPresenter mLoginPresenter;
    private String requestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mLoginPresenter = new AppAuthPresenter(getActivity());

        mLoginPresenter.setLogin(true);
        mLoginPresenter.setAutoJoin(true);
        mLoginPresenter.setLoginModule(true);

        /*intent로 전달된 requestId 값을 세팅*/
        if (getActivity().getIntent() != null) {
            requestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(),
                    "palmple_requestid");
        }
        // The id is set on the presenter before requestTempCode, so the request carries it; it is
        // null when the intent lacks the extra.
        mLoginPresenter.setRequestId(requestId);
        mLoginPresenter.requestTempCode();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter gets the result first, since it started the flow that returns here.
        mLoginPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        StoveProgress.destroyProgressBar();
        mLoginPresenter.destroy();
        super.onDestroy();
    }

    /**
     * Logs the call and returns DexBridge's empty String object for a null intent; otherwise
     * returns the extra, or null when it is absent.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
