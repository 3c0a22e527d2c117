/*
 * Drives one OneStore billing operation through a chain of asynchronous PurchaseClient callbacks
 * set up in onCreate. After the intent extras are checked, the client connects, and the connection
 * triggers a billing-support check. For a purchase, the check leads to a product query, then a
 * server request for a billing token, then the store purchase flow. For a history query or a
 * consume, it leads to a query of unconsumed purchases, which are reported or consumed. The fields
 * mProcess, mClient, mProductId, mJsonPayload and mBillingToken carry state between these
 * callbacks, so each is set before the callback that reads it runs. Results and errors go to the
 * OneStorePurchaseManagerImp singleton, then the activity finishes and onDestroy terminates the
 * client.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.ProductDetail;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.dranoto.sdk.billing.BillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one OneStore operation, chosen by the EXTRA_PROCESS extra: PROC_HISTORY queries unconsumed
 * purchases, PROC_PURCHASE purchases, PROC_CONSUME consumes. It reports through the purchase
 * manager and then finishes.
 */
public final class OneStoreActivity extends BillingActivity {
  private static final String TAG = "OneStoreActivity";

  /**
   * Market name sent with the server billing payload and also embedded in the receipt string built
   * for history results.
   */
  public static final String MARKET_NAME = "onestore";

  /**
   * API version passed to every PurchaseClient call in this class.
   */
  private final static int IAP_API_VERSION = 5;
  /**
   * Created in onCreate only after all input checks pass, so it stays null when onCreate returns
   * early; onDestroy checks for that.
   */
  private PurchaseClient mClient;
  private OneStorePurchaseManagerImp mImp;
  /**
   * Lazily casts the shared PurchaseManager instance and caches it; this assumes the singleton is
   * a OneStorePurchaseManagerImp, otherwise the cast throws ClassCastException.
   */
  private OneStorePurchaseManagerImp getImp() {
    if (mImp == null) {
      mImp = (OneStorePurchaseManagerImp) PurchaseManager.getInstance();
    }
    return mImp;
  }
  /**
   * Billing token taken from the server response just before the purchase flow is launched, and
   * read when the flow succeeds to build the purchase receipt.
   */
  private String mBillingToken;
  private String mProductId;
  /**
   * Built from the payload and channel extras; it is sent to the server inside the BillingPayload
   * and also handed to the store as the developer payload string.
   */
  private JSONObject mJsonPayload;
  /**
   * Selects the operation; onCreate, the shared listeners, checkPurchaseHistory and onStoreError
   * all branch on it to decide the next step and which callback receives the result.
   */
  private int mProcess;

  /**
   * Set only for PROC_CONSUME; getOrderId(productId) on it supplies the order id that each
   * unconsumed purchase must match to be consumed.
   */
  private ConsumableReceipt mConsumableReceipt;

  public OneStoreActivity() {
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent i = getIntent();
    // A missing extra yields PROC_ERROR, which falls to the default branch.
    mProcess = i.getIntExtra(EXTRA_PROCESS, PROC_ERROR);
    switch (mProcess) {
      case PROC_PURCHASE:
        mProductId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        String payload = getIntent().getStringExtra(EXTRA_PAYLOAD);
        String channel = getIntent().getStringExtra(EXTRA_CHANNEL);
        // All three extras are required before anything touches the store; INIT_NULL_PARAMETER
        // marks missing input.
        if (mProductId == null || payload == null || channel == null) {
          onStoreError(INIT_NULL_PARAMETER);
          return;
        }
        try {
          mJsonPayload = getPayloadJsonObject(payload, channel);
        } catch (JSONException e) {
          e.printStackTrace();
          onStoreError(INIT_PARSING_PAYLOAD);
          return;
        }
        break;
      case PROC_HISTORY:
        break;
      case PROC_CONSUME:
        mConsumableReceipt = getIntent().getParcelableExtra(EXTRA_CONSUMABLE);
        // INIT_NULL_PARAMETER is also used for a missing or empty receipt, since there would be
        // nothing to match purchases against.
        if (mConsumableReceipt == null || mConsumableReceipt.isEmpty()) {
          onStoreError(INIT_NULL_PARAMETER);
          return;
        }
        break;
      default:
        // An unknown process value finishes without any result callback, because onStoreError only
        // reports for the three processes.
        PangLog.e(TAG, "onCreate: invalid call activity");
        finish();
        return;
    }

    // The client cannot be built without the public key; INIT_NOT_FOUND_KEY is reported before any
    // connection is made.
    String publicKey = Utils.ResourceProvider.getString(this, "onestore_public_key");
    if (TextUtils.isEmpty(publicKey)) {
      onStoreError(INIT_NOT_FOUND_KEY);
      return;
    }
    // Call chain: connect, then onConnected checks billing support, then PROC_PURCHASE queries
    // the product and PROC_HISTORY and PROC_CONSUME query purchase history.
    mClient = new PurchaseClient(this, publicKey);

    // The listeners are declared in reverse order of use because each later one captures an
    // earlier one. The product listener launches the purchase flow with this listener, the
    // billing-support listener queries products with the product listener, and the connection
    // listener checks support with the billing-support listener.
    final PurchaseClient.PurchaseFlowListener mPurchaseFlowListener =
        new PurchaseClient.PurchaseFlowListener() {
          @Override
          public void onSuccess(PurchaseData purchaseData) {
            PangLog.d(TAG, "launchPurchaseFlowAsync onSuccess");
            PangLog.dd(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            try {
              // mBillingToken was set from the server response before the purchase flow was
              // launched, so it is available here. Any failure while building or delivering the
              // receipt becomes PARSING_PURCHASE_RESULT.
              getImp().onPurchase(new BillingCallback.PurchaseResult(
                  getPurchaseReceipt(mBillingToken, purchaseData.getPurchaseData())));
              finish();
            } catch (Exception e) {
              e.printStackTrace();
              onStoreError(PARSING_PURCHASE_RESULT);
            }
          }

          @Override
          public void onError(IapResult iapResult) {
            PangLog.ee(TAG, "launchPurchaseFlowAsync onError, " + iapResult.toString());
            onStoreError(iapResult.getCode(), iapResult.getDescription());
          }

          @Override
          public void onErrorRemoteException() {
            PangLog.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            OneStoreActivity.this.onStoreErrorRemoteException();
          }

          @Override
          public void onErrorSecurityException() {
            PangLog.e(TAG, "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            OneStoreActivity.this.onStoreErrorSecurityException();
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.e(TAG, "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }
        };

    final PurchaseClient.QueryProductsListener mQueryProductsListener =
        new PurchaseClient.QueryProductsListener() {
          @Override
          public void onSuccess(List<ProductDetail> productList) {
            PangLog.dd(TAG, "onSuccess: " + String.valueOf(productList.get(0)));
            ProductDetail productDetail = productList.get(0);

            switch (mProcess) {
              case PROC_PURCHASE:
                // The product lookup succeeded, so the server is now asked for a billing token,
                // using the market name, product id and JSON payload, before the store purchase
                // screen opens.
                BillingPayload payload = new BillingPayload(
                    MARKET_NAME, mProductId, mJsonPayload);
                payload.send(new Request.OnRequestListener<BillingPayload>() {
                  @Override
                  public void onResponse(BillingPayload data) {
                    if (data.isSuccess()) {
                      mBillingToken = data.getData().getBilling_token();
                      // The JSON payload doubles as the store's developer payload.
                      mClient.launchPurchaseFlowAsync(
                          IAP_API_VERSION, OneStoreActivity.this,
                          PURCHASE_REQUEST_CODE,
                          productDetail.getProductId(),
                          productDetail.getTitle(),
                          productDetail.getType(), mJsonPayload.toString(), "", false,
                          mPurchaseFlowListener);
                    } else {
                      // A server rejection maps to REQUEST_SERVER_ERROR and a failed request maps
                      // to REQUEST_NETWORK_ERROR. The server's code and message are joined as
                      // "code:message".
                      onStoreError(REQUEST_SERVER_ERROR,
                          data.getErrorCode() + ":" + data.getErrorMsg());
                    }
                  }

                  @Override
                  public void onError(BillingPayload data) {
                    onStoreError(REQUEST_NETWORK_ERROR,
                        data.getErrorCode() + ":" + data.getErrorMsg());
                  }
                });
                break;
              default:
                // Do nothing
            }
          }

          @Override
          public void onError(IapResult result) {
            PangLog.dd(TAG, "onError: " + String.valueOf(result.getCode() + " / " + result.getDescription()));
            OneStoreActivity.this.onStoreError(result.getCode(), result.getDescription());
          }

          @Override
          public void onErrorRemoteException() {
            PangLog.d(TAG, "onErrorRemoteException: ");
            OneStoreActivity.this.onStoreErrorRemoteException();
          }

          @Override
          public void onErrorSecurityException() {
            PangLog.d(TAG, "onErrorSecurityException: ");
            OneStoreActivity.this.onStoreErrorSecurityException();
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.d(TAG, "onErrorNeedUpdateException: ");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }
        };

    final PurchaseClient.BillingSupportedListener mBillingSupportedListener =
        new PurchaseClient.BillingSupportedListener() {
          @Override
          public void onSuccess() {
            PangLog.d(TAG, "isBillingSupportedAsync onSuccess");
            switch (mProcess) {
              case PROC_PURCHASE:
                ArrayList<String> mProductIdList = new ArrayList<>();
                mProductIdList.add(mProductId);
                mClient.queryProductsAsync(IAP_API_VERSION,
                    mProductIdList, IapEnum.ProductType.IN_APP.getType(),
                    mQueryProductsListener);
                break;
              case PROC_CONSUME:
              // Both modes need the purchase history: PROC_HISTORY lists it, PROC_CONSUME filters
              // it against the receipt before consuming.
              case PROC_HISTORY:
                checkPurchaseHistory();
                break;
              default:
                // Do nothing
            }
          }

          @Override
          public void onError(IapResult iapResult) {
            PangLog.e(TAG, "isBillingSupportedAsync onError, " + iapResult.toString());
            OneStoreActivity.this.onStoreError(iapResult.getCode(), iapResult.getDescription());
          }

          @Override
          public void onErrorRemoteException() {
            PangLog.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            OneStoreActivity.this.onStoreErrorRemoteException();
          }

          @Override
          public void onErrorSecurityException() {
            PangLog.e(TAG, "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            OneStoreActivity.this.onStoreErrorSecurityException();
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.e(TAG, "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }
        };

    PurchaseClient.ServiceConnectionListener mServiceConnectionListener =
        new PurchaseClient.ServiceConnectionListener() {
          @Override
          public void onConnected() {
            PangLog.d(TAG, "Service connected");
            // Billing support is checked after every successful connect, before any product or
            // purchase query is made.
            mClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
          }

          @Override
          public void onDisconnected() {
            PangLog.d(TAG, "Service disconnected");
            // A dropped service connection ends the operation with INIT_SERVICE_DISCONNECTED.
            OneStoreActivity.this.onStoreError(INIT_SERVICE_DISCONNECTED);
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }
        };

    // Starts the chain; nothing more runs in onCreate after this, and every later step happens in
    // one of the listeners above.
    mClient.connect(mServiceConnectionListener);
  }

  /**
   * Fetches in-app purchases that have not been consumed. In PROC_HISTORY it reports them;
   * otherwise it consumes those matching mConsumableReceipt.
   */
  private void checkPurchaseHistory() {
    final PurchaseClient.QueryPurchaseListener mQueryPurchaseListener =
        new PurchaseClient.QueryPurchaseListener() {
          @Override
          public void onSuccess(List<PurchaseData> purchaseList, String inAppPackageName) {
            if (mProcess == PROC_HISTORY) {
              PangLog.dd(TAG, "queryPurchasesAsync onSuccess, " + purchaseList.toString());
              PangLog.d(TAG, "queryPurchasesAsync onSuccess");
              String receipt = null;
              // An empty list leaves receipt null, which is still reported as a query result rather
              // than an error.
              if (purchaseList.size() > 0) {
                // Each purchase's raw JSON becomes one array element. getConsumableReceipt then
                // combines the market name, that array and the user token into the receipt string.
                // Malformed purchase JSON, or any other exception, reports PARSING_QUERY_RESULT
                // instead of a result.
                JSONArray jsonArray = new JSONArray();
                try {
                  for (PurchaseData pd : purchaseList) {
                    JSONObject jo = new JSONObject(pd.getPurchaseData());
                    jsonArray.put(jo);
                  }

                  receipt = getConsumableReceipt(
                      MARKET_NAME,
                      jsonArray,
                      getAppData().getUserToken());
                  PangLog.d(TAG, "onQueryInventoryFinished");
                } catch (Exception e) {
                  e.printStackTrace();
                  OneStoreActivity.this.onStoreError(PARSING_QUERY_RESULT);
                  return;
                }
              }
              getImp().onQueryConsumable(new BillingCallback.QueryResult(receipt));
              finish();
            } else {
              // Keeps only purchases whose order id equals, ignoring case, the receipt's order id
              // for the same product id. For example, a purchase of product A with order id "ab12"
              // is kept when the receipt gives "AB12" for A, and dropped when it gives a different
              // order id.
              List<PurchaseData> purchaseDataList = new ArrayList<>();
              for (PurchaseData pd : purchaseList) {
                if (pd.getOrderId() != null && pd.getOrderId()
                    .equalsIgnoreCase(mConsumableReceipt.getOrderId(pd.getProductId()))) {
                  purchaseDataList.add(pd);
                }
              }
              // PURCHASE_INVALID_PRODUCT_ID means no purchase matched. It also guarantees consume()
              // never gets an empty list.
              if (purchaseDataList.size() == 0) {
                OneStoreActivity.this.onStoreError(PURCHASE_INVALID_PRODUCT_ID);
              } else {
                OneStoreActivity.this.consume(purchaseDataList);
              }
            }
          }

          @Override
          public void onErrorRemoteException() {
            PangLog.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
            OneStoreActivity.this.onStoreErrorRemoteException();
          }

          @Override
          public void onErrorSecurityException() {
            PangLog.e(TAG, "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
            OneStoreActivity.this.onStoreErrorSecurityException();
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.e(TAG, "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }

          @Override
          public void onError(IapResult iapResult) {
            PangLog.e(TAG, "queryPurchasesAsync onError, " + iapResult.toString());
            OneStoreActivity.this.onStoreError(iapResult.getCode(), iapResult.getDescription());
          }
        };

    // Only in-app purchases are queried, the same IN_APP type used for the product lookup.
    String productType = IapEnum.ProductType.IN_APP.getType();
    mClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
  }

  /**
   * Sends one consume request per matched purchase and reports a single ConsumeResult carrying the
   * number of successes. The caller passes a non-empty list, so count is at least one and the
   * final report can fire.
   */
  private void consume(List<PurchaseData> purchaseDataList) {
    final int count = purchaseDataList.size();
    PurchaseClient.ConsumeListener consumeListener =
        new PurchaseClient.ConsumeListener() {
          // The counters belong to the one listener shared by every request, so they total answers
          // across the whole batch; each of the four error callbacks counts as one failure, and
          // its code is not reported.
          int success = 0;
          int error = 0;
          @Override
          public void onSuccess(PurchaseData purchaseData) {
            success++;
            callback();
          }

          @Override
          public void onErrorRemoteException() {
            error++;
            callback();
          }

          @Override
          public void onErrorSecurityException() {
            error++;
            callback();
          }

          @Override
          public void onErrorNeedUpdateException() {
            error++;
            callback();
          }

          @Override
          public void onError(IapResult iapResult) {
            error++;
            callback();
          }

          // Reports once every consume request has answered.
          private void callback() {
            // For example, with count 3 and answers success, error, success, the sums are 1+0,
            // 1+1, then 2+1 == 3. ConsumeResult(2) is therefore reported exactly once, on the
            // third answer.
            if (success + error == count) {
              getImp().onConsume(new BillingCallback.ConsumeResult(success));
              finish();
            }
          }
        };

    // All requests are issued together without waiting for earlier ones to answer.
    for (PurchaseData pd : purchaseDataList) {
      mClient.consumeAsync(IAP_API_VERSION, pd, consumeListener);
    }
  }

  @Override
  protected void onStoreError(int errorCode, String errorMsg) {
    switch (mProcess) {
      case PROC_PURCHASE:
        getImp().onPurchase(new BillingCallback.PurchaseResult(errorCode, errorMsg));
        break;
      case PROC_HISTORY:
        getImp().onQueryConsumable(new BillingCallback.QueryResult(errorCode, errorMsg));
        break;
      case PROC_CONSUME:
        getImp().onConsume(new BillingCallback.ConsumeResult(errorCode, errorMsg));
        break;
    }
    finish();
  }

  /**
   * Fixed codes distinguish the store's exception callbacks.
   */
  private void onStoreErrorRemoteException() {
    onStoreError(ONE_STORE_REMOTE);
  }

  private void onStoreErrorSecurityException() {
    onStoreError(ONE_STORE_SECURITY);
  }

  private void onStoreErrorNeedUpdateException() {
    // Starts the store's update or install flow before reporting ONE_STORE_NEED_UPDATE and finishing.
    PurchaseClient.launchUpdateOrInstallFlow(this);
    onStoreError(ONE_STORE_NEED_UPDATE);
  }

  // Swallows all touch input while the store flow is running.
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for PURCHASE_REQUEST_CODE are acted on; other request codes neither finish the
    // activity nor report anything.
    PangLog.ii(TAG, "onActivityResult resultCode " + resultCode);

    // On success, handlePurchaseData passes the result to
    // the purchase flow listener, which reports and finishes.
    if (requestCode == PURCHASE_REQUEST_CODE) {
      if (resultCode == Activity.RESULT_OK) {
        // A false return finishes the activity without any onPurchase call reaching the manager.
        boolean handled = mClient.handlePurchaseData(data);
        if (!handled) {
          PangLog.e(TAG, "onActivityResult handlePurchaseData false ");
          finish();
          return;
        }
      } else {
        // Any non-OK result code, including a user cancel, finishes here without calling
        // onPurchase, so the purchase callback receives nothing for it.
        PangLog.e(TAG, "onActivityResult user canceled");
        finish();
        return;
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // mClient is null when onCreate returned before creating it, for example on missing extras or
    // an empty public key.
    if (mClient == null) {
      PangLog.d(TAG, "PurchaseClient is not initialized");
      return;
    }

    // Releases the store service connection opened by connect in onCreate.
    mClient.terminate();
  }

  /**
   * Supplies the three extras that the PROC_PURCHASE branch of onCreate requires; if any of them
   * is missing there, the result is INIT_NULL_PARAMETER.
   */
  static Intent getPurchaseIntent(@NonNull Activity activity,
                                  @NonNull String productId,
                                  @NonNull String payload,
                                  @NonNull String channel) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra(EXTRA_PROCESS, PROC_PURCHASE)
        .putExtra(EXTRA_PRODUCT_ID, productId)
        .putExtra(EXTRA_PAYLOAD, payload)
        .putExtra(EXTRA_CHANNEL, channel);
  }

  /**
   * A history query needs only the process extra.
   */
  static Intent getQueryConsumableIntent(@NonNull Activity activity) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra(EXTRA_PROCESS, PROC_HISTORY);
  }

  /**
   * The receipt travels as a Parcelable extra and is read back with getParcelableExtra in
   * onCreate.
   */
  static Intent getConsumeIntent(@NonNull Activity activity,
                                 @NonNull ConsumableReceipt consumableReceipt) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra(EXTRA_PROCESS, PROC_CONSUME)
        .putExtra(EXTRA_CONSUMABLE, consumableReceipt);
  }
}
