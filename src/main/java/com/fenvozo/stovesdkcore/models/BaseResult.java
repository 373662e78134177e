package com.fenvozo.stovesdkcore.models;

/**
 * Common part of every result: Gson of the object is what the observer receives, so the fields
 * are named as the JSON keys. api_id (also called ob_type) tells the API the result answers; it is
 * left out of the JSON when no api id is given.
 */
public class BaseResult {

    private Integer api_id;
    private String request_id;
    private int return_code;
    private String return_message;

    public BaseResult() {
    }

    public BaseResult(int return_code, String return_message) {
        this.return_code = return_code;
        this.return_message = return_message;
    }

    public BaseResult(int api_id, String request_id, int return_code, String return_message) {
        this.api_id = api_id;
        this.request_id = request_id;
        this.return_code = return_code;
        this.return_message = return_message;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String return_message) {
        this.return_message = return_message;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setOb_type(int ob_type) {
        this.api_id = ob_type;
    }

    /**
     * The common fields only (StoveNotifier logs this), so tokens of subclasses stay out of the
     * log.
     */
    @Override
    public String toString() {
        return "api_id : " + api_id + ", request_id : " + request_id + ", return_code : " + return_code
                + ", return_message : " + return_message;
    }
}
