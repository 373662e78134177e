/*
 * Runs one login for a host activity without showing any UI of its own. onCreate builds a
 * SocialLoginPresenter and sets it up from the JSON in the "palmple_message" argument.
 * onViewCreated then starts a Google, Facebook, Naver or email/password login, chosen by the
 * "stove_join_type" argument. Activity results and destruction are forwarded to the same
 * presenter, so onCreate must run before those callbacks. In transfer mode the host's back press
 * reports a cancellation and closes the activity.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.SocialLoginPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModuleFragment extends StoveCoreFragment {

    private static final String TAG = LoginModuleFragment.class.getSimpleName();

    private SocialLoginPresenter mPresenter;
    /**
     * Stays -1 only when the fragment has no arguments; Bundle.getInt returns 0 for a missing key,
     * which matches no branch below and starts nothing.
     */
    private int mLoginType = -1;
    private String mReqId;
    private boolean mIsTransfer = false;
    /**
     * Read from the message JSON, and passed to the presenter only when non-empty, just before a
     * login starts.
     */
    private String mAge;

    public String getmAge() {
        return mAge;
    }

    public void setmAge(String mAge) {
        this.mAge = mAge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new SocialLoginPresenter(getActivity());
        mPresenter.setLoginModule(true);
        mPresenter.setUseUI(true);

        if (getArguments() != null && getArguments().containsKey("palmple_message")) {
            String msg = getArguments().getString("palmple_message");
            // The opt getters return defaults instead of throwing, so only the JSONObject
            // constructor can fail; malformed JSON leaves transfer off and the age unset.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                mIsTransfer = jsonObject.optBoolean("stove_transfer", false);
                mPresenter.setTransfer(mIsTransfer);

                if(mIsTransfer) {
                    // In transfer mode the presenter loads accounts with the CONNECT type.
                    mPresenter.setLoadType(LoadAccountFragment.LoadType.CONNECT);
                }

                // optString gives "" for a missing key, so without an "age" entry mAge stays null.
                if(!TextUtils.isEmpty(jsonObject.optString("age"))){
                    mAge = jsonObject.optString("age");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mPresenter.setTransfer(false);
            }
        } else {
            mPresenter.setTransfer(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new View(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = getArguments();
        if (extras != null) {
            mReqId = extras.getString("palmple_requestid");
            mLoginType = extras.getInt("stove_join_type");
        }

        if (mLoginType == -1) {
            StoveLogger.e(TAG, "JoinType Error is not null...");

        } else {

            if(!TextUtils.isEmpty(mAge)){
                mPresenter.setmAge(mAge);
            }

            if (mLoginType == 9) {
                mPresenter.loginByGoogle(mReqId, null);
            } else if (mLoginType == 2) {
                mPresenter.loginByFacebook(mReqId, null);
            } else if (mLoginType == 6) {
                mPresenter.loginByNaver(mReqId, null);
            } else if (mLoginType == 10) {

                // Email login clears the window dim and turns off the presenter's progress bar. It
                // then passes the email and password from the arguments to requestLogin, with 1 as
                // the last argument.
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                String email = extras.getString("email");
                String passwd = extras.getString("password");

                mPresenter.setUseProgressBar(false);
                mPresenter.requestLogin(mReqId, email, passwd, 1);

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    /**
     * Fragments get no framework back callback, so the host must call this. Only in transfer mode,
     * and only for join types 2, 9 and 10, does it notify a BaseResult with codes 36 and 39003 and
     * finish the activity; every other case ignores the press here.
     */
    public void onBackPressed(){
        if(mIsTransfer) {
            switch (mLoginType){
                case 2:
                case 9:
                case 10:
                    StoveNotifier.notifyBaseModel(new BaseResult(36, mReqId, 39003, "Task canceled"));
                    getActivity().finish();
                    break;
            }
        }
    }
}
