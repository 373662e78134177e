/*
 * Notice data with a code, title, message and URL, all read-only, plus an isHeartbeat flag that
 * can still be set after the other fields are filled.
 */
package com.fenvozo.stovesdkcore.models;

public class NoticeInfo {

    /**
     * Defaults to 0 if never filled.
     */
    private int notice_code;
    private String notice_title;
    private String notice_message;
    private String notice_url;
    // true when the heartbeat, not a login, brought this info (JSON key isHeartbeat)
    private boolean isHeartbeat;

    public int getNotice_code() {
        return notice_code;
    }

    public String getNotice_title() {
        return notice_title;
    }

    public String getNotice_message() {
        return notice_message;
    }

    public String getNotice_url() {
        return notice_url;
    }

    public boolean isHeartbeat() {
        return isHeartbeat;
    }

    public void setHeartbeat(boolean isHeartbeat) {
        this.isHeartbeat = isHeartbeat;
    }
}
