package com.samsung.android.sdk.friends.fsh;

/**
 * execute() blocks for the answer; enqueue() returns at once and the answer reaches the listener.
 */
public interface FshRequest<T extends FshResponse> {
    T execute();

    boolean enqueue(FshAccessory.FshAccessoryListener<T> listener);
}
