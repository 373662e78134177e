/*
 * Reports which UI to launch under the fixed API id 4, with a UI number and optional extra text.
 */
package com.fenvozo.stovesdkcore.models;

public class LaunchUIModel extends BaseResult {

    private int ui_num;
    private String extra_info;

    public LaunchUIModel(String request_id, int return_code, String return_message, int ui_num, String extra_info) {
        super(4, request_id, return_code, return_message);
        this.ui_num = ui_num;
        this.extra_info = extra_info;
    }

    /**
     * extra_info stays null here.
     */
    public LaunchUIModel(String request_id, int return_code, String return_message, int ui_num) {
        super(4, request_id, return_code, return_message);
        this.ui_num = ui_num;
    }

    /**
     * Sets ui_num to -1 rather than leaving the int default 0, so "no number given" cannot be
     * confused with a UI number 0. extra_info stays null.
     */
    public LaunchUIModel(String request_id, int return_code, String return_message) {
        super(4, request_id, return_code, return_message);
        this.ui_num = -1;
    }

    public int getUi_num() {
        return this.ui_num;
    }

    public void setUi_num(int ui_num) {
        this.ui_num = ui_num;
    }

    public String getExtra_info() {
        return this.extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

}
