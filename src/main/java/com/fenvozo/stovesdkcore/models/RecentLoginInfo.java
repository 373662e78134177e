package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * The recent login accounts, stored encrypted as JSON. The list starts empty, never null.
 */
public class RecentLoginInfo {

    private ArrayList<AccountInfo> loginList = new ArrayList<AccountInfo>();

    public ArrayList<AccountInfo> getLoginList() {
        return loginList;
    }

    public void setLoginList(ArrayList<AccountInfo> loginList) {
        this.loginList = loginList;
    }
}
