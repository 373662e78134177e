/*
 * Shows an update prompt driven by an UpdateInfo, which comes from setUpdateInfo or, failing that,
 * is parsed from a JSON string extra on the hosting activity's intent. When Stove.isReturnNotice()
 * is set, no prompt is built: the update is marked cancelled, the cancel is reported with the
 * intent's request id, and an empty View is returned. Otherwise layoutInit binds the inflated
 * views to fields and to one shared click listener, and setUpdate fills the texts and picks the
 * button set from the update code. Tapping update checks the network type first, then either opens
 * the update URL, asks for confirmation in a second panel, or shows a toast. On a configuration
 * change the layout is inflated again into the same root and bound again.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.data.Stove;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.UpdateInfo;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

/********************************************************
 * 업데이트 (강제 / 알림) 업데이트 Fragment
 *
 */
public class UpdateFragment extends StoveCoreFragment {
	private final String TAG = "UpdateFragment";
	
	/**
	 * setUpdate and updateMarket read this without a null check, so it must be set before
	 * layoutInit runs.
	 */
	private UpdateInfo updateInfo;
	/**
	 * Read from the intent in both branches of onCreateView and sent with every update-cancel
	 * request.
	 */
	private String mRequestId;

	/**
	 * llUpdate and llWiFi are swapped by the click listener; llWiFi is the confirmation panel
	 * shown before updating on a non-type-1 network.
	 */
	private LinearLayout llWiFi;
	private LinearLayout llUpdate;
	private LinearLayout llUpdateTwo;
	private TextView tvUpdateVersion;
	private TextView tvUpdateContent;

	private Button btCancel;
	private Button btUpdate;
	private Button btDelete;

	private Button btWifiCancel;
	private Button btWifiUpdate;

	public UpdateFragment() {
	}

	/**
	 * 업데이트 정보 사용을 위해서 UpdateInfo set.
	 * @param updateInfo
     */
	public void setUpdateInfo(UpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
	}

	@Override
	public void onAttach(Activity activity) {
		if (this != null) { super.onAttach(activity); }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;

		// Return-notice path: the update is cancelled straight away and no layout is inflated.
		if (Stove.isReturnNotice()) {
			Stove.setUpdateCancel(true);
			mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			// 서버에 업데이트 취소 상태를 전송한다.
			if (this != null) { requestUpdateCancel(getActivity(), mRequestId); }
			// A bare View, so layoutInit is never called here and all view and button fields stay
			// null.
			view = new View(getContext());
		} else {
			view = inflater.inflate(R.layout.fragment_update, container, false);

			// 업데이트 정보를 받는다.
			if (getActivity().getIntent() != null) {
				try {
					mRequestId = getActivity().getIntent().getStringExtra("palmple_requestid");
					
					String message = getActivity().getIntent().getStringExtra("palmple_message");
					if(message != null && updateInfo == null) {
						// The intent's "palmple_message" is parsed only when no UpdateInfo was
						// given through setUpdateInfo.
						updateInfo = StoveGson.gson.fromJson(message, UpdateInfo.class);
						if (this == null) { return view; }
					}
				} catch (Exception e) {
					StoveLogger.e(TAG, "UpdateInfo Parsing Error.");
					if (this != null) { finish(); }
					return view;
				}
			}

			// 뷰 구성
			layoutInit(view);
		}

		return view;
	}

	/**
	 * Called from onCreateView and again after each configuration change, so the fields always
	 * point at the views of the latest inflation. Every id must resolve in fragment_update,
	 * because listeners are set without null checks.
	 */
	private void layoutInit(View view) {
		llWiFi = (LinearLayout) view.findViewById(R.id.ll_wifi);
		llUpdate = (LinearLayout) view.findViewById(R.id.ll_update);
		llUpdateTwo = (LinearLayout) view.findViewById(R.id.ll_update_two);
		tvUpdateVersion = (TextView) view.findViewById(R.id.tv_update_version);
		tvUpdateContent = (TextView) view.findViewById(R.id.tv_update_content);

		btCancel = (Button) view.findViewById(R.id.bt_update_cancel);
		btUpdate = (Button) view.findViewById(R.id.bt_update_update);
		btDelete = (Button) view.findViewById(R.id.bt_update_delete);

		btWifiCancel = (Button) view.findViewById(R.id.bt_wifi_cancel);
		btWifiUpdate = (Button) view.findViewById(R.id.bt_wifi_update);

		btCancel.setOnClickListener(clickListener);
		btUpdate.setOnClickListener(clickListener);
		btDelete.setOnClickListener(clickListener);

		btWifiCancel.setOnClickListener(clickListener);
		btWifiUpdate.setOnClickListener(clickListener);

		if (this != null) { setUpdate(); }
	}

	/**
	 * 업데이트 버전 및 업데이트 문구 입력
	 */
	private void setUpdate() {
		// The version label shows only for a non-empty version; otherwise it is hidden and
		// cleared.
		if(updateInfo.getUpdate_version() != null && updateInfo.getUpdate_version().length() > 0) {
			tvUpdateVersion.setVisibility(View.VISIBLE);
			tvUpdateVersion.setText(getString(R.string.common_ui_label_updateversion, updateInfo.getUpdate_version()));
		} else {
			tvUpdateVersion.setVisibility(View.GONE);
			tvUpdateVersion.setText("");
		}

		// Code 1 shows the two-button row; code 2 hides it and shows a single button relabelled as
		// update. Any other code keeps the visibility from the layout file.
		if (updateInfo.getUpdate_code() == 1) {
			llUpdateTwo.setVisibility(View.VISIBLE);
			btDelete.setVisibility(View.GONE);
		} else if (updateInfo.getUpdate_code() == 2) {
			llUpdateTwo.setVisibility(View.GONE);
			btDelete.setVisibility(View.VISIBLE);
			btDelete.setText(R.string.common_ui_button_update);
		}

		// The content text is filled with the host app's label.
		tvUpdateContent.setText(getString(R.string.common_ui_label_updatecontents, StoveUtils.getAppLabel(getActivity())));
	}

	/**
	 * 마켓 연동
	 */
	private void updateMarket() {
		// 업데이트 URL 없음
		if (StoveUtils.isNull(updateInfo.getUpdate_url())) {
			StoveToast.showToast(getActivity(), "UpdateUrl not exist!!");
		} else {
			try {
				Uri uri = Uri.parse(updateInfo.getUpdate_url());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK lets the view intent start its target in its own task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (this != null) { startActivity(intent); }
			} catch (Exception e) {
				// Failures such as no activity able to handle the URL are only logged; the screen
				// stays open.
				StoveLogger.e(TAG, e.toString());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this != null) { super.onConfigurationChanged(newConfig); }

		// getView() is the root view returned by onCreateView, which must be a ViewGroup for this
		// cast to succeed.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		ViewGroup viewGroup = (ViewGroup) getView();

		// Re-populate all the UI elements
		if (this != null) { populateViewForOrientation(inflater, viewGroup); }
	}

	/**
	 * 레이아웃 재 설정
	 * @param inflater
	 * @param viewGroup
	 */
	private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
		// Old children are removed first; inflating with viewGroup as root attaches the new layout
		// and returns viewGroup itself, so layoutInit searches the fresh children.
		viewGroup.removeAllViewsInLayout();
		View updateLayout = inflater.inflate(R.layout.fragment_update, viewGroup);

		if (this != null) { layoutInit(updateLayout); }
	}

	/**
	 * Picks the action by comparing the clicked view with the button fields set in layoutInit.
	 */
	private StoveSingleClickListener clickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View view) {
			
			if (view == btCancel) {
				Stove.setUpdateCancel(true);
				// 서버에 업데이트 취소 상태를 전송한다.
				requestUpdateCancel(getActivity(), mRequestId);
			} else if (view == btDelete || view == btUpdate) {
				// 연결 상태 체크해서 wifi가 아닌 경우 3G로 업데이트 해도 좋을지 물어본다.
				int networkStatus = StoveUtils.getAcitiveNetworkInfo(getActivity());

				// Network type -1 shows a toast, type 1 opens the market at once, and any other
				// value shows the confirmation panel instead of updating.
				switch (networkStatus) {
					case -1:
						StoveToast.showToast(getActivity(), R.string.common_ui_label_networkcontents);
						break;

					case 1:	// wifi -> 바로 업데이트
						updateMarket();
						break;

					default: // 3g
						llUpdate.setVisibility(View.GONE);
						llWiFi.setVisibility(View.VISIBLE);
						break;
				}
			} else if (view == btWifiCancel) {
				// Cancelling the confirmation panel brings back the main update panel.
				llUpdate.setVisibility(View.VISIBLE);
				llWiFi.setVisibility(View.GONE);
			} else if (view == btWifiUpdate) {
				updateMarket();
			}
			
		}
	};
}
