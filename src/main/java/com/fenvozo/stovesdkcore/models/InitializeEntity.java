/*
 * Setter-only request body for initialization: market game id, game version, device info, push id
 * and type, and referrer.
 */
package com.fenvozo.stovesdkcore.models;

public class InitializeEntity {

    /**
     * No constructor fills these fields, so each stays null until its setter runs.
     */
    private String market_game_id;
    private String game_version;
    private DeviceInfo device_info;
    private String push_id;
    private String push_type;
    private String referrer;

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
