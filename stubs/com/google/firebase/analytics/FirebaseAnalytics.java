// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: logs each event it gets.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * This only writes the event to logcat, where real Firebase Analytics queues it for upload.
     */
    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";

        private Event() {
        }
    }
}
