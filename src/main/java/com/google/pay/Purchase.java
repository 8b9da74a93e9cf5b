/*
 * Parses a purchase's JSON once, in the constructor, and keeps the raw JSON and signature
 * unchanged beside the parsed fields. JSON that lacks a required key fails construction instead of
 * yielding a partial object.
 */
package com.google.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it: its JSON data, read here, and the signature over that JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        // productId and purchaseToken are required: getString throws JSONException when either is
        // missing, and IabHelper reports that as a bad response. orderId and developerPayload fall
        // back to an empty string.
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.getString("purchaseToken");
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /** The token that consuming the purchase needs. */
    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase(" + mItemType + "): " + mOriginalJson;
    }
}
