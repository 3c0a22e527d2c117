// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn: the account
// comes from the stand-in sign-in step (standin.SignInStepActivity) and is kept until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import standin.SignInStepActivity;
import standin.SignedInAccounts;

public final class GoogleSignIn {

    static final String SERVICE = "google";

    private static Context sContext;
    private static GoogleSignInOptions sOptions = GoogleSignInOptions.DEFAULT_SIGN_IN;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        sContext = context.getApplicationContext();
        sOptions = options;
        return new GoogleSignInClient(sContext, options);
    }

    /** Reads the sign-in step's result and keeps its account as the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInStepActivity.EXTRA_EMAIL);
        if (TextUtils.isEmpty(email)) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        SignedInAccounts.save(sContext, SERVICE, email);
        return Task.forResult(new GoogleSignInAccount(email, sOptions.requestEmail));
    }
}
