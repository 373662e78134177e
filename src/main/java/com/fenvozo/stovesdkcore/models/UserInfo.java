/*
 * An email and account id pair with getters and setters.
 */
package com.fenvozo.stovesdkcore.models;

public class UserInfo {

    private String email;
    private String account_id;

    /**
     * Leaves both fields null; the two-argument constructor sets both at once.
     */
    public UserInfo() {
    }

    public UserInfo(String email, String account_id) {
        this.email = email;
        this.account_id = account_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }
}
