package com.fenvozo.stovesdk.feed.view.listener;

/**
 * Closes the feed screen with the result that is reported for it.
 */
public interface FeedViewListener {

    void closeContentView(int return_code, String return_message);
}
