/*
 * Shows a queue of web popups, ad banners and notices fetched by two asynchronous loaders, one at
 * a time in a freshly created WebView, and reports a LaunchUI result once the queue is used up.
 * onCreateView reads intent extras, builds one PopupState per API in mPopupStateMap and calls
 * requestApi, which starts both loaders. Each loader callback records its outcome in that state,
 * appends items to mPopupList through sortData and calls notifyData. needWait holds display back
 * until the ads request is DONE or ERROR, and mIsShowing lets only one caller begin the sequence.
 * The close buttons call nextUrl to pop the next item, and close runs when the list is empty and
 * every API has finished.
 */
package com.fenvozo.stovesdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fenvozo.stovesdk.R;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.data.StoveShare;
import com.fenvozo.stovesdkcore.loader.AdsPopupLoader;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupAds;
import com.fenvozo.stovesdkcore.models.PopupAdsListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupState;
import com.fenvozo.stovesdkcore.models.PopupState.API_TYPE;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveProgress;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;
import com.fenvozo.stovesdkcore.view.StoveSingleClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsPopupFragment extends BaseWebFragment {
	private final String TAG = "AdsPopupFragment";

	/**
	 * Read from the intent and handed back unchanged in the LaunchUIModel sent by close.
	 */
	private String  requestId;

	/**
	 * When true, no AUTO entry is put in mPopupStateMap, so requestApi never starts the notice
	 * loader and only ADS counts toward finishing and error totals.
	 */
	private boolean mAdsOnly;

	private AutoPopupLoader mAutoPopupLoader;

	private AdsPopupLoader  mAdsPopupLoader;

	/**
	 * Keyed by API_TYPE name. Which keys are present decides which loaders run, what isApiFinished
	 * waits for, and the apiFlag count in close.
	 */
	private HashMap<String, PopupState> mPopupStateMap = new HashMap<>();

	/**
	 * Holds PopupAds and NoticeListInfo items mixed together and is consumed from index 0 by
	 * nextUrl. Every read and write synchronizes on the list itself.
	 */
	private ArrayList<Object> mPopupList = new ArrayList<>();

	/**
	 * Set to true when a display sequence starts so that a second notifyData does not start
	 * another. requestApi and doWait reset it so a later loader callback can start showing again.
	 */
	private AtomicBoolean mIsShowing = new AtomicBoolean(false);

	/**
	 * True for ads and false for notices; hiddenMenu applies it to the navigation buttons.
	 */
	private boolean mIsMenuHidden;

	/**
	 * Item currently on screen. The bt_close handler reads it to decide which StoveShare time to
	 * record.
	 */
	private Object  mTargetModel;

	private View mPopupNavigationContainer;

	private ImageButton mIbClose;

	private ImageButton mIbBack;

	private ImageButton mIbForward;

	private ImageButton mIbRefresh;

	private ImageButton mIbHome;

	private Button mCloseWithDisallowed;

	private LinearLayout mAdsPopupWebViewContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If there is no intent, the extras are skipped and mAdsOnly keeps its default of false,
		// so both APIs are requested.
		if(getActivity().getIntent() != null) {
			requestId = getActivity().getIntent().getStringExtra("palmple_requestid");
			setUIID(getActivity().getIntent().getIntExtra("UIID", -1));

			String adsOnly = getActivity().getIntent().getStringExtra("adsOnly");
			// Only a case-insensitive "true" sets mAdsOnly, and any other value leaves both APIs
			// active. If the extra is absent, the method returns null before any layout or loading
			// happens.
			if(adsOnly != null) {
				if(adsOnly.equalsIgnoreCase("true") == true) {
					mAdsOnly = true;
				}
			} else {
				return null;
			}
		}

		View view = inflater.inflate(R.layout.fragment_popupnotice, container, false);

		layoutInit(view);

		// Cleared before it is refilled, so the map holds exactly the APIs chosen on this call.
		mPopupStateMap.clear();

		if(mAdsOnly == false) {
			PopupState loadStateModel = new PopupState();
			loadStateModel.setState(PopupState.API_STATE.READY);
			loadStateModel.setApi(PopupState.API_TYPE.AUTO);
			mPopupStateMap.put(PopupState.API_TYPE.AUTO.name(), loadStateModel);
		}

		PopupState loadStateModel2 = new PopupState();
		loadStateModel2.setState(PopupState.API_STATE.READY);
		loadStateModel2.setApi(PopupState.API_TYPE.ADS);
		mPopupStateMap.put(PopupState.API_TYPE.ADS.name(), loadStateModel2);

		// Must run after layoutInit, because showLoading and the callbacks use the views bound
		// there.
		requestApi();

		return view;
	}

	@Override
	public void invalidateNavigation(boolean isHome, boolean isBack, boolean isForward) {
		// The buttons change only once a WebView exists.
		if(mWvContent != null) {
			mIbHome.setEnabled(isHome);
			mIbBack.setEnabled(isBack);
			mIbForward.setEnabled(isForward);
		}
	}

	private void layoutInit(View v) {
		// This WebView from the layout stays hidden. showPopup calls setWebView with a new WebView
		// and then adds mWvContent to mAdsPopupWebViewContainer.
		mWvContent = (WebView) v.findViewById(R.id.activity_popupnotice_webview);
		v.findViewById(R.id.activity_popupnotice_webview).setVisibility(View.GONE);

		mAdsPopupWebViewContainer = (LinearLayout) v.findViewById(R.id.adsPopupWebViewContainer);
		mAdsPopupWebViewContainer.setVisibility(View.GONE);

		mPopupNavigationContainer = v.findViewById(R.id.popupNavigationContainer);
		mPopupNavigationContainer.setVisibility(View.GONE);

		mIbClose = (ImageButton) v.findViewById(R.id.ib_close);
		if(mIbClose != null) {
			mIbClose.setOnClickListener(onClickListener);
		}

		mIbBack = (ImageButton) v.findViewById(R.id.ib_back);
		if(mIbBack != null) {
			mIbBack.setOnClickListener(onClickListener);
		}

		mIbForward = (ImageButton) v.findViewById(R.id.ib_forward);
		if(mIbForward != null) {
			mIbForward.setOnClickListener(onClickListener);
		}

		mIbRefresh = (ImageButton) v.findViewById(R.id.ib_refresh);
		if(mIbRefresh != null) {
			mIbRefresh.setOnClickListener(onClickListener);;
		}

		mIbHome = (ImageButton) v.findViewById(R.id.ib_home);
		if(mIbHome != null) {
			mIbHome.setOnClickListener(onClickListener);
		}

		mCloseWithDisallowed = (Button) v.findViewById(R.id.bt_close);
		if(mCloseWithDisallowed != null) {
			mCloseWithDisallowed.setOnClickListener(onClickListener);
		}

		// Home, back and forward start disabled until invalidateNavigation reports the WebView's
		// history.
		mIbHome.setEnabled(false);
		mIbBack.setEnabled(false);
		mIbForward.setEnabled(false);
	}

	/**
	 * INVISIBLE keeps the buttons' space in the layout. The close buttons are not touched here, so
	 * they stay usable for ads.
	 */
	private void hiddenMenu(boolean isHidden) {
		if(isHidden) {
			mIbBack.setVisibility(View.INVISIBLE);
			mIbForward.setVisibility(View.INVISIBLE);
			mIbRefresh.setVisibility(View.INVISIBLE);
			mIbHome.setVisibility(View.INVISIBLE);
		} else {
			mIbBack.setVisibility(View.VISIBLE);
			mIbForward.setVisibility(View.VISIBLE);
			mIbRefresh.setVisibility(View.VISIBLE);
			mIbHome.setVisibility(View.VISIBLE);
		}
	}

	private PopupState getAdsPopupState() {
		return mPopupStateMap.get(PopupState.API_TYPE.ADS.name());
	}

	private PopupState getAutoPopupState() {
		return mPopupStateMap.get(PopupState.API_TYPE.AUTO.name());
	}

	/**
	 * Shows the progress bar, resets the queue and flag, then starts ADS before AUTO. Both
	 * requests are asynchronous, so their callbacks may arrive in either order.
	 */
	private void requestApi() {
		showLoading();

		mIsShowing.set(false);

		mPopupList.clear();

		if(mPopupStateMap.containsKey(PopupState.API_TYPE.ADS.name()) == true) {
			requestAds();
		}

		if(mPopupStateMap.containsKey(PopupState.API_TYPE.AUTO.name()) == true) {
			requestAuto();
		}
	}

	private void requestAds() {
		final PopupState stateInfo = getAdsPopupState();
		if(stateInfo != null) {
			stateInfo.setState(PopupState.API_STATE.ONGOING);

			// On return code 0, items are queued and the state becomes DONE. A nonzero code gives
			// ERROR and keeps the loader's extra info for close. A null result or onLoadFail
			// stores 39001 "Network Error" with no extra info. Every path ends in notifyData,
			// directly or through error.
			mAdsPopupLoader = new AdsPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupAdsListInfo>() {
				@Override
				public void onLoadSuccess(PopupAdsListInfo result) {
					// Removed on every success, but notifyData may show it again through doWait
					// while AUTO is still pending.
					StoveProgress.destroyProgressBar();
					if(result != null) {
						StoveLogger.d(TAG, "[AdsPopupLoader], returnCode : " + result.getReturn_code() + ", returnMessage : " + result.getReturn_message());
						StoveLogger.d(TAG, "[AdsPopupLoader], result.getBanner_list().size() : " + ((result.getBanner_list() == null) ? "null" : result.getBanner_list().size()));

						stateInfo.setReturnCode(result.getReturn_code());
						stateInfo.setErrorMessage(result.getReturn_message());

						if(result.getReturn_code() == 0) {
							ArrayList<PopupAds> bannerList = result.getBanner_list();
							StoveLogger.d(TAG, "[AdsPopupLoader], bannerList : "+ bannerList);

							sortData(bannerList, PopupState.API_TYPE.ADS);

							stateInfo.setState(PopupState.API_STATE.DONE);
							stateInfo.setExtraInfo(null);

							notifyData();
						} else {
							stateInfo.setState(PopupState.API_STATE.ERROR);
							// close parses this as a JSON array whose first element is a JSON
							// object string.
							stateInfo.setExtraInfo(mAdsPopupLoader.getExtraInfo());

							error(API_TYPE.ADS, stateInfo.getReturnCode(), stateInfo.getErrorMessage());
						}
					} else {
						stateInfo.setReturnCode(39001);
						stateInfo.setErrorMessage("Network Error");
						stateInfo.setState(PopupState.API_STATE.ERROR);
						stateInfo.setExtraInfo(null);

						error(PopupState.API_TYPE.ADS, 39001, "Network Error");
					}
				}

				@Override
				public void onLoadFail(int i, String s) {
					StoveLogger.w(TAG, "[AdsPopupLoader], onLoadFail(), returnCode : " + i + ", returnMessage : " + s);

					// The state always records 39001 here. error() logs only the API name, so the
					// loader's own code i is not what close reports.
					stateInfo.setReturnCode(39001);
					stateInfo.setErrorMessage("Network Error");
					stateInfo.setState(PopupState.API_STATE.ERROR);
					stateInfo.setExtraInfo(null);

					error(API_TYPE.ADS, i, s);
				}
			});
			LoadManager.startLoad(mAdsPopupLoader);
		}
	}

	private void requestAuto() {
		final PopupState stateInfo = getAutoPopupState();
		if(stateInfo != null) {
			stateInfo.setState(PopupState.API_STATE.ONGOING);

			mAutoPopupLoader = new AutoPopupLoader(getActivity(), new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
				@Override
				public void onLoadSuccess(PopupNoticeListInfo result) {
					StoveProgress.destroyProgressBar();
					if(result != null) {
						StoveLogger.d(TAG, "[AutoPopupLoader], returnCode : " + result.getReturn_code() + ", returnMessage : " + result.getReturn_message());
						StoveLogger.d(TAG, "[AutoPopupLoader], result.getNotice_list().size() : " + ((result.getNotice_list() == null) ? "null" : result.getNotice_list().size()));

						stateInfo.setReturnCode(result.getReturn_code());
						stateInfo.setErrorMessage(result.getReturn_message());

						if(result.getReturn_code() == 0) {
							ArrayList<NoticeListInfo> noticeList = result.getNotice_list();
							StoveLogger.d(TAG, "[AutoPopupLoader], noticeList : "+ noticeList);

							sortData(noticeList, API_TYPE.AUTO);

							stateInfo.setState(PopupState.API_STATE.DONE);
							stateInfo.setExtraInfo(null);

							notifyData();
						} else {
							stateInfo.setState(PopupState.API_STATE.ERROR);
							stateInfo.setExtraInfo(mAutoPopupLoader.getExtraInfo());

							error(API_TYPE.AUTO, stateInfo.getReturnCode(), stateInfo.getErrorMessage());
						}
					} else {
						stateInfo.setReturnCode(39001);
						stateInfo.setErrorMessage("Network Error");
						stateInfo.setState(PopupState.API_STATE.ERROR);
						stateInfo.setExtraInfo(null);

						error(API_TYPE.AUTO, 39001, "Network Error");
					}
				}

				@Override
				public void onLoadFail(int i, String s) {
					StoveLogger.w(TAG, "[AutoPopupLoader], onLoadFail(), returnCode : " + i + ", returnMessage : " + s);

					stateInfo.setReturnCode(39001);
					stateInfo.setErrorMessage("Network Error");
					stateInfo.setState(PopupState.API_STATE.ERROR);
					stateInfo.setExtraInfo(null);

					error(API_TYPE.AUTO, i, s);
				}
			});
			LoadManager.startLoad(mAutoPopupLoader);
		}
	}

	// Ads are queued ahead of notices that are already waiting
	private void sortData(ArrayList<?> list, API_TYPE api) {
		// A null or empty list adds nothing, so a successful response with no items leaves the
		// queue unchanged.
		if(list != null && list.size() > 0) {
			synchronized(mPopupList) {
				// Ads go to the front. For example, if the queue holds [N1, N2] and ads [A1, A2]
				// arrive, the result is [A1, A2, N1, N2]. On an empty queue both branches give the
				// same order.
				if(api == API_TYPE.ADS) {
					if(mPopupList.isEmpty() == false) {
						mPopupList.addAll(0, list);
					} else {
						mPopupList.addAll(list);
					}
				} else {
					mPopupList.addAll(list);
				}
			}
		}
	}

	private void notifyData() {
		StoveLogger.d(TAG, "notifyData()");

		// While ads are pending, everything waits. Otherwise compareAndSet lets only the first
		// caller start nextUrl, and later callbacks just add to the queue already being shown.
		if(needWait() == true) {
			doWait();
		} else {
			if(mIsShowing.compareAndSet(false, true)) {
				StoveLogger.d(TAG, "compareAndSet!");
				nextUrl();
			}
		}
	}

	private void doWait() {
		StoveLogger.d(TAG, "doWait()");

		// Clears the flag and shows the progress bar so the next loader callback can start the
		// display.
		mIsShowing.set(false);
		showLoading();

		// Starts showing only when no API is READY or ONGOING and items remain. If both APIs
		// finished with nothing queued, doWait does nothing.
		if(isApiFinished() == true) {
			synchronized (mPopupList) {
				if (mPopupList.isEmpty() == false) {
					mIsShowing.set(true);
					nextUrl();
				}
			}
		}
	}

	/**
	 * Routing failures through notifyData lets already queued items still show, or lets the flow
	 * reach close once every API has finished.
	 */
	private void error(API_TYPE api, int errorCode, String errorMessage) {
		StoveLogger.d(TAG, "error(), api : "+ api.name());

		notifyData();
	}

	/**
	 * Starts from code 0 and "Closed UI - <UIID>". Each ERROR state overwrites the code and
	 * message, so with several errors the last one in HashMap iteration order wins.
	 */
	private void close() {
		int returnCode = 0;
		String returnMessage = "Closed UI" + " - " + mUIID;
		JSONArray errorInfo = new JSONArray();

		Set<String> keys = mPopupStateMap.keySet();
		if(keys != null) {
			int apiFlag = 0;
			int errorCount = 0;
			apiFlag = keys.size();

			for(String key : keys) {
				PopupState stateInfo = mPopupStateMap.get(key);
				if(stateInfo.getState() == PopupState.API_STATE.ERROR) {
					try {
						// When the extra info is null or malformed, the exception is caught and
						// printed, and that error adds nothing to errorInfo but still counts.
						JSONArray jsonString = new JSONArray(stateInfo.getExtraInfo());
						JSONObject jsonObject = new JSONObject(jsonString.getString(0));
						if(jsonObject != null && jsonObject.length() > 0) {
							errorInfo.put(jsonObject);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					returnCode = stateInfo.getReturnCode();
					returnMessage = stateInfo.getErrorMessage();

					errorCount++;
				}
			}

			// Applies only when more than one API ran. For example, with ADS DONE and AUTO ERROR,
			// apiFlag is 2 and errorCount is 1, giving -2 "Partial Fail"; if both fail, the result
			// is 39001. In ads-only mode the failing state's own code is kept.
			if(apiFlag > 1 && errorCount > 0) {
				if(apiFlag == errorCount) {
					returnCode = 39001;
					returnMessage = "Network Error";
				} else {
					returnCode = -2;
					returnMessage = "Partial Fail";
				}
			}
		}

		// The parsed error objects are passed on only when at least one was collected.
		if(errorInfo.length() > 0) {
			StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode, "Closed UI" + " : " + mUIID + " (" + errorInfo.toString() + ")");
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID, errorInfo.toString()));
		} else {
			StoveToast.showDevToast(getActivity(), "LaunchUI", returnCode,"Closed UI" + " : " + mUIID);
			StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, returnCode, returnMessage, mUIID));
		}

		// The result is sent before finish() is called.
		finish();
	}

	public void nextUrl() {
		StoveLogger.d(TAG, "nextUrl()");

		Object obj = null;
		synchronized (mPopupList) {
			// The head is taken and removed under the lock so that concurrent callbacks cannot pop
			// the same item.
			if (mPopupList.size() > 0) {
				obj = mPopupList.get(0);
				mPopupList.remove(0);
			}
		}

		// With an empty queue, the UI closes only once every API has finished. Otherwise doWait
		// leaves the result to the next loader callback.
		if(obj == null) {
			StoveLogger.d(TAG, "nextUrl(), obj is null");

			if(isApiFinished() == true) {
				close();
			} else {
				doWait();
			}
		} else {
			String popupUrl = "";

			if(obj instanceof NoticeListInfo) {
				NoticeListInfo notice = (NoticeListInfo)obj;
				mIsMenuHidden = false;
				popupUrl = notice.getNotice_url();
			} else if(obj instanceof PopupAds) {
				PopupAds banner = (PopupAds)obj;
				mIsMenuHidden = true;
				popupUrl = banner.getUrl();
			}

			// An empty URL skips the item by recursing. Each call removes one item, so the
			// recursion ends when the queue is empty.
			if(StoveUtils.isNull(popupUrl) == false) {
				mTargetModel = obj;

				showPopup(popupUrl);
			} else {
				nextUrl();
			}

			// mIsMenuHidden is a field, so after a skip it holds the value set by the innermost
			// call.
			hiddenMenu(mIsMenuHidden);
		}
	}

	private boolean isApiFinished() {
		Set<String> keys = mPopupStateMap.keySet();
		if(keys != null) {
			for(String key : keys) {
				PopupState stateInfo = mPopupStateMap.get(key);
				// DONE and ERROR both count as finished, so a failed API does not block closing.
				if(stateInfo.getState() == PopupState.API_STATE.READY || stateInfo.getState() == PopupState.API_STATE.ONGOING) {
					StoveLogger.d(TAG, "isApiFinished(), return false");
					return false;
				}
			}
		}

		StoveLogger.d(TAG, "isApiFinished(), return true");
		return true;
	}

	// Popups are held back until the ads request has finished
	private boolean needWait() {
		StoveLogger.d(TAG, "needWait(), mPopupStateMap.size() : "+ mPopupStateMap.size());

		// Only ADS gates display. Notices that arrive first stay queued, so later ads can still be
		// placed ahead of them.
		if(getAdsPopupState() != null) {
			StoveLogger.d(TAG, "needWait(), has ADS, state -> "+ getAdsPopupState().getState().name());
			if(getAdsPopupState().getState() != PopupState.API_STATE.DONE && getAdsPopupState().getState() != PopupState.API_STATE.ERROR) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Each popup gets a new WebView. The container is emptied first so that only the current page
	 * is shown.
	 */
	private void showPopup(String url) {
		StoveLogger.d(TAG, "showPopup(), url : "+ url);

		dismissLoading();

		setWebView(new WebView(getActivity()));

		mAdsPopupWebViewContainer.removeAllViews();

		LinearLayout parent = mAdsPopupWebViewContainer;
		WebView child = mWvContent;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if(child != null) {
			parent.addView(child, params);
		}

		mAdsPopupWebViewContainer.setVisibility(View.VISIBLE);

		loadUrl(url);
	}

	/**
	 * The navigation bar and close button are hidden while loading, so the user cannot skip during
	 * a fetch.
	 */
	private void showLoading() {
		StoveProgress.createProgressBar(getActivity(), false);

		mPopupNavigationContainer.setVisibility(View.GONE);
		mIbClose.setVisibility(View.GONE);
	}

	/**
	 * Called only from showPopup, so the controls reappear together with the page.
	 */
	private void dismissLoading() {
		StoveProgress.destroyProgressBar();

		mPopupNavigationContainer.setVisibility(View.VISIBLE);
		mIbClose.setVisibility(View.VISIBLE);
	}

	private StoveSingleClickListener onClickListener = new StoveSingleClickListener() {
		@Override
		public void onSingleClick(View v) {
			// The close button moves to the next queued popup, or closes the UI when the queue is
			// empty and every API has finished.
			if(v == mIbClose) {
				if(AdsPopupFragment.this != null) {
					nextUrl();
				}
			} else if(mCloseWithDisallowed == v) {
				if(mTargetModel != null) {
					if(mTargetModel instanceof NoticeListInfo) {
						StoveShare.setPopupNoticeTime(getActivity(), ((NoticeListInfo)mTargetModel).getNotice_seq());
					} else if(mTargetModel instanceof PopupAds){
						StoveShare.setPopupAdsTime(getActivity(), ((PopupAds)mTargetModel).getEvent_no());
					}
				}

				if(AdsPopupFragment.this != null) {
					nextUrl();
				}
			} else if(mIbBack == v) {
				if(mWvContent.canGoBack() == true) {
					mWvContent.goBack();
				}
			} else if(mIbForward == v) {
				if(mWvContent.canGoForward() == true) {
					mWvContent.goForward();
				}
			} else if(mIbRefresh == v) {
				mWvContent.reload();
			} else if(mIbHome == v) {
				if(AdsPopupFragment.this != null) {
					// mFirstUrl comes from the base class and is reloaded in the current WebView.
					loadUrl(mFirstUrl);
				}
			}
		}
	};
}
