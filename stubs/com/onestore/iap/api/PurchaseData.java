// Stand-in for ONE store's IAP client (com.onestore.iap.api): one purchase as the store reported
// it (its purchase data json), after its signature passed the check.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    private final String mPurchaseData;
    private final String mOrderId;
    private final String mProductId;
    private final String mPurchaseToken;

    PurchaseData(String purchaseData) throws JSONException {
        JSONObject json = new JSONObject(purchaseData);
        mPurchaseData = purchaseData;
        mOrderId = json.optString("orderId", null);
        mProductId = json.getString("productId");
        mPurchaseToken = json.getString("purchaseToken");
    }

    public String getPurchaseData() {
        return mPurchaseData;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getProductId() {
        return mProductId;
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    @Override public String toString() {
        return mPurchaseData;
    }
}
