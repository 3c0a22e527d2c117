// Stand-in for ONE store's IAP client (com.onestore.iap.api): the product types it takes.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp");

        private final String mType;

        ProductType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }
}
