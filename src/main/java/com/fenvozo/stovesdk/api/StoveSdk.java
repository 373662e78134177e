package com.fenvozo.stovesdk.api;

import com.fenvozo.stovesdkcore.core.StoveCore;

/**
 * The one shared StoveCore: its presenter, listeners and Google client are set by one job and
 * used by later ones.
 */
public class StoveSdk extends StoveCore {
    private static final StoveSdk instance = new StoveSdk();

    public static StoveSdk getInstance() {
        return instance;
    }
}
