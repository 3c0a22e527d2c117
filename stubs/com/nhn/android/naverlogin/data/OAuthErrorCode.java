// Stand-in for Naver login's com.nhn.android.naverlogin.data.OAuthErrorCode.
package com.nhn.android.naverlogin.data;

/**
 * Two codes only; Naver's enum has more.
 */
public enum OAuthErrorCode {
    NONE("none", "no error"),
    CLIENT_USER_CANCEL("user_cancel", "the user cancelled the sign-in");

    private final String mCode;
    private final String mDescription;

    OAuthErrorCode(String code, String description) {
        mCode = code;
        mDescription = description;
    }

    public String getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
