/*
 * Mutable record of one purchase: product details, Google purchase data and signature, and order
 * ids, all held as strings. TransDbHelper stores and rebuilds it column by column.
 */
package com.zenranex.joy;

public class TransInf {
    public String sku;
    public String type;
    public String price;
    public String priceAmountMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;
    public String ext;
    public String googlePurchaseData;
    public String googleSignature;
    public String googleOrder;
    public String order;

    /**
     * Every field starts as an empty string, not null, so a default instance or an unmatched
     * database lookup can be compared or concatenated without null checks.
     */
    public TransInf() {
        sku = "";
        type = "";
        price = "";
        priceAmountMicros = "";
        priceCurrencyCode = "";
        title = "";
        description = "";
        ext = "";
        googlePurchaseData = "";
        googleSignature = "";
        googleOrder = "";
        order = "";
    }

    @Override
    public String toString() {
        return "TransInf [" +
                "sku=" + sku + ", " +
                "type=" + type + ", " +
                "price=" + price + ", " +
                "priceAmountMicros=" + priceAmountMicros + ", " +
                "priceCurrencyCode=" + priceCurrencyCode + ", " +
                "title=" + title + ", " +
                "description=" + description + ", " +
                "ext=" + ext + ", " +
                "googlePurchaseData=" + googlePurchaseData + ", " +
                "googleSignature=" + googleSignature + ", " +
                "googleOrder=" + googleOrder + ", " +
                "order=" + order + "]";
    }
}
