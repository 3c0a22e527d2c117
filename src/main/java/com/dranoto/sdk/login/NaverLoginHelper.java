/*
 * Signs in through the Naver OAuth login SDK on behalf of LoginHelper. init configures the OAuth
 * module from client values in the game information. login opens the Naver OAuth activity, and the
 * handler starts RequestApiTask on success. autoLogin skips the UI when the module's state is
 * already OK. RequestApiTask queries the Naver API for the user's id and email off the main thread
 * and passes them to onSnsLogin, which continues with the server login.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;
import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.PangLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

final class NaverLoginHelper extends LoginHelper {
	private static final String TAG = "NaverLoginHelper";

	private OAuthLogin mOAuthLoginModule;
	private OAuthLoginHandler mOAuthLoginHandler;

	NaverLoginHelper(LoginCallback callback) {
		super(LoginManager.NAVER, LoginManager.NAVER_NAME, callback);
	}

	/**
	 * Runs on every login attempt, re-initialising the module and binding a new handler to the
	 * current Activity. A missing auth object, or any of the three values being null, reports
	 * ERROR_SNS_LOGIN "init fail."; empty strings pass this check.
	 */
	private boolean init(Activity act) {
		GetGameInformation.Data.NaverAuthValueObject naverAuthValueObject =
				getAppData().getGameInformation().getNaverAuthValueObject();
		if(naverAuthValueObject == null) {
			onError(LoginCallback.ERROR_SNS_LOGIN, "init fail.");
			return false;
		}
		String clientId = naverAuthValueObject.getClient_id();
		String clientSecret = naverAuthValueObject.getClient_secret();
		String clientName = naverAuthValueObject.getClient_name();
		if(clientId == null || clientSecret == null || clientName == null) {
			onError(LoginCallback.ERROR_SNS_LOGIN, "init fail.");
			return false;
		}

		mOAuthLoginModule = OAuthLogin.getInstance();
		mOAuthLoginModule.init(act, clientId, clientSecret, clientName);
		mOAuthLoginHandler = new OAuthLoginHandlerImp(this, act);
		return true;
	}

	@Override
	void autoLogin(BaseFragment fragmentRequester) {
		// A failed init has already reported an error, and onCancelAutoLogin follows it.
		if(!init(fragmentRequester.getActivity())) {
			onCancelAutoLogin();
			return ;
		}
		boolean isLogin = OAuthLoginState.OK.equals(OAuthLogin.getInstance().getState(
				fragmentRequester.getActivity()));
		// Without an OK state, the cancel is reported and then interactive login runs, which calls
		// init again.
		if(isLogin) new RequestApiTask().execute(this);
		else {
			onCancelAutoLogin();
			login(fragmentRequester);
		}
	}

	@Override
	void login(BaseFragment fragmentRequester) {
		if(!init(fragmentRequester.getActivity())) return ;
		mOAuthLoginModule.startOauthLoginActivity(fragmentRequester.getActivity(), mOAuthLoginHandler);
	}

	@Override
	void logout(Activity act) {
		PangLog.d(TAG, "do logout");
		// Ends the Naver session first; onLogout then clears the SDK's token and type through
		// LoginManager.
		snsLoginCancel(act);
		onLogout();
	}

	@Override
	void snsLoginCancel(Activity act) {
		// Uses the application context and ignores act.
		OAuthLogin.getInstance().logout(PangApplication.getApplication());
	}

	@Override
	boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Naver results arrive through mOAuthLoginHandler, so nothing is handled here.
		return false;
	}

	/**
	 * Static with a weak Activity, so a pending handler does not hold the screen. If the Activity
	 * is gone, the result is dropped and no callback fires.
	 */
	private static final class OAuthLoginHandlerImp extends OAuthLoginHandler {
		private WeakReference<Activity> weakAct;
		private NaverLoginHelper helper;

		private OAuthLoginHandlerImp(NaverLoginHelper helper, Activity act) {
			this.helper = helper;
			this.weakAct = new WeakReference<>(act);
		}

		@Override
		public void run(boolean success) {
			Activity act = weakAct.get();
			if (act == null) return;
			if (success) new RequestApiTask().execute(helper);
			else {
				OAuthErrorCode errorCode = helper.mOAuthLoginModule.getLastErrorCode(act);
				// A user cancel becomes onCancel. Any other failure becomes ERROR_SNS_LOGIN with
				// text "code / description".
				if(errorCode == OAuthErrorCode.CLIENT_USER_CANCEL) helper.onCancel();
				else {
					String error = errorCode.getCode();
					String errorDesc = helper.mOAuthLoginModule.getLastErrorDesc(act);
					helper.onError(LoginCallback.ERROR_SNS_LOGIN, error + " / " + errorDesc);
				}
			}
		}
	}
	/**
	 * doInBackground runs off the main thread and onPostExecute runs back on it; these fields
	 * carry the result between the two. It uses the Activity stored by LoginManager, not the
	 * handler's.
	 */
	private static final class RequestApiTask extends AsyncTask<NaverLoginHelper, Void, String> {
		private NaverLoginHelper helper;
		private boolean isSuccess;
		private String id;
		private String email;

		@Override
		protected String doInBackground(NaverLoginHelper... args) {
			helper = args[0];
			Activity act = LoginManager.getInstance().getActivity();
			String accessToken = OAuthLogin.getInstance().getAccessToken(act);
			PangLog.dd(TAG, "doInBackground");
			String url = "https://openapi.naver.com/v1/nid/me";
			String content = OAuthLogin.getInstance().requestApi(act, accessToken, url);
			// A null reply gives ERROR_SNS_LOGIN "content is null".
			if(content == null) return null;
			try {
				JSONObject json = new JSONObject(content);
				// A message other than "success", or a parse failure, deletes the token so the
				// next autoLogin will not reuse it. Because content is still returned and
				// isSuccess stays false, this ends as code 120 carrying the raw reply.
				if(!"success".equals(json.getString("message"))) {
					OAuthLogin.getInstance().logoutAndDeleteToken(act);
					return content;
				}
				JSONObject jsonResponse = json.getJSONObject("response");
				id = jsonResponse.getString("id");
				email = jsonResponse.getString("email");
			}
			catch (JSONException e) {
				OAuthLogin.getInstance().logoutAndDeleteToken(act);
				e.printStackTrace();
				return content;
			}
			// Both values must be non-empty. Example: id "abc" with email "" reports
			// ERROR_SNS_LOGIN_MISSING_VALUE (120) with the raw content.
			isSuccess = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(email);
			return content;
		}
		protected void onPostExecute(String content) {
			PangLog.dd(TAG, "onPostExecute: " + content);
			if (content == null) helper.onError(LoginCallback.ERROR_SNS_LOGIN, "content is null");
			else if(isSuccess) helper.onSnsLogin(id, email);
			else helper.onError(LoginCallback.ERROR_SNS_LOGIN_MISSING_VALUE, content);
		}
	}
}
