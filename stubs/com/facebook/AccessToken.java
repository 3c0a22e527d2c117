// Stand-in for Facebook's com.facebook.AccessToken: the kept Facebook sign-in of the stand-in
// (standin.SignedInAccounts); the user id derives from the e-mail, it lasts 60 days.
package com.facebook;

import android.content.Context;

import standin.SignedInAccounts;

public final class AccessToken {

    public static final String SERVICE = "facebook";
    private static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final String mToken;
    private final String mUserId;
    private final long mExpires;

    private AccessToken(String token, String userId, long expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    /** The signed-in user's token, or null when nobody is signed in (or the SDK is not initialized). */
    public static AccessToken getCurrentAccessToken() {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) return null;
        String email = SignedInAccounts.email(context, SERVICE);
        if (email == null) return null;
        return new AccessToken(SignedInAccounts.token(context, SERVICE), SignedInAccounts.userId(SERVICE, email),
                SignedInAccounts.time(context, SERVICE) + LIFETIME_MS);
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpires;
    }
}
