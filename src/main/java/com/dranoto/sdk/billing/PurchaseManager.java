/*
 * A per-store billing entry point, created as a singleton the first time getInstance is called.
 * The store is read from the app's package name. A play-store package gets the Google
 * implementation, and a one-store package gets one of two implementations chosen by a boolean
 * resource. Any other package gets null. In this class, purchase and queryConsumable only send SDK
 * logs when the matching log flag is on. onPurchase and onQueryConsumable log success or failure
 * under separate flags. The class extends Util, so subclasses inherit its encrypting receipt
 * builders.
 */
package com.dranoto.sdk.billing;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.billing.onestore.OneStorePurchaseManagerImp;
import com.dranoto.sdk.billing.onestoreex.OneStoreExPurchaseManagerImp;
import com.dranoto.sdk.billing.playstore.GooglePurchaseManagerImp;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.SDKLogManager;
import com.dranoto.sdk.util.Utils;

public class PurchaseManager extends Util implements BillingResult {

    /**
     * The static block runs once, during class initialization, when getInstance first touches
     * LazyHolder. The JVM serializes that initialization, so the instance is never built twice.
     */
    private static class LazyHolder {
        private static PurchaseManager INSTANCE;

        static {
            // PangApplication.getApplication() must already return the application before the
            // first getInstance call, or this block cannot read the package name.
            switch (Utils.PackageUtil.getStoreByPackageName(PangApplication.getApplication().getPackageName())) {
                case Utils.PackageUtil.FROM_PLAY_STORE:
                    INSTANCE = new GooglePurchaseManagerImp();
                    break;

                case Utils.PackageUtil.FROM_ONE_STORE:
                    // A true value for the "onestore_externalbilling" resource selects
                    // OneStoreExPurchaseManagerImp.
                    boolean isExternal = Utils.ResourceProvider.getBoolean(PangApplication.getApplication(), "onestore_externalbilling");
                    INSTANCE = isExternal ? new OneStoreExPurchaseManagerImp() : new OneStorePurchaseManagerImp();
                    break;

                default:
                    // getInstance then returns null for the life of the process, so callers must
                    // check for it.
                    INSTANCE = null;
                    break;
            }
        }
    }

    public static PurchaseManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Protected so that instances come from subclasses.
     */
    protected PurchaseManager() {

    }

    /**
     * In this class purchase only sends a log when FLAG_PURCHASE is set. It never calls the listener.
     */
    public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel, BillingCallback<BillingCallback.PurchaseResult> listener) {
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_PURCHASE)) {
            SDKLog.Builder builder = new SDKLog.Builder(SDKLogManager.FLAG_PURCHASE, "purchase");
            builder.put("productId", productId)
                    .put("channel", channel)
                    .put("payload", payload);

            // Build type and debuggable are added only when the build config can be read;
            // otherwise the log goes out without them.
            Utils.BuildConfigUtil.BuildConfigValue values = Utils.BuildConfigUtil.getBuildConfigValue(activity);
            if (null != values) {
                builder.put("buildType", values.getBuildType())
                        .put("debugable", values.isDebuggable());
            }

            builder.build().send(null);
        }
    }

    public void consume(@NonNull Activity activity, @NonNull String productId, @NonNull String orderId, BillingCallback<BillingCallback.ConsumeResult> listener) {

    }

    public void consume(@NonNull Activity activity, @NonNull ConsumableReceipt consumableReceipt, BillingCallback<BillingCallback.ConsumeResult> listener) {

    }

    /**
     * Only logs under FLAG_CONSUMABLE. The listener is never called here.
     */
    public void queryConsumable(@NonNull Activity activity, BillingCallback<BillingCallback.QueryResult> listener) {
        if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_CONSUMABLE)) {
            new SDKLog.Builder(SDKLogManager.FLAG_CONSUMABLE, "queryConsumable")
                    .build()
                    .send(null);
        }
    }

    /**
     * Success logs the full result string under FLAG_PURCHASE_RESULT, and failure logs the message
     * and code under FLAG_PURCHASE_ERROR.
     */
    protected void onPurchase(BillingCallback.PurchaseResult purchaseResult) {
        if (purchaseResult.isSuccess()) {
            if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_PURCHASE_RESULT)) {
                new SDKLog.Builder(SDKLogManager.FLAG_PURCHASE_RESULT, "onPurchase")
                        .put("result", purchaseResult.getPurchaseResult())
                        .build()
                        .send(null);
            }
        } else {
            if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_PURCHASE_ERROR)) {
                new SDKLog.Builder(SDKLogManager.FLAG_PURCHASE_ERROR, "onPurchaseError")
                        .put("message", purchaseResult.getMessage())
                        .put("response", purchaseResult.getResponse())
                        .build()
                        .send(null);
            }
        }
    }

    protected void onConsume(BillingCallback.ConsumeResult consumeResult) {

    }

    /**
     * Unlike onPurchase, a successful query logs only its name and none of the result data. A
     * failure logs the message and response code under FLAG_CONSUMABLE_ERROR.
     */
    protected void onQueryConsumable(BillingCallback.QueryResult queryResult) {
        if (queryResult.isSuccess()) {
            if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_CONSUMABLE_RESULT)) {
                new SDKLog.Builder(SDKLogManager.FLAG_CONSUMABLE_RESULT, "onQueryConsumable")
                        .build()
                        .send(null);
            }

        } else {
            if (SDKLogManager.hasLogFlag(SDKLogManager.FLAG_CONSUMABLE_ERROR)) {
                new SDKLog.Builder(SDKLogManager.FLAG_CONSUMABLE_ERROR, "onQueryConsumableError")
                        .put("message", queryResult.getMessage())
                        .put("response", queryResult.getResponse())
                        .build()
                        .send(null);
            }

        }
    }
}
