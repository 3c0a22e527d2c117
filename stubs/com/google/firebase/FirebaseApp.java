// Stand-in for Firebase's com.google.firebase.FirebaseApp: the default app, set up on first use
// from the running Application.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp sDefault;

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) {
            Application app = ActivityThread.currentApplication();
            if (app == null) throw new IllegalStateException("no Application to set up the default FirebaseApp");
            sDefault = new FirebaseApp(app);
        }
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
