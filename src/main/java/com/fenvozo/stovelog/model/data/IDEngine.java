/*
 * Device profile carried by an event as id_engine: advertising id, device id and name, country,
 * language, OS name and version, rooting state, screen size and user agent. It has setters only.
 * rooting is kept as a String. device_size holds the ScreenSize reference given, so later changes
 * to that object show here.
 */
package com.fenvozo.stovelog.model.data;

public class IDEngine {

    private String adid;
    private String country;
    private String device_id;
    private String device_name;
    private String language;
    private String os_name;
    private String os_version;
    private String rooting;
    private ScreenSize device_size;
    private String user_agent;

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOs_name(String os_name) {
        this.os_name = os_name;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setRooting(String rooting) {
        this.rooting = rooting;
    }

    public void setDevice_size(ScreenSize device_size) {
        this.device_size = device_size;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }
}
