// Stand-in for Facebook's com.facebook.FacebookSdk: holds the app id (from facebook_app_id) and the
// app context once initialized.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static volatile String sApplicationId;
    private static volatile Context sContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static String getApplicationId() {
        return sApplicationId;
    }

    /**
     * Unlike the real SDK, this does not read the app id from the manifest.
     */
    public static void sdkInitialize(Context context) {
        if (sApplicationId == null) throw new FacebookException("no application id set");
        sContext = context.getApplicationContext();
        Log.i("FacebookSdk", "initialized, app id " + sApplicationId);
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
