/*
 * Two SKU-keyed maps, filled by IabHelper's inventory query through the package-private add
 * methods and read by callers; adding a second entry with the same SKU replaces the first.
 */
package com.google.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: product details and verified owned purchases, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    /**
     * hasDetails is false for a SKU whose details were not requested or not returned, and
     * getSkuDetails then gives null.
     */
    public boolean hasDetails(String sku) {
        return mDetails.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return mDetails.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
