// Stand-in for ONE store's IAP client (com.onestore.iap.api): the code and description of a
// request the store did not fulfil. Codes of the stand-in: 1 user canceled (from the store screen),
// 6 error, 8 item not owned, 9 purchase signature failed the check against the public key.
package com.onestore.iap.api;

public class IapResult {

    static final int RESULT_ERROR = 6;
    static final int RESULT_ITEM_NOT_OWNED = 8;
    static final int RESULT_SECURITY_ERROR = 9;

    private final int mCode;
    private final String mDescription;

    IapResult(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override public String toString() {
        return "IapResult{code=" + mCode + ", description=" + mDescription + "}";
    }
}
