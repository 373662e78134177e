package com.fenvozo.stovesdk.feed.data;

import android.net.Uri;

/**
 * The file the web page asked for through the bridge's chooseMedia, held until its upload ends.
 */
public class FileChooerData {

    private static FileChooerData mInstance;

    private boolean mIsFromInvoke;
    private String mAcceptType;
    private String mTempCardNo;
    private Uri mFileUri;

    public static FileChooerData getInstance() {
        if (mInstance == null) {
            mInstance = new FileChooerData();
        }
        return mInstance;
    }

    public void init() {
        mIsFromInvoke = false;
        mAcceptType = null;
        mTempCardNo = null;
        mFileUri = null;
    }

    public boolean isFromInvoke() {
        return mIsFromInvoke;
    }

    public void setIsFromInvoke(boolean isFromInvoke) {
        mIsFromInvoke = isFromInvoke;
    }

    public void setAcceptType(String acceptType) {
        mAcceptType = acceptType;
    }

    /**
     * The upload's media_type: "VIDEO" for a video accept type ("video/*"), else "IMAGE".
     */
    public String getMediaType() {
        if (mAcceptType != null && mAcceptType.startsWith("video")) {
            return "VIDEO";
        }
        return "IMAGE";
    }

    public String getTempCardNo() {
        return mTempCardNo;
    }

    public void setTempCardNo(String tempCardNo) {
        mTempCardNo = tempCardNo;
    }

    public Uri getFileUri() {
        return mFileUri;
    }

    public void setFileUri(Uri fileUri) {
        mFileUri = fileUri;
    }
}
