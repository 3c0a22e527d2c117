// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// account given on the stand-in sign-in step; the id derives from the e-mail.
package com.google.android.gms.auth.api.signin;

import standin.SignedInAccounts;

public final class GoogleSignInAccount {
    private final String mEmail;
    private final boolean mGivesEmail;

    GoogleSignInAccount(String email, boolean givesEmail) {
        mEmail = email;
        mGivesEmail = givesEmail;
    }

    public String getId() {
        return SignedInAccounts.userId(GoogleSignIn.SERVICE, mEmail);
    }

    public String getEmail() {
        return mGivesEmail ? mEmail : null;
    }

    public String getDisplayName() {
        int at = mEmail.indexOf('@');
        return at > 0 ? mEmail.substring(0, at) : mEmail;
    }
}
