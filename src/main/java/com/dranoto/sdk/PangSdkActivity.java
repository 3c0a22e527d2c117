package com.dranoto.sdk;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.util.DranoToSdkCommon;
import com.dranoto.sdk.util.Preferences;

/**
 * SDK 내부 화면(결제, 알림 이벤트)의 기본 Activity.
 */
public abstract class PangSdkActivity extends Activity {

    /**
     * The intent that SDK screens start from; callers set the class and extras. It stays inside
     * the calling app's package.
     */
    protected static Intent createIntent(Activity activity) {
        return new Intent().setPackage(activity.getPackageName());
    }

    protected Preferences getPreferences() {
        return Hub.getPref();
    }

    protected DranoToSdkCommon.AppData getAppData() {
        return Hub.getData();
    }

    /**
     * Only exists to reach the protected static accessors of DranoToSdkCommon.
     */
    private static final class Hub extends DranoToSdkCommon {
        private static Preferences getPref() {
            return getPreferences();
        }

        private static AppData getData() {
            return getAppData();
        }
    }
}
