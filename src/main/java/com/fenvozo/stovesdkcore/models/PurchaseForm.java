package com.fenvozo.stovesdkcore.models;

/**
 * Who a purchase is for: not decided yet, the buyer, another member (Gift) or another character
 * by nickname number (GiftNick).
 */
public enum PurchaseForm {
    Unknown,
    Self,
    Gift,
    GiftNick
}
