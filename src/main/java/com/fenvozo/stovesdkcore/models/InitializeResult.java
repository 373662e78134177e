/*
 * Initialization reply read through getters only; it has no setters or constructor, so its private
 * fields are filled only by reflection.
 */
package com.fenvozo.stovesdkcore.models;

public class InitializeResult extends BaseResult {

    private String in_app_billing_key;
    // "GOOGLE_PLAY", "SKT_T_STORE" or "MYCARD_STORE"
    private String market_type;
    private String company_image;
    private String company_name;
    private String company_id;
    /**
     * Flag kept as text and returned as received.
     */
    private String sms_ad_policy_yn;
    private String accept_overseas_transfer;
    // server time in ms, as text
    private String server_timestamp;

    public String getIn_app_billing_key() {
        return in_app_billing_key;
    }

    public String getMarket_type() {
        return market_type;
    }

    public String getCompany_image() {
        return company_image;
    }

    public String getCompany_name() {
        return company_name;
    }

    public String getCompany_id() {
        return company_id;
    }

    public String getSms_ad_policy_yn() {
        return sms_ad_policy_yn;
    }

    public String getAccept_overseas_transfer() {
        return accept_overseas_transfer;
    }

    public String getServer_timestamp() {
        return server_timestamp;
    }
}
