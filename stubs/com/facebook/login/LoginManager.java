// Stand-in for Facebook's com.facebook.login.LoginManager: log-in runs the stand-in sign-in step
// (standin.SignInStepActivity) for a result; the result comes back through the CallbackManager.
package com.facebook.login;

import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

import standin.SignInStepActivity;
import standin.SignedInAccounts;

public final class LoginManager {

    /** The stand-in's own request code for its sign-in step. */
    public static final int REQUEST_CODE = 0x4642;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String email = data == null ? null : data.getStringExtra(SignInStepActivity.EXTRA_EMAIL);
                if (resultCode != android.app.Activity.RESULT_OK || TextUtils.isEmpty(email)) {
                    callback.onCancel();
                    return;
                }
                SignedInAccounts.save(FacebookSdk.getApplicationContext(), AccessToken.SERVICE, email);
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            }
        });
    }

    /**
     * The permissions are ignored, and the sign-in screen is SignInStepActivity rather than
     * Facebook's login.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(SignInStepActivity.newIntent(fragment.getActivity(), "Facebook"), REQUEST_CODE);
    }

    public void logOut() {
        // Does nothing before sdkInitialize in this stub.
        if (FacebookSdk.isInitialized()) SignedInAccounts.clear(FacebookSdk.getApplicationContext(), AccessToken.SERVICE);
    }
}
