package com.fenvozo.feed.listener;

import android.view.View;

/**
 * Told when the community (feed) window is closed or goes back.
 */
public interface FeedViewCloseListener {

    void onClose(View view);

    void onBack(View view);
}
