/*
 * Shows a community web view, or first uploads local media files and then shows the web view for
 * the resulting card. newInstance parses the JSON parameters, then attaches the fragment to a
 * full-screen container in the activity's decor view and pushes it on the back stack.
 * onViewCreated reads the arguments, then either refreshes or issues an online access token, or
 * closes at once. The network replies arrive in onResponse, onErrorResponse and onCommonError: a
 * token reply builds the content view in community mode, or otherwise starts a chain of uploads,
 * one media item per request. closeContentView records a result code and message and pops the back
 * stack, and onDestroy reports that result through StoveNotifier and the close listener.
 */
package com.fenvozo.stovesdk.community.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvozo.feed.listener.FeedViewCloseListener;
import com.fenvozo.stovesdk.api.StoveSdk;
import com.fenvozo.stovesdk.feed.R;
import com.fenvozo.stovesdk.feed.community.CommnunityContentView;
import com.fenvozo.stovesdk.feed.community.CommunityNetwork;
import com.fenvozo.stovesdk.feed.community.ProgressBarDialog;
import com.fenvozo.stovesdk.feed.community.ResFromNet;
import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.community.data.CommunityParam;
import com.fenvozo.stovesdk.feed.community.data.GuestBookInfo;
import com.fenvozo.stovesdk.feed.utils.QosFeedPreference;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.JSONUtil;
import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 커뮤니티 화면 Fragment
 *
 */
public class CommunityMainFragment extends Fragment implements FeedViewListener, ResFromNet {
    private static final String TAG = CommunityMainFragment.class.getSimpleName();


    /*
     * 전달 받은 변수 파라미터
     */
    private CommunityParam mParam;

    /*
     * 전달 받은 변수 파라미터
     */
    private GuestBookInfo mInfo;

    /*
     * 타입 지정 값
     */
    private int mUiId;

    /**
     * Read from the "requestId" argument and echoed back in the LaunchUIModel sent from onDestroy.
     */
    private String mRequestId;

    private CommnunityContentView mCvContent;
    private CommunityNetwork mNetwork;
    private ProgressBarDialog mPbDialog;

    private FrameLayout mFlRoot;


    /**
     * The result reported in onDestroy. It stays 0/"Success" unless closeContentView overwrites it
     * before the fragment is destroyed.
     */
    private int mReturnCode = 0;
    private String mReturnMsg = "Success";

    /**
     * JPEG quality passed to compressImageFile for IMAGE items. The 70 default is replaced by the
     * COMMUNITY_IMAGE_QUALITY config value when that value is present.
     */
    private int mQuality = 70;
    /**
     * Index into mParam.getMedia() of the item being uploaded. onResponse for reqID 3 advances it
     * after each upload and resets it to 0 after the last one.
     */
    private int mUpploadIndex = 0;
    /**
     * Number returned by the previous upload, sent as temp_card_no with the next one. It starts as
     * null for a new instance and is set to "" once the chain finishes.
     */
    private String mTempCardNo;

    /**
     * Created once in addFragment. It removes the stove_content container and unregisters itself
     * when the back stack empties.
     */
    private FragmentManager.OnBackStackChangedListener mOnBackStackListener = null;

    /**
     * Called with null from onDestroy, whatever the result code.
     */
    private FeedViewCloseListener mCloseListener = null;

    /*
     * default fragment create
     */
    public CommunityMainFragment() {

    }

    /**
     * setParams runs before addFragment, so the arguments are already set when the committed
     * transaction later runs onViewCreated. The returned fragment is already committed to the back
     * stack.
     */
    public static Fragment newInstance(Activity activity, FeedViewCloseListener closeListener,JSONObject param) {
        CommunityMainFragment fragment = new CommunityMainFragment();
        if (fragment != null){
            fragment.setCloseListener(closeListener);

            if (fragment != null) {
                fragment.setParams(param);
            }

            if (fragment != null) {
                fragment.addFragment(activity);
            }
        }

        return fragment;
    }


    private void setCloseListener(FeedViewCloseListener closeListener) {
        this.mCloseListener = closeListener;
    }

    /**
     * 커뮤니티 플러그인 시작전에 파라미터 지정 <br>
     *
     *
     */
    public void setParams(JSONObject param) {
        // The same JSON is parsed twice: into CommunityParam for the media list, board key and
        // content view, and into the arguments Bundle that onViewCreated reads. Any exception is
        // only printed, which can leave mParam null and the arguments unset.
        try {
            mParam = StoveGson.gson.fromJson(param.toString(), CommunityParam.class);

            Bundle mBundleParam = JSONUtil.getJsonToBundle(param);

            if (this != null) {
                setArguments(mBundleParam);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root starts empty. The content view is added only after a token reply reaches
        // onResponse.
        mFlRoot = new FrameLayout(getActivity());
        mFlRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
        // Setting a listener, even null, makes the view clickable, so it consumes touches instead
        // of passing them to views behind it.
        mFlRoot.setOnClickListener(null); // 뒤에 있는 버튼과 터치 이벤트 분리.

        return mFlRoot;
    }

    /**
     * Request code shared by every startActivityForResult call in startAttach and checked in
     * onActivityResult.
     */
    private final int REQUEST_FILE_ATTACH = 0;


    /**
     * Creates the full-size stove_content container in the decor view when no fragment is found
     * there, then replaces the container's content with this fragment.
     */
    private void addFragment(Activity act) {
        final Activity context = act;
        final FragmentManager fm = act.getFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.stove_content);

        if (fragment == null) {
            FrameLayout fl = new FrameLayout(context);
            fl.setId(R.id.stove_content);
            ViewGroup viewGroup = (ViewGroup) act.getWindow().getDecorView();
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (fl != null) {
                viewGroup.addView(fl, layoutParam);
            }
        }

        if (mOnBackStackListener == null) {
            mOnBackStackListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Popping the last entry, through closeContentView or the back key, removes
                    // the container view. The listener then unregisters itself, so it fires for
                    // that emptying only once.
                    if (fm.getBackStackEntryCount() < 1) {
                        ViewGroup viewGroup = (ViewGroup) context.getWindow().getDecorView();
                        if (viewGroup != null) {
                            viewGroup.removeView(viewGroup.findViewById(R.id.stove_content));
                        }
                        fm.removeOnBackStackChangedListener(mOnBackStackListener);
                    }

                }
            };
            fm.addOnBackStackChangedListener(mOnBackStackListener);
        }

        // Because the transaction is added to the back stack, one popBackStack removes this
        // fragment and triggers the listener above.
        fm.beginTransaction().replace(R.id.stove_content, this).addToBackStack(null).commit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (this != null) {
            super.onViewCreated(view, savedInstanceState);
        }

        // Keys read here come from the JSON given to setParams. A missing int key yields 0 for
        // mUiId.
        Bundle mBundleParam = getArguments();
        if (mBundleParam != null) {

            mRequestId = mBundleParam.getString("requestId");
            mUiId = mBundleParam.getInt("ui_num");

            // Only for ui_num 206 is a GuestBookInfo built; member_no and nickname_no are read
            // only when is_mine is false. onResponse passes mInfo to the five-argument content
            // view constructor for this same id.
            if(mUiId ==206){
                mInfo = new GuestBookInfo();
                mInfo.setIs_mine(mBundleParam.getBoolean("is_mine"));

                if(!mInfo.is_mine()){
                    mInfo.setMember_no(mBundleParam.getString("member_no"));
                    mInfo.setNickname_no(mBundleParam.getString("nickname_no"));

                }

            }

            // Runs before any network request below, so the URL is set by the time
            // CommunityNetwork calls start.
            QosFeedUtils.setCommunityUrl(mBundleParam.getString("commnunity_url"));
        }

        // Replies to every request made through mNetwork come back to this fragment's ResFromNet
        // methods.
        mNetwork = new CommunityNetwork(getActivity(), this);

        // The config value must be a base-10 integer string, because Integer.valueOf throws
        // NumberFormatException on anything else.
        Map<String, String> cofigMap = OnlineSetting.getInstance().getConfigInfo();
        if (cofigMap != null && cofigMap.containsKey("COMMUNITY_IMAGE_QUALITY")
                && !TextUtils.isEmpty(cofigMap.get("COMMUNITY_IMAGE_QUALITY"))) {
            mQuality = Integer.valueOf(cofigMap.get("COMMUNITY_IMAGE_QUALITY"));
        }

        // Work goes on only in community mode or when every media path exists. For example, in
        // upload mode with two media entries where one file is missing, hasMediaFile is false and
        // the fragment closes with 39002. With media, any file over the size limit closes with -1.
        // Otherwise a stored refresh token leads to a refresh and its absence to a fresh token
        // request.
        if (QosFeedUtils.isCommunityMode(mUiId) || hasMediaFile()) {
            String refreshToken = CommunityAccessTokenManager.getOnlineRefreshToken(getActivity());
            // The && keeps isExcesedFileSize from running unless hasMediaFile has confirmed a
            // non-empty media list. isExcesedFileSize shows its own toast.
            if (hasMediaFile() && isExcesedFileSize()) {
                if (this != null) {
                    closeContentView(-1, "media size exceed.");
                }
            } else if (QosFeedUtils.isNotEmptyOrNullString(refreshToken)) {
                mNetwork.refreshOnlineAccessToken();

            } else {
                mNetwork.issueOnlineAccessToken();

            }
        } else {
            String message = getString(R.string.community_alert_error_not_found_file);
            if (this != null) {
                closeContentView(39002, message);
            }

        }

        /*
        액션 모드 바 스텁을 데코뷰의 최상단으로 옮긴다
         */
        try {
            // The stub id is looked up in the system resources by name. Re-adding the stub with
            // addView appends it as the last child of the decor view, so it is drawn above the
            // stove_content container added earlier. Any failure is only logged.
            int res_action_mode_bar_stub_id = android.content.res.Resources.getSystem().getIdentifier("action_mode_bar_stub", "id", "android");
            View view2 = getActivity().getWindow().getDecorView().findViewById(res_action_mode_bar_stub_id);
            if (view2 != null) {
                ViewParent parent = view2.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view2);
                    ViewGroup contentView = (ViewGroup) getActivity().getWindow().getDecorView();
                    if (view2 != null)
                        contentView.addView(view2);
                }
            }
        } catch (Exception e) {
            StoveLogger.e(TAG, "ActionBar Setting Error...", e);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (this != null) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        // Stops YouTube playback, notifies the close listener, clears the SDK's community view
        // listener, and then reports mReturnCode and mReturnMsg with the request id and ui id.
        if (mCvContent != null) {
            mCvContent.ifPlayingYoutubeThenStop();
        }

        if (mCloseListener != null) {
            mCloseListener.onClose(null);
        }

        if (StoveSdk.getInstance().getCommunityViewListener() != null) {
            StoveSdk.getInstance().setCommunityViewListener(null);
        }

        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, mReturnCode, mReturnMsg, mUiId));

        if (this != null) {
            super.onDestroy();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this != null) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // Camera capture can return no Intent, or one without data. In both cases the output Uri
        // prepared in startAttach is substituted, so the content view receives a Uri whenever the
        // result is OK.
        if (requestCode == REQUEST_FILE_ATTACH) {
            // A cancelled or failed result becomes an empty Intent, so the content view is still
            // called back, with no Uri.
            if (resultCode != Activity.RESULT_OK) {
                data = new Intent();
            } else if (data == null) {
                data = new Intent();
                data.setData(mMediaUri);
            } else if (data != null) {
                if (data.getData() == null) {
                    data.setData(mMediaUri);
                }
            }
            if (mCvContent != null && data != null) {
                mCvContent.onAttachResult(data);
            }
        }
    }

    @Override
    public void onResponse(int reqID, Object obj) {
        StoveLogger.i(TAG, "onResponse reqID : " + reqID);
        // reqID 1 and 2, logged as issueAT and refreshAT, are handled the same way. In community
        // mode the content view is built once, or its web view is reloaded if it already exists;
        // otherwise the upload chain starts at mUpploadIndex.
        if (reqID == 1) {
            StoveLogger.d(TAG, "response issueAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // ui 206 uses the five-argument constructor carrying mInfo, and every
                        // other id uses the four-argument one. The view is attached only while the
                        // activity is alive and not finishing.
                        if(mUiId ==206)
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam,mInfo,this);
                        else
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);

                        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
                        if (mCvContent != null)
                            mFlRoot.addView(mCvContent);
                    }
                } else {
                    mCvContent.loadWebView();
                }
            } else {
                uploadMedia();
            }
        } else if (reqID == 2) {
            StoveLogger.d(TAG, "onResponse refreshAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if(mUiId ==206)
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam,mInfo,this);
                        else
                            mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);

                        mFlRoot.setBackgroundColor(Color.TRANSPARENT);
                        if (mCvContent != null)
                            mFlRoot.addView(mCvContent);

                    }
                } else {
                    mCvContent.loadWebView();
                }
            } else {
                uploadMedia();
            }
        }

        else if (reqID == 3) {
            // Each reqID 3 reply ends one item's upload, and obj is cast to the String card
            // number. With three items, replies at index 0 and 1 move the index to 1 and 2 and
            // upload again, carrying the previous number. The reply at index 2 resets the index,
            // dismisses the progress dialog and loads the web view with the last number.
            StoveLogger.i(TAG, "CREEATE_FEED_MEDIA mUpploadIndex : " + mUpploadIndex + "  mTempCardNo : " + obj);
            // Runs after each IMAGE item; uploadMedia compresses only IMAGE items.
            if (mParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
                QosFeedUtils.deleteTempImageFile();

            }
            if (mUpploadIndex == mParam.getMedia().size() - 1) {
                mTempCardNo = (String) obj;
                mUpploadIndex = 0;
                if (mPbDialog != null && mPbDialog.isShowing()) {
                    mPbDialog.dismiss();
                }

                if (mCvContent == null) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        mCvContent = new CommnunityContentView(activity, mUiId, mParam, this);
                        if (mCvContent != null)
                            mFlRoot.addView(mCvContent);

                        mCvContent.loadWebView(mTempCardNo);

                    }
                } else {
                    mCvContent.loadWebView(mTempCardNo);
                }
                // Cleared after being handed to the web view, so a later chain does not send the
                // old number as temp_card_no.
                mTempCardNo = "";
            } else {
                mUpploadIndex = mUpploadIndex + 1;
                mTempCardNo = (String) obj;
                if (this != null) {
                    uploadMedia();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(int reqID, Object obj) {
        StoveLogger.i(TAG, "onErrorResponse reqID : " + reqID);

        if (reqID == 1) {
            StoveLogger.d(TAG, "onError issueAT");
            if (QosFeedUtils.isCommunityMode(mUiId)) {
                try {
                    if (obj instanceof JSONObject) {
                        JSONObject error = (JSONObject)obj;
                        // return_code is parsed from its string form here. A missing key or
                        // non-numeric text throws into the catch, which closes with -1.
                        int code = Integer.parseInt(error.getString("return_code"));
                        String message = error.getString("return_message");
                        if (this != null) {
                            closeContentView(code, message);
                        }
                    } else {
                        if (this != null) {
                            closeContentView(-1, "can't refresh token");
                        }
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "error", e);
                    if (this != null) {
                        closeContentView(-1, "can't refresh token");
                    }
                }
            } else {
                if (mPbDialog != null && mPbDialog.isShowing()) {
                    mPbDialog.dismiss();
                }
                try {
                    if (obj instanceof JSONObject) {
                        JSONObject jObj = (JSONObject)obj;
                        String msg = jObj.getString("return_message");
                        int errCode = jObj.getInt("return_code");
                        final String message = getString(R.string.community_alert_error_upload_media, msg);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        if (this != null) {
                            closeContentView(errCode, message);
                        }
                    } else {
                        closeContentView(39001, "Network Error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this != null) {
                        closeContentView(39001, "Network Error");
                    }
                }
            }



        } else if (reqID == 2) {
            StoveLogger.d(TAG, "onErrorResponse refreshAT");
            // A failed refresh does not close the fragment; it retries through the issue path.
            mNetwork.issueOnlineAccessToken();

        } else if (3 == reqID) {

            if (mPbDialog != null && mPbDialog.isShowing()) {
                mPbDialog.dismiss();
            }

            try {
                // An obj that is not a JSONObject throws ClassCastException here, and the catch
                // closes with 39001 "Network Error".
                JSONObject error = (JSONObject)obj;
                String errorMsg = error.getString("return_message");
                int errCode = error.getInt("return_code");
                final String message = getString(R.string.community_alert_error_upload_media, errorMsg);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                if (this != null) {
                    closeContentView(errCode, message);
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (this != null) {
                    closeContentView(39001, "Network Error");
                }
            }
        }
    }

    @Override
    public void onCommonError(int reqID, Object obj) {
        StoveLogger.i(TAG, "onCommonError reqID : " + reqID);
        if (mPbDialog != null && mPbDialog.isShowing()) {
            mPbDialog.dismiss();
        }

        if (QosFeedUtils.isCommunityMode(mUiId)) {
            if (reqID == 1) {
                StoveLogger.d(TAG, "onCommonError issueAT");
                try {
                    if (obj instanceof JSONObject) {
                        JSONObject error = (JSONObject)obj;
                        int code = Integer.parseInt(error.getString("return_code"));
                        String message = error.getString("return_message");
                        if (this != null) {
                            closeContentView(code, message);
                        }
                    } else {
                        if (this != null) {
                            closeContentView(39001, "Network Error");
                        }
                    }
                } catch (Exception e) {
                    StoveLogger.e(TAG, "error", e);
                    if (this != null) {
                        closeContentView(39001, "Network Error");
                    }
                }
            } else if (reqID == 2) {
                StoveLogger.d(TAG, "onCommonError - refreshAT");
                mNetwork.issueOnlineAccessToken();

            }

        } else {
            if (this != null) {
                closeContentView(39001, "Network Error");
            }

        }

    }

    @Override
    public void closeContentView(int return_code, String return_message) {
        mReturnCode = return_code;
        mReturnMsg = return_message;

        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {

        }
    }

    /**
     * Output Uri given to the camera in startAttach. onActivityResult uses it when a successful
     * result carries no data Uri.
     */
    private Uri mMediaUri;

    public void startAttach(String acceptType) {
        if (acceptType.equals("image/*")) {
            Intent filesIntent = new Intent();
            filesIntent.setType(acceptType);
            filesIntent.setAction(Intent.ACTION_PICK);
            filesIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mMediaUri = crateMediaUri(".JPG");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

            Intent chooser = Intent.createChooser(filesIntent, "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
            if (this != null) {
                startActivityForResult(chooser, REQUEST_FILE_ATTACH);
            }

        } else if (acceptType.equals("video/*")) {
            Intent filesIntent = new Intent();
            filesIntent.setType(acceptType);
            filesIntent.setAction(Intent.ACTION_PICK);
            filesIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            mMediaUri = crateMediaUri(".mp4");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);

            Intent chooser = Intent.createChooser(filesIntent, "");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { cameraIntent });
            if (this != null) {
                startActivityForResult(chooser, REQUEST_FILE_ATTACH);
            }

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setType(acceptType);
            if (this != null) {
                startActivityForResult(intent, REQUEST_FILE_ATTACH);
            }

        }

    }

    /**
     * Builds a file Uri under DCIM/Camera named by the current time pattern "yyyyMMdd_HHmmss" plus
     * the extension, for example "yyyyMMdd_HHmmss.JPG". It creates the folder if needed, but not
     * the file.
     */
    private Uri crateMediaUri(String extensionType) {
        // Two calls within the same second produce the same file name, and therefore the same Uri.
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                + "/Camera";
        CharSequence captureTime = android.text.format.DateFormat.format("yyyyMMdd_HHmmss", new Date());
        String fileName = captureTime.toString() + extensionType;

        File folder = new File(folderPath);
        if (folder.exists() != true) {
            folder.mkdirs();
        }

        File fileItem = new File(folderPath + "/" + fileName);

        return Uri.fromFile(fileItem);
    }

    /**
     * Returns false for a null mParam or a null or empty media list, and at the first path whose
     * file does not exist. It returns true only when every listed file exists.
     */
    private boolean hasMediaFile() {
        if (mParam == null || mParam.getMedia() == null || mParam.getMedia().size() == 0) {
            return false;
        }

        for (int i = 0; i < mParam.getMedia().size(); i++) {
            File file = new File(mParam.getMedia().get(i).getPath());
            if (!file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Expects a non-null media list, which the caller guarantees through hasMediaFile. The limit
     * is 10 × 1024 × 1024 = 10485760 bytes: a file of exactly 10485760 bytes passes, and one byte
     * more triggers the toast and true.
     */
    private boolean isExcesedFileSize() {
        for (int i = 0; i < mParam.getMedia().size(); i++) {
            File file = new File(mParam.getMedia().get(i).getPath());

            // 10MB 초과 여부
            if (file.length() > 10485760L) {
                Toast.makeText(getActivity(), R.string.too_big_image_file, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    /**
     * Uploads the media item at mUpploadIndex. The progress dialog is created once and reused,
     * IMAGE items are compressed at mQuality, and other types are sent from their original path.
     * The reply comes back as reqID 3, which either chains the next item or finishes.
     */
    private void uploadMedia() {
        if (mPbDialog == null) {
            mPbDialog = new ProgressBarDialog(getActivity());
        }
        if (mPbDialog.isShowing() != true) {
            mPbDialog.show();
        }

        File sourceFile = null;
        if (mParam.getMedia().get(mUpploadIndex).getType().equals("IMAGE")) {
            sourceFile = QosFeedUtils.compressImageFile(getActivity(), mParam.getMedia().get(mUpploadIndex).getPath(),
                    mQuality);
        } else {
            String filePath = mParam.getMedia().get(mUpploadIndex).getPath();
            StoveLogger.d(TAG, "filePath : "+filePath);
            sourceFile = new File(filePath);
        }
        StoveLogger.d(TAG, "file.exists() : "+sourceFile.exists());
        StoveLogger.d(TAG, "file.length() : "+sourceFile.length());

        String jsonString = "";
        if (mParam.getMedia().get(mUpploadIndex).getMetaContent() != null) {
            JsonObject object = mParam.getMedia().get(mUpploadIndex).getMetaContent();
            jsonString = object.toString();
        }
        // Normalizes the meta content text so that a missing value or the literal "null" is sent
        // as an empty meta_content.
        if (jsonString == null || jsonString.equals("") || jsonString.equals("null")) {
            jsonString = "";
        }
        StoveLogger.d(TAG, "getExtraData  json : "+jsonString);

        String onlineToken = CommunityAccessTokenManager.getOnlineAccessToken(getActivity());
        QosFeedPreference.getFeedAccessToken(getActivity());

        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("access_token", onlineToken);
        // card_no is always sent empty. temp_card_no links this item to the previous upload and is
        // null for an instance's first item.
        paramMap.put("card_no", "");
        paramMap.put("media_type", mParam.getMedia().get(mUpploadIndex).getType());
        paramMap.put("media_file_size", String.valueOf(sourceFile.length()));
        paramMap.put("temp_card_no", mTempCardNo);
        paramMap.put("game_no", QosFeedUtils.getGameNo());
        paramMap.put("reg_type", "SYS");
        paramMap.put("meta_content", jsonString);

        // board_key is sent only when the parameters carry a non-empty value.
        if (!TextUtils.isEmpty(mParam.getBoardKey())) {
            paramMap.put("board_key", mParam.getBoardKey());
        }

        mNetwork.createFeedMedia(paramMap, sourceFile);
    }
}
