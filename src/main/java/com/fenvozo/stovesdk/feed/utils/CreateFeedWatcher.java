package com.fenvozo.stovesdk.feed.utils;

/**
 * Flags of the feed being written in the community page, reset when the page opens.
 */
public class CreateFeedWatcher {

    private static CreateFeedWatcher mInstance;

    private boolean mIsCreateFeed;
    private boolean mIsForceStop;

    public static CreateFeedWatcher getInstance() {
        if (mInstance == null) {
            mInstance = new CreateFeedWatcher();
        }
        return mInstance;
    }

    public void setCreateFeed(boolean isCreateFeed) {
        mIsCreateFeed = isCreateFeed;
    }

    public void setForceStop(boolean isForceStop) {
        mIsForceStop = isForceStop;
    }
}
