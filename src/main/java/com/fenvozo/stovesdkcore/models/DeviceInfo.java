/*
 * Describes the device for a request: transaction id, device id and name, language, network codes,
 * OS name and version, rooting, country and advertising id. AutoLoginEntity nests it as
 * device_info. Every field is a String with a setter, and all but mnc and mcc can also be read
 * back.
 */
package com.fenvozo.stovesdkcore.models;

public class DeviceInfo {

    private String transaction_id;
    private String device_id;
    private String device_name;
    private String language;
    /**
     * mnc and mcc can be set but have no getters, so code can only write them.
     */
    private String mnc;
    private String mcc;
    private String os_name;
    private String os_version;
    /**
     * Kept as a String, not a boolean, so whatever text the caller sets is passed on unchanged.
     */
    private String rooting;
    private String country;
    /**
     * Set and read like the others. Nothing here checks whether it is empty.
     */
    private String adid;

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getOs_name() {
        return os_name;
    }

    public void setOs_name(String os_name) {
        this.os_name = os_name;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public String getRooting() {
        return rooting;
    }

    public void setRooting(String rooting) {
        this.rooting = rooting;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
