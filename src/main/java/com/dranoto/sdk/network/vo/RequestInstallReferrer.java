/*
 * Sends install data without a user token: an ad ID, the installer package name, a device
 * description built at construction and a referrer JSON object that callers supply later through
 * setReferrer. Until setReferrer is called, referrer stays null. isUrlIncludeLocale returns false
 * for this request.
 */
package com.dranoto.sdk.network.vo;

import android.os.Build;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;
import com.dranoto.sdk.util.Utils;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestInstallReferrer extends PSRequest<RequestInstallReferrer> {

    @Param
    private JSONObject referrer;
    @Param
    private String adid;
    @Param
    private JSONObject extra_info;
    @Param
    private String package_installer_name;

    public RequestInstallReferrer(String adid, String package_installer_name) {
        this.adid = adid;
        this.package_installer_name = package_installer_name;
        setExtra_info();
    }

    public void setReferrer(JSONObject referrer) {
        this.referrer = referrer;
    }

    /**
     * Fills extra_info from the device build, the default time zone and locale, and the app's key
     * hash. If any put throws, the stack trace is printed and extra_info stays null.
     */
    private void setExtra_info() {
        // The SDK level is sent as a string, so API 28 becomes "28".
        final String os_ver = String.valueOf(Build.VERSION.SDK_INT);
        final String timezone = TimeZone.getDefault().getID();
        final String model = Build.MODEL;
        // Country and language both come from the default locale; a ko_KR locale gives "KR" and
        // "ko".
        final String country = Locale.getDefault().getCountry();
        final String language = Locale.getDefault().getLanguage();
        final String hash_key = Utils.getKeyHash(PangApplication.getApplication());

        final JSONObject data = new JSONObject();
        try {
            data.put("os_ver", os_ver)
                    .put("timezone", timezone)
                    .put("model", model)
                    .put("country", country)
                    .put("language", language)
                    .put("hash_key", hash_key);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Assigned only after every put succeeds, so extra_info is never partly filled.
        extra_info = data;
    }

    @Override
    protected boolean isUrlIncludeLocale() {
        return false;
    }

    @Override
    protected String url() {
        return INSTALL_REFERRER;
    }
}
