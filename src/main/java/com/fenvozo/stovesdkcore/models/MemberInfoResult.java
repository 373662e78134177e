/*
 * Returns a list of AccountInfos under the fixed API id 108.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

public class MemberInfoResult extends BaseResult {
    private ArrayList<AccountInfos> account_infos;

    /**
     * Leaves account_infos null, so callers must null-check it before iterating.
     */
    public MemberInfoResult(String request_id, int return_code, String return_message) {
        super(108, request_id, return_code, return_message);
    }

    public MemberInfoResult(String request_id, int return_code, String return_message, ArrayList<AccountInfos> account_infos) {
        super(108, request_id, return_code, return_message);
        this.account_infos = account_infos;
    }

    public ArrayList<AccountInfos> getAccount_infos() {
        return account_infos;
    }

    /**
     * Stores the list reference as given; a null argument clears the field.
     */
    public void setAccount_infos(ArrayList<AccountInfos> account_info_list) {
        this.account_infos = account_info_list;
    }
}
