/*
 * Signs a user in through the Facebook SDK and reports each outcome through the callbacks
 * inherited from LoginHelper. init sets up the SDK from the facebook_app_id string resource the
 * first time it runs and registers one CallbackManager with the SDK login manager; autoLogin and
 * login both call it first and stop if it fails. A successful SDK login, or an unexpired cached
 * token, leads to loadProfile, which asks the Graph "me" endpoint for the email field and passes
 * the user id and email to onSnsLogin. The hosting fragment must forward activity results to
 * onActivityResult so the SDK result reaches the registered callback.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Utils;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Login type FACE_BOOK; LoginFragment checks this type to skip its loading bar.
 */
final class FacebookLoginHelper extends LoginHelper {

	private static final String TAG = "FacebookLoginHelper";

	/**
	 * Created only by init and reused afterwards, so onActivityResult relies on init having run
	 * during an earlier login call.
	 */
	private CallbackManager callbackManager;

	FacebookLoginHelper(LoginCallback callback) {
		super(LoginManager.FACE_BOOK, LoginManager.FACE_BOOK_NAME, callback);
	}

	/**
	 * Returns false only when the SDK is not yet initialized and the app id resource is empty,
	 * after reporting ERROR_SNS_LOGIN through onError; repeated successful calls skip both setup
	 * steps.
	 */
	private boolean init(Context context) {
		if (!FacebookSdk.isInitialized()) {
			String appId = Utils.ResourceProvider.getString(context, "facebook_app_id");
			if (TextUtils.isEmpty(appId)) {
				PangLog.e(TAG, "init: facebook_app_id is empty!");
				onError(LoginCallback.ERROR_SNS_LOGIN, "init: facebook_app_id is empty!");
				return false;
			}
			FacebookSdk.setApplicationId(appId);
			FacebookSdk.sdkInitialize(context.getApplicationContext());
		}

		// The null check registers the SDK callback once per helper instance, however many logins
		// are started.
		if (callbackManager == null) {
			callbackManager = CallbackManager.Factory.create();
			com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					loadProfile(loginResult.getAccessToken());
				}

				@Override
				public void onCancel() {
					PangLog.d(TAG, "onCancel");
					// The outer-class prefix reaches the helper's own onCancel and onError rather
					// than the same-named methods of this anonymous callback.
					FacebookLoginHelper.this.onCancel();
				}

				@Override
				public void onError(FacebookException e) {
					PangLog.d(TAG, "onError: " + e.getMessage());
					FacebookLoginHelper.this.onError(LoginCallback.ERROR_SNS_LOGIN, e.getMessage());
				}
			});
		}

		return true;
	}

	@Override
	void autoLogin(BaseFragment fragment) {
		// When init fails, onError has already been reported and the auto-login is cancelled as
		// well.
		if (!init(fragment.getContextCompat())) {
			onCancelAutoLogin();
			return;
		}

		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A cached token counts as logged in only if it exists and has not expired; an expired
		// token takes the else branch.
		boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

		if (isLoggedIn) {
			PangLog.d(TAG, "login: already logged");
			loadProfile(accessToken);
		}
		else {
			// With no usable token, the auto-login is cancelled and the interactive Facebook login
			// starts at once, asking for the email permission.
			onCancelAutoLogin();
			com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email"));
		}
	}

	@Override
	void login(BaseFragment fragment) {
		if (!init(fragment.getContextCompat())) return;
		try {
			com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("email"));
		} catch(Exception e){
			PangLog.d(TAG, "facebook start login problem");
			e.printStackTrace();
			onError(LoginCallback.ERROR_SNS_LOGIN, e.getMessage());
		}
	}

	@Override
	void logout(Activity activity) {
		PangLog.d(TAG, "do logout");
		// sns 로그아웃
		snsLoginCancel(activity);
		// 외부 콜백 호출
		onLogout();
	}

	@Override
	void snsLoginCancel(Activity activity) {
		com.facebook.login.LoginManager.getInstance().logOut();
	}

	private void loadProfile(final AccessToken accessToken) {
		PangLog.d(TAG, "loadProfile");
		Bundle parameters = new Bundle();
		// Limits the Graph response to the email field; optString yields an empty string when the
		// account exposes no email.
		parameters.putString("fields", "email");
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// The user id comes from the access token, not from the Graph response.
				if (response.getError() == null) onSnsLogin(accessToken.getUserId(), object.optString("email"));
				else onError(LoginCallback.ERROR_SNS_LOGIN, response.getError().getErrorMessage());
			}
		});
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Returns whether the callback manager consumed this result.
		return callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
