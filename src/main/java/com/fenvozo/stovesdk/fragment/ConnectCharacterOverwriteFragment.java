/*
 * Shows a screen where the user picks which of two characters to keep. The choices are the first
 * character in the "target_character_info_list" argument and the character in the
 * "source_character_info" argument, and displayCharacterInfo renders each as text. onCreate copies
 * the argument flags and the activity's request id into a RegisterPresenter. onInitView runs after
 * the view is created and again after each configuration change; it wires the views, restores the
 * choice held in mIsGuestCharacterSelected and adds access tokens to both character bundles.
 * Confirming the overwrite dialog shows a progress bar and hands the choice to the presenter,
 * cancel reports a canceled result and closes the activity, and back pops the fragment back stack.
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
 * Class : ConnectCharacterOverwriteFragment
 * 캐릭터 덮어쓰기 선택 화면
 *
 */
public class ConnectCharacterOverwriteFragment extends Fragment {
    private final String TAG = ConnectCharacterOverwriteFragment.class.getSimpleName();
    private boolean mIsModule = false;
    private RegisterPresenter mPresenter;
    /**
     * Stays empty unless the host activity's intent carries a "palmple_requestid" extra; cancel
     * sends it back inside the canceled result.
     */
    private String mRequestId = "";
    /**
     * Together with mIsModule this decides whether the back button is shown.
     */
    private boolean mTransferModuleUseUI = false;
    /**
     * Both bundles are replaced in onInitView by the argument bundles with an access token added;
     * they are what the presenter receives when the source character is kept.
     */
    private Bundle mSourceInfo = new Bundle();
    private Bundle mTargetInfo = new Bundle();
    /**
     * True means the source character is kept. It starts true, so the source panel is selected on
     * first display. Because it is a field it outlives the view rebuild in onConfigurationChanged,
     * so the user's choice is restored afterwards.
     */
    private boolean mIsGuestCharacterSelected = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created first so that each optional flag can be forwarded to it as soon
        // as the flag is read.
        mPresenter = new RegisterPresenter(getActivity());
        // Each flag is applied only when its key is present, so a missing key leaves both the
        // field's false default and the presenter's own setting untouched.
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

        // The wrapper is called twice, once for the null check and once for the value. If the
        // extra is absent, mRequestId stays an empty string and setRequestId is not called.
        if (getActivity() != null && getActivity().getIntent() != null && safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid") != null) {
            mRequestId = safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(getActivity().getIntent(), "palmple_requestid");
            mPresenter.setRequestId(mRequestId);
        }
        StoveLogger.i(TAG, "mRequestId : " + mRequestId);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_connect_overwrite_character, container, false);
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

        // The existing root is cleared and the layout is re-inflated into it with attachToRoot
        // true, so inflate returns that same root. onInitView then finds the fresh children and
        // reapplies the listeners, the selection and the tokens.
        ViewGroup vg = (ViewGroup) getView();
        vg.removeAllViewsInLayout();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_overwrite_character, vg, true);

        onInitView(v);
    }

    /**
     * 화면 초기화
     */
    private void onInitView(View view) {
        View btAccountTarget = view.findViewById(R.id.bt_acc_target);
        ImageView ivTargetMore = (ImageView) view.findViewById(R.id.iv_target_more);
        TextView tvTargetLabel = (TextView) view.findViewById(R.id.tv_target_label);
        String targetLabel = getString(R.string.character_transfer_target_title);
        tvTargetLabel.setText(targetLabel);
        ivTargetMore.setVisibility(View.INVISIBLE);
        TextView tvTargetInfo = (TextView) view.findViewById(R.id.tv_target_info);
        // The target panel shows only the first bundle of the target list.
        tvTargetInfo.setText(displayCharacterInfo((Bundle) getArguments().getParcelableArrayList("target_character_info_list").get(0)));

        View btAccountSource = view.findViewById(R.id.bt_acc_source);
        ImageView ivSourceMore = (ImageView) view.findViewById(R.id.iv_source_more);
        TextView tvSourceLabel = (TextView) view.findViewById(R.id.tv_source_label);
        String sourceLabel = getString(R.string.character_transfer_source_title);
        tvSourceLabel.setText(sourceLabel);
        ivSourceMore.setVisibility(View.GONE);
        // The selection listener set further down replaces this shared listener, so a tap on the
        // source panel changes the selection instead of reaching mClickListener.
        btAccountSource.setOnClickListener(mClickListener);
        TextView tvSourceInfo = (TextView) view.findViewById(R.id.tv_source_info);
        tvSourceInfo.setText(displayCharacterInfo(getArguments().getBundle("source_character_info")));

        view.findViewById(R.id.ib_back).setOnClickListener(mClickListener);
        view.findViewById(R.id.ib_close).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_cancel).setOnClickListener(mClickListener);
        view.findViewById(R.id.bt_overwrite).setOnClickListener(mClickListener);

        // The back button is hidden only in module mode without module UI transfer; in every other
        // combination of the two flags it is visible.
        if (mIsModule) {
            if (mTransferModuleUseUI) {
                view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.ib_back).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        }

        final ImageView ivCheckTarget = (ImageView) view.findViewById(R.id.iv_check_target);
        final ImageView ivCheckSource = (ImageView) view.findViewById(R.id.iv_check_source);

        // The two panel listeners keep the background highlight, the check marks and
        // mIsGuestCharacterSelected in step, and choosing either panel clears the other.
        btAccountTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btAccountTarget.setBackgroundResource(R.drawable.shape_connect_check);
                ivCheckTarget.setVisibility(View.VISIBLE);
                btAccountSource.setBackgroundResource(R.drawable.shape_connect_check_normal);
                ivCheckSource.setVisibility(View.INVISIBLE);
                mIsGuestCharacterSelected = false;
            }
        });

        btAccountSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btAccountTarget.setBackgroundResource(R.drawable.shape_connect_check_normal);
                ivCheckTarget.setVisibility(View.INVISIBLE);
                btAccountSource.setBackgroundResource(R.drawable.shape_connect_check);
                ivCheckSource.setVisibility(View.VISIBLE);
                mIsGuestCharacterSelected = true;
            }
        });

        // Replaying a click applies the remembered choice to the freshly inflated views, so after
        // a rotation the same panel stays checked.
        if (mIsGuestCharacterSelected) {
            btAccountSource.callOnClick();
        } else {
            btAccountTarget.callOnClick();
        }

        // A null or empty list leaves mTargetInfo as a new empty bundle without a token.
        List<Bundle> targetCharacterInfolist = getArguments().getParcelableArrayList("target_character_info_list");
        if (targetCharacterInfolist != null && targetCharacterInfolist.size() > 0) {
            mTargetInfo = targetCharacterInfolist.get(0);
            // The target bundle gets the access token from StoveTransfer, while the source bundle
            // below gets the token Stove keeps for this context. Both bundles go to the presenter
            // when the source character is kept.
            mTargetInfo.putString("targetAccessToken", StoveTransfer.getInstance().getAccessToken());
        } else {
            mTargetInfo = new Bundle();
        }

        mSourceInfo = getArguments().getBundle("source_character_info");
        mSourceInfo.putString("sourceAccessToken", Stove.getAccessToken(getContext()));
    }

    /**
     * 캐릭터 정보 출력
     */
    @SuppressLint("StringFormatInvalid")
    private String displayCharacterInfo(Bundle character) {
        // Builds the multi-line text for one character: an optional last-login line, a name line,
        // then one "name : value" line per entry of "character_info".
        StringBuilder sbInfo = new StringBuilder();

        String lastLoginDate = "";
        try {
            // A missing "last_login_dt" reads as 0 and still formats as a yyyy-MM-dd date.
            // lastLoginDate stays empty only if the lookup or the formatting throws, and then the
            // date line is left out.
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
        // The name line is always written, with an empty name when "nickname" is absent.
        sbInfo.append(getString(R.string.character_transfer_character_name)).append(" : ").append(characterName).append("\n");
        if (character.containsKey("character_info")) {
            try {
                List<Bundle> character_info = character.getParcelableArrayList("character_info");
                if (character_info != null) {
                    // Entries are ordered by their "index" key through StoveUtils.bundleListSort
                    // before they are printed. An entry with name "Level" and value "30" adds the
                    // line "Level : 30", and a missing name or value prints as empty text.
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
            // Only the overwrite, cancel, close and back ids are handled; any other id falls
            // through with no effect.
            int id = v.getId();

            if (id == R.id.bt_overwrite) {

                // When the source character is kept, the dialog puts the overwrite warning above
                // the shared closing line; keeping the target shows only the closing line.
                String message = (mIsGuestCharacterSelected ? (getString(R.string.character_transfer_overwrite_ok_action_message)
                        + "\n" + getString(R.string.character_transfer_overwrite_ok_action_message_line)) :
                        getString(R.string.character_transfer_overwrite_ok_action_message_line));
                new AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The progress bar appears before the request is issued. Keeping
                                // the source sends both token-carrying bundles, while keeping the
                                // target uses the presenter's no-argument request.
                                StoveProgress.createProgressBar(getActivity(), false);
                                if (mIsGuestCharacterSelected) {
                                    mPresenter.requestCharacterOverwrite(mSourceInfo, mTargetInfo);
                                } else {
                                    mPresenter.requestCharacterOverwrite();
                                }
                            }
                        })
                        .setNegativeButton(R.string.character_transfer_cancel, null)
                        .show();

            } else if (id == R.id.bt_cancel || id == R.id.ib_close) {
                // Cancel and close share one path, which asks for confirmation before anything is
                // reported.
                if (ConnectCharacterOverwriteFragment.this != null) {
                    ConnectCharacterOverwriteFragment.this.showCancelAlert();
                }

            } else if (id == R.id.ib_back) {
                if (ConnectCharacterOverwriteFragment.this != null) {
                    ConnectCharacterOverwriteFragment.this.goBack();
                }
            }
        }
    };

    /**
     * Back Button Click Event
     */
    public void goBack() {
        // If a LoadAccountFragment entry is on the back stack, POP_BACK_STACK_INCLUSIVE pops every
        // entry above it and that entry too; otherwise only the top entry is popped.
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
        // Declining does nothing, and only the positive button leads to cancel.
        String message = getString(R.string.character_transfer_cancel_action_message)
                + "\n" + getString(R.string.character_transfer_ok_action_message_line);
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.character_transfer_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (ConnectCharacterOverwriteFragment.this != null) {
                            ConnectCharacterOverwriteFragment.this.cancel();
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
        // The canceled result carries mRequestId, which is empty if the intent had none, and is
        // sent through StoveNotifier. The host activity is then finished, which ends the whole
        // flow rather than just this fragment.
        StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
        getActivity().finish();
    }

    /**
     * Writes a debug log line, then returns the intent's string extra for the given key. For a
     * null intent it returns the object DexBridge.generateEmptyObject builds instead of calling
     * getStringExtra.
     */
    public static String safedk_Intent_getStringExtra_e28799f1590802680b96e7acc3c42412(Intent p0, String p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getStringExtra(Ljava/lang/String;)Ljava/lang/String;");
        if (p0 == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return p0.getStringExtra(p1);
    }
}
