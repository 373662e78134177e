/*
 * A setter-only holder for an auto-login request: refresh token, game version, market game id,
 * push id and push type, with the device details nested as a DeviceInfo under device_info. Its
 * fields are named in snake_case like the JSON keys, and nothing here reads them back.
 */
package com.fenvozo.stovesdkcore.models;

public class AutoLoginEntity {

    private String refresh_token;
    private String game_version;
    private String market_game_id;
    private DeviceInfo device_info;
    private String push_id;
    private String push_type;

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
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
}
