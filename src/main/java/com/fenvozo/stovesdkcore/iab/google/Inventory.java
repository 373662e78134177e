/*
 * Holds the SKU details and purchases gathered by one query in two maps keyed by SKU. The
 * package-private add methods fill the maps and the public getters read them. A second entry for
 * the same SKU replaces the first in either map. The list getters return new lists, so a caller
 * changing them leaves the maps as they are.
 */
package com.fenvozo.stovesdkcore.iab.google;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purchases and SKU details returned by one IabHelper query, keyed by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * Only the purchase map changes, so the SKU's details stay readable after its purchase is
     * removed.
     */
    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    public List<SkuDetails> getAllSkuDetails() {
        return new ArrayList<SkuDetails>(mSkuMap.values());
    }

    /** Owned SKUs of one item type. */
    List<String> getOwnedSkus(String itemType) {
        // itemType must not be null, since equals is called on it; a purchase whose item type is
        // null never matches.
        List<String> skus = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (itemType.equals(p.getItemType())) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
