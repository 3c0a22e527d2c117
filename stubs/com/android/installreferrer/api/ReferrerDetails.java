// Stand-in for the Play Install Referrer library's com.android.installreferrer.api.ReferrerDetails.
package com.android.installreferrer.api;

/**
 * Takes the values directly, unlike the library's, whose constructor reads them from a Bundle.
 */
public final class ReferrerDetails {
    private final String mReferrer;
    private final long mClickSeconds;
    private final long mInstallBeginSeconds;
    private final boolean mInstant;

    ReferrerDetails(String referrer, long clickSeconds, long installBeginSeconds, boolean instant) {
        mReferrer = referrer;
        mClickSeconds = clickSeconds;
        mInstallBeginSeconds = installBeginSeconds;
        mInstant = instant;
    }

    public String getInstallReferrer() {
        return mReferrer;
    }

    public long getReferrerClickTimestampSeconds() {
        return mClickSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return mInstallBeginSeconds;
    }

    public boolean getGooglePlayInstantParam() {
        return mInstant;
    }
}
