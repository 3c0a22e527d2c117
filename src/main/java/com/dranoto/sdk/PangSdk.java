/*
 * Acts as the SDK's public entry point: a lazily created singleton that drives initialization
 * through a PangSdkInitialImp. Other calls are forwarded to helpers for language, push flags,
 * tracking, analytics, dialogs, the store, key handling and FCM tokens. Initialization is guarded
 * by the volatile initState, which moves between idle, running and completed. init and initData
 * both go through initInternal, which claims the running state, checks the API key, configures the
 * implementation object and then runs its init on the UI thread. The Naver cafe calls work only in
 * the completed state, and gameFinish returns the state to idle and clears app data.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.customer_service.CsManager;
import com.dranoto.sdk.dialog.DialogManager;
import com.dranoto.sdk.fcm.FcmTokenRequestHelper;
import com.dranoto.sdk.fragment.FragmentHelper;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UpdatePushFlag;
import com.dranoto.sdk.theme.PangThemeProvider;
import com.dranoto.sdk.tracking.TrackingManager;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.Preferences;
import com.dranoto.sdk.util.SDKLogManager;
import com.dranoto.sdk.util.Utils;
import com.dranoto.sdk.view.WindowContainerLayout;

import java.util.Locale;

public final class PangSdk extends DranoToSdkCommon {
    private static final String TAG = "PangSdk";
    //도약하기 평상시
    static int INIT_IDLE = 0;
    //도약하기 로그인 또는 초기화 작업 진행
    static int INIT_RUNNING = 1;
    //도약하기 로그인 또는 초기화 작업 완료
    static int INIT_COMPLETED = 2;


    /**
     * Created once by the constructor and never replaced; it receives the activity, listener and
     * UI mode before each init run.
     */
    private PangSdkInitialImp mImp;

    //현재 도약하기 초기화 상태입니다.
    volatile int initState = INIT_IDLE;

    /**
     * Created on the first requestFcmToken call and reused afterwards.
     */
    private FcmTokenRequestHelper mFcmTokenRequestHelper;

    /**
     * The holder idiom defers construction to the first call and relies on class initialization
     * for thread safety.
     */
    public static PangSdk getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final PangSdk INSTANCE = new PangSdk();
    }

    /**
     * PangApplication.setApplication must have run first. If it has not, the error is raised while
     * the holder class initializes, and the JVM then marks that class unusable, so later
     * getInstance calls fail as well.
     */
    private PangSdk() {
        if (PangApplication.getApplication() == null) {
            throw new ExceptionInInitializerError(PangSdkResponseCode.ERROR_UNDEFINED_SDK_APPLICATION_MSG);
        }

        initImp();
    }

    /**
     * SDK실행중에 언어를 바꿉니다. 주의:언어 변경은 SDK실행중에 진행되지만. 게임의 API Key등 기타 초기 환경은 변경하지 않습니다.
     *
     * @param language {@link (LanguageUtil.EN, 영어는 LanguageUtil.ZH_CN, 간체 중국어는 LanguageUtil.ZH_TW,
     *                 번체 중국어는 LanguageUtil.JA, 일본어는 LanguageUtil.KO, 한국어는 LanguageUtil.TH, 태국어는)}
     */
    public void setLanguage(String language) {
        // An unsupported code only prints a stack trace and changes nothing. A null code throws
        // from the switch in isSupportedLanguage.
        if (!LanguageUtil.isSupportedLanguage(language)) {
            new IllegalArgumentException("Not supported language: " + language).printStackTrace();
            return;
        }

        String oldLanguage = getPreferences().getLanguageCode();
        // Setting the current code again returns early, so the theme cache is kept and the
        // implementation is not notified.
        if (oldLanguage != null && oldLanguage.equals(language)) {
            return;
        }

        PangThemeProvider.getInstance().clear();

        getPreferences().setLanguageCode(language);

        if (mImp != null) {
            mImp.onChangedLanguage(language);
        }
    }

    /**
     * SDK에서 사용하는 Locale정보를 얻기 위한 함수
     */
    public Locale getLocale() {
        // If the stored code is null, LanguageUtil.getLocale returns the device default locale.
        return LanguageUtil.getLocale(getLanguage());
    }

    /**
     * 현재 설정된 언어 코드를 얻습니다. {@link
     * (LanguageUtil.EN, 영어는 LanguageUtil.ZH_CN, 간체 중국어는 LanguageUtil.ZH_TW, 번체 중국어는
     * LanguageUtil.JA, 일본어는 LanguageUtil.KO, 한국어는 LanguageUtil.TH, 태국어는)}
     */
    public String getLanguage() {
        return getPreferences().getLanguageCode();
    }

    /**
     * SDK를 Release모드로 전환합니다.
     */
    public static void setReleaseMode() {
        // This switches both the stored flag and the network constants. Call it before init,
        // because initInternal reads Constants.isReleaseMode to decide whether to show the
        // test-mode toast.
        getPreferences().setReleaseMode();
        Constants.setReleaseMode();
    }

    /**
     * SDK를 초기화 하기 위해서 Activity에서 호출해 주세요. 콜백함수를 호출 해 앱의 다음 동작을 진행 해 주시면 됩니다.
     * 권한 요청이 필요하신 경우 파라미터를 전달해 주세요.
     *
     * @param activity 호출 Activity
     * @param listener 콜백함수
     * @param perms    권한 요청이 필요하신 경우 요구하는 권한을 전달해 주세요.
     */
    @SuppressWarnings("unused")
    public void init(@NonNull Activity activity,
                     PangSdkInitializeListener listener, String... perms) {
        // The true flag becomes setHandleUI(true) on the implementation, and the permissions reach
        // its init call unchanged.
        initInternal(true, activity, listener, perms);
    }

    /**
     * SDK가 UI를 처리하지 않는 방식으로 초기화합니다.
     */
    @SuppressWarnings("unused")
    public void initData(@NonNull Activity activity,
                         PangSdkInitializeListener listener) {
        // Takes the same path with setHandleUI(false) and no permissions.
        initInternal(false, activity, listener);
    }

    @SuppressWarnings("unused")
    public void showCustomerServiceCenter(Activity activity) {
        CsManager.getInstance().startCustomerServiceActivity(activity);
    }

    @SuppressWarnings("unused")
    public boolean getPushFlagNight() {
        return getPreferences().getPushReceiveNight();
    }

    public interface OnUpdatePushFlagListener {
        void onSuccess();

        void onError(int code, String msg);
    }

    public void updatePushFlags(boolean isDay, final boolean isNight,
                                final OnUpdatePushFlagListener listener) {
        // Only a successful response stores the night flag locally; the day flag is sent but not
        // kept. The listener must be non-null, since every outcome calls it.
        new UpdatePushFlag(isDay, isNight).send(new Request.OnRequestListener<UpdatePushFlag>() {
            @Override
            public void onResponse(UpdatePushFlag response) {
                if (response.isSuccess()) {
                    getPreferences().setPushReceiveNight(isNight);
                    listener.onSuccess();
                } else {
                    listener.onError(response.getErrorCode(), response.getErrorMsg());
                }
            }

            @Override
            public void onError(UpdatePushFlag response) {
                listener.onError(response.getErrorCode(), response.getErrorMsg());
            }
        });
    }

    @SuppressWarnings("unused")
    public void enterChannel(String accountId) {
        TrackingManager.getInstance().enterChannel(accountId);
    }

    @SuppressWarnings("unused")
    public void leaveChannel() {
        TrackingManager.getInstance().leaveChannel();
    }

    @SuppressWarnings("unused")
    public void notifyLevelUp(int level) {
        TrackingManager.getInstance().notifyLevelUp(level);
    }

    @SuppressWarnings("unused")
    public void notifyChangedCharacterName(String characterId, String characterName) {
        TrackingManager.getInstance().notifyCharacterName(characterId, characterName);
    }


    /**
     * 인게임 이벤트를 Facebook(초기화된 경우)과 Firebase에 기록합니다.
     * Firebase에는 String, Integer 값만 전달됩니다.
     */
    @SuppressWarnings("unused")
    public void notifyEvent(String eventName, Bundle params) {
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.newLogger(PangApplication.getApplication()).logEvent(eventName, params);
        }

        // Firebase gets a filtered copy. For {stage="boss", score=5, ratio=0.5} it receives stage
        // as a String and score as long 5, and ratio is dropped. Null params stay null.
        Bundle firebaseParams = null;
        if (params != null) {
            firebaseParams = new Bundle();
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String) {
                    firebaseParams.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    // Unboxing to int before widening is needed because a boxed Integer cannot be
                    // cast directly to long.
                    firebaseParams.putLong(key, (long) (int) value);
                }
            }
        }
        // Firebase failures are logged and never reach the caller.
        try {
            FirebaseAnalytics.getInstance(PangApplication.getApplication()).logEvent(eventName,
                    firebaseParams);
        } catch (Exception e) {
            PangLog.e(TAG, "firebase custom logEvent exception " + eventName);
            e.printStackTrace();
        }
    }

    public void showNaverCafe(Activity activity) {
        // Both Naver cafe calls do nothing but log an error until initialization has completed.
        if (mImp == null || initState != INIT_COMPLETED) {
            PangLog.e(TAG, "init not completed");
            return;
        }

        mImp.showNaverCafe(activity);
    }

    public void hideNaverCafe(Activity activity) {
        if (mImp == null || initState != INIT_COMPLETED) {
            PangLog.e(TAG, "init not completed");
            return;
        }

        mImp.hideNaverCafe(activity);
    }

    @Deprecated
    @SuppressWarnings("unused")
    public static void setAppFinishOnBackPressed(Activity activity, boolean useAppFinishOnBackPressed) {
        // Does nothing when the activity has no WindowContainerLayout.
        WindowContainerLayout windowContainerLayout = WindowContainerLayout.getInstance(activity);
        if (windowContainerLayout != null) {
            windowContainerLayout.setFinishable(useAppFinishOnBackPressed);
        }
    }

    /**
     * 앱 데이터를 지우고 게임을 종료 합니다.
     */
    @SuppressWarnings("unused")
    public void gameFinish(Activity activity) {
        // The finish log is sent only when its flag is enabled, and it is sent with no response
        // listener.
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_FINISH)) {
            SDKLog sdkLog = new SDKLog.Builder(SDKLogManager.FLAG_FINISH,
                    "gameFinish").build();
            sdkLog.send(null);
        }

        // Resetting to idle before clearing app data lets a later init run the full sequence
        // instead of returning at once.
        initState = INIT_IDLE;
        getAppData().clear();

        Utils.appFinish(activity);
    }

    public interface OnGameFinishDialogListener {
        /**
         * Invoked when finish dialog clicked.
         *
         * @return {@code true} if this click event is handled in the callback, {@code false}
         * otherwise.
         */
        boolean onFinish();
    }

    /**
     * 게임 종료 다이얼로그를 띄웁니다.
     */
    @SuppressWarnings("unused")
    public void showGameFinishDialog(@NonNull final Activity activity,
                                     final OnGameFinishDialogListener finishListener) {
        DialogManager.showGameFinishDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button leads to a finish; any other button is ignored here.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }

                // A listener that returns true takes over the finish, so gameFinish is skipped. A
                // null listener, or one that returns false, lets gameFinish run.
                if (finishListener != null && finishListener.onFinish()) {
                    return;
                }

                gameFinish(activity);
            }
        });
    }

    /**
     * 게임 평가 다이얼로그를 띄우고, 확인을 누르면 스토어로 이동합니다.
     *
     * @param activity 호출 Activity
     */
    @SuppressWarnings("unused")
    public void showGameRatingDialog(@NonNull final Activity activity) {
        DialogManager.getBaseDialog().setView(R.layout.dialog_rating)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the store.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            PangSdk.goStore(activity);
                        }
                    }
                }).show(activity);
    }

    /**
     * 현재 앱의 설정화면으로 이동시킵니다.
     *
     * @param activity 호출 Activity
     */
    @SuppressWarnings("unused")
    public static void goAppSettings(@NonNull Activity activity) {
        Utils.startInstalledAppDetailsActivity(activity);
    }

    /**
     * 현재 앱의 스토어 화면으로 이동시킵니다.
     *
     * @param activity 호출 Activity
     */
    @SuppressWarnings("unused")
    public static void goStore(@NonNull Activity activity) {
        // The store id is null when app data or its game information is missing.
        Utils.goStore(activity, (getAppData() != null && getAppData().getGameInformation() != null)
                ? getAppData().getGameInformation().getOnestore_appID() : null);
    }

    /**
     * 키 이벤트를 FragmentHelper로 전달합니다.
     *
     * @param activity 호출 Activity
     * @param event    Key이벤트
     * @param removed  FragmentHelper에 전달되는 플래그
     * @return 키 이벤트 처리 true, false
     */
    @SuppressWarnings("unused")
    public static boolean dispatchKeyEvent(@NonNull Activity activity, KeyEvent event,
                                           boolean removed) {
        return FragmentHelper.dispatchKeyEvent(activity, event, removed);
    }

    /**
     * 백키 처리를 FragmentHelper에 위임합니다.
     *
     * @param activity 호출 Activity
     * @return FragmentHelper가 처리했으면 true, 아니면 false
     */
    @SuppressWarnings("unused")
    public static boolean onBackPressed(@NonNull Activity activity) {
        return FragmentHelper.onBackPressed(activity);
    }

    public interface OnFcmTokenReceiver {
        void onReceived(String token);
    }

    @SuppressWarnings("unused")
    public void requestFcmToken(@NonNull PangSdk.OnFcmTokenReceiver receiver) {
        if (mFcmTokenRequestHelper == null) {
            mFcmTokenRequestHelper = new FcmTokenRequestHelper();
        }

        mFcmTokenRequestHelper.request(receiver);
    }

    public interface PangSdkInitializeListener {
        void onCompleted();

        void onError(int code, String msg);
    }

    private void initInternal(boolean addFragment, Activity activity,
                              PangSdkInitializeListener listener,
                              String... perms) {
        // Outside release mode a long toast shows the SDK and Android versions. It is posted to
        // the UI thread, so initInternal can be called from any thread.
        if (!Constants.isReleaseMode()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg =
                            "Test Mode\nDranoTo SDK " + BuildConfig.VERSION_NAME + "\nAndroid SDK "
                                    + Build.VERSION.SDK_INT;
                    Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }

        // Only the check-and-claim step is synchronized. A call made while init is running returns
        // without calling its listener, and a call after completion calls onCompleted at once
        // without repeating init.
        synchronized (this) {
            if (initState == INIT_RUNNING) {
                return;
            } else if (initState == INIT_COMPLETED) {
                listener.onCompleted();
                return;
            }
            initState = INIT_RUNNING;
        }

        // Analytics errors are ignored so they cannot block initialization.
        try {
            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
        } catch (Exception e) {
        }

        if (!checkApiKey()) {
            // Error code 20000 reports a missing API key. The state goes back to idle, so a later
            // init can run.
            initState = INIT_IDLE;
            listener.onError(20000, "not find dranoto_api_key in string resources.");
            return;
        }

        // The implementation is fully configured before init is posted, so the posted run uses
        // this call's activity, listener and UI mode.
        mImp.checkReferrer();
        mImp.setActivity(activity);
        mImp.setCallback(listener);
        mImp.setHandleUI(addFragment);

        // App data is cleared only after the API key check, which reads from it.
        getAppData().clear();
        // The actual init runs on the UI thread, with the permissions passed through.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImp.init(perms);
            }
        });
    }

    /**
     * Package-private access to the preferences, used by PangApplication's lifecycle callback to
     * read and clear the pending notification event.
     */
    Preferences getLocalPreferences() {
        return getPreferences();
    }

    private void initImp() {
        mImp = new PangSdkInitialImp();
    }

    /**
     * Only a null key counts as missing.
     */
    private boolean checkApiKey() {
        return getAppData().getApiKey() != null;
    }

}
