/*
 * Signs a user in with Google Sign-In and reports outcomes through the callbacks inherited from
 * LoginHelper. init builds one GoogleSignInClient requesting default sign-in plus email, and each
 * entry point calls it first. autoLogin tries a silent sign-in and falls back to login, which
 * launches the sign-in intent with RC_SIGN_IN; its result comes back through onActivityResult,
 * which maps user cancellation, success and failure to onCancel, onSnsLogin and onError. Sign-out
 * is asynchronous, and onLogout runs only after its task completes.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.util.PangLog;

final class GoogleLoginHelper extends LoginHelper {

	private static final String TAG = "GoogleLoginHelper";

	/**
	 * onActivityResult claims only results carrying this request code and returns false for the
	 * rest, so the fragment can pass them on.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Built once by init and reused by every later call.
	 */
	private GoogleSignInClient mGoogleSignInClient;

	GoogleLoginHelper(LoginCallback callback) {
		super(LoginManager.GOOGLE, LoginManager.GOOGLE_NAME, callback);
	}

	private void init(Context context) {
		if (mGoogleSignInClient == null) {
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
			mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
		}
	}

	// Google계정 권한을 해제합니다
	private void revokeAccess(Activity activity) {
		mGoogleSignInClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {

			}
		});
	}

	@Override
	void autoLogin(final BaseFragment frag) {
		init(frag.getContextCompat());
		final Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
		// The silent task may already be complete when returned; then its result is read at once,
		// otherwise a listener waits for it. A null account on either path falls back to
		// interactive login.
		if (task.isSuccessful()) {
			GoogleSignInAccount account = task.getResult();
			if (account != null) onSnsLogin(account.getId(), account.getEmail());
			else login(frag);
		} else {
			task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
				@Override
				public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
					try {
						GoogleSignInAccount account = task.getResult(ApiException.class);
						if (account != null) onSnsLogin(account.getId(), account.getEmail());
						else login(frag);
					} catch (Throwable e) {
						// Any failure of the silent attempt, including an ApiException, clears the
						// auto-login and then opens the interactive sign-in.
						onCancelAutoLogin();
						login(frag);
					}
				}
			});
		}
	}

	@Override
	void login(BaseFragment fragment) {
		init(fragment.getContextCompat());
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// Started from the fragment, so the result lands in the fragment's onActivityResult, which
		// forwards it here.
		fragment.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	void logout(Activity activity) {
		PangLog.d(TAG, "do logout");
		// sns 로그아웃
		snsLoginCancel(activity);
	}

	@Override
	void snsLoginCancel(final Activity activity) {
		// init is called here so the client exists even when no login has run in this helper.
		init(activity);

		// onLogout is reported only after the sign-out task completes.
		mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				PangLog.d(TAG, "onComplete: logout");
				// 외부 콜백 호출
				onLogout();
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			// cancel
			if (resultCode == Activity.RESULT_CANCELED && data == null) {
				onCancel();
				return true;
			}

			// login success / fail
			try {
				// getResult throws ApiException on failure, and its status code decides between
				// cancel and error.
				GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
				PangLog.dd(TAG, "onActivityResult: " + account.getDisplayName() + " / " + account.getEmail() + " / " + account.getId());
				onSnsLogin(account.getId(), account.getEmail());
			} catch (Exception e) {
				ApiException exception = null;

				if (e instanceof ApiException) {
					exception = (ApiException) e;
					if (exception.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
						PangLog.d(TAG, "google login user cancel");
						onCancel();
						return true;
					}
				}
				// Uses the ApiException's localized message, or toString of any other exception,
				// which includes its class name.
				String msg = (exception == null) ? e.toString() : exception.getLocalizedMessage();
				PangLog.w(TAG, msg);
				PangLog.ww(TAG, msg);
				onError(LoginCallback.ERROR_SNS_LOGIN, msg);
			}
			// Every RC_SIGN_IN result is reported as handled, whether it succeeded or failed.
			return true;
		}

		return false;
	}
}
