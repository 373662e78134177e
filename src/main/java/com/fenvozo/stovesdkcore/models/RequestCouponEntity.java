/*
 * Coupon request body with a coupon id and nickname number; nickname_no is 0 until set.
 */
package com.fenvozo.stovesdkcore.models;

public class RequestCouponEntity {

    private String coupon_id;
    private long nickname_no;

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }
}
