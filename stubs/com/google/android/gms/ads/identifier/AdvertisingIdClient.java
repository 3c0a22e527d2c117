// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient:
// a per-device id, made once per install and kept in the app's SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * Unlike Play services, which throws IllegalStateException when this is called on the main
     * thread, this stub runs on any thread.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("standin_ads_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String mId;

        Info(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }
}
