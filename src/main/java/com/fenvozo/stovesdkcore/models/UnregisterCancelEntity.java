/*
 * Request body holding only the member number, fixed at construction.
 */
package com.fenvozo.stovesdkcore.models;

public class UnregisterCancelEntity {

    private long member_no;

    public UnregisterCancelEntity(long member_no) {
        this.member_no = member_no;
    }
}
