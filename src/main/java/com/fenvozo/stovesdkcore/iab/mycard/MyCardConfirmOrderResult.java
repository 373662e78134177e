package com.fenvozo.stovesdkcore.iab.mycard;

/**
 * Result the MyCard payment page hands back through the JS bridge ("closeCommunity"):
 * {"return_code": "0" on a paid order, "return_message": ...}.
 */
public class MyCardConfirmOrderResult {
    private String return_code;
    private String return_message;

    public String getReturnCode() {
        return return_code;
    }

    public String getReturnMessage() {
        return return_message;
    }
}
