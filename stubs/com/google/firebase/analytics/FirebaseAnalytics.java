// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: logs each event and
// keeps the last ones in LOGGED for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    /** The last events logged (name, parameters), oldest first. */
    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();
    private static final int KEEP = 50;
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
        synchronized (LOGGED) {
            if (LOGGED.size() == KEEP) LOGGED.remove(0);
            LOGGED.add(Pair.create(name, params == null ? null : new Bundle(params)));
        }
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LOGIN = "login";

        private Event() {
        }
    }
}
