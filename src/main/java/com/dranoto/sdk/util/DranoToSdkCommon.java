/*
 * Gives SDK managers static access to shared session state, to preferences, and to encryption with
 * the game's public key. AppData is a process-wide singleton whose volatile fields let a value set
 * on one thread be read on another. The user token it holds is what managers check to decide
 * whether a user is logged in. syncGoogleAdId fetches the advertising ID off the calling thread
 * and reports it only when it differs from the stored one.
 */
package com.dranoto.sdk.util;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.network.vo.RequestAdId;

import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DranoToSdkCommon {

    protected static AppData getAppData() {
        return AppData.LazyHolder.INSTANCE;
    }

    /**
     * Game information must be set first; while it is null, reading the public key throws a
     * NullPointerException.
     */
    protected static CryptUtil.CryptObject encryptAesWithRsa(String plain) throws Exception {
        return CryptUtil.encryptAesWithRsa(plain, getAppData().getGameInformation().getSdk_publickey());
    }

    protected static Preferences getPreferences() {
        return Preferences.getInstance();
    }

    public final static class AppData {

        private volatile String mSdkApiKey;

        private volatile String mUserToken;
        private volatile String mAccountId;
        private volatile String mFcmToken;
        private volatile String mStartTimeMillis;

        private volatile GetGameInformation.Data mGameInfo;

        private AppData() {
        }

        public GetGameInformation.Data getGameInformation() {
            return mGameInfo;
        }
        public void setGameInformation(GetGameInformation.Data data) {
            mGameInfo = data;
        }

        /**
         * Read lazily from the app's string resources and cached. clear() leaves it in place, so
         * it survives a session reset.
         */
        public String getApiKey() {
            if (mSdkApiKey == null) {
                mSdkApiKey = Utils.ResourceProvider.getString(PangApplication.getApplication(), Utils.ResourceProvider.NAME_PANG_API_KEY);
            }

            return mSdkApiKey;
        }

        public void setUserToken(String token) {
            mUserToken = token;
        }
        public void setAccountId(String accountId) {
            mAccountId = accountId;
        }
        public String getUserToken() {
            return mUserToken;
        }
        public String getAccountId() {
            return mAccountId;
        }

        public void setFcmToken(String token) {
            mFcmToken = token;
        }
        public String getFcmToken() {
            return mFcmToken;
        }

        public void syncGoogleAdId() {
            // getAdvertisingIdInfo blocks and may not run on the main thread, so the work goes to
            // the shared AsyncTask pool.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {

                    AdvertisingIdClient.Info info = null;

                    try {
                        info = AdvertisingIdClient.getAdvertisingIdInfo(PangApplication.getApplication());

                    } catch (IOException e) {

                        e.printStackTrace();

                    } catch (GooglePlayServicesNotAvailableException e) {

                        e.printStackTrace();

                    } catch (GooglePlayServicesRepairableException e) {

                        e.printStackTrace();
                    }

                    // Any of the caught failures leaves info null, and then nothing is sent.
                    if (info != null) {

                        final String googleAdId = info.getId();

                        // The ID is saved only after the server accepts it, so a failed or
                        // rejected request is repeated on the next sync. An unchanged ID sends
                        // nothing.
                        if (googleAdId != null && !googleAdId.equals(getPreferences().getGoogleAdId())) {
                            new RequestAdId(RequestAdId.GOOGLE, googleAdId).send(new Request.OnRequestListener<RequestAdId>() {
                                @Override
                                public void onResponse(RequestAdId request) {
                                    if (request.isSuccess()) {
                                        getPreferences().setGoogleAdId(googleAdId);
                                        PangLog.dd("googleAdId", googleAdId);
                                    }
                                }

                                @Override
                                public void onError(RequestAdId request) {

                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * The time of the first call in milliseconds, cached until clear(). Epoch millis do not
         * depend on the time zone, so Asia/Seoul does not change the number.
         */
        public String getStartTimeMillis() {
            if (mStartTimeMillis == null) {
                mStartTimeMillis = String.valueOf(GregorianCalendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).getTimeInMillis());
            }

            return mStartTimeMillis;
        }

        /**
         * Ends the session but keeps the API key and the FCM token; the start time is taken again
         * on its next read.
         */
        public void clear() {
            mGameInfo = null;
            mUserToken = null;
            mAccountId = null;
            mStartTimeMillis = null;
        }

        /**
         * Holder class, so the singleton is created on first use; class initialization runs once
         * even with concurrent callers.
         */
        private static class LazyHolder {
            private static final AppData INSTANCE = new AppData();
        }
    }
}
