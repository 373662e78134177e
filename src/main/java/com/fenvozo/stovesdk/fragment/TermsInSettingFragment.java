/*
 * Settings screen that lists terms fetched from the server and opens a selected term in a
 * SmallWebViewFragment. onAttach keeps the activity as mContext. onCreateView takes the shared
 * RequestQueue, creates the adapter, inflates the layout and then sends the terms request. The
 * response turns each entry of terms_info_list into a Bundle added to the adapter, whose rows show
 * a black title followed by an optional red subtitle. Tapping a row with a non-empty term_url
 * replaces this screen with a SmallWebViewFragment. onDestroy clears mContext and cancels queued
 * requests tagged with TAG. Queue calls go through static wrappers that skip the queue when
 * DexBridge reports Volley disabled.
 */
package com.fenvozo.stovesdk.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdk.manager.RequestManager;
import com.fenvozo.stovesdkcore.StoveURL;
import com.fenvozo.stovesdkcore.fragment.StoveCoreFragment;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.ScalableLayout;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TermsInSettingFragment extends StoveCoreFragment {
	private final String TAG = TermsInSettingFragment.class.getSimpleName();

	/**
	 * Set in onAttach and cleared in onDestroy. The adapter, layout inflation, the request URL and
	 * the progress bar all depend on it, so they must run between those two calls.
	 */
	private Context mContext;
	private RequestQueue mQueue;
	private BundleAdapter mAdapter;

	private ImageButton mIbBack;
	private ImageButton mIbClose;
	private ListView mLvTerms;

	/**
	 * Must be set through setSimpleUserAgree before the view is created, because drawLayout reads
	 * it only once to hide the close button.
	 */
	private boolean isSimpleUserAgree = false;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		StoveLogger.d(TAG, "TermsInSettingFragment onCreate()");

		FrameLayout v = new FrameLayout(mContext);

		mQueue = RequestManager.getInstance(mContext).getRequestQueue();
		// The adapter must exist before layoutInit, since drawLayout binds it to the list.
		// requestTerms comes afterwards, so the response fills an adapter that is already on
		// screen.
		mAdapter = new BundleAdapter();

		layoutInit(v);

		requestTerms();

		return v;
	}

	private RelativeLayout drawLayout() {
		// Layout
		RelativeLayout rlBackground = new RelativeLayout(mContext);
		setHomeLayoutSize(rlBackground);
		rlBackground.setBackgroundColor(Color.WHITE);

		// Inflated with a null parent, so the root's XML layout_ attributes are not applied. The
		// view is then added to rlBackground.
		ScalableLayout slBody = (ScalableLayout) LayoutInflater.from(mContext).inflate(R.layout.fragment_settings_terms, null);

		// ImageButton - Back
		mIbBack = (ImageButton)slBody.findViewById(R.id.ib_back);
		// OnClickListener
		mIbBack.setOnClickListener(onClickListener);

		// ImageButton - Close
		mIbClose = (ImageButton)slBody.findViewById(R.id.ib_close);
		// OnClickListener
		mIbClose.setOnClickListener(onClickListener);

		if (isSimpleUserAgree) {
			mIbClose.setVisibility(View.GONE);
		}

		// ListView - Terms
		mLvTerms = (ListView)slBody.findViewById(R.id.lv_terms);
		mLvTerms.setAdapter(mAdapter);
		mLvTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = mAdapter.getItem(position);
				// A row without term_url yields "" and the tap does nothing.
				String termUrl = bundle.getString("term_url", "");

				if (!TextUtils.isEmpty(termUrl)) {
					Fragment fTerms = new SmallWebViewFragment();
					((SmallWebViewFragment) fTerms).setTitleWithUrl(bundle.getString("title"), termUrl);

					replaceFragment(R.id.palmple_container, fTerms, TermsInSettingFragment.class.getName());
				}
			}
		});

		// addView
		rlBackground.addView(slBody);

		return rlBackground;
	}

	private void layoutInit(FrameLayout v) {
		RelativeLayout layout = drawLayout();

		if (layout != null)
			v.addView(layout);
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {

		@Override
		public void onSingleClick(View v) {

			// One listener serves both buttons and tells them apart by view identity.
			if (v == mIbBack) {
				getActivity().onBackPressed();

			} else if (v == mIbClose) {
				finish();
			}
		}
	};

	@Override
	public void onDestroy() {
		mContext = null;

		// Requests in the queue tagged with TAG are cancelled before the fragment is torn down.
		safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(mQueue, TAG);

		super.onDestroy();
	}

	private class BundleAdapter extends ArrayAdapter<Bundle> {
		private final LayoutInflater mInflater;

		public BundleAdapter() {
			// -1 is passed as the layout resource because getView is overridden and inflates
			// cell_settings_terms itself.
			super(mContext, -1);
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused. Only its text is reset below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.cell_settings_terms, null);
			}

			Bundle bundle = getItem(position);
			TextView tvTerms;

			String title = bundle.getString("title");
			String subTitle = bundle.getString("title_sub");

			SpannableStringBuilder ssbTitle = new SpannableStringBuilder();
			ssbTitle.append(title);
			// Colours the title black and any subtitle red. For title "Terms" (5 chars) and
			// subtitle "(Required)" (10 chars), the black span covers 0 to 5 and the red span
			// covers 5 to 15.
			ssbTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			if (!TextUtils.isEmpty(subTitle)) {
				ssbTitle.append(subTitle);
				ssbTitle.setSpan(new ForegroundColorSpan(Color.RED), title.length(), ssbTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			tvTerms = (TextView)convertView.findViewById(R.id.tv_term);
			tvTerms.setText(ssbTitle);

			return convertView;
		}
	}

	/**
	 * Terms data를 Server 로 부터 가져옴
	 */
	private void requestTerms() {
		Locale currentLocale = StoveUtils.getCurrentLocale(mContext);
		StringBuilder sbUrl = new StringBuilder(StoveURL.STOVE_SERVER_URL_MEMBER_GET_TERMS);

		// Builds base/1/<app version>/<lowercase language>?market_game_id=<id>&term_type=0; with
		// version 1.2.0 in English the path part is /1/1.2.0/en.
		sbUrl.append("/").append("1").append("/").append(StoveUtils.getAppVersion(mContext)).append("/").append(currentLocale.getLanguage().toLowerCase());
		sbUrl.append("?market_game_id=").append(OnlineSetting.getInstance().getMarketGameId());
		sbUrl.append("&term_type=0");

		// The progress bar is removed in both the success and the error callback.
		StoveProgress.createProgressBar(mContext, false);

		JsonObjectRequest terms = StoveUtils.newStoveRequest(mContext, Request.Method.GET, sbUrl.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				StoveProgress.destroyProgressBar();

				StoveLogger.d(TAG, response.toString());

				// optInt returns 0 when return_code is absent, so a response without it is handled
				// the same as code 0.
				int returnCode = response.optInt("return_code");

				if (returnCode == 0) {

					JSONArray array = response.optJSONArray("terms_info_list");
					if (array != null && array.length() > 0) {

						// Each entry is converted on its own. One that throws is printed and
						// skipped, and the rest are still added.
						for (int i = 0; i < array.length(); i++) {
							try {
								mAdapter.add(JSONUtil.getJsonToBundle(array.optJSONObject(i)));

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}

				// The adapter is notified even when nothing was added, so a non-zero code leaves
				// the list empty.
				mAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				StoveProgress.destroyProgressBar();

				// Errors are only logged, and the list stays as it was.
				StoveLogger.e(TAG, "", error);
			}
		});
		// Goes through the wrapper, which returns null without queuing when the Volley SDK is
		// reported disabled. The return value is not used here.
		safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(mQueue, terms);
	}

	public boolean isSimpleUserAgree() {
		return isSimpleUserAgree;
	}
	public void setSimpleUserAgree(boolean isSimpleUserAgree) {
		this.isSimpleUserAgree = isSimpleUserAgree;
	}

	/**
	 * Logs the call, then returns null without touching the queue if DexBridge reports
	 * com.android.volley disabled. Otherwise it times queue.add between startMeasure and
	 * stopMeasure and returns the added request.
	 */
	public static Request safedk_RequestQueue_add_cede1e53ab11c1dd82ff3406e8c68f0f(RequestQueue queue, Request request) {
		Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
		if (!DexBridge.isSDKEnabled("com.android.volley")) {
			return null;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
		Request added = queue.add(request);
		stats.stopMeasure("Lcom/android/volley/RequestQueue;->add(Lcom/android/volley/Request;)Lcom/android/volley/Request;");
		return added;
	}

	/**
	 * Same pattern as the add wrapper. If Volley is reported disabled it returns without
	 * cancelling; otherwise it times queue.cancelAll(tag).
	 */
	public static void safedk_RequestQueue_cancelAll_52cf9317a065ab3c02fcf6ebc4762ac3(RequestQueue queue, Object tag) {
		Logger.d("Volley|SafeDK: Call> Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
		if (!DexBridge.isSDKEnabled("com.android.volley")) {
			return;
		}
		StartTimeStats stats = StartTimeStats.getInstance();
		stats.startMeasure("com.android.volley", "Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
		queue.cancelAll(tag);
		stats.stopMeasure("Lcom/android/volley/RequestQueue;->cancelAll(Ljava/lang/Object;)V");
	}
}
