package com.fenvozo.stovesdk.control.slider;

import android.widget.ImageView;

import com.google.gson.JsonObject;

/**
 * One slider item: the image to load (target url), the data shown beside it (target info), the key
 * its extras are stored under, and the ImageView the image goes into.
 */
public class LoaderInfo {

    private final String mLoadKey;
    private final String mTargetUrl;
    private final JsonObject mTargetInfo;
    private ImageView mTargetView;

    public LoaderInfo(String pLoadKey, String pTargetUrl, JsonObject pTargetInfo) {
        mLoadKey = pLoadKey;
        mTargetUrl = pTargetUrl;
        mTargetInfo = pTargetInfo;
    }

    public String getLoadKey() {
        return mLoadKey;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public JsonObject getTargetInfo() {
        return mTargetInfo;
    }

    public ImageView getTargetView() {
        return mTargetView;
    }

    public void setTargetView(ImageView pTargetView) {
        mTargetView = pTargetView;
    }
}
