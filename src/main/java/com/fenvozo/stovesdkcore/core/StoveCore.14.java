package com.fenvozo.stovesdkcore.core;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.fenvozo.stovesdk.fragment.PopupNoticeAppFragment;
import com.fenvozo.stovesdkcore.loader.AutoPopupLoader;
import com.fenvozo.stovesdkcore.loader.LoadManager;
import com.fenvozo.stovesdkcore.loader.LoadTask;
import com.fenvozo.stovesdkcore.loader.ManualPopupLoader;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.NoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListInfo;
import com.fenvozo.stovesdkcore.models.PopupNoticeListManualInfo;
import com.fenvozo.stovesdkcore.utils.StoveLogger;
import com.fenvozo.stovesdkcore.utils.StoveToast;
import com.fenvozo.stovesdkcore.utils.StoveUtils;

import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;

public class StoveCore {

    /**
     * Shared by both popup utilities, so only one back stack listener is registered at a time. It
     * is cleared again once the overlay's back stack empties.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener = null;

    /**
     * Loads a manual popup notice and shows it as launch UI, either as a
     * fragment on the activity or through the launch UI action.
     */
    private class ManualPopupUtil {

        private ManualPopupLoader manualPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public ManualPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        /**
         * Starts an asynchronous load of the manual popup for the given URL. The outcome is
         * reported through StoveNotifier.notifyLaunchUI with type 9. On the overlay path that
         * report waits until the back stack empties.
         */
        public void load(String url) {

            manualPopupLoader = new ManualPopupLoader(context, url, new LoadTask.OnLoadListener<PopupNoticeListManualInfo>() {
                @Override
                public void onLoadSuccess(PopupNoticeListManualInfo result) {

                    if (result != null) {
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], returnCode : " + result.getReturn_code());
                        StoveLogger.d("StoveCore", "[ManualPopupLoader], result.getReturn_url() : " + result.getReturn_url());
                    }

                    // Return code 0 means there is a popup URL to show. A -1 is reported as
                    // success with nothing shown. Any other code, or a null result, is reported as
                    // an error.
                    if (result != null && result.getReturn_code() == 0) {

                        Bundle bundle = new Bundle();
                        bundle.putString("palmple_requestid", requestId);
                        bundle.putString("noticeUrl", result.getReturn_url());

                        // The flag is passed as the string "true", not as a boolean.
                        bundle.putString("isManual", "true");

                        // Only the "launch_overlay_type" launch type (compared case-insensitively)
                        // hosts the fragment inside the current activity. Any other value,
                        // including a missing key, goes through the launch UI action.
                        if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {

                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;

                                // An overlay container that is already attached is reused, so
                                // repeated launches replace the fragment in the same view instead
                                // of adding another layer.
                                View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);
                                if (v == null) {
                                    v = new FrameLayout(context);
                                    v.setId(com.fenvozo.stovesdk.R.id.stove_content);
                                    // Clickable so that touches on the transparent overlay do not
                                    // reach the activity's views underneath.
                                    v.setClickable(true);
                                    v.setBackgroundResource(android.R.color.transparent);
                                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                    // This local shadows the params JSON field within this block.
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                    if (v != null) {
                                        rootView.addView(v, params);
                                    }
                                }

                                final FragmentManager fm = activity.getFragmentManager();
                                PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                                if (fragment != null) {
                                    fragment.setArguments(bundle);
                                }
                                // The fragment goes on the back stack so that back press pops it,
                                // and the listener below waits for the count to return to zero.
                                // commitAllowingStateLoss lets the commit go through even after
                                // the activity has saved its state.
                                fm.beginTransaction()
                                        .replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null)
                                        .commitAllowingStateLoss();

                                // If a listener is already registered from an earlier manual or
                                // auto launch, it is kept. Its requestId and type are what the
                                // close report carries.
                                if (mBackStackListener == null) {

                                    // Removes the overlay container and reports closing once the back stack is empty
                                    mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                        @Override
                                        public void onBackStackChanged() {
                                            final FragmentManager fm = activity.getFragmentManager();
                                            // This runs on every back stack change, but the
                                            // container is removed only when the last entry has
                                            // been popped.
                                            if (fm.getBackStackEntryCount() < 1) {

                                                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                                rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));

                                                StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 9");

                                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 9", 9));

                                                // Unregistering and clearing the field lets the next
                                                // launch register a fresh listener with its own
                                                // requestId.
                                                fm.removeOnBackStackChangedListener(this);
                                                mBackStackListener = null;
                                            }
                                        }
                                    };

                                    fm.addOnBackStackChangedListener(mBackStackListener);
                                }

                            } else {
                                StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                                // When the context is not an activity, the report carries -1 with
                                // type 9, while the dev toast still reads "Success".
                                StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 9));
                            }
                        } else {
                            // A non-overlay launch hands the same bundle to the launch UI action.
                            StoveCore.displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                        }

                    } else if (result != null && result.getReturn_code() == -1) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 9));
                    } else {

                        // These defaults apply to a null result. A non-null result's return code
                        // replaces the code, but the message stays "Network Error".
                        int errCode = 39001;
                        String errMsg = "Network Error";

                        if (result != null) {
                            errCode = result.getReturn_code();
                        }

                        // Extra info from the loader, when present, is appended to the toast and
                        // passed to the model as an extra field.
                        String extra_info = manualPopupLoader.getExtraInfo();
                        if (StoveUtils.isNull(extra_info)) {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 9));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg + "(" + extra_info + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 9, extra_info));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveLogger.w("StoveCore", "[ManualPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);

                    // A load failure is always reported as 39001 "Network Error". The loader's own
                    // returnCode and message are only logged.
                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 9));
                }
            });

            // The load runs asynchronously, and the listener above runs once it completes.
            LoadManager.startLoad(manualPopupLoader);
        }
    }

    /**
     * Loads the automatic popup notice list and shows it as launch UI, either
     * as a fragment on the activity or through the launch UI action.
     */
    private class AutoPopupUtil {

        private AutoPopupLoader autoPopupLoader = null;

        private Context context;
        private String requestId;
        private JSONObject params;

        public AutoPopupUtil(Context context, String requestId, JSONObject params) {
            this.context = context;
            this.requestId = requestId;
            this.params = params;
        }

        /**
         * This works like the manual load, but it uses type 8 and passes an ordered notice list
         * instead of a URL.
         */
        public void load() {

            autoPopupLoader = new AutoPopupLoader(context, new LoadTask.OnLoadListener<PopupNoticeListInfo>() {
                @Override
                public void onLoadSuccess(PopupNoticeListInfo result) {

                    if (result != null) {
                        StoveLogger.d("StoveCore", "[AutoPopupLoader], returnCode : " + result.getReturn_code()
                                + ", returnMessage : " + result.getReturn_message());
                        StoveLogger.d("StoveCore",
                                "[AutoPopupLoader], result.getNotice_list().size() : " + (result.getNotice_list() == null ? "null" : result.getNotice_list().size()));
                    }

                    if (result != null && result.getReturn_code() == 0) {

                        // A code 0 with an empty or missing list counts as success with nothing
                        // shown.
                        if (result.getNotice_list() != null && result.getNotice_list().size() > 0) {
                            // The ordinals are sorted, and then for each ordinal the first notice
                            // carrying it is taken. For example, notices with ordinals [3, 1, 2]
                            // are laid out as 1, 2, 3.
                            int[] noticeOrder = new int[result.getNotice_list().size()];

                            for (int i = 0; i < result.getNotice_list().size(); i++) {
                                noticeOrder[i] = result.getNotice_list().get(i).getNotice_ord();
                            }

                            Arrays.sort(noticeOrder);

                            // Rebuild the notice list ordered by notice_ord
                            ArrayList<NoticeListInfo> listInfo = new ArrayList<NoticeListInfo>();
                            for (int j = 0; j < noticeOrder.length; j++) {
                                for (int k = 0; k < result.getNotice_list().size(); k++) {
                                    if (noticeOrder[j] == result.getNotice_list().get(k).getNotice_ord()) {
                                        // Every sorted ordinal comes from the list, so a match is
                                        // always found and j equals the current list size here,
                                        // which makes this indexed add an append.
                                        listInfo.add(j, result.getNotice_list().get(k));
                                        break;
                                    }
                                }
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("palmple_requestid", requestId);
                            // NoticeListInfo must be Parcelable to travel in the bundle to the
                            // fragment or the launch UI action.
                            bundle.putParcelableArrayList("notice_list", listInfo);

                            // The flag is passed as the string "false", matching the manual path's
                            // string form.
                            bundle.putString("isManual", "false");

                            // Same rule as the manual path: only "launch_overlay_type" hosts the
                            // fragment in the activity.
                            if ("launch_overlay_type".equalsIgnoreCase(params.optString("launch_type"))) {

                                if (context instanceof Activity) {
                                    Activity activity = (Activity) context;

                                    View v = activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content);
                                    if (v == null) {
                                        v = new FrameLayout(context);
                                        v.setId(com.fenvozo.stovesdk.R.id.stove_content);
                                        v.setClickable(true);
                                        v.setBackgroundResource(android.R.color.transparent);
                                        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                        if (v != null) {
                                            rootView.addView(v, params);
                                        }
                                    }

                                    final FragmentManager fm = activity.getFragmentManager();
                                    PopupNoticeAppFragment fragment = new PopupNoticeAppFragment();
                                    if (fragment != null) {
                                        fragment.setArguments(bundle);
                                    }
                                    fm.beginTransaction()
                                            .replace(com.fenvozo.stovesdk.R.id.stove_content, fragment, fragment.getClass().getSimpleName()).addToBackStack(null)
                                            .commitAllowingStateLoss();

                                    // A listener registered earlier by the manual path is kept
                                    // here too, so the close report then carries type 9 and that
                                    // path's requestId.
                                    if (mBackStackListener == null) {

                                        // Removes the overlay container and reports closing once the back stack is empty
                                        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                                            @Override
                                            public void onBackStackChanged() {
                                                final FragmentManager fm = activity.getFragmentManager();
                                                if (fm.getBackStackEntryCount() < 1) {

                                                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();
                                                    rootView.removeView(activity.findViewById(com.fenvozo.stovesdk.R.id.stove_content));

                                                    StoveToast.showDevToast(activity, "LaunchUI", 0, "Closed UI : 8");

                                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Closed UI - 8", 8));

                                                    fm.removeOnBackStackChangedListener(this);
                                                    mBackStackListener = null;
                                                }
                                            }
                                        };

                                        fm.addOnBackStackChangedListener(mBackStackListener);
                                    }

                                } else {
                                    StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                                    // When the context is not an activity, the report carries -1
                                    // with type 8, while the toast reads "Success".
                                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, -1, "context is not activity", 8));
                                }
                            } else {
                                StoveCore.displayPalmpleUI(context, "com.palmple.action.LAUNCHUI", bundle);
                            }
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                        }

                    } else if (result != null && result.getReturn_code() == -1) {
                        StoveToast.showDevToast(context, "LaunchUI", 0, "Success");
                        StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 0, "Success", 8));
                    } else {

                        // Unlike the manual path, a non-null result supplies both the code and the
                        // message.
                        int errCode = 39001;
                        String errMsg = "Network Error";

                        if (result != null) {
                            errCode = result.getReturn_code();
                            errMsg = result.getReturn_message();
                        }

                        String extra_info = autoPopupLoader.getExtraInfo();
                        if (StoveUtils.isNull(extra_info)) {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg);
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 8));
                        } else {
                            StoveToast.showDevToast(context, "LaunchUI", errCode, errMsg + "(" + extra_info + ")");
                            StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, errCode, errMsg, 8, extra_info));
                        }
                    }
                }

                @Override
                public void onLoadFail(int returnCode, String returnMessage) {
                    StoveLogger.w("StoveCore", "[AutoPopupLoader], onLoadFail(), returnCode : " + returnCode + ", returnMessage : " + returnMessage);

                    StoveToast.showDevToast(context, "LaunchUI", 39001, "Network Error");
                    // A load failure is always reported as 39001 "Network Error" with type 8. The
                    // loader's own values are only logged.
                    StoveNotifier.notifyLaunchUI(new LaunchUIModel(requestId, 39001, "Network Error", 8));
                }
            });

            LoadManager.startLoad(autoPopupLoader);
        }
    }
}
