/*
 * Reports an app install to the server while Preferences holds no install ID. start() looks up the
 * Google advertising ID on a background thread and passes it to requestDatas, which builds the
 * report with the installer package name. For Play Store installs, it first connects to the Play
 * Install Referrer service and adds the referrer URL, the click and install times and the
 * instant-app flag. For other installs, it sends the report at once. A successful response calls
 * setInstallOpen, and the static client and flag allow one referrer connection per process.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.RequestInstallReferrer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReferrerUtil {

    private static final String TAG = "InstallReferrerUtil";

    /**
     * Held only while a connection is open; it is cleared after a result or a disconnect.
     */
    private static InstallReferrerClient sReferrerClient;
    /**
     * Set before the first connection and not cleared in this class, so later calls in the same
     * process send nothing on the Play Store path.
     */
    private static volatile boolean isReferrerServiceStarted;


    private static boolean isInstallOpen() {
        // googleAdId가 null일 경우는 requestDatas가 호출되지 않음
        return Preferences.getInstance().getInstallID() == null;
    }

    public static void start() {

        // Once an install ID is stored, no ad ID lookup and no request are made.
        if (!isInstallOpen()) {
            return;
        }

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

                // If Play services is missing or the lookup fails, info stays null and the install
                // is not reported on this call.
                if (info != null) {

                    final String googleAdId = info.getId();

                    if (googleAdId != null) {
                        requestDatas(googleAdId);
                    }
                }
            }
        });
    }

    /**
     * Static synchronized, so two callers cannot both pass the started check and open two
     * connections.
     */
    private static synchronized void requestDatas(final String googleAdId) {

        Context context = PangApplication.getApplication();

        if (context == null) {
            return;
        }

        String packageName = context.getPackageName();
        String installerPackageName = Utils.PackageUtil.getInstallerPackageName(context);

        // Only a successful response marks the install; on error nothing is stored.
        final Request.OnRequestListener listener = new Request.OnRequestListener<RequestInstallReferrer>() {
            @Override
            public void onResponse(RequestInstallReferrer request) {

                if (request.isSuccess()) {
                    Preferences.getInstance().setInstallOpen();
                }
            }

            @Override
            public void onError(RequestInstallReferrer request) {

            }
        };

        final RequestInstallReferrer param = new RequestInstallReferrer(googleAdId, installerPackageName);

        if (Utils.PackageUtil.getStoreByPackageName(packageName) == Utils.PackageUtil.FROM_PLAY_STORE) {

            if (!isReferrerServiceStarted && sReferrerClient == null) {

                isReferrerServiceStarted = true;

                sReferrerClient = InstallReferrerClient.newBuilder(PangApplication.getApplication()).build();
                sReferrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {

                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:

                                // These defaults stay in place if reading the details throws, so
                                // the report still goes out with a null URL, zero times and false.
                                String referrerUrl = null;
                                long referrerClickTimestampSeconds = 0;
                                long installBeginTimestampSeconds = 0;
                                boolean googlePlayInstantParam = false;

                                try {
                                    ReferrerDetails response = sReferrerClient.getInstallReferrer();
                                    referrerUrl = response.getInstallReferrer();
                                    referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                                    installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();
                                    googlePlayInstantParam = response.getGooglePlayInstantParam();

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                                JSONObject referrer = new JSONObject();

                                try {
                                    referrer.put("url", referrerUrl)
                                        .put("clicktime", referrerClickTimestampSeconds)
                                        .put("appInstalltime", installBeginTimestampSeconds)
                                        .put("instantExperienceLaunched", googlePlayInstantParam);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A JSON failure still sends the report, with a null referrer,
                                    // instead of dropping it.
                                    referrer = null;
                                }

                                param.setReferrer(referrer);
                                param.send(listener);
                                break;

                            // This case and the next only print an exception; no report is sent
                            // and the install stays unmarked.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:

                                new Exception("API not available on the current Play Store app.").printStackTrace();
                                break;

                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:

                                new Exception("Connection couldn't be established.").printStackTrace();
                                break;
                        }

                        // Closed after every response code, including codes no case handles, and
                        // the reference is then cleared.
                        sReferrerClient.endConnection();
                        sReferrerClient = null;
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // The started flag stays true, so the connection is not reopened in this
                        // process.
                        sReferrerClient = null;
                    }
                });
            }

        } else {

            // Installs not identified as coming from the Play Store skip the referrer service, and
            // the report is sent at once without referrer data.
            param.send(listener);
        }
    }
}
