/*
 * Runs one profile-image upload. The token step refreshes the stored online token, or issues one
 * when none is stored. CommunityNetwork saves the token and then calls onResponse here, which
 * compresses the image and posts it. Every outcome ends in notifyResult with the launch requestId.
 * That result is the server's code, 39002 for a bad file, or 39001 for failures.
 */
package com.fenvozo.stovesdk.feed.community;

import android.content.Context;
import android.text.TextUtils;

import com.fenvozo.stovesdk.feed.community.data.CommunityAccessTokenManager;
import com.fenvozo.stovesdk.feed.utils.QosFeedUtils;
import com.fenvozo.stovesdkcore.core.StoveNotifier;
import com.fenvozo.stovesdkcore.models.LaunchUIModel;
import com.fenvozo.stovesdkcore.models.online.OnlineSetting;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Launch UI 205: uploads the image at the launch parameter "image" as the character's profile
 * image, after getting an online access token, and reports the launch UI result.
 */
public class UploadProfileImageManager implements ResFromNet {

    private static final String TAG = "UploadProfileImageManager";
    private static final int UI_NUM = 205;

    private Context mContext;
    private String mRequestId;
    private String mImagePath;
    private CommunityNetwork mCommunityNetwork;

    public UploadProfileImageManager(Context context, String params) {
        mContext = context;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optString gives an empty string for an absent key. If params is not JSON at all,
            // both fields stay null.
            mRequestId = jsonObject.optString("requestId");
            mImagePath = jsonObject.optString("image");
        } catch (Exception e) {
            StoveLogger.e(TAG, "params", e);
        }
        mCommunityNetwork = new CommunityNetwork(context, this);
    }

    public void excuteUpload() {
        if (QosFeedUtils.isEmptyOrNullString(mImagePath) || !new File(mImagePath).exists()) {
            notifyResult(39002, "Invalid Param");
        } else if (QosFeedUtils.isNotEmptyOrNullString(CommunityAccessTokenManager.getOnlineRefreshToken(mContext))) {
            // A stored refresh token is tried first; if it fails, the error callbacks issue a new
            // token instead.
            mCommunityNetwork.refreshOnlineAccessToken();
        } else {
            mCommunityNetwork.issueOnlineAccessToken();
        }
    }

    private void upload() {
        // Same image quality as the community's media upload.
        int quality = 70;
        Map<String, String> config = OnlineSetting.getInstance().getConfigInfo();
        if (config != null && !TextUtils.isEmpty(config.get(OnlineSetting.COMMUNITY_IMAGE_QUALITY))) {
            // A non-empty COMMUNITY_IMAGE_QUALITY in the online config replaces the default 70;
            // for example, "85" compresses at 85.
            quality = Integer.valueOf(config.get(OnlineSetting.COMMUNITY_IMAGE_QUALITY));
        }
        File file = QosFeedUtils.compressImageFile(mContext, mImagePath, quality);
        new CommunityNetworkManager().createCharacterImage(mContext, file, new CommunityNetworkManager.CommunityNetworkManagerListener() {
            @Override
            public void onResponse(Object response) {
                // The temp file is deleted on both outcomes, before the result is reported.
                QosFeedUtils.deleteTempImageFile();
                try {
                    JSONObject json = new JSONObject(String.valueOf(response));
                    // The server's code and message are passed on unchanged, non-zero ones
                    // included. An answer without return_code makes getInt throw, which becomes
                    // 39001.
                    notifyResult(json.getInt(CommunityServer.KEY_RETURN_CODE), json.optString(CommunityServer.KEY_RETURN_MESSAGE));
                } catch (Exception e) {
                    notifyResult(39001, "Network Error");
                }
            }

            @Override
            public void onErrorResponse(Object error) {
                QosFeedUtils.deleteTempImageFile();
                notifyResult(39001, "Network Error");
            }
        });
    }

    private void notifyResult(int returnCode, String returnMessage) {
        StoveNotifier.notifyLaunchUI(new LaunchUIModel(mRequestId, returnCode, returnMessage, UI_NUM));
    }

    @Override
    public void onResponse(int reqID, Object response) {
        // reqID is not checked: both token calls end here, and the token has already been stored.
        upload();
    }

    @Override
    public void onErrorResponse(int reqID, Object error) {
        if (reqID == CommunityNetwork.REFRESH_ONLINE_ACCESS_TOKEN) {
            // A refused refresh token falls back to issuing a new one.
            mCommunityNetwork.issueOnlineAccessToken();
            return;
        }
        // CommunityNetwork always passes a JSONObject here. An answer lacking return_code, which
        // CommunityNetwork reads as -1, ends up reporting 39001.
        JSONObject json = (JSONObject) error;
        notifyResult(json.optInt(CommunityServer.KEY_RETURN_CODE, 39001), json.optString(CommunityServer.KEY_RETURN_MESSAGE, "Network Error"));
    }

    @Override
    public void onCommonError(int reqID, Object error) {
        // A failed refresh also falls back to issuing a token. A failed issue is reported, so each
        // upload gets at most one fallback.
        if (reqID == CommunityNetwork.REFRESH_ONLINE_ACCESS_TOKEN) {
            mCommunityNetwork.issueOnlineAccessToken();
            return;
        }
        notifyResult(39001, "Network Error");
    }
}
