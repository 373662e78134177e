package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * Values of the online setting (sdkconfig.json).
 */
public interface OnlineSettingInterface {

    interface OnOnlineSettingCallback {
        void onComplete(int returnCode, String returnMessage);
    }

    String getMarketGameId();

    String getLaunchingZone();

    int getScreenOrientation();

    HashMap<String, String> getConfigInfo();

    boolean isLogging();

    boolean isGamePush();

    boolean isNightPush();

    boolean isShowLogout();

    boolean isShowUnregister();

    boolean isShowWithDraw();

    String getGameId();

    String getPushExposueType();
}
