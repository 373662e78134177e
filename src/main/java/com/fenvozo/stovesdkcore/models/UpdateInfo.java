package com.fenvozo.stovesdkcore.models;

public class UpdateInfo {

    private int update_code;
    private String update_url;
    private String update_version;
    // true when the heartbeat, not a login, brought this info (JSON key isHeartbeat)
    private boolean isHeartbeat;

    public int getUpdate_code() {
        return update_code;
    }

    public String getUpdate_url() {
        return update_url;
    }

    public String getUpdate_version() {
        return update_version;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }
}
