/*
 * Starts a Google, Facebook or Naver login for a host activity, with no transfer, age or email
 * handling. onCreate builds a SocialLoginPresenter with UI enabled. onViewCreated picks the
 * provider from the "stove_join_type" argument, and the presenter then receives activity results
 * and is destroyed with the fragment.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

public class LoginSocialFragment extends StoveCoreFragment {

    private static final String TAG = LoginSocialFragment.class.getSimpleName();

    private SocialLoginPresenter mPresenter;
    private int mLoginType = -1;
    private String mReqId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setLoginModule(true);
        mPresenter.setUseUI(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty view is enough because the fragment itself displays nothing.
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            mReqId = extras.getString("palmple_requestid");
            // A missing key makes getInt return 0, which matches no provider, so no login starts;
            // -1 survives only when there are no arguments at all.
            mLoginType = extras.getInt("stove_join_type");
        }

        if (mLoginType == -1) {
            StoveLogger.e(TAG, "JoinType Error is not null...");

        } else {
            if (mLoginType == 9) {
                mPresenter.loginByGoogle(mReqId, null);
            } else if (mLoginType == 2) {
                mPresenter.loginByFacebook(mReqId, null);
            } else if (mLoginType == 6) {
                mPresenter.loginByNaver(mReqId, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result before the superclass handles it.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }
}
