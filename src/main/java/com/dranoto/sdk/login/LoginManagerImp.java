/*
 * Backs the LoginManager singleton: it holds the requesting Activity weakly, caches one
 * LoginHelper per login type, and turns helper outcomes into stored state and app callbacks. login
 * refuses to run until game information is loaded, can send a diagnostic log, and then shows
 * LoginFragment. onLogin saves the token, account id and login type, logs analytics, and notifies
 * LoginStateCallback. onLogout clears the token and type. logout and withdraw both act on the
 * login type stored in preferences.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.SDKLogManager;
import com.dranoto.sdk.util.Utils;

import java.lang.ref.WeakReference;

class LoginManagerImp extends LoginManager {
	private static final String TAG = "LoginManager";

	/**
	 * The app's listener; it may be null, and each use checks it.
	 */
	private LoginStateCallback mCallback;
	/**
	 * Held weakly so the singleton does not keep a finished Activity alive; getActivity returns
	 * null once it is collected.
	 */
	private WeakReference<Activity> mAct;
	/**
	 * Helpers are created on demand and reused for later calls with the same type.
	 */
	private SparseArray<LoginHelper> mHelperArray = new SparseArray<>();

	LoginManagerImp() {	}
	
	public void setLoginStateCallback(LoginStateCallback callback) {
		mCallback = callback;
	}
	
	public boolean isLogin() {
		// Logged in means a user token is present, whatever login type is stored.
		return getAppData().getUserToken() != null;
	}

	public void login(final Activity act, @LoginType int loginType) {
		// Without game information a dialog is shown and nothing else happens. NaverLoginHelper
		// reads its client values from that data.
		if(getAppData().getGameInformation() == null) {
			DialogManager.getBaseDialog().setMessage(R.string.dialog_need_init_first_msg)
					.setPositiveButton(android.R.string.ok).show(act);
			return;
		}
		if(SDKLogManager.hasLogFlag(SDKLogManager.FLAG_LOGIN)) {
			(new SDKLog.Builder(SDKLogManager.FLAG_LOGIN, "login")
					.put("type", loginType)
					.put("keyHash", Utils.getKeyHash(act))
					.build()).send(null);
		}
		// NONE is still logged before returning.
		if(loginType == NONE) return;
		mAct = new WeakReference<>(act);
		LoginFragment.getLoginFragment(act, loginType).show(act);
	}

	@Override
	public void logout(Activity act) {
		//Logout Function //Complete -> onLogout()
		int type = getPreferences().getLoginType();
		if(type == NONE) return;
		// A null callback replaces the cached helper's callback, so results during logout are not
		// forwarded to an earlier LoginCallback.
		getLoginHelper(type, null).performLogout(act);
	}

	public void showLogoutDialog(final Activity act) {
		DialogManager.getBaseDialog().setMessage(R.string.dialog_logout_ask_msg)
				.setPositiveButton(R.string.logout)
				.setNegativeButton(android.R.string.cancel)
				.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
					logout(act);
			}
		}).show(act);
	}

	//회원 탈퇴
	@Override
	public void withdraw(final Activity act, final OnWithdrawCallback callback) {
		new Withdraw(false).send(new Request.OnRequestListener<Withdraw>(){
			@Override
			public void onResponse(Withdraw request) {
				// callback.onWithdraw is consulted only on a successful response; returning false
				// logs out with the stored type.
				if(request.isSuccess() && !callback.onWithdraw())
					logout(act);
			}
			@Override
			public void onError(Withdraw request) {
				callback.onError(request.getErrorCode(), request.getErrorMsg());
			}
		});
	}

	@Override
	public void showWithdrawDialog(final Activity act, final OnWithdrawCallback callback) {
		DialogManager.getBaseDialog().setTitle(R.string.withdraw_account)
			.setMessage(R.string.dialog_withdraw_ask_msg)
			.setPositiveButton(R.string.withdraw_account)
			.setNegativeButton(android.R.string.cancel)
			.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
					withdraw(act, callback);
			}
		}).show(act);
	}

	@Override
	Activity getActivity() {
		return mAct == null ? null : mAct.get();
	}

	void setUserToken(String userToken) {
		getAppData().setUserToken(userToken);
	}

	@Override
	@LoginType int getLoginType() {
		return getPreferences().getLoginType();
	}

	@Override
	LoginHelper getLoginHelper(@LoginType int loginType, LoginHelper.LoginCallback callback) {
		// Example: the first GOOGLE call builds GoogleLoginHelper with this callback and caches
		// it, and a later GOOGLE call only swaps the callback. NONE or an unlisted type returns
		// null and caches nothing.
		LoginHelper helper = mHelperArray.get(loginType);
		if(helper == null) {
			switch(loginType) {
				case NAVER:
					helper = new NaverLoginHelper(callback);
					break;
				case FACE_BOOK:
					helper = new FacebookLoginHelper(callback);
					break;
				case GOOGLE:
					helper = new GoogleLoginHelper(callback);
					break;
				case NONE:
				default:
					return null;
			}
			mHelperArray.put(loginType, helper);
		}
		else helper.setCallback(callback);
		return helper;
	}

	@Override
	void onLogin(int type, String accountId, String userToken) {
		if(SDKLogManager.hasLogFlag(SDKLogManager.FLAG_LOGIN_RESULT)) {
			(new SDKLog.Builder(SDKLogManager.FLAG_LOGIN_RESULT, "onLogin")
					.put("type", type).build()).send(null);
		}
		// A first login sends only the "First_Login" event; later logins send the Facebook and
		// Firebase login events instead.
		if(getPreferences().isFirst_Login()) {
			getPreferences().setFirst_Login();
			PangSdk.getInstance().notifyEvent("First_Login", null);
		}
		else {
			if (FacebookSdk.isInitialized()) {
				AppEventsLogger logger = AppEventsLogger.newLogger(PangApplication.getApplication());
				logger.logEvent("Login", null);
			}
			try {
				// getActivity may be null here; any exception is caught and logged, so the login
				// continues.
				FirebaseAnalytics.getInstance(getActivity()).logEvent(FirebaseAnalytics.Event.LOGIN, null);
			}
			catch(Exception e) {
				PangLog.e(TAG, "firebase logEvent login fail.");
				e.printStackTrace();
			}
		}
		// Token and account are saved before the callback, so isLogin is already true inside
		// onLogin.
		setUserToken(userToken);
		getAppData().setAccountId(accountId);

		getPreferences().setLoginType(type);
		// The app's onLogin receives the user token, not the account id.
		if(mCallback != null) mCallback.onLogin(userToken);
		getAppData().syncGoogleAdId();
	}

	@Override
	void onLogout() {
		setUserToken(null);
		// When setLoginType returns false, onLogout is delivered from a new thread after a 200 ms
		// sleep; otherwise it is delivered on the calling thread.
		if(!getPreferences().setLoginType(NONE)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						sleep(200);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(mCallback != null) mCallback.onLogout();
				}
			}.start();
		}
		else if(mCallback != null) mCallback.onLogout();
	}

	@Override
	void onError(@PlatformName String snsName, int errorCode, String error) {
		// Example: snsName "naver" and error "init fail." give "login fail [naver, init fail.]".
		// That text is what the app's onError receives, while the raw error goes only into the SDK
		// log.
		String msg = "login fail ["+snsName+", "+error+"]";
		PangLog.d(TAG, msg);
		if(SDKLogManager.hasLogFlag(SDKLogManager.FLAG_LOGIN_ERROR)) {
			(new SDKLog.Builder(SDKLogManager.FLAG_LOGIN_ERROR, "onLoginError")
					.put("platformName", snsName)
					.put("code", errorCode)
					.put("reason", error)
					.build()).send(null);
		}

		if(mCallback != null) mCallback.onError(errorCode, msg);
	}
	
	void showLoginSelectView() {
	}
}
