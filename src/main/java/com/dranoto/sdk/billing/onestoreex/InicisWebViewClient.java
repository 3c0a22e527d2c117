package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.util.PangLog;

import java.net.URISyntaxException;

/**
 * WebViewClient of the web billing page. Pages over http(s) load in the WebView; payment-app
 * links ("intent:" URIs and the {@link PaymentScheme} schemes) start that app, or its store page
 * when it is not installed.
 */
public class InicisWebViewClient extends WebViewClient {

    private static final String TAG = "InicisWebViewClient";

    private final Activity activity;

    public InicisWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("http") || scheme.equals("https")) return false;

        Intent intent;
        String appPackage;
        if (scheme.equals("intent")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                PangLog.e(TAG, "bad payment app link: " + url);
                return true;
            }
            appPackage = intent.getPackage();
        } else if (scheme.equals(PaymentScheme.ISP) || scheme.equals(PaymentScheme.BANKPAY)
                || scheme.equals(PaymentScheme.HYUNDAI_APPCARD) || scheme.equals(PaymentScheme.KB_APPCARD)) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            appPackage = scheme.equals(PaymentScheme.ISP) ? PaymentScheme.PACKAGE_ISP
                    : scheme.equals(PaymentScheme.BANKPAY) ? PaymentScheme.PACKAGE_BANKPAY : null;
        } else {
            return false;
        }

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The payment app is not installed: open its store page when its package is known.
            if (appPackage == null) return true;
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackage)));
        }
        return true;
    }
}
