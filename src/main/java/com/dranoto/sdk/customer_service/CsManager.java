/*
 * Public entry point for customer service, reached through getInstance. The base methods do
 * nothing; the single instance, built on first use by the holder class, is a CsManagerImp, which
 * does the work.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;

import com.dranoto.sdk.util.DranoToSdkCommon;

public class CsManager extends DranoToSdkCommon {
    private static final String TAG = "CsManager";

    public static CsManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Package-private, so only classes in this package can create or extend it.
     */
    CsManager() {
        //nop
    }

    public void startCustomerServiceActivity(Activity activity) {
        //noop
    }

    public void showCustomerServicePage(Activity activity, String target) {
        //noop
    }

    void showPage(Activity activity, String url, boolean info) {
        //noop
    }

    private static class LazyHolder {
        private static final CsManager INSTANCE = new CsManagerImp();
    }
}
