/*
 * Purchase manager for this store. purchase launches OneStoreExActivity and keeps the callback;
 * the activity later calls onPurchase, which forwards the result. queryConsumable and consume send
 * OneExQueryConsume and OneExConsume server requests and route every outcome through
 * onQueryConsumable or onConsume to the callback stored for that operation. Each call overwrites
 * its stored callback, so results reach the most recent caller's callback.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.OneExConsume;
import com.dranoto.sdk.network.vo.OneExQueryConsume;

public final class OneStoreExPurchaseManagerImp extends PurchaseManager {

    private static final String TAG = "OneStorePurchaseManagerImp";
    /**
     * One stored callback per operation type, set when the operation starts and read when its
     * result arrives.
     */
    private BillingCallback<BillingCallback.PurchaseResult> mPurchaseCallback;
    private BillingCallback<BillingCallback.QueryResult> mQueryCallback;
    private BillingCallback<BillingCallback.ConsumeResult> mConsumeCallback;

    @Override
    public void purchase(Activity activity, @NonNull String productCode, @NonNull final String userId, @NonNull final String userToken, BillingCallback<BillingCallback.PurchaseResult> callback) {
        super.purchase(activity, productCode, userId, userToken, callback);

        mPurchaseCallback = callback;
        // The result comes back asynchronously when the activity calls onPurchase on the
        // PurchaseManager singleton.
        activity.startActivity(OneStoreExActivity.getPurchaseIntent(activity, productCode, userId, userToken));
    }

    @Override
    protected void onPurchase(BillingCallback.PurchaseResult result) {
        super.onPurchase(result);

        if (mPurchaseCallback != null) mPurchaseCallback.onResult(result);
    }

    @Override
    public void queryConsumable(Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        super.queryConsumable(activity, callback);

        mQueryCallback = callback;
        (new OneExQueryConsume()).send(new Request.OnRequestListener<OneExQueryConsume>() {
            @Override
            public void onResponse(OneExQueryConsume response) {
                BillingCallback.QueryResult result;
                // A successful response with a receipt is parsed using the stored user token; a
                // successful empty or null receipt yields a result built with null; a failed
                // response becomes REQUEST_SERVER_ERROR with "code:message".
                if (response.isSuccess()) {
                    if (response.getReceipt() != null && response.getReceipt().length() != 0) {
                        try {
                            // Any parse exception is turned into a PARSING_QUERY_RESULT error
                            // rather than propagated.
                            result = new BillingCallback.QueryResult(getConsumableReceipt("onestore", response.getReceipt(), getAppData().getUserToken()));
                        } catch (Exception e) {
                            result = new BillingCallback.QueryResult(PARSING_QUERY_RESULT, "Parsing error : query result data");
                        }
                    } else {
                        result = new BillingCallback.QueryResult(null);
                    }
                } else {
                    result = new BillingCallback.QueryResult(REQUEST_SERVER_ERROR, response.getErrorCode() + ":" + response.getErrorMsg());
                }

                onQueryConsumable(result);
            }

            @Override
            public void onError(OneExQueryConsume errorResponse) {
                onQueryConsumable(new BillingCallback.QueryResult(REQUEST_NETWORK_ERROR, errorResponse.getErrorMsg()));
            }
        });
    }

    @Override
    protected void onQueryConsumable(BillingCallback.QueryResult result) {
        super.onQueryConsumable(result);

        if (mQueryCallback != null) mQueryCallback.onResult(result);
    }

    @Override
    public void consume(Activity activity, @NonNull String productCode, @NonNull String productToken, BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, productCode, productToken, callback);
        // Wraps the single product code and token in a ConsumableReceipt and delegates, so the
        // base class sees both consume calls.
        consume(activity, new ConsumableReceipt(productCode, productToken), callback);
    }

    @Override
    public void consume(Activity activity, @NonNull ConsumableReceipt items, BillingCallback<BillingCallback.ConsumeResult> callback) {
        super.consume(activity, items, callback);

        mConsumeCallback = callback;

        // An empty receipt is answered at once with INIT_NULL_PARAMETER and no request is sent;
        // the callback still fires.
        if (items.isEmpty()) onConsume(new BillingCallback.ConsumeResult(INIT_NULL_PARAMETER, "Parameter is null"));
        else
            (new OneExConsume(items.toJSONArray())).send(new Request.OnRequestListener<OneExConsume>() {
                @Override
                public void onResponse(OneExConsume response) {
                    // On success the result carries the server's count of consumed items.
                    BillingCallback.ConsumeResult result = response.isSuccess() ? new BillingCallback.ConsumeResult(response.getSuccess_count()) : new BillingCallback.ConsumeResult(REQUEST_SERVER_ERROR, response.getErrorCode() + ":" + response.getErrorMsg());
                    onConsume(result);
                }

                @Override
                public void onError(OneExConsume errorResponse) {
                    onConsume(new BillingCallback.ConsumeResult(REQUEST_NETWORK_ERROR,
                            errorResponse.getErrorMsg()));
                }
            });
    }

    @Override
    protected void onConsume(BillingCallback.ConsumeResult result) {
        super.onConsume(result);

        if (mConsumeCallback != null) mConsumeCallback.onResult(result);
    }
}
