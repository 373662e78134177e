/*
 * Each request method returns an FshRequest typed by its response kind, so the caller chooses how
 * to get the answer. The extra calls come in a single-key form and a list form. When a list form
 * takes keys and values, the two lists go side by side. The listener interface is generic, so one
 * listener type serves token, remaining-time and extra responses.
 */
package com.samsung.android.sdk.friends.fsh;

import java.util.List;

/**
 * One accessory kept by the manager, and the requests that can be made for it.
 */
public interface FshAccessory {
    String getAccessoryId();

    String getCpServiceId();

    boolean isAttached();

    FshRequest<FshResponseToken> getToken();

    FshRequest<FshResponseRemainingTime> getRemainingTime();

    FshRequest<FshResponseExtra> saveExtra(String key, String value);

    FshRequest<FshResponseExtra> saveExtra(List<String> keyList, List<String> valueList);

    FshRequest<FshResponseExtra> loadExtra(String key);

    FshRequest<FshResponseExtra> loadExtra(List<String> keyList);

    FshRequest<FshResponseExtra> loadAllExtra();

    FshRequest<FshResponseExtra> removeExtra(String key);

    FshRequest<FshResponseExtra> removeExtra(List<String> keyList);

    FshRequest<FshResponseExtra> clearExtra();

    interface FshAccessoryListener<T extends FshResponse> {
        void onResponse(T response);
    }
}
