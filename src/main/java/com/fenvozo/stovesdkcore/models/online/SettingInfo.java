package com.fenvozo.stovesdkcore.models.online;

import java.util.HashMap;

/**
 * sdkconfig.json: {"GAME_INFO":{...}, "STOVE_INFO":{...}, "CONFIG_INFO":{"KEY":"value", ...}}.
 */
public class SettingInfo {

    private GameInfo GAME_INFO;
    private StoveInfo STOVE_INFO;
    private HashMap<String, String> CONFIG_INFO;

    public GameInfo getGAME_INFO() {
        return GAME_INFO;
    }

    public StoveInfo getSTOVE_INFO() {
        return STOVE_INFO;
    }

    public HashMap<String, String> getCONFIG_INFO() {
        return CONFIG_INFO;
    }

    public static class GameInfo {
        private String STOVE_GAME_ID;
        private String STOVE_LAUNCHING_ZONE;
        private String STOVE_MARKET_GAME_ID;
        // 0 portrait, 1 landscape, 2 auto
        private int STOVE_SCREEN_ORIENTATION;
        private boolean STOVE_POLICY_GAME_PUSH;
        private boolean STOVE_POLICY_NIGHT_PUSH;
        private boolean LOGOUT_BUTTON_DISPLAY_STATE;
        private boolean UNREGISTER_BUTTON_DISPLAY_STATE;
        private boolean WITHDRAW_BUTTON_DISPLAY_STATE;
        // "INDIVIDUAL" or "OVERLAP"
        private String PUSH_EXPOSURE_TYPE;

        public String getSTOVE_GAME_ID() {
            return STOVE_GAME_ID;
        }

        public String getSTOVE_LAUNCHING_ZONE() {
            return STOVE_LAUNCHING_ZONE;
        }

        public String getSTOVE_MARKET_GAME_ID() {
            return STOVE_MARKET_GAME_ID;
        }

        public int getSTOVE_SCREEN_ORIENTATION() {
            return STOVE_SCREEN_ORIENTATION;
        }

        public boolean isSTOVE_POLICY_GAME_PUSH() {
            return STOVE_POLICY_GAME_PUSH;
        }

        public boolean isSTOVE_POLICY_NIGHT_PUSH() {
            return STOVE_POLICY_NIGHT_PUSH;
        }

        public boolean isLOGOUT_BUTTON_DISPLAY_STATE() {
            return LOGOUT_BUTTON_DISPLAY_STATE;
        }

        public boolean isUNREGISTER_BUTTON_DISPLAY_STATE() {
            return UNREGISTER_BUTTON_DISPLAY_STATE;
        }

        public boolean isWITHDRAW_BUTTON_DISPLAY_STATE() {
            return WITHDRAW_BUTTON_DISPLAY_STATE;
        }

        public String getPUSH_EXPOSURE_TYPE() {
            return PUSH_EXPOSURE_TYPE;
        }
    }

    public static class StoveInfo {
        private boolean STOVE_IS_LOGGING;

        public boolean isSTOVE_IS_LOGGING() {
            return STOVE_IS_LOGGING;
        }
    }
}
