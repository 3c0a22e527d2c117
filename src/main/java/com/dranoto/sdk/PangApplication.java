/*
 * Keeps a process-wide Application reference that is set once, and tracks which activity is
 * currently resumed. Below Lollipop the first setup also installs the Play Services security
 * provider and builds a TLS 1.2 context. Foreground is then initialized and lifecycle callbacks
 * are registered. Those callbacks record the resumed activity's component and hand a pending
 * notification event, stored in the SDK's local preferences, to a resumed activity that implements
 * OnNotificationEventListener. setApplication must run before PangSdk.getInstance, whose
 * constructor rejects a missing application.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.dranoto.sdk.fcm.OnNotificationEventListener;
import com.dranoto.sdk.util.Foreground;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public final class PangApplication {
    private static Application sApp;

    /**
     * Volatile so a read from any thread sees the latest value written by the lifecycle callbacks.
     */
    private volatile static ComponentName mCurrentComponentName;

    public static void setApplication(Application app) {
        // Only the first call takes effect; later calls, even with another Application, return
        // without registering callbacks again.
        if (sApp != null) {
            return;
        }
        sApp = app;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeeded(sApp);
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, null, null);
                sslContext.createSSLEngine();
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException
                    | NoSuchAlgorithmException | KeyManagementException e) {
                // Provider or TLS setup failures are only printed, and setup continues.
                e.printStackTrace();
            }
        }
        Foreground.init(sApp);
        // Any exception from registering callbacks is swallowed, which leaves the current
        // component untracked.
        try {
            register();
        } catch (Exception e) {
        }
    }

    public static Application getApplication() {
        return sApp;
    }

    public static ComponentName getCurrentComponentName() {
        return mCurrentComponentName;
    }

    private static void register() {
        sApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentComponentName = activity.getComponentName();
                String event = PangSdk.getInstance().getLocalPreferences().getExtraNotificationEvent();
                if (event != null && activity instanceof OnNotificationEventListener) {
                    // The event is cleared before dispatch so it is delivered once. If the resumed
                    // activity is not a listener, the event stays pending for the next resumed
                    // activity.
                    PangSdk.getInstance().getLocalPreferences().setExtraNotificationEvent(null);
                    ((OnNotificationEventListener) activity).onReceiveNotificationData(event);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentComponentName == null) {
                    return;
                }
                // Only class names are compared, so destroying any instance of the tracked class
                // clears it. Destroying a different activity leaves it set.
                if (activity.getComponentName().getClassName().equals(mCurrentComponentName.getClassName())) {
                    mCurrentComponentName = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        });
    }
}
