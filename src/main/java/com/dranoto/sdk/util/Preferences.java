/*
 * Keeps SDK settings in one private SharedPreferences file named "config", reached through a
 * lazily created singleton that opens the file from PangApplication's application object. Each
 * setter writes a single key, and every setter except setLoginType saves with apply(). Getters
 * fall back to fixed defaults when a key is absent. The first-agreement and first-login flags
 * default to true and their setters can only write false, so each is a one-way switch.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.login.LoginManager;

import java.util.UUID;

/**
 * 앱 설정을 저장하고 조회하는 유틸
 */
public final class Preferences {
    private static final String TAG = "Preferences";

    /**
     * Shared by every accessor and opened once in the constructor, so all reads see this
     * instance's in-memory view, including values written with apply() that are not yet on disk.
     */
    private SharedPreferences pref;
    private static final String PREF_CONFIG = "config";
    private static final String INSTALL_ID = "install_id";
    private static final String FIRST_AGREEMENT = "First_Agreement";
    private static final String FIRST_LOGIN = "First_Login";
    private static final String TERMS_SERVICE_URL = "terms_service_url";
    private static final String PRIVACY_POLICY_URL = "privacy_policy_url";
    private static final String AGREEMENT = "agreement";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String LOGIN_TYPE = "login_type";
    private static final String GOOGLE_AD_ID = "google_ad_id";
    private static final String PUSH_RECEIVE = "push_receive";
    private static final String PUSH_RECEIVE_NIGHT = "push_receive_night";
    private static final String RELEASE_MODE = "release_mode";
    private static final String EXTRA_NOTIFICATION_EVENT = "extra_notification_event";

    /**
     * The holder class is loaded only on the first call, so the JVM's class initialization creates
     * the single instance lazily and at most once, even across threads.
     */
    static Preferences getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final Preferences INSTANCE = new Preferences();
    }

    private Preferences() {
        pref = PangApplication.getApplication().getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * Only ever writes true. Nothing in this class sets the flag back to false, so release mode
     * stays on until the app's data is cleared.
     */
    public void setReleaseMode() {
        pref.edit().putBoolean(RELEASE_MODE, true).apply();
    }

    public void setTermsServiceUrl(String url) {
        pref.edit().putString(TERMS_SERVICE_URL, url).apply();
    }

    public void setPrivacyPolicyUrl(String url) {
        pref.edit().putString(PRIVACY_POLICY_URL, url).apply();
    }

    private boolean getReleaseMode() {
        return pref.getBoolean(RELEASE_MODE, false);
    }

    /**
     * Static shortcut that goes through the singleton, so callers need no instance. Before
     * setReleaseMode runs, it returns false.
     */
    public static boolean isRelease() {
        return Preferences.getInstance().getReleaseMode();
    }

    public String getTermsServiceUrl() {
        return pref.getString(TERMS_SERVICE_URL, null);
    }

    public String getPrivacyPolicyUrl() {
        return pref.getString(PRIVACY_POLICY_URL, null);
    }

    public void setGoogleAdId(String googleAdId) {
        pref.edit().putString(GOOGLE_AD_ID, googleAdId).apply();
    }

    public String getGoogleAdId() {
        return pref.getString(GOOGLE_AD_ID, null);
    }

    /**
     * Stays true until setFirst_Agreement stores false.
     */
    public boolean isFirst_Agreement() {
        return pref.getBoolean(FIRST_AGREEMENT, true);

    }

    public void setFirst_Agreement() {
        pref.edit().putBoolean(FIRST_AGREEMENT, false).apply();
    }

    public boolean isFirst_Login() {
        return pref.getBoolean(FIRST_LOGIN, true);
    }

    public void setFirst_Login() {
        pref.edit().putBoolean(FIRST_LOGIN, false).apply();
    }

    /**
     * Returns null until setInstallOpen has run at least once.
     */
    String getInstallID() {
        return pref.getString(INSTALL_ID, null);
    }

    /**
     * Each call generates a fresh random UUID and replaces any earlier id. The value is therefore
     * stable only if the method runs once.
     */
    void setInstallOpen() {
        String uuid = UUID.randomUUID().toString();
        pref.edit().putString(INSTALL_ID, uuid).apply();
    }

    public boolean isAgreement() {
        return pref.getBoolean(AGREEMENT, false);
    }

    public void setAgreement(boolean agreement) {
        pref.edit().putBoolean(AGREEMENT, agreement).apply();
    }

    public void setLanguageCode(String languageCode) {
        pref.edit().putString(LANGUAGE_CODE, languageCode).apply();
    }

    public String getLanguageCode() {
        return pref.getString(LANGUAGE_CODE, null);
    }

    /**
     * Returns true only when the synchronous commit() reached disk. If the commit fails, the same
     * editor is applied, so the value still lands in memory and is queued for an asynchronous
     * write, but the caller gets false.
     */
    public boolean setLoginType(@LoginManager.LoginType int loginType) {
        SharedPreferences.Editor edit = pref.edit().putInt(LOGIN_TYPE, loginType);
        // apply()는 비동기처리로 바로 다음 동작을 처리하면 저장 실패할 수 있어서
        // commit()을 사용하면 동기처리라 다음 동작이 기다려야 함
        if (edit.commit()) {
            return true;
        } else {
            edit.apply();
            return false;
        }
    }

    @LoginManager.LoginType
    public int getLoginType() {
        // Falls back to LoginManager.NONE when no login type has been stored.
        return pref.getInt(LOGIN_TYPE, LoginManager.NONE);
    }

    /**
     * true -> 푸시 알림 수신
     */
    public void setPushReceive(boolean pushReceive) {
        pref.edit().putBoolean(PUSH_RECEIVE, pushReceive).apply();
    }

    /**
     * Both push settings default to true, so push is on until the user turns it off.
     */
    public boolean getPushReceive() {
        return pref.getBoolean(PUSH_RECEIVE, true);
    }

    /**
     * true -> 야간 푸시 알림 수신
     */
    public void setPushReceiveNight(boolean pushReceiveNight) {
        pref.edit().putBoolean(PUSH_RECEIVE_NIGHT, pushReceiveNight).apply();
    }

    public boolean getPushReceiveNight() {
        return pref.getBoolean(PUSH_RECEIVE_NIGHT, true);
    }

    public void setExtraNotificationEvent(String event) {
        pref.edit().putString(EXTRA_NOTIFICATION_EVENT, event).apply();
    }

    /**
     * Returns null when no event has been stored.
     */
    public String getExtraNotificationEvent() {
        return pref.getString(EXTRA_NOTIFICATION_EVENT, null);
    }
}
