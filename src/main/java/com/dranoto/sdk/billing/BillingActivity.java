/*
 * An abstract in-app billing activity that gives subclasses static helpers and turns error codes
 * into messages. The helpers pass straight to Util, which builds payload JSON and encrypted
 * receipt strings. Subclasses implement the two-argument onStoreError. They can call the
 * one-argument form, which looks up a fixed English message for a BillingResult code and forwards
 * the code and the message together.
 */
package com.dranoto.sdk.billing;

import com.dranoto.sdk.PangSdkActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BillingActivity}
 * 인앱 결제를 위한 최상위 활동 클래스입니다.
 * 이 클래스는 {@link BillingResult} 인 터페이스를 상속합니다.
 */
public abstract class BillingActivity extends PangSdkActivity implements BillingResult {

    /**
     * Key strings and codes shared with subclasses; nothing in this class reads them.
     */
    protected static final String EXTRA_PAYLOAD = "extra_payload";
    protected static final String EXTRA_PRODUCT_ID = "extra_product_id";
    protected static final String EXTRA_CHANNEL = "extra_channel";
    protected static final String EXTRA_PROCESS = "extra_process";
    protected static final String EXTRA_CONSUMABLE = "extra_consumable";

    protected static final int PURCHASE_REQUEST_CODE = 1001;
    protected static final int PROC_HISTORY = 0;
    protected static final int PROC_PURCHASE = 1;
    protected static final int PROC_CONSUME = 2;
    /**
     * PROC_ERROR is negative, so it cannot clash with the PROC_HISTORY, PROC_PURCHASE and
     * PROC_CONSUME values 0 to 2.
     */
    protected static final int PROC_ERROR = -1;

    /**
     * Delegates to Util, which puts the first argument under key "o" and the channel under key
     * "c".
     */
    protected static JSONObject getPayloadJsonObject(final String userInfoToken, final String channel) throws JSONException {
        return Util.getPayloadJsonObject(userInfoToken, channel);
    }

    /**
     * Encrypts the signature string on its own, with no JSON body around it.
     */
    protected static String getPurchaseReceipt(final String signature) throws Exception{
        return Util.getPurchaseReceipt(signature);
    }

    /**
     * Util puts purchaseData under "billing_token" and signature under "receipt" before
     * encrypting, so swapping the arguments swaps the fields.
     */
    protected static String getPurchaseReceipt(final String purchaseData, final String signature) throws Exception {
        return Util.getPurchaseReceipt(purchaseData, signature);
    }

    /**
     * Builds a body from market, userToken and the receipt array, then encrypts it; see
     * Util.getConsumableReceipt.
     */
    protected static String getConsumableReceipt(final String market, final JSONArray receipt, String userToken) throws Exception {
        return Util.getConsumableReceipt(market, receipt, userToken);
    }

    /**
     * For example, code 12 (PURCHASE_INVALID_PRODUCT_ID) becomes "Invalid product id".
     */
    protected void onStoreError(int errorCode) {
        String message;
        switch (errorCode) {
            case BillingResult.INIT_SERVICE_DISCONNECTED:
                message = "Service disconnected";
                break;

            case BillingResult.INIT_NULL_PARAMETER:
                message = "Parameter is null";
                break;

            case BillingResult.INIT_PARSING_PAYLOAD:
                message = "Parsing error : payload";
                break;

            case BillingResult.INIT_NULL_PRODUCT_ID:
                message = "Product id is null";
                break;

            case BillingResult.INIT_NOT_FOUND_KEY:
                message = "not found purchase key in string resources";
                break;

            case BillingResult.PARSING_PURCHASE_RESULT:
                message = "Parsing error : purchase result data";
                break;

            case BillingResult.PURCHASE_INVALID_PRODUCT_ID:
                message = "Invalid product id";
                break;

            case BillingResult.PARSING_QUERY_RESULT:
                message = "Parsing error : query result data";
                break;

            case BillingResult.ONE_STORE_NEED_UPDATE:
                message = "need to update OneStore service app";
                break;

            case BillingResult.ONE_STORE_SECURITY:
                message = "Abnormal app requested purchase";
                break;

            case BillingResult.ONE_STORE_REMOTE:
                message = "Unable to connect to one store service";
                break;

            case BillingResult.REQUEST_SERVER_ERROR:
                message = "server error";
                break;

            case BillingResult.REQUEST_NETWORK_ERROR:
                message = "network error";
                break;

            // INIT_THIRD_BILLING has no case of its own, so it lands here along with any code not
            // defined in BillingResult.
            default:
                message = "Unknown error";
                break;
        }

        // The original code is passed on unchanged, so the subclass can still branch on it after
        // the message lookup.
        onStoreError(errorCode, message);
    }

    protected abstract void onStoreError(int errorCode, String message);
}
