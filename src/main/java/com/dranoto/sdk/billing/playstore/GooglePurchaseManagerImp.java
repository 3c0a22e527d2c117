/*
 * Implements the PurchaseManager operations for the Play store by starting GooglePurchaseActivity
 * with an intent for the matching process. The caller's callback is kept in one field per kind of
 * operation. The activity later reports back through onPurchase, onQueryConsumable or onConsume,
 * and each of these runs the superclass hook and then forwards the result to the stored callback.
 * Only one callback per kind is held, so starting a second purchase, query or consume before the
 * first reports replaces the earlier callback.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;

public final class GooglePurchaseManagerImp extends PurchaseManager {
	private static final String TAG = "GooglePurchaseManagerImp";

	@Override public void purchase(Activity activity,
								   @NonNull String sku,
								   @NonNull String userId,
								   @NonNull String channel,
								   BillingCallback<BillingCallback.PurchaseResult> callback) {
		super.purchase(activity, sku, userId, channel, callback);
		mPurchaseCallback = callback;
		activity.startActivity(GooglePurchaseActivity.getPurchaseIntent(activity, sku, userId, channel));
	}

	private BillingCallback<BillingCallback.PurchaseResult> mPurchaseCallback;
	@Override protected void onPurchase(BillingCallback.PurchaseResult result) {
		super.onPurchase(result);
		// With a null callback the result reaches only the superclass hook.
		if (mPurchaseCallback != null) mPurchaseCallback.onResult(result);
	}

	@Override public void queryConsumable(Activity activity,
										  BillingCallback<BillingCallback.QueryResult> callback) {
		super.queryConsumable(activity, callback);
		mQueryCallback = callback;
		activity.startActivity(GooglePurchaseActivity.getQueryConsumableIntent(activity));
	}

	private BillingCallback<BillingCallback.QueryResult> mQueryCallback;
	@Override protected void onQueryConsumable(BillingCallback.QueryResult result) {
		super.onQueryConsumable(result);
		if (mQueryCallback != null) mQueryCallback.onResult(result);
	}

	@Override public void consume(@NonNull Activity activity,
								  @NonNull String productId,
								  @NonNull String orderId,
								  BillingCallback<BillingCallback.ConsumeResult> callback) {
		super.consume(activity, productId, orderId, callback);
		// Wraps the single product id and order id in a ConsumableReceipt and passes it to the
		// receipt overload, which stores the callback and starts the activity.
		consume(activity, new ConsumableReceipt(productId, orderId), callback);
	}

	@Override public void consume(@NonNull Activity activity,
								  @NonNull ConsumableReceipt receipt,
								  BillingCallback<BillingCallback.ConsumeResult> callback) {
		super.consume(activity, receipt, callback);
		mConsumeCallback = callback;
		activity.startActivity(GooglePurchaseActivity.getConsumeIntent(activity, receipt));
	}

	private BillingCallback<BillingCallback.ConsumeResult> mConsumeCallback;
	@Override protected void onConsume(BillingCallback.ConsumeResult result) {
		super.onConsume(result);
		// Runs on the activity's report, after consumption or an error, with the success count or
		// error code.
		if (mConsumeCallback != null) mConsumeCallback.onResult(result);
	}
}
