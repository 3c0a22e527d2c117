/*
 * Public entry point of the login SDK: getInstance lazily creates one LoginManagerImp, and the
 * bodies here are defaults that it overrides. It declares the login type ints and platform name
 * strings, checked at compile time through LoginType and PlatformName, and the two callbacks an
 * app implements for login state and account withdrawal.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.DranoToSdkCommon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoginManager extends DranoToSdkCommon {
    public static LoginManager getInstance() {
        // LazyHolder's class initialisation builds INSTANCE on the first call, which the JVM makes
        // thread-safe without locking.
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final LoginManager INSTANCE = new LoginManagerImp();
    }

    private static final String TAG = "LoginManager";

    /**
     * These values are the keys of LoginManagerImp's helper cache and are what preferences store
     * as the last login type.
     */
    public static final int NONE = 0;
    public static final int GOOGLE = 1;
    public static final int FACE_BOOK = 2;
    @Deprecated
    public static final int NAVER = 4;

    public static final String GOOGLE_NAME = "google";
    public static final String FACE_BOOK_NAME = "facebook";
    public static final String NAVER_NAME = "naver";
    public static final String GUEST_NAME = "guest";

    /**
     * Same numbers as LoginHelper.LoginCallback's ERROR_STATE_WITHDRAW and ERROR_STATE_BLOCKED.
     */
    public static final int ERROR_WITHDRAW = 400;
    public static final int ERROR_BLOCK = 500;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NONE, GOOGLE, FACE_BOOK, NAVER})
    public @interface LoginType { }
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({GOOGLE_NAME, FACE_BOOK_NAME, NAVER_NAME, GUEST_NAME})
    public @interface PlatformName { }

    public static abstract class LoginStateCallback {
        public abstract void onLogin(String userId);
        public abstract void onLogout();
        public abstract void onError(int errorCode, String errorMsg);
    }
    /**
     * If onWithdraw returns false after a successful withdraw, LoginManagerImp logs out; true
     * leaves logout to the app.
     */
    public interface OnWithdrawCallback {
        boolean onWithdraw();
        void onError(int errorCode, String reason);
    }

    /**
     * Protected so that only the package and subclasses, in practice LazyHolder's LoginManagerImp,
     * can construct it.
     */
    protected LoginManager() { }

    public void setLoginStateCallback(LoginStateCallback callback) { }

    public boolean isLogin() {
        return false;
    }

    LoginHelper getLoginHelper(@LoginType int loginType, LoginHelper.LoginCallback callback) {
        return null;
    }

    @LoginType int getLoginType() {
        return NONE;
    }


    //Login
    public void login(Activity act, @LoginManager.LoginType int loginType) {}
    void showLoginSelectView() {}
    void onLogin(@LoginManager.LoginType int type, String accountId, String userToken) {}
    void onError(@LoginManager.PlatformName String snsName, int errorCode, String error) {}

    //Logout
    public void logout(Activity activity) {}

    void onLogout() {}
    public void showLogoutDialog(final Activity act) {}

    //Withdraw
    public void withdraw(final Activity act, final OnWithdrawCallback callback) {}
    public void showWithdrawDialog(final Activity act, final OnWithdrawCallback callback) {}


    // Pang sky's information for login
    GetGameInformation.Data getGameInformation() {
        // Not overridden: reads the game information that LoginManagerImp.login requires before it
        // starts.
        return getAppData().getGameInformation();
    }
    Activity getActivity() {
        return null;
    }
}
