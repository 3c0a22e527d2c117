// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: the
// sign-in step intent, silent sign-in from the kept account, sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import standin.SignInStepActivity;
import standin.SignedInAccounts;

public final class GoogleSignInClient {
    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return SignInStepActivity.newIntent(mContext, "Google");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        String email = SignedInAccounts.email(mContext, GoogleSignIn.SERVICE);
        if (email == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_REQUIRED, "sign-in required"));
        }
        return Task.forResult(new GoogleSignInAccount(email, mOptions.requestEmail));
    }

    public Task<Void> signOut() {
        SignedInAccounts.clear(mContext, GoogleSignIn.SERVICE);
        return Task.forResult(null);
    }

    /**
     * This only signs out, while the real client also revokes the access the app was granted on
     * the Google account.
     */
    public Task<Void> revokeAccess() {
        return signOut();
    }
}
