// Stand-in for ONE store's IAP client (com.onestore.iap.api.PurchaseClient), talking in-process to
// the stand-in ONE store (standin.StoreLedger.ONE_STORE and its purchase screen
// standin.OneStorePurchaseActivity) instead of ONE store's service app. Answers come on the main
// thread. Unpaid by default: billing supported, products answered for the ids asked, nothing owned,
// and the purchase flow ends with the store screen's "user canceled" through handlePurchaseData.
// Like the real client it is given the app's public key and checks the signature of purchase data
// (SHA1withRSA, base64 X.509) against it: purchase data that fails is refused (onError, code 9) or,
// in a purchase query, left out.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import standin.OneStorePurchaseActivity;
import standin.StoreLedger;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    /** The failures every request can answer with. */
    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryProductsListener extends ErrorListener {
        void onSuccess(List<ProductDetail> productDetails);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    private final String mPublicKey;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;
    private PurchaseFlowListener mPurchaseFlowListener;

    public PurchaseClient(Context context, String base64PublicKey) {
        mPublicKey = base64PublicKey;
    }

    /** The stand-in store is always present: the connection is made and reported on the main thread. */
    public void connect(final ServiceConnectionListener listener) {
        mConnected = true;
        mMainHandler.post(listener::onConnected);
    }

    public void terminate() {
        mConnected = false;
        mPurchaseFlowListener = null;
    }

    public void isBillingSupportedAsync(int apiVersion, BillingSupportedListener listener) {
        post(listener, listener::onSuccess);
    }

    public void queryProductsAsync(int apiVersion, ArrayList<String> productIdList, String productType,
            QueryProductsListener listener) {
        List<ProductDetail> products = new ArrayList<>();
        for (String productId : productIdList) products.add(new ProductDetail(productId, productType));
        post(listener, () -> listener.onSuccess(products));
    }

    /** Opens the store's purchase screen for result; its answer comes back through handlePurchaseData. */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
            String productName, String productType, String developerPayload, String gameUserId,
            boolean promotionApplicable, PurchaseFlowListener listener) {
        if (!mConnected) {
            listener.onErrorRemoteException();
            return;
        }
        mPurchaseFlowListener = listener;
        activity.startActivityForResult(
                OneStorePurchaseActivity.newIntent(activity, productId, productName, developerPayload),
                requestCode);
    }

    /**
     * Hands the purchase screen's answer to the purchase flow's listener. False when there is no
     * answer or no purchase flow waiting for one.
     */
    public boolean handlePurchaseData(Intent data) {
        PurchaseFlowListener listener = mPurchaseFlowListener;
        if (data == null || listener == null) return false;
        mPurchaseFlowListener = null;

        int code = data.getIntExtra(OneStorePurchaseActivity.EXTRA_CODE, IapResult.RESULT_ERROR);
        if (code != 0) {
            listener.onError(new IapResult(code, data.getStringExtra(OneStorePurchaseActivity.EXTRA_DESCRIPTION)));
            return true;
        }
        String purchaseData = data.getStringExtra(OneStorePurchaseActivity.EXTRA_PURCHASE_DATA);
        if (!verify(purchaseData, data.getStringExtra(OneStorePurchaseActivity.EXTRA_SIGNATURE))) {
            listener.onError(new IapResult(IapResult.RESULT_SECURITY_ERROR,
                    "The purchase data failed the signature check."));
            return true;
        }
        try {
            listener.onSuccess(new PurchaseData(purchaseData));
        } catch (JSONException e) {
            listener.onError(new IapResult(IapResult.RESULT_ERROR, "Bad purchase data."));
        }
        return true;
    }

    /** The store's owned purchases whose signature passes the check. */
    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        List<PurchaseData> purchases = new ArrayList<>();
        for (String[] owned : StoreLedger.ONE_STORE.owned()) {
            if (!verify(owned[0], owned[1])) continue;
            try {
                purchases.add(new PurchaseData(owned[0]));
            } catch (JSONException e) {
                post(listener, () -> listener.onError(new IapResult(IapResult.RESULT_ERROR, "Bad purchase data.")));
                return;
            }
        }
        post(listener, () -> listener.onSuccess(purchases, productType));
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        boolean consumed = StoreLedger.ONE_STORE.consume(purchaseData.getPurchaseToken());
        post(listener, () -> {
            if (consumed) listener.onSuccess(purchaseData);
            else listener.onError(new IapResult(IapResult.RESULT_ITEM_NOT_OWNED, "The item is not owned."));
        });
    }

    /**
     * Opens the install or update page of ONE store's service app. The stand-in store ships inside
     * the app and never asks for an update, so there is nothing to open.
     */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    /** Runs the answer on the main thread while connected; a request when not connected fails as remote. */
    private void post(ErrorListener listener, Runnable answer) {
        if (!mConnected) {
            mMainHandler.post(listener::onErrorRemoteException);
            return;
        }
        mMainHandler.post(() -> {
            if (mConnected) answer.run();
        });
    }

    private boolean verify(String data, String signature) {
        if (mPublicKey == null || data == null || signature == null) return false;
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
