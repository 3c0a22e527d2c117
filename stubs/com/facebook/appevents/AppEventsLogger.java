// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger: logs each app event it gets.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only logs locally; the real logger uploads events to Facebook.
     */
    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", FacebookSdk.getApplicationId() + " " + eventName + " " + parameters);
    }
}
