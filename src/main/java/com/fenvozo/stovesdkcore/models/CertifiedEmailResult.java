/*
 * A read-only result with a certified-email flag, a valid-date flag, the email and expires_in. It
 * has no setters, so its values come only from parsing a reply.
 */
package com.fenvozo.stovesdkcore.models;

public class CertifiedEmailResult extends BaseResult {

    private boolean certified_email;
    private boolean valid_date;
    private String email;
    private long expires_in;

    public boolean isCertified_email() {
        return certified_email;
    }

    public boolean isValid_date() {
        return valid_date;
    }

    public String getEmail() {
        return email;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
