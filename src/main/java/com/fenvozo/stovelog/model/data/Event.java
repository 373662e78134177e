/*
 * One log event, whose JSON goes into StoveLogData.logData. It holds the tag, install referrer and
 * source type; the action, custom action and character objects; the member numbers and OAuth type;
 * app, locale, network and device details; SDK versions; and an IDEngine device profile. Only the
 * tag, referrer, source type and the three info objects have getters, so only those parts can be
 * read back and amended after the event is built. Every other field can only be set, and each
 * stays null until set.
 */
package com.fenvozo.stovelog.model.data;

import com.google.gson.JsonObject;

public class Event {

    private String event_tag;
    private String install_referrer;
    private String log_source_type;
    private ActionInfo action_info;
    private CustomActionInfo custom_action_info;
    private CharacterInfo character_info;
    private String member_no;
    private String oauth_type;
    private String parent_member_no;
    /**
     * is_first_execute is a String, not a boolean, so whatever text the caller sets is carried as
     * is.
     */
    private String is_first_execute;
    /**
     * The JsonObject is stored by reference, so edits made to it after setting still change this
     * event.
     */
    private JsonObject gds_info;
    private String app_id;
    private String country;
    private String client_ip;
    private String environment;
    private String locale;
    private String app_publish_ver;
    private String device_id;
    private String device_name;
    private String device_adid;
    private String transaction_id;
    private String device_os_name;
    private String device_os_ver;
    private String market_game_id;
    private String log_sdk_version;
    private String mobile_sdk_version;
    /**
     * id_engine has its own device id, name, OS and country fields, set apart from the device_*
     * fields here, so the two sets of values can differ.
     */
    private IDEngine id_engine;

    public String getEvent_tag() {
        return event_tag;
    }

    public void setEvent_tag(String event_tag) {
        this.event_tag = event_tag;
    }

    public String getInstall_referrer() {
        return install_referrer;
    }

    public void setInstall_referrer(String install_referrer) {
        this.install_referrer = install_referrer;
    }

    public String getLog_source_type() {
        return log_source_type;
    }

    public void setLog_source_type(String log_source_type) {
        this.log_source_type = log_source_type;
    }

    /**
     * Returns the stored ActionInfo itself, so changing its params through the returned object
     * changes this event.
     */
    public ActionInfo getAction_info() {
        return action_info;
    }

    public void setAction_info(ActionInfo action_info) {
        this.action_info = action_info;
    }

    public CustomActionInfo getCustom_action_info() {
        return custom_action_info;
    }

    public void setCustom_action_info(CustomActionInfo custom_action_info) {
        this.custom_action_info = custom_action_info;
    }

    /**
     * Null until setCharacter_info is called; no default object is created.
     */
    public CharacterInfo getCharacter_info() {
        return character_info;
    }

    public void setCharacter_info(CharacterInfo character_info) {
        this.character_info = character_info;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public void setOauth_type(String oauth_type) {
        this.oauth_type = oauth_type;
    }

    public void setParent_member_no(String parent_member_no) {
        this.parent_member_no = parent_member_no;
    }

    public void setIs_first_execute(String is_first_execute) {
        this.is_first_execute = is_first_execute;
    }

    public void setGds_info(JsonObject gds_info) {
        this.gds_info = gds_info;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setApp_publish_ver(String app_publish_ver) {
        this.app_publish_ver = app_publish_ver;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_adid(String device_adid) {
        this.device_adid = device_adid;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setDevice_os_name(String device_os_name) {
        this.device_os_name = device_os_name;
    }

    public void setDevice_os_ver(String device_os_ver) {
        this.device_os_ver = device_os_ver;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setLog_sdk_version(String log_sdk_version) {
        this.log_sdk_version = log_sdk_version;
    }

    public void setMobile_sdk_version(String mobile_sdk_version) {
        this.mobile_sdk_version = mobile_sdk_version;
    }

    public void setId_engine(IDEngine id_engine) {
        this.id_engine = id_engine;
    }
}
