// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult.
package com.google.firebase.iid;

/**
 * A final class here, not the library's interface, and it has no getId.
 */
public final class InstanceIdResult {
    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
