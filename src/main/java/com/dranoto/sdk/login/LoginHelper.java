/*
 * Runs the shared part of a social login: a subclass signs in with its platform and hands the SNS
 * id and email to onSnsLogin, which sends a RequestLogin unless the LoginCallback takes the
 * identity itself. The state string in the server's reply decides the next step. A normal login
 * completes, a withdrawn account gets a recovery dialog and a RequestRecover, and blocked or
 * unknown states become errors. Every outcome is forwarded to one LoginCallback held in mCallback,
 * which can be null, so each forwarding step checks it first. performCancel drops that callback
 * and cancels whichever requests are still tracked.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.RequestRecover;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.DranoToSdkCommon;

public abstract class LoginHelper extends DranoToSdkCommon {
	private static final String TAG = "LoginHelper";

    /**
     * One of LoginManager's LoginType values, fixed by the subclass constructor (NaverLoginHelper
     * passes NAVER).
     */
    private int pLoginType;
    /**
     * Sent to the server as the platform in RequestLogin, for example "naver".
     */
    private String pLoginPlatformName;

    /**
     * Swapped by setCallback when LoginManagerImp reuses a cached helper and set to null by
     * performCancel, which is why every use null-checks it.
     */
    private LoginCallback mCallback;

    /**
     * Subclasses report back through onSnsLogin, onError, onCancel or onCancelAutoLogin, as
     * NaverLoginHelper does from both autoLogin and login.
     */
    abstract void autoLogin(BaseFragment fragment);
    abstract void login(BaseFragment fragment);
    abstract void logout(Activity activity);
    abstract boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    /**
     * No-op by default. Platforms override it to end their SDK session, and it runs before a
     * withdraw, blocked or unknown state is reported.
     */
    void snsLoginCancel(Activity act) {}

	LoginHelper(int pLoginType, String pLoginPlatformName, LoginCallback callback) {
        this.pLoginType = pLoginType;
        this.pLoginPlatformName = pLoginPlatformName;
		mCallback = callback;
	}

	/**
	 * onStart fires before the subclass runs, so the callback sees the start before any result the
	 * subclass reports.
	 */
	void performAutoLogin(final BaseFragment fragmentRequester) {
		if(mCallback != null) mCallback.onStart();
		autoLogin(fragmentRequester);
	}

	void performLogin(final BaseFragment fragmentRequester) {
		if(mCallback != null) mCallback.onStart();
		login(fragmentRequester);		
	}

	/**
	 * Has no onStart. Subclasses finish by calling onLogout, which reaches LoginManager.
	 */
	void performLogout(Activity act) {
		//Logout Function //Complete -> onLogout()
		logout(act);
	}

	String getLoginPlatformName() {
        return pLoginPlatformName;
    }
	
	int getLoginType() {
		return pLoginType;
	}

	void setCallback(LoginCallback callback) {
		mCallback = callback;
	}

    /**
     * Only the boolean from onSnsLogin is read, and every other return value is ignored. Codes: 0
     * network, 100 SNS failure, 120 SNS reply missing id or email, 300 unknown state, 400
     * withdrawn, 500 blocked.
     */
    abstract static class LoginCallback {
        static final int ERROR_NETWORK = 0;
        static final int ERROR_SNS_LOGIN = 100;
        static final int ERROR_SNS_LOGIN_MISSING_VALUE = 120;
        static final int ERROR_UNKNOWN_STATE = 300;
        static final int ERROR_STATE_WITHDRAW = 400;
        static final int ERROR_STATE_BLOCKED = 500;

        abstract boolean onStart();

        /**
         * SNS 계정을 로그인 시도
         * @return LoginManager SNS Login loginRequest 동작 없이 따로 loginRequest SNS 처리에 대해 처리 할 지에 대한 값
         *       (true면 아무 동작 안함. false면 페어 통신을 시도)
         */
        abstract boolean onSnsLogin(String snsId, String email);
        abstract boolean onCompleted(String accountId, String userToken);
        abstract boolean onServerError(int code, String msg);
        abstract boolean onError(int code, String msg);
        abstract boolean onCancelAutoLogin();
        abstract boolean onCancel();
    }

    //Network Informations
    private RequestLogin mRequestLogin;
    /**
     * Tracked so performCancel can cancel them. Each response clears its field only when the field
     * still points at that same request.
     */
    private RequestRecover mRequestRecover;
    /**
     * With no callback, nothing happens, not even the server request. If the callback's onSnsLogin
     * returns true, it handles the identity itself and no RequestLogin is sent.
     */
    protected void onSnsLogin(String snsId, final String email) {
		if(mCallback == null) return;
		if(mCallback.onSnsLogin(snsId, email)) return;
		requestPangLogin(snsId, email);
	}

	void requestPangLogin(String snsId, String email) {
		// Replaces any earlier mRequestLogin without cancelling it.
		mRequestLogin = new RequestLogin(getLoginPlatformName(), snsId,
                email);
		mRequestLogin.send(new Request.OnRequestListener<RequestLogin>(){
			@Override
			public void onResponse(RequestLogin request) {
				// A newer login may already be stored, so the field is cleared only if it still
				// refers to this request.
				if(mRequestLogin == request) mRequestLogin = null;
				if(request.isSuccess() && request.getData() != null) {
					onSuccessPanglogin(
                        request.getData().getState(), request.getData().getUser_token(),
                        request.getData().getAccount_id(), request.getData().getReason(),
                        request.getData().isReturnable());
					// Runs on the success path too, so an error message sent with a successful
					// reply is logged.
					if(request.getErrorMsg() != null) PangLog.d(TAG,"onLogin Error Response: "+ request.getErrorMsg());
				}
				else {
					// The platform session is logged out first. For NaverLoginHelper that also
					// calls LoginManager.onLogout, which clears the token. Only then does the
					// server code reach the callback.
					performLogout(LoginManager.getInstance().getActivity());
					if(mCallback == null) return;
					mCallback.onServerError(request.getErrorCode(), request.getErrorMsg());
				}
			}
			@Override
			public void onError(RequestLogin request) {
				if(mRequestLogin == request) mRequestLogin = null;
				// Goes through this class's onError, so the null check applies; the code is
				// ERROR_NETWORK (0) and the message is null.
				LoginHelper.this.onError(LoginCallback.ERROR_NETWORK, null);
			}
		});
	}

	/**
	 * The state is compared case-insensitively, and a null state falls through to the last branch.
	 * Example: "Blocked" with reason "spam" signs out of the SNS and gives mCallback.onError(500,
	 * "spam"); "paused" gives onError(300, "paused").
	 */
	void onSuccessPanglogin(String loginCode, String userToken, String accountId,
							String msg, boolean returnable) {
		if("normal".equalsIgnoreCase(loginCode)) onCompleted(accountId, userToken);
		else if("withdraw".equalsIgnoreCase(loginCode)) {
			//회원탈퇴 유예복구 로직
			snsLoginCancel(LoginManager.getInstance().getActivity());
			onWithdrawLogin(returnable, userToken);
		}
		else if("blocked".equalsIgnoreCase(loginCode)) {
			snsLoginCancel(LoginManager.getInstance().getActivity());
			onBlockedLogin(msg);
		}
		else {
			snsLoginCancel(LoginManager.getInstance().getActivity());
			onError(LoginCallback.ERROR_UNKNOWN_STATE, loginCode);
		}
	}
	
	//ERROR_STATE_WITHDRAW
	void onWithdrawLogin(boolean returnable, final String userToken) {
		// The positive button sends RequestRecover with the user token. Its reply runs through
		// onSuccessPanglogin again with returnable forced to false. Any other button reports
		// ERROR_STATE_WITHDRAW (400) with a null message.
		DialogManager.showWithdrawAccountDialog(LoginManager.getInstance().getActivity(),
				returnable, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							// Each positive click replaces mRequestRecover without cancelling the
							// previous one.
							mRequestRecover = new RequestRecover(userToken);
							mRequestRecover.send(new Request.OnRequestListener<RequestRecover>(){
								@Override
								public void onResponse(RequestRecover req) {
									if(mRequestRecover == req) mRequestRecover = null;
									if(req.isSuccess() && req.getData() != null) onSuccessPanglogin(
                                            req.getData().getState(), req.getData().getUser_token(),
                                            req.getData().getAccount_id(), req.getData().getReason(), false);
									else if(mCallback == null) return;
									else mCallback.onServerError(req.getErrorCode(), req.getErrorMsg());
								}
								@Override
								public void onError(RequestRecover req) {
									if(mRequestRecover == req) mRequestRecover = null;
									LoginHelper.this.onError(LoginCallback.ERROR_NETWORK, null);
								}
							});
						}
						else onError(LoginCallback.ERROR_STATE_WITHDRAW, null);
					}

				});
	}
	
	//ERROR_STATE_BLOCKED
	void onBlockedLogin(String msg) {
		// msg is the server's reason text, passed on as the error message with code 500.
		if(mCallback == null) return;
		mCallback.onError(LoginCallback.ERROR_STATE_BLOCKED, msg);
	}

	protected void onCompleted(String accountId, String userToken) {
		if(mCallback == null) return;
		mCallback.onCompleted(accountId, userToken);		
	}
	
	protected void onError(int code, String msg) {
		if(mCallback == null) return;
		mCallback.onError(code, msg);
	}

	protected void onCancelAutoLogin() {
		if(mCallback == null) return;
		mCallback.onCancelAutoLogin();		
	}
	
	protected void onCancel() {
		if(mCallback == null) return;
		mCallback.onCancel();		
	}

	/**
	 * LoginManagerImp clears the user token and the stored login type in response.
	 */
	protected void onLogout() {
		LoginManager.getInstance().onLogout();
	}
	
	protected void performCancel() {
		// The callback is cleared before cancelling, so results that still arrive are not
		// forwarded through the null-checked methods.
		mCallback = null;
		if(mRequestLogin != null) {
			mRequestLogin.cancel();
			mRequestLogin = null;
		}
		if(mRequestRecover != null) {
			mRequestRecover.cancel();
			mRequestRecover = null;
		}
	}
}
