// Stand-in for ONE store's IAP client (com.onestore.iap.api): a product the store answered for an
// id asked; the stand-in store's title is made from the id.
package com.onestore.iap.api;

public class ProductDetail {

    private final String mProductId;
    private final String mTitle;
    private final String mType;

    ProductDetail(String productId, String type) {
        mProductId = productId;
        mTitle = productId.replace('_', ' ');
        mType = type;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getType() {
        return mType;
    }

    @Override public String toString() {
        return "ProductDetail{productId=" + mProductId + ", title=" + mTitle + ", type=" + mType + "}";
    }
}
