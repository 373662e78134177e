/*
 * Shows a confirmation screen for linking accounts that compares the account data to be deleted
 * with the data that will overwrite it, then lets the user start the transfer or back out.
 * onCreate reads flags from the arguments and a request id from the host intent, and stores them
 * in fields and in a RegisterPresenter. onInitView builds the two summary panels from the
 * "delete_character_infos" and "overwrite_character_infos" bundle lists, and it runs again on a
 * freshly inflated layout after a configuration change. Tapping a panel whose list holds more than
 * one entry opens ConnectCharacterInfoFragment with all arguments copied. The overwrite button
 * confirms and then calls requestTransfer. Cancel, back and close either pop the back stack, defer
 * to the activity, or report a canceled result and finish, depending on mIsModule and
 * mTransferModuleUseUI.
 */
package com.fenvozo.stovesdk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;

import java.util.List;

public class ConnectOverwriteFragment extends Fragment implements View.OnClickListener {

    /**
     * Serves as the log tag and also as the back stack tag when the detail fragment is added.
     */
    private final String TAG = ConnectOverwriteFragment.class.getSimpleName();

    private RegisterPresenter mPresenter;

    /**
     * Set from the module-menu argument. Together with mTransferModuleUseUI it decides whether
     * back and cancel report a canceled result and finish the activity instead of navigating back.
     */
    private boolean mIsModule = false;
    /**
     * Stays the empty string unless the host intent carries the request id extra. It goes into
     * every canceled result this fragment reports.
     */
    private String mRequestId = "";

    /**
     * Only matters in module mode: when true, the back button is shown and back or cancel go
     * through the activity's normal back handling instead of ending the task.
     */
    private boolean mTransferModuleUseUI = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created first so each flag can be pushed into it as it is found. A flag
        // that is absent from the arguments leaves the presenter's starting value in place.
        mPresenter = new RegisterPresenter(getActivity());
        if (getArguments() != null && getArguments().containsKey("stove_is_module_menu")) {
            mIsModule = getArguments().getBoolean("stove_is_module_menu");
            mPresenter.setLoginModule(mIsModule);
        }

        if (getArguments() != null && getArguments().containsKey("stove_transfer")) {
            mPresenter.setTransfer(getArguments().getBoolean("stove_transfer"));
        }

        if (getArguments() != null && getArguments().containsKey("stove_module_ui_transfer")) {
            mTransferModuleUseUI = getArguments().getBoolean("stove_module_ui_transfer");
            mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);
        }
        // The extra is read through the wrapper twice. When it is missing, mRequestId keeps the
        // empty string from its declaration.
        if ((getActivity() != null)
                && (getActivity().getIntent() != null)
                && (safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid") != null)) {
            mRequestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }

        StoveLogger.i(TAG, "mRequestId : " + mRequestId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect_overwrite, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onInitView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the screen in place: every child of the fragment's root is removed and the
        // layout is inflated straight into that root. With attachToRoot true, inflate returns the
        // root, and onInitView rebinds labels and listeners on the new children.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_overwrite, vg, true);

        onInitView(v);

    }

    /**
     * A panel gets a click listener, a visible more icon and a count suffix only when its list has
     * more than one entry; three entries, for example, give the label followed by " (3)". With one
     * entry the panel is not clickable, and the icon is INVISIBLE so its space is kept. The delete
     * summary always reads entry 0, so that list must be present and non-empty.
     */
    private void onInitView(View view) {
        // 기존 계정 연결 View
        final View btAccountOld = view.findViewById(R.id.bt_acc_old);

        ImageView ivMore = (ImageView) view.findViewById(R.id.iv_delete_more);
        TextView tvDeleteLabel = (TextView) view.findViewById(R.id.tv_delete_label);
        String deleteLabel = getString(R.string.overwrite_ui_content_title_delete);

        if (getArguments() != null
                && getArguments().containsKey("delete_character_infos")
                && getArguments().getParcelableArrayList("delete_character_infos").size() > 1) {
            btAccountOld.setOnClickListener(this);
            ivMore.setVisibility(View.VISIBLE);
            tvDeleteLabel.setText(deleteLabel + String.format(" (%d)", getArguments().getParcelableArrayList("delete_character_infos").size()));
        } else {
            ivMore.setVisibility(View.INVISIBLE);
            tvDeleteLabel.setText(deleteLabel);
        }

        TextView tvDeleteInfo = (TextView) view.findViewById(R.id.tv_delete_info);
        tvDeleteInfo.setText(displayCharacterInfo((Bundle) getArguments().getParcelableArrayList("delete_character_infos").get(0)));

        // 새 계정 연결 View
        final View btAccountNew = view.findViewById(R.id.bt_acc_new);

        ivMore = (ImageView) view.findViewById(R.id.iv_overwrite_more);
        TextView tvOverwriteLabel = (TextView) view.findViewById(R.id.tv_overwrite_label);
        // Both branches below override this visibility.
        ivMore.setVisibility(View.VISIBLE);

        String overwriteLabel = getString(R.string.overwrite_ui_content_title_overwrite);

        if (getArguments() != null
                && getArguments().containsKey("overwrite_character_infos")
                && getArguments().getParcelableArrayList("overwrite_character_infos").size() > 1) {
            btAccountNew.setOnClickListener(this);
            ivMore.setVisibility(View.VISIBLE);
            tvOverwriteLabel.setText(overwriteLabel + String.format(" (%d)", getArguments().getParcelableArrayList("overwrite_character_infos").size()));
        } else {
            ivMore.setVisibility(View.INVISIBLE);
            tvOverwriteLabel.setText(overwriteLabel);
        }

        // Unlike the delete panel, the overwrite summary is filled only when the list has at least
        // one entry; otherwise the layout's own text stays.
        if (getArguments().containsKey("overwrite_character_infos") && getArguments().getParcelableArrayList("overwrite_character_infos").size() > 0) {
            List<Bundle> overwriteCharacter = getArguments().getParcelableArrayList("overwrite_character_infos");
            TextView tvOverwriteInfo = (TextView) view.findViewById(R.id.tv_overwrite_info);
            tvOverwriteInfo.setText(displayCharacterInfo(overwriteCharacter.get(0)));
        }

        // 뒤로, 닫기, 취소, 덮어쓰기 클릭
        view.findViewById(R.id.ib_back).setOnClickListener(mClickListener);
        view.findViewById(R.id.ib_close).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_cancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_overwrite).setOnClickListener(mClickListener);

        // The back button is hidden only in module mode without module UI transfer, where back and
        // cancel end the task instead of navigating.
        if (mIsModule) {
            if (mTransferModuleUseUI) {
                view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ib_back).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two panels use this listener. list_type tells the detail fragment which list to
        // show. The arguments are merged in afterwards, so a "list_type" already present there
        // would replace it. Using add keeps this fragment underneath, and the back stack entry
        // returns to it.
        Bundle args = new Bundle();

        int viewId = view.getId();
        if (viewId == R.id.bt_acc_old) {
            args.putString("list_type", "delete_type");
        } else if (viewId == R.id.bt_acc_new) {
            args.putString("list_type", "overrite_type");
        }
        args.putAll(getArguments());
        ConnectCharacterInfoFragment fragment = new ConnectCharacterInfoFragment();
        if (fragment != null) {
            fragment.setArguments(args);
        }
        safedk_FragmentTransaction_add_a8e46731d28360e2b86470a661b3aa20(getFragmentManager().beginTransaction(), R.id.palmple_container, fragment, TAG).addToBackStack(null).commit();
    }

    @SuppressLint("StringFormatInvalid")
    private String displayCharacterInfo(Bundle characterInfo) {
        StringBuilder sbInfo = new StringBuilder();
        sbInfo.append(getString(R.string.overwrite_ui_content_last_login_date, characterInfo.getString("last_login_dt")))
                .append("\n").append(getString(R.string.overwrite_ui_content_character_name)).append(" ").append(characterInfo.getString("character_name"));
        if (!TextUtils.isEmpty(characterInfo.getString("character_level"))) {
            sbInfo.append("\n").append(getString(R.string.overwrite_ui_content_level)).append(" ").append(characterInfo.getString("character_level"));
        }
        return sbInfo.toString();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            // The dialog shows the caller's "alert_message". Only OK starts the transfer, showing
            // the progress bar before requestTransfer is sent with the "link_type" argument.
            if (viewId == R.id.bt_overwrite) {
                String overwriteMsg = getArguments().getString("alert_message");
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StoveProgress.createProgressBar(getActivity(), false);

                        String linkType = getArguments().getString("link_type");
                        mPresenter.requestTransfer(linkType);
                    }
                };

                new AlertDialog.Builder(getActivity())
                        .setMessage(overwriteMsg)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else if (viewId == R.id.bt_cancel || viewId == R.id.ib_back) {
                // With more than two back stack entries, flag 1 (POP_BACK_STACK_INCLUSIVE) pops
                // everything down to and including the entry tagged LoadAccountFragment.TAG.
                if (getFragmentManager().getBackStackEntryCount() > 2) {
                    getFragmentManager().popBackStack(LoadAccountFragment.TAG, 1);
                } else {
                    // Module mode without module UI reports the task as canceled with mRequestId
                    // and then finishes the activity. Every other case uses the activity's back
                    // handling.
                    if (mIsModule) {
                        if (mTransferModuleUseUI) {
                            getActivity().onBackPressed();
                        } else {
                            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
                            getActivity().finish();
                        }
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            } else if (viewId == R.id.ib_close) {
                // Close always finishes the activity; only module mode reports the canceled result
                // first.
                if (mIsModule) {
                    StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
                }
                getActivity().finish();
            }
        }
    };

    /**
     * Acts only in module mode without module UI transfer, reporting the same canceled result and
     * finishing. In every other case it does nothing and leaves back handling to its caller.
     */
    public void onBackPressed() {
        if (mIsModule && !mTransferModuleUseUI) {
            StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
            getActivity().finish();
        }
    }

    public boolean isModule() {
        return mIsModule;
    }

    // 프래그먼트가 null이면 트랜잭션을 그대로 반환
    public static FragmentTransaction safedk_FragmentTransaction_add_a8e46731d28360e2b86470a661b3aa20(FragmentTransaction p0, int p1, Fragment p2, String p3) {
        // Logs a debug line before each call. Returning the transaction lets the caller chain
        // addToBackStack and commit.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/support/v4/app/FragmentTransaction;->add(ILandroid/support/v4/app/Fragment;Ljava/lang/String;)Landroid/support/v4/app/FragmentTransaction;");
        if (p2 == null) {
            return p0;
        }
        return p0.add(p1, p2, p3);
    }

    // Intent가 null이면 빈 문자열 객체를 반환
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        // onCreate checks the intent for null before calling this, so there the result is either
        // the extra or null when the extra is absent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
