// Stand-in for Facebook's com.facebook.appevents.AppEventsLogger: logs each app event and keeps
// the last ones in LOGGED for a test to read.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

public final class AppEventsLogger {

    /** The last events logged (name, parameters), oldest first. */
    public static final List<Pair<String, Bundle>> LOGGED = new ArrayList<>();
    private static final int KEEP = 50;

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", FacebookSdk.getApplicationId() + " " + eventName + " " + parameters);
        synchronized (LOGGED) {
            if (LOGGED.size() == KEEP) LOGGED.remove(0);
            LOGGED.add(Pair.create(eventName, parameters == null ? null : new Bundle(parameters)));
        }
    }
}
