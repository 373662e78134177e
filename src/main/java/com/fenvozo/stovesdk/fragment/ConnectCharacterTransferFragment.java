/*
 * Shows the character from the "source_character_info" argument and asks the user to confirm
 * sending it, together with a target bundle, to RegisterPresenter.requestCharacterOverwrite.
 * onCreate forwards the argument flags and the activity's request id to the presenter. onInitView
 * runs after the view is created and again after each configuration change; it renders the
 * character, sets the back button's visibility and prepares both bundles with access tokens.
 * Confirming shows a progress bar and issues the request, cancel reports a canceled result and
 * closes the activity, and back pops the fragment back stack.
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
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.data.StoveTransfer;
import com.fenvozo.stovesdkcore.models.BaseResult;
import com.fenvozo.stovesdkcore.presenter.RegisterPresenter;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Class : ConnectCharacterTransferFragment
 * 캐릭터 이전 확인 화면
 *
 */
public class ConnectCharacterTransferFragment extends Fragment {
    private final String TAG = ConnectCharacterTransferFragment.class.getSimpleName();
    private boolean mIsModule = false;
    private RegisterPresenter mPresenter;
    /**
     * Empty unless the activity's intent has a "palmple_requestid" extra; it is echoed back in the
     * canceled result.
     */
    private String mRequestId = "";
    private boolean mTransferModuleUseUI = false;
    /**
     * mTargetInfo is never taken from the arguments: it starts empty, and onInitView adds only the
     * StoveTransfer access token and a "nickname_no" of 0.
     */
    private Bundle mSourceInfo = new Bundle();
    private Bundle mTargetInfo = new Bundle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the flags are read so each optional flag can be passed on as soon as it
        // is found.
        mPresenter = new RegisterPresenter(getActivity());
        if (getArguments() != null && getArguments().containsKey("stove_is_module_menu")) {
            mIsModule = getArguments().getBoolean("stove_is_module_menu");
            mPresenter.setLoginModule(mIsModule);
        }

        if (getArguments() != null && getArguments().containsKey("stove_transfer")) {
            mPresenter.setTransfer(getArguments().getBoolean("stove_transfer"));
        }

        // As with the other flags, a missing key leaves the field at false and the presenter
        // unchanged.
        if (getArguments() != null && getArguments().containsKey("stove_module_ui_transfer")) {
            mTransferModuleUseUI = getArguments().getBoolean("stove_module_ui_transfer");
            mPresenter.setTransferModuleUseUI(mTransferModuleUseUI);
        }

        // If the extra is absent, mRequestId stays an empty string and the presenter receives no
        // request id.
        if (getActivity() != null && getActivity().getIntent() != null && safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid") != null) {
            mRequestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }
        StoveLogger.i(TAG, "mRequestId : " + mRequestId);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_transfer_character, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onInitView(view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-inflates into the cleared existing root, since attachToRoot true makes inflate return
        // that root, and then reruns onInitView so the new children get their text and listeners.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_transfer_character, vg, true);

        onInitView(v);
    }

    /**
     * 화면 초기화
     */
    private void onInitView(View view) {
        View btAccountSource = view.findViewById(R.id.bt_acc_source);
        ImageView ivSourceMore = (ImageView) view.findViewById(R.id.iv_source_more);
        TextView tvSourceLabel = (TextView) view.findViewById(R.id.tv_source_label);
        String sourceLabel = getString(R.string.character_transfer_source_title);
        tvSourceLabel.setText(sourceLabel);
        ivSourceMore.setVisibility(View.GONE);
        btAccountSource.setOnClickListener(mClickListener);
        TextView tvSourceInfo = (TextView) view.findViewById(R.id.tv_source_info);
        tvSourceInfo.setText(displayCharacterInfo(getArguments().getBundle("source_character_info")));

        view.findViewById(R.id.ib_back).setOnClickListener(mClickListener);
        view.findViewById(R.id.ib_close).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_cancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_overwrite).setOnClickListener(mClickListener);

        if (mIsModule) {
            // The back button is hidden only when running as a module without module UI transfer;
            // in every other case it is visible.
            if (mTransferModuleUseUI) {
                view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ib_back).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        }

        // With only one panel on this screen there is no choice to make, so its check mark is
        // simply shown.
        final ImageView ivCheckSource = (ImageView) view.findViewById(R.id.iv_check_source);
        ivCheckSource.setVisibility(View.VISIBLE);

        // Because mTargetInfo is a field, each rerun after a configuration change rewrites the
        // same two keys on the same bundle.
        mTargetInfo.putString("targetAccessToken", StoveTransfer.getInstance().getAccessToken());
        mTargetInfo.putInt("nickname_no", 0);

        // The source bundle comes from the arguments and gets the access token Stove keeps for
        // this context.
        mSourceInfo = getArguments().getBundle("source_character_info");
        mSourceInfo.putString("sourceAccessToken", Stove.getAccessToken(getContext()));
    }

    /**
     * 캐릭터 정보 출력
     */
    @SuppressLint("StringFormatInvalid")
    private String displayCharacterInfo(Bundle character) {
        // Builds the display text: a last-login line when a date could be formatted, a name line,
        // then one "name : value" line per "character_info" entry.
        StringBuilder sbInfo = new StringBuilder();

        String lastLoginDate = "";
        try {
            // A missing timestamp reads as 0 and still yields a date; the line is dropped only
            // when this lookup or the formatting throws.
            lastLoginDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(character.getLong("last_login_dt")));
        } catch (Exception e) {
        }
        if (!StoveUtils.isNull(lastLoginDate)) {
            sbInfo.append(getString(R.string.character_transfer_last_login_date));
            sbInfo.append(" : ");
            sbInfo.append(lastLoginDate);
            sbInfo.append("\n");
        }

        String characterName = "";
        try {
            if (character.containsKey("nickname")) {
                characterName = character.getString("nickname");
            }
        } catch (Exception e) {
        }
        // Written even when "nickname" is absent, in which case the name part is empty.
        sbInfo.append(getString(R.string.character_transfer_character_name)).append(" : ").append(characterName).append("\n");
        if (character.containsKey("character_info")) {
            try {
                List<Bundle> character_info = character.getParcelableArrayList("character_info");
                if (character_info != null) {
                    // Entries are sorted by their "index" key first. An entry with name "Level"
                    // and value "30" becomes "Level : 30", and absent keys print as empty text.
                    List<Bundle> bundleSortList = StoveUtils.bundleListSort(character_info, "index");
                    if (bundleSortList != null) {
                        for (int index = 0; index < bundleSortList.size(); index++) {
                            String name = "";
                            String value = "";
                            if (bundleSortList.get(index).containsKey("name")) {
                                name = bundleSortList.get(index).getString("name");
                            }
                            if (bundleSortList.get(index).containsKey("value")) {
                                value = bundleSortList.get(index).getString("value");
                            }
                            sbInfo.append(name).append(" : ").append(value).append("\n");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        return sbInfo.toString();
    }

    /**
     * Item Click Event
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the overwrite, cancel, close and back ids lead anywhere.
            int id = v.getId();

            if (id == R.id.bt_overwrite) {
                String message = (getString(R.string.character_transfer_ok_action_message) + "\n" + getString(R.string.character_transfer_ok_action_message_line));

                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The progress bar is shown first, then both bundles, each
                                // carrying its access token, go to the presenter.
                                StoveProgress.createProgressBar(getActivity(), false);
                                mPresenter.requestCharacterOverwrite(mSourceInfo, mTargetInfo);
                            }
                        })
                        .setNegativeButton(R.string.character_transfer_cancel, null)
                        .show();

            } else if (id == R.id.bt_cancel || id == R.id.ib_close) {
                // Cancel and close both go through a confirmation dialog before anything is
                // reported.
                if (ConnectCharacterTransferFragment.this != null) {
                    ConnectCharacterTransferFragment.this.showCancelAlert();
                }

            } else if (id == R.id.ib_back) {
                if (ConnectCharacterTransferFragment.this != null) {
                    ConnectCharacterTransferFragment.this.goBack();
                }
            }
        }
    };

    /**
     * Back Button Click Event
     */
    public void goBack() {
        // If a LoadAccountFragment entry is on the back stack, the inclusive pop removes it and
        // everything above it; otherwise only the top entry is popped.
        StoveUtils.printBackStackEntry(getFragmentManager());
        if (StoveUtils.hasFragment(getFragmentManager(), LoadAccountFragment.TAG)) {
            getFragmentManager().popBackStack(LoadAccountFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Login View 닫기 클릭이벤트 처리
     */
    public void showCancelAlert() {
        // Only the positive button reaches cancel; the negative button just closes the dialog.
        String message = getString(R.string.character_transfer_cancel_action_message)
                + "\n" + getString(R.string.character_transfer_ok_action_message_line);
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (ConnectCharacterTransferFragment.this != null) {
                            ConnectCharacterTransferFragment.this.cancel();
                        }
                    }
                })
                .setNegativeButton(R.string.character_transfer_cancel, null)
                .show();
    }

    /**
     * Action Login Cancel
     */
    public void cancel() {
        // Sends the canceled result with mRequestId through StoveNotifier, then finishes the host
        // activity, ending the whole flow.
        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
        getActivity().finish();
    }

    /**
     * Logs a debug line, then returns the intent's string extra. For a null intent it returns
     * DexBridge.generateEmptyObject's result without calling getStringExtra.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
