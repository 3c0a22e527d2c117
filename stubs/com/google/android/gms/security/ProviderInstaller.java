// Stand-in for Google Play services' com.google.android.gms.security.ProviderInstaller: the host's
// own security provider is used, so there is nothing to install; it only checks one is there.
package com.google.android.gms.security;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.Security;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (Security.getProviders().length == 0) throw new GooglePlayServicesNotAvailableException(1);
        Log.d("ProviderInstaller", "security provider: " + Security.getProviders()[0].getName());
    }
}
