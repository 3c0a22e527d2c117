// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    /** No account is signed in, so silent sign-in can't answer. */
    public static final int SIGN_IN_REQUIRED = 4;
    /** The user cancelled the sign-in step. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
