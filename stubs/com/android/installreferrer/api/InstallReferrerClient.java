// Stand-in for the Play Install Referrer library's com.android.installreferrer.api.InstallReferrerClient:
// it answers OK with the details of an organic install (no campaign, no click; install begin =
// the package's first install time), telling the listener on the main looper.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public final class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }

    private static final String ORGANIC = "utm_source=google-play&utm_medium=organic";

    private final Context mContext;
    private boolean mConnected;

    private InstallReferrerClient(Context context) {
        mContext = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This always reports OK and never calls onInstallReferrerServiceDisconnected, unlike the real
     * client, which binds to the Play Store service.
     */
    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
            }
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!mConnected) throw new IllegalStateException("not connected");
        try {
            long firstInstall = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;
            // A fixed organic referrer with click time 0 and instant false, whatever the install
            // source.
            return new ReferrerDetails(ORGANIC, 0, firstInstall / 1000, false);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public void endConnection() {
        mConnected = false;
    }

    public static final class Builder {
        private final Context mContext;

        private Builder(Context context) {
            mContext = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(mContext.getApplicationContext());
        }
    }
}
