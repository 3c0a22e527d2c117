/*
 * Public tracking API. Each method records an optional debug log, and most then require a user
 * token before forwarding to TrackingImp or sending user-data requests. Level-ups also go to
 * Facebook app events when that SDK is initialized, and to Firebase Analytics. Character names are
 * sent as a user-data record.
 */
package com.dranoto.sdk.tracking;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UserData;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.SDKLogManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton entry point for channel and level tracking. Every public call writes an SDKLog record
 * when FLAG_TRACKING is set. This happens before the login check, so calls made without a user
 * token are still recorded.
 */
public final class TrackingManager extends DranoToSdkCommon {

    private static final String TAG = "TrackingManager";
    /**
     * This single TrackingImp owns the request loop, so every enterChannel call reuses it and only
     * changes the channel.
     */
    private final TrackingImp mHandler;


    /**
     * Initialization-on-demand holder: the instance is built on the first call, and class
     * initialization makes that happen once across threads.
     */
    public static TrackingManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private TrackingManager() {
        mHandler = new TrackingImp();
    }

    public void enterChannel(String channel) {

        // Read once per call from the shared AppData; a null token means no user is logged in.
        boolean needLogin = getAppData().getUserToken() == null;

        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_TRACKING)) {

            new SDKLog.Builder(SDKLogManager.FLAG_TRACKING, "enterChannel")
                    .put("channel", channel)
                    .put("userToken", !needLogin)
                    .build()
                    .send(null);
        }

        if (needLogin) {
            PangLog.d(TAG, "ignore channel tracking. need login");
            return;
        }

        mHandler.startTracking(channel);
    }

    public void leaveChannel() {

        boolean needLogin = getAppData().getUserToken() == null;

        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_TRACKING)) {

            new SDKLog.Builder(SDKLogManager.FLAG_TRACKING, "leaveChannel")
                    .put("userToken", !needLogin)
                    .build()
                    .send(null);
        }

        // Unlike the other methods there is no login check, so the loop is stopped and a leave
        // request is sent even without a token.
        mHandler.stopTracking();
    }

    public void notifyLevelUp(int level) {

        boolean needLogin = getAppData().getUserToken() == null;

        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_TRACKING)) {

            new SDKLog.Builder(SDKLogManager.FLAG_TRACKING, "notifyLevelUp")
                    .put("userToken", !needLogin)
                    .put("level", level)
                    .build()
                    .send(null);
        }

        if (needLogin) {
            PangLog.d(TAG, "ignore level up tracking. need login");
            return;
        }

        if (FacebookSdk.isInitialized()) {
            AppEventsLogger logger = AppEventsLogger.newLogger(PangApplication.getApplication());
            Bundle params = new Bundle();
            params.putInt("fb_level", level);
            // Uses Facebook's standard level event name and parameter key, so the level appears as
            // a level-achieved event.
            logger.logEvent("fb_mobile_level_achieved", params);
        }

        // A Firebase failure is logged and swallowed, so the SDK's own level report below still
        // runs.
        try {
            Bundle levelParams = new Bundle();
            levelParams.putInt("level", level);

            FirebaseAnalytics.getInstance(PangApplication.getApplication()).logEvent("level_up", levelParams);
        } catch (Exception e) {
            PangLog.e(TAG, "notifyLevelUp: firebase level logEvent fail.");
        }

        // The reports are independent: the Facebook and Firebase events are already sent even if
        // TrackingImp later drops this level as not higher.
        mHandler.notifyLevelUp(level);
    }

    public void notifyCharacterName(String channel, String name) {

        boolean needLogin = getAppData().getUserToken() == null;

        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_TRACKING)) {

            new SDKLog.Builder(SDKLogManager.FLAG_TRACKING, "notifyCharacterName")
                    .put("userToken", !needLogin)
                    .put("channel", channel)
                    .put("name", name)
                    .build()
                    .send(null);
        }

        if (needLogin) {
            PangLog.d(TAG, "ignore character name tracking. need login");
            return;
        }

        try {
            // Produces {"character_added":[channel,name]}; put(0, ...) and put(1, ...) fill the
            // array in that order.
            new UserData(new JSONObject().put("character_added", new JSONArray().put(0, channel).put(1, name)))
                    .send(null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class LazyHolder {
        private static final TrackingManager INSTANCE = new TrackingManager();
    }
}
