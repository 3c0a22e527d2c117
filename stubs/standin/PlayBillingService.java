// Stand-in for the Play Store's in-app billing service (the service the Play Store app binds for
// Intent action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending),
// answering through com.android.vending.billing.IInAppBillingService from StoreLedger.PLAY.
// Unpaid by default: billing supported, nothing owned, and the buy screen
// (PlayStorePurchaseActivity) ends the flow with RESPONSE_CODE 1 (user canceled).
//
// The host binds it. Under Robolectric a test (or the start example) does the host's part:
//   Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
//           .setPackage("com.android.vending");
//   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
//           new ComponentName("com.android.vending", "InAppBillingService"),
//           Robolectric.setupService(PlayBillingService.class).onBind(bind));
// (setupService attaches the service to the app, which it needs to make the buy screen's
// PendingIntent.) Unregistered, the bind connects with no binder: "billing unavailable".
package standin;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class PlayBillingService extends Service {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;
    static final int ITEM_ALREADY_OWNED = 7;
    static final int ITEM_NOT_OWNED = 8;
    private static final int PAGE_SIZE = 20;

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && "inapp".equals(type);
    }

    @Override public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override public int isBillingSupported(int apiVersion, String packageName, String type) {
                return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
            }

            @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                    String type, String developerPayload) {
                Bundle answer = new Bundle();
                if (!supported(apiVersion, type)) {
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                } else if (StoreLedger.PLAY.owns(sku)) {
                    answer.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                } else {
                    Intent screen = PlayStorePurchaseActivity.newIntent(
                            PlayBillingService.this, packageName, sku, developerPayload);
                    answer.putInt("RESPONSE_CODE", OK);
                    answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this,
                            0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                return answer;
            }

            @Override public Bundle getPurchases(int apiVersion, String packageName, String type,
                    String continuationToken) {
                Bundle answer = new Bundle();
                if (!supported(apiVersion, type)) {
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }
                List<String[]> owned = StoreLedger.PLAY.owned();
                int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
                int to = Math.min(owned.size(), from + PAGE_SIZE);
                ArrayList<String> data = new ArrayList<>();
                ArrayList<String> signatures = new ArrayList<>();
                for (String[] purchase : owned.subList(Math.min(from, to), to)) {
                    data.add(purchase[0]);
                    signatures.add(purchase[1]);
                }
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                answer.putString("INAPP_CONTINUATION_TOKEN", to < owned.size() ? String.valueOf(to) : null);
                return answer;
            }

            @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                if (apiVersion < 3) return BILLING_UNAVAILABLE;
                return StoreLedger.PLAY.consume(purchaseToken) ? OK : ITEM_NOT_OWNED;
            }
        };
    }
}
