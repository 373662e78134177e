/* Stand-in for the Naver login SDK's error code (the type getLastErrorCode returns). */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    NOT_INITIALIZED("not_initialized"),
    INVALID_REQUEST("invalid_request");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
