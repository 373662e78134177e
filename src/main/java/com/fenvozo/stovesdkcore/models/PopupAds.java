package com.fenvozo.stovesdkcore.models;

import android.support.annotation.NonNull;

/**
 * One popup ad banner; sorted ascending by display_order.
 */
public class PopupAds implements Comparable<PopupAds> {

    private long event_no;
    private int display_order;
    private String url;

    public long getEvent_no() {
        return event_no;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Subtracts display orders, so order 3 against order 5 gives -2 and the ad with order 3 sorts
     * first; equal orders give 0.
     */
    public int compareTo(@NonNull PopupAds popupAds) {
        return this.display_order - popupAds.getDisplay_order();
    }
}
