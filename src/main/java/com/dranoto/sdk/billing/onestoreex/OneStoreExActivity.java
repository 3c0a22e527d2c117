/*
 * Runs a store purchase inside a WebView. onCreate reads the extras set by getPurchaseIntent,
 * builds a payload JSON and sends a BillingPayload request; on success loadPurchasePage loads the
 * billing page with the returned token and device details, or a dranoto_sdk URL carried in the
 * intent data. The page reports its outcome through the JavaScript object "IamPort"
 * (WebInterface.onResult), which hands a PurchaseResult to the purchase manager and closes the
 * activity. Every setup or request failure goes through onStoreError, which reports the error and
 * finishes. mainWebView is created in onCreate and reused by loadPurchasePage and onNewIntent.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dranoto.sdk.billing.BillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneStoreExActivity extends BillingActivity {

    private static final String APP_SCHEME = "dranoto_sdk";
    private static final String TAG = "OneStoreExActivity";
    private WebView mainWebView;
    private OneStoreExPurchaseManagerImp mImp;

    /**
     * Lazily caches the PurchaseManager singleton cast to this store's implementation; if the
     * singleton is another subclass the cast throws ClassCastException.
     */
    private OneStoreExPurchaseManagerImp getImp() {
        if (mImp == null) mImp = (OneStoreExPurchaseManagerImp) PurchaseManager.getInstance();
        return mImp;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }

        String productCode = intent.getStringExtra(EXTRA_PRODUCT_ID);
        String userId = getIntent().getStringExtra(EXTRA_PAYLOAD);
        String channel = getIntent().getStringExtra(EXTRA_CHANNEL);

        // Any missing extra reports INIT_NULL_PARAMETER and finishes; the else branch keeps the
        // rest of setup from running in that case.
        if (productCode == null || userId == null || channel == null)
            onStoreError(INIT_NULL_PARAMETER);
        else {
            JSONObject jsonObject;
            try {
                // A payload that cannot be built is reported as INIT_PARSING_PAYLOAD, and the
                // return skips WebView setup and the server request.
                jsonObject = getPayloadJsonObject(userId, channel);
            } catch (JSONException e) {
                e.printStackTrace();
                onStoreError(INIT_PARSING_PAYLOAD);
                return;
            }

            // Setup WebView
            mainWebView = new WebView(this);
            mainWebView.setWebViewClient(new InicisWebViewClient(this));

            mainWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                    PangSdkDialog.showMessageDialog(OneStoreExActivity.this, null,
                            message, null, null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            });
                    return true;
                }
            });

            WebSettings mWebSettings = mainWebView.getSettings();
            mWebSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
            mWebSettings.setJavaScriptEnabled(true);
            // Page script reaches WebInterface as window.IamPort; only its @JavascriptInterface
            // methods are callable from the page.
            mainWebView.addJavascriptInterface(new WebInterface(), "IamPort");

            // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, hence the
            // version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(mainWebView, true);
            }

            (new BillingPayload("onestore", productCode, jsonObject)).send(
                    new Request.OnRequestListener<BillingPayload>() {
                        @Override
                        public void onResponse(BillingPayload response) {
                            if (!response.isSuccess()) {
                                onStoreError(REQUEST_SERVER_ERROR, response.getErrorCode() + ":" + response.getErrorMsg());
                                return;
                            }
                            // The page is loaded only after the server hands back a billing token,
                            // so nothing is shown before this response.
                            loadPurchasePage(response.getData().getBilling_token());
                        }

                        @Override
                        public void onError(BillingPayload errorResponse) {
                            onStoreError(REQUEST_NETWORK_ERROR);
                        }
                    });
        }
    }

    private void loadPurchasePage(String billing_token) {
        try {
            // Encoding keeps characters such as '+', '/' or '=' in the token from breaking the
            // query string; if encoding throws, the raw token is used.
            billing_token = URLEncoder.encode(billing_token, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Uri caller = getIntent().getData();
        // Builds "?install=<installer>&sim=<operator>&adid=<ad id>&billing_token=<encoded token>",
        // appended to the configured billing page URL below.
        String getParams = "?install=" + Utils.PackageUtil.getInstallerPackageName(this)
                + "&sim=" + getSimOperator()
                + "&adid=" + getGoogleAdID()
                + "&billing_token=" + billing_token;

        // The WebView becomes the content only now, after the token request has succeeded.
        setContentView(mainWebView);
        if (caller != null) {
            String url = caller.toString();
            PangLog.dd(TAG, "onCreate: " + url);
            if (url.startsWith(APP_SCHEME)) {
                // strip the "dranoto_sdk://" prefix
                url = url.substring((APP_SCHEME + "://").length());
                mainWebView.loadUrl(url);
                return;
            }
        }
        PangLog.dd(TAG, "url=" + Constants.getOneExBillingPage() + getParams);
        mainWebView.loadUrl(Constants.getOneExBillingPage() + getParams);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Lets a later intent with a dranoto_sdk URL load its remainder in the existing WebView
        // instead of starting a new page flow; other URLs are ignored.
        String url = intent.getDataString();
        if (url != null && url.startsWith(APP_SCHEME)) {
            // strip the "dranoto_sdk://" prefix
            url = url.substring((APP_SCHEME + "://").length());
            PangLog.dd(TAG, "onNewIntent: " + url);
            mainWebView.loadUrl(url);
        }
    }

    @Override
    protected void onStoreError(int errorCode, @Nullable String errorMsg) {
        PangLog.dd(TAG, errorCode + " / " + errorMsg);
        // Reports the failure to the manager before finishing, so the caller's purchase callback
        // always hears about setup and request errors.
        getImp().onPurchase(new BillingCallback.PurchaseResult(errorCode, errorMsg));
        finish();
    }

    private String getSimOperator() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the operator code only when the SIM is ready; otherwise, or without a
        // TelephonyManager, the placeholder is sent.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY ? tm.getSimOperator()
                : "UNKNOWN_SIM_OPERATOR";
    }

    private String getGoogleAdID() {
        try {
            // Any exception, or a null info, falls back to the placeholder so the page URL is
            // always built.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
            if (adInfo != null) return adInfo.getId();
        } catch (Exception ignore) { }
        return "UNKNOWN_ADID";
    }

    public class WebInterface {

        @JavascriptInterface
        public void onResult(boolean result, String message){
            PangLog.dd(TAG, "onResult: " + result + " / " + message);
            if(result){
                try{
                    getImp().onPurchase(
                            new BillingCallback.PurchaseResult(getPurchaseReceipt(message)));
                }catch(Exception e){
                    e.printStackTrace();
                    onStoreError(PARSING_PURCHASE_RESULT);
                    return ;
                }
            }else{
                getImp().onPurchase(new BillingCallback.PurchaseResult(INIT_THIRD_BILLING, message));
            }
            finish();
        }
    }

    /**
     * userId travels as EXTRA_PAYLOAD and userToken as EXTRA_CHANNEL; onCreate reads them back
     * under those keys as userId and channel.
     */
    static Intent getPurchaseIntent(@NonNull Activity activity, @NonNull String productId, @NonNull String userId, @NonNull String userToken) {
        return createIntent(activity)
                .setClass(activity, OneStoreExActivity.class)
                .putExtra(EXTRA_PROCESS, PROC_PURCHASE)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PAYLOAD, userId)
                .putExtra(EXTRA_CHANNEL, userToken);
    }
}
