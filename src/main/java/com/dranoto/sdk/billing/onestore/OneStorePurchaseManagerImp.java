/*
 * Implements the PurchaseManager operations for OneStore by starting OneStoreActivity with an
 * operation-specific intent and keeping the caller's callback. Each operation kind has its own
 * callback field, and a new request replaces the stored callback of its kind, so a result reaches
 * the most recent caller of that kind. The activity reports back through the protected on*
 * methods, which run the base handling first and then forward the result when a callback is
 * stored.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

public final class OneStorePurchaseManagerImp extends PurchaseManager {
  private static final String TAG = "OneStorePurchaseManager";

  /**
   * These callbacks are not cleared after a result is delivered, so they stay in place until a new
   * request of the same kind replaces them.
   */
  private BillingCallback<BillingCallback.PurchaseResult> mPurchaseCallback;
  private BillingCallback<BillingCallback.QueryResult> mQueryCallback;
  private BillingCallback<BillingCallback.ConsumeResult> mConsumeCallback;

  @Override
  public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel, BillingCallback<BillingCallback.PurchaseResult> callback) {
    super.purchase(activity, productId, payload, channel, callback);

    mPurchaseCallback = callback;
    activity.startActivity(OneStoreActivity.getPurchaseIntent(activity, productId, payload, channel));
  }

  @Override
  protected void onPurchase(BillingCallback.PurchaseResult result) {
    super.onPurchase(result);
    if (mPurchaseCallback != null) {
      mPurchaseCallback.onResult(result);
    }
  }

  @Override
  public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
    super.queryConsumable(activity, callback);

    mQueryCallback = callback;
    activity.startActivity(OneStoreActivity.getQueryConsumableIntent(activity));
  }

  @Override
  protected void onQueryConsumable(BillingCallback.QueryResult result) {
    super.onQueryConsumable(result);
    if (mQueryCallback != null) {
      mQueryCallback.onResult(result);
    }
  }

  @Override
  public void consume(Activity activity, @NonNull String productId, @NonNull String orderId, BillingCallback<BillingCallback.ConsumeResult> callback) {
    super.consume(activity, productId, orderId, callback);
    // Wraps the product and order ids in a ConsumableReceipt and delegates to the receipt
    // overload, which stores the callback and starts the activity.
    consume(activity, new ConsumableReceipt(productId, orderId), callback);
  }


  @Override
  public void consume(Activity activity, @NonNull ConsumableReceipt consumableReceipt, BillingCallback<BillingCallback.ConsumeResult> callback) {
    super.consume(activity, consumableReceipt, callback);
    mConsumeCallback = callback;
    activity.startActivity(OneStoreActivity.getConsumeIntent(activity, consumableReceipt));
  }

  @Override
  protected void onConsume(BillingCallback.ConsumeResult result) {
    super.onConsume(result);
    if (mConsumeCallback != null) {
      mConsumeCallback.onResult(result);
    }
  }
}
