/*
 * Hosts the login screen: once its activity is created it either resumes the stored login type
 * through that type's helper's auto-login, or shows a picker with Google, Facebook and Naver
 * buttons. Each button fetches a helper from LoginManager with the shared mCallback and starts its
 * login; the helper reports back through mCallback, which toggles the progress view and picker,
 * clears stored credentials on cancelled auto-logins and most errors, and passes completed logins
 * and errors to LoginManager. mCallback is built in onCreateViewCompat, which the fragment
 * lifecycle runs before onActivityCreated needs it. Activity results go to the current helper
 * first, and destroying the view hides progress and cancels that helper.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fragment.BaseFragment;
import com.dranoto.sdk.fragment.FragmentHelper;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.view.LoginSelectView;
import com.dranoto.sdk.view.WindowContainerLayout;

public class LoginFragment extends BaseFragment {

	/**
	 * Button set passed to LoginSelectView.setButtons; assigned only by getLoginFragment,
	 * otherwise it keeps the int default of 0.
	 */
	private int mLoginType;
	private View mCloseButton;
	/**
	 * Looked up from the activity on first use and may stay null, which both progress methods
	 * tolerate.
	 */
	private WindowContainerLayout mContainer;
	private View mLoginSelectLayout;
	private LoginSelectView mLoginSelectView;
	private LoginHelper.LoginCallback mCallback;

	private static final String TAG = "LoginFragment";

	/**
	 * Helper of the login in progress; replaced on each picker click and read by mCallback for the
	 * login type and platform name.
	 */
	private LoginHelper loginHelper;

	@Nullable
	@Override
	public View onCreateViewCompat(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		TypedValue tv = new TypedValue();
		// The layout comes from a theme attribute, so the host theme chooses which login layout is
		// inflated.
		inflater.getContext().getTheme().resolveAttribute(R.attr.layout_login, tv, true);
		View root = inflater.inflate(tv.resourceId, container, false);

		mCloseButton = root.findViewById(R.id.btnClose);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLoginSelectLayout = root.findViewById(R.id.loginSelectLayout);
		mLoginSelectView = root.findViewById(R.id.loginSelect);

		// Shared by every helper this fragment creates; every method here returns false.
		mCallback = new LoginHelper.LoginCallback() {
			@Override
			boolean onStart() {
				// The picker stays disabled during a login until onCancel or showLoginSelectView
				// enables it again.
				mLoginSelectView.setEnabled(false);

				if (loginHelper != null && loginHelper.getLoginType() == LoginManager.FACE_BOOK) {
					// facebook 로그인 시에는 로딩바를 보여주지 않는다.
					return false;
				}

				showProgressView();
				return false;
			}

			@Override
			boolean onCompleted(String accountId, String userToken) {
				// Closes the screen before notifying LoginManager; loginHelper must be set by then
				// to supply the login type.
				finish();

				LoginManager.getInstance().onLogin(loginHelper.getLoginType(), accountId, userToken);
				return false;
			}

			@Override
			boolean onSnsLogin(String id, String email) {
				// For Facebook this is the first time progress appears, because onStart skipped it
				// for that type.
				showProgressView();
				PangLog.dd(TAG, "onLogin: type=" + loginHelper.getLoginPlatformName() + " / id=" + id + " / email=" + email);
				PangLog.d(TAG, "onLogin: type=" + loginHelper.getLoginPlatformName());
				return false;
			}

			@Override
			boolean onCancelAutoLogin() {
				// Clears the stored type and credentials so a failed auto-login does not reuse
				// them, and shows the picker in place of the progress view.
				getPreferences().setLoginType(LoginManager.NONE);
				getAppData().setAccountId(null);
				getAppData().setUserToken(null);
				hideProgressView();
				showLoginSelectView();
				return false;
			}

			@Override
			boolean onCancel() {
				mLoginSelectView.setEnabled(true);
				hideProgressView();
				PangLog.d(TAG, "onCancel: login");
				return false;
			}

			@Override
			boolean onError(final int errorCode, final String errorMsg) {
				hideProgressView();

				// Each dialog built below closes the fragment when confirmed.
				DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};

				// ERROR_STATE_WITHDRAW closes the screen without a dialog, and codes with no case
				// show nothing.
				switch (errorCode) {
					case ERROR_NETWORK:
						DialogManager.showNetworkErrorDialog(getActivity(), confirm);
						break;
					case ERROR_SNS_LOGIN:
						DialogManager.getBaseDialog().setMessage(R.string.dialog_login_error_msg).setOnClickListener(confirm).show(getActivity());
						break;
					case ERROR_SNS_LOGIN_MISSING_VALUE:
						DialogManager.getBaseDialog().setMessage(R.string.dialog_login_error_msg_mission_value).setOnClickListener(confirm).show(getActivity());
						break;
					case ERROR_STATE_WITHDRAW:
						finish();
						break;
					case ERROR_STATE_BLOCKED:
						DialogManager.getBaseDialog().setTitle(R.string.account_block).setMessage(errorMsg).setOnClickListener(confirm).show(getActivity());
						break;
					case ERROR_UNKNOWN_STATE:
						DialogManager.getBaseDialog().setMessage(R.string.dialog_login_error_msg).setOnClickListener(confirm).show(getActivity());
						break;
				}

				// Network errors keep the stored login type and credentials so a later start can
				// auto-login again; every other code clears them the same way onCancelAutoLogin
				// does.
				if (errorCode != ERROR_NETWORK) {
					getPreferences().setLoginType(LoginManager.NONE);
					getAppData().setAccountId(null);
					getAppData().setUserToken(null);
				}

				// LoginManager hears about every error code, which needs loginHelper to be set.
				LoginManager.getInstance().onError(loginHelper.getLoginPlatformName(), errorCode, errorMsg);

				return false;
			}

			@Override
			boolean onServerError(final int serverCode, final String serverMsg) {
				// Unlike onError, the progress view stays up and LoginManager is told only after
				// the user confirms the dialog.
				DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						LoginManager.getInstance().onError(loginHelper.getLoginPlatformName(), serverCode, serverMsg);
					}
				};
				DialogManager.getBaseDialog().setMessage(serverMsg).setOnClickListener(confirm).show(getActivity());
				return false;
			}
		};
		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Any stored type other than NONE starts an auto-login behind the progress view; the
		// picker appears only after onCancelAutoLogin or at once when nothing is stored.
		int savedLoginType = LoginManager.getInstance().getLoginType();
		if (savedLoginType != LoginManager.NONE) {
			showProgressView();
			loginHelper = LoginManager.getInstance().getLoginHelper(savedLoginType, mCallback);
			loginHelper.performAutoLogin(this);
		} else showLoginSelectView();
	}

	void showProgressView() {
		// When the activity has no WindowContainerLayout, this does nothing and the lookup is
		// retried on the next call.
		if(mContainer == null) mContainer = WindowContainerLayout.getInstance(getActivity());
		if (mContainer != null) mContainer.showProgress();
	}

	void hideProgressView() {
		if(mContainer == null) mContainer = WindowContainerLayout.getInstance(getActivity());
		if (mContainer != null) mContainer.hideProgress();
	}

	void showLoginSelectView() {
		mLoginSelectLayout.setVisibility(View.VISIBLE);
		mCloseButton.setVisibility(View.VISIBLE);

		mLoginSelectView.setButtons(mLoginType);

		// The listener receives the clicked button view; ids other than the three login buttons
		// are ignored.
		mLoginSelectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int id = view.getId();
				if (id == R.id.loginGoogle) {
					googleLogin();
				} else if (id == R.id.loginFaceBook) {
					facebookLogin();
				} else if (id == R.id.loginNaver) {
					naverLogin();
				}

			}
		});

		// Enabled again here because onStart disables it for the duration of a login.
		mLoginSelectView.setEnabled(true);
	}

	static LoginFragment getLoginFragment(Activity activity, int loginType) {

		LoginFragment fragment = FragmentHelper.instantiate(activity, LoginFragment.class);
		// The button set is stored directly on the new instance before it is returned.
		fragment.mLoginType = loginType;
		return fragment;
	}

	private void googleLogin() {
		// Each click replaces loginHelper, so later callbacks and activity results go to the
		// newest helper.
		loginHelper = LoginManager.getInstance().getLoginHelper(LoginManager.GOOGLE, mCallback);
		loginHelper.performLogin(this);
	}

	private void facebookLogin() {
		loginHelper = LoginManager.getInstance().getLoginHelper(LoginManager.FACE_BOOK, mCallback);
		loginHelper.performLogin(this);
	}

	private void naverLogin() {
		loginHelper = LoginManager.getInstance().getLoginHelper(LoginManager.NAVER, mCallback);
		loginHelper.performLogin(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// The current helper gets the result first; results it does not claim, or any result when
		// there is no helper, go to the base class.
		if(loginHelper != null) {
			if (loginHelper.onActivityResult(requestCode, resultCode, data)) return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		hideProgressView();

		// Cancels the helper of any login still in progress once the view is gone.
		if(loginHelper != null) loginHelper.performCancel();
	}
}
