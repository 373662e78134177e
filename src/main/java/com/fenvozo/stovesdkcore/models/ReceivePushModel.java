package com.fenvozo.stovesdkcore.models;

/**
 * A received push; not the answer to an API call, so it carries no api id.
 */
public class ReceivePushModel extends BaseResult {

    private String title;
    private String message;
    private String link_url;
    private String extras;

    public ReceivePushModel(String title, String message, String link_url, String extras) {
        this.title = title;
        this.message = message;
        this.link_url = link_url;
        this.extras = extras;
    }
}
