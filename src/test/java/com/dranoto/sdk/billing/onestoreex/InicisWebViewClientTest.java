/*
 * Checks InicisWebViewClient.shouldOverrideUrlLoading on a Robolectric Activity. An https link
 * returns false and starts nothing, while payment-app links return true and start either the app
 * itself or its store page. The package manager begins with only a market-scheme handler, so the
 * first round of links goes to market details pages. Once install registers the ISP and BankPay
 * handlers, the same links start the apps.
 */
package com.dranoto.sdk.billing.onestoreex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The billing page's links: http(s) stays in the WebView; a payment-app link starts the app, or its
 * store page when it is not installed. checkActivities makes Robolectric throw
 * ActivityNotFoundException for an intent nothing resolves, as a device does.
 */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestoreex")
public class InicisWebViewClientTest {
    @Test
    public void paymentLinks() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowApplication app = shadowOf(activity.getApplication());
        app.checkActivities(true);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // Registers a market: handler so the store-page fallback has an activity to resolve to.
        install(pm, "com.android.vending", "market");
        InicisWebViewClient client = new InicisWebViewClient(activity);
        WebView view = new WebView(activity);

        assertFalse(client.shouldOverrideUrlLoading(view, "https://pay.example.com/step2"));
        assertNull(app.getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=77"));
        assertEquals("market://details?id=" + PaymentScheme.PACKAGE_ISP, app.getNextStartedActivity().getDataString());
        String link = "intent://pay?t=1#Intent;scheme=kftc-bankpay;package=" + PaymentScheme.PACKAGE_BANKPAY + ";end";
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals("market://details?id=" + PaymentScheme.PACKAGE_BANKPAY, app.getNextStartedActivity().getDataString());
        // The test expects true with nothing started for this scheme.
        assertTrue(client.shouldOverrideUrlLoading(view, "kb-acp://pay?t=1"));
        assertNull(app.getNextStartedActivity());

        install(pm, PaymentScheme.PACKAGE_ISP, PaymentScheme.ISP);
        install(pm, PaymentScheme.PACKAGE_BANKPAY, PaymentScheme.BANKPAY);
        // Once installed, the raw ispmobile URL itself is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "ispmobile://TID=77"));
        assertEquals("ispmobile://TID=77", app.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        Intent started = app.getNextStartedActivity();
        assertEquals(PaymentScheme.PACKAGE_BANKPAY, started.getPackage());
        assertEquals("kftc-bankpay://pay?t=1", started.getDataString());
    }

    /**
     * Registers an activity named packageName plus ".Main" with a VIEW/DEFAULT filter for the
     * given scheme, so URLs with that scheme resolve to it; addActivityIfNotPresent lets the call
     * repeat for a package already added.
     */
    private static void install(ShadowPackageManager pm, String packageName, String scheme) {
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addActivityIfNotPresent(app);
        pm.addIntentFilterForActivity(app, filter);
    }
}
