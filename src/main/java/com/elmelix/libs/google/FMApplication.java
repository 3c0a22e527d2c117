package com.elmelix.libs.google;

import android.app.Application;

import com.dranoto.sdk.PangApplication;

/**
 * The game's Application, named in the manifest. The SDK needs it before PangSdk.getInstance().
 */
public class FMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PangApplication.setApplication(this);
    }
}
