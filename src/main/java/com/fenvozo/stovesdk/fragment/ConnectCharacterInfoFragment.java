/*
 * Lists the characters that a data transfer would delete or overwrite, with a count in the header.
 * The arguments select the mode through LIST_TYPE and supply the matching list of Bundles. Each
 * Bundle carries character_name and an optional character_level, which CharacterAdapter renders.
 * Close may report a canceled task before finishing the host activity, while back defers to the
 * activity's back handling.
 */
package com.fenvozo.stovesdk.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.BaseResult;

import java.util.List;

public class ConnectCharacterInfoFragment extends Fragment implements View.OnClickListener {
    private final String TAG = ConnectCharacterInfoFragment.class.getSimpleName();
    public final static String OVERWRITE_TYPE = "overrite_type";
    public final static String DELETE_TYPE = "delete_type";
    public final static String LIST_TYPE = "list_type";

    private TextView mTvInfo;
    private ListView mLvCharacter;
    private CharacterAdapter mAdapter;
    /**
     * Only when launched as a module menu does close send a cancel result; otherwise the activity
     * just finishes.
     */
    private boolean mIsModule = false;
    private String mRequestId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once here and outlives view rebuilds, so onInitView must clear it
        // before refilling.
        mAdapter = new CharacterAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_character_info, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is built before the flags are read, which works because mIsModule and
        // mRequestId are used only in onClick.
        onInitView(view);

        if (getArguments() != null && getArguments().containsKey("stove_is_module_menu")) {
            mIsModule = getArguments().getBoolean("stove_is_module_menu");
        }

        if (getArguments() != null && getArguments().containsKey("palmple_requestid")) {
            mRequestId = getArguments().getString("palmple_requestid");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup vg = (ViewGroup) getView();
        // The old views are removed first, then the layout is inflated straight into the existing
        // root and rebound, with the list refilled from the arguments.
        vg.removeAllViewsInLayout();
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_connect_character_info, vg, true);
        onInitView(v);
    }

    private void onInitView(View view) {
        mTvInfo = (TextView) view.findViewById(R.id.tv_info);
        mLvCharacter = (ListView) view.findViewById(R.id.lv_character);
        mLvCharacter.setAdapter(mAdapter);

        // equalsIgnoreCase returns false for a null type, so an unknown or missing type leaves the
        // adapter and header untouched.
        String listType = getArguments().getString(LIST_TYPE);
        if (DELETE_TYPE.equalsIgnoreCase(listType)) {
            // Clearing first keeps a rebuild after rotation from adding the same characters twice.
            mAdapter.clear();
            List<Bundle> list = getArguments().getParcelableArrayList("delete_character_infos");
            if (list != null && list.size() > 0) {
                mAdapter.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            String label = getString(R.string.overwrite_ui_content_title_delete);
            // A missing list shows as zero. For example, three bundles give "<label> (3)".
            mTvInfo.setText(label + " (" + (list != null ? list.size() : 0) + ")");

        } else if (OVERWRITE_TYPE.equalsIgnoreCase(listType)) {
            List<Bundle> list = getArguments().getParcelableArrayList("overwrite_character_infos");
            mAdapter.clear();
            if (list != null && list.size() > 0) {
                mAdapter.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            String label = getString(R.string.overwrite_ui_content_title_overwrite);
            mTvInfo.setText(label + " (" + (list != null ? list.size() : 0) + ")");
        }

        view.findViewById(R.id.ib_back).setOnClickListener(this);
        view.findViewById(R.id.ib_close).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_back) {
            getActivity().onBackPressed();

        } else if (id == R.id.ib_close) {
            if (mIsModule) {
                // The cancel result is sent with type 36 and code 39003 before the activity
                // closes.
                StoveNotifier.notifyBaseModel(new BaseResult(36, mRequestId, 39003, "Task canceled"));
            }
            getActivity().finish();

        }
    }

    class CharacterAdapter extends ArrayAdapter<Bundle> {
        public CharacterAdapter(Context context) {
            // The resource id is 0 because getView inflates its own row layout and never uses the
            // ArrayAdapter default.
            super(context, 0);
        }

        class ViewHolder {
            TextView tvNickname;
            TextView tvLevelLabel;
            TextView tvLevel;

            public ViewHolder(View v) {
                tvNickname = (TextView) v.findViewById(R.id.tv_nickname);
                tvLevelLabel = (TextView) v.findViewById(R.id.tv_level_label);
                tvLevel = (TextView) v.findViewById(R.id.tv_level);
            }
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_connect_character, parent, false);
                holder = new ViewHolder(convertView);
                // The holder is stored under a specific tag key, so recycled rows skip
                // findViewById.
                convertView.setTag(R.id.tag_holder, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_holder);
            }

            final Bundle bundle = getItem(position);
            holder.tvNickname.setText(bundle.getString("character_name"));
            // When no level is present, the level text and its label are both cleared or hidden.
            // This matters because a recycled row may still show the previous character's level.
            if (!TextUtils.isEmpty(bundle.getString("character_level"))) {

                holder.tvLevel.setText(bundle.getString("character_level"));
                holder.tvLevelLabel.setVisibility(View.VISIBLE);
            } else {
                holder.tvLevel.setText("");
                holder.tvLevelLabel.setVisibility(View.GONE);
            }


            return convertView;
        }
    }


}
