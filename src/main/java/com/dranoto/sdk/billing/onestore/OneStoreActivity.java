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
 * Runs one OneStore operation, chosen by the "extra_process" extra: 0 queries unconsumed
 * purchases, 1 purchases, 2 consumes. It reports through the purchase manager and then finishes.
 */
public final class OneStoreActivity extends BillingActivity {
  private static final String TAG = "OneStoreActivity";

  public static final String MARKET_NAME = "onestore";

  private final static int IAP_API_VERSION = 5;
  private PurchaseClient mClient;
  private OneStorePurchaseManagerImp mImp;
  /**
   * Assumes the PurchaseManager singleton is the OneStore implementation; any other type throws
   * ClassCastException on the cast.
   */
  private OneStorePurchaseManagerImp getImp() {
    if (mImp == null) {
      mImp = (OneStorePurchaseManagerImp) PurchaseManager.getInstance();
    }
    return mImp;
  }
  private String mBillingToken;
  private String mProductId;
  private JSONObject mJsonPayload;
  private int mProcess;

  private ConsumableReceipt mConsumableReceipt;

  public OneStoreActivity() {
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent i = getIntent();
    // A missing extra yields -1, which falls to the default branch.
    mProcess = i.getIntExtra("extra_process", -1);
    switch (mProcess) {
      case 1:
        mProductId = getIntent().getStringExtra("extra_product_id");
        String payload = getIntent().getStringExtra("extra_payload");
        String channel = getIntent().getStringExtra("extra_channel");
        // All three extras are required before anything touches the store; error 2 marks missing
        // input.
        if (mProductId == null || payload == null || channel == null) {
          onStoreError(2);
          return;
        }
        try {
          mJsonPayload = getPayloadJsonObject(payload, channel);
        } catch (JSONException e) {
          e.printStackTrace();
          onStoreError(3);
          return;
        }
        break;
      case 0:
        break;
      case 2:
        mConsumableReceipt = getIntent().getParcelableExtra("extra_consumable");
        // Error 2 is also used for a missing or empty receipt, since there would be nothing to
        // match purchases against.
        if (mConsumableReceipt == null || mConsumableReceipt.isEmpty()) {
          onStoreError(2);
          return;
        }
        break;
      default:
        // An unknown process value finishes without any result callback, because onStoreError only
        // reports for 0, 1 and 2.
        PangLog.e(TAG, "onCreate: invalid call activity");
        finish();
        return;
    }

    // The client cannot be built without the public key; error 5 is reported before any connection
    // is made.
    String publicKey = Utils.ResourceProvider.getString(this, "onestore_public_key");
    if (TextUtils.isEmpty(publicKey)) {
      onStoreError(5);
      return;
    }
    // Call chain: connect, then onConnected checks billing support, then process 1 queries the
    // product and processes 0 and 2 query purchase history.
    mClient = new PurchaseClient(this, publicKey);

    // Declared before the listeners that reference it, so the product query callback can pass it
    // into the purchase flow.
    final PurchaseClient.PurchaseFlowListener mPurchaseFlowListener =
        new PurchaseClient.PurchaseFlowListener() {
          @Override
          public void onSuccess(PurchaseData purchaseData) {
            PangLog.d(TAG, "launchPurchaseFlowAsync onSuccess");
            PangLog.dd(TAG, "launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());

            try {
              // mBillingToken was set from the server response before the purchase flow was
              // launched, so it is available here. Any failure while building or delivering the
              // receipt becomes error 10.
              getImp().onPurchase(new BillingCallback.PurchaseResult(
                  getPurchaseReceipt(mBillingToken, purchaseData.getPurchaseData())));
              finish();
            } catch (Exception e) {
              e.printStackTrace();
              onStoreError(10);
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
            // Only one product id is queried, so only the first entry is used.
            PangLog.dd(TAG, "onSuccess: " + String.valueOf(productList.get(0)));
            ProductDetail productDetail = productList.get(0);

            switch (mProcess) {
              case 1:
                // The payload is registered with the server first. The purchase flow starts only
                // after the server returns a billing token.
                BillingPayload payload = new BillingPayload(
                    MARKET_NAME, mProductId, mJsonPayload);
                payload.send(new Request.OnRequestListener<BillingPayload>() {
                  @Override
                  public void onResponse(BillingPayload data) {
                    if (data.isSuccess()) {
                      mBillingToken = data.getData().getBilling_token();
                      // Request code 1001 must match the check in onActivityResult. The JSON
                      // payload doubles as the store's developer payload.
                      mClient.launchPurchaseFlowAsync(
                          IAP_API_VERSION, OneStoreActivity.this,
                          1001,
                          productDetail.getProductId(),
                          productDetail.getTitle(),
                          productDetail.getType(), mJsonPayload.toString(), "", false,
                          mPurchaseFlowListener);
                    } else {
                      // A server rejection maps to 1001 and a failed request maps to 1002. The
                      // server's code and message are joined as "code:message".
                      onStoreError(1001,
                          data.getErrorCode() + ":" + data.getErrorMsg());
                    }
                  }

                  @Override
                  public void onError(BillingPayload data) {
                    onStoreError(1002,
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
              case 1:
                ArrayList<String> mProductIdList = new ArrayList<>();
                mProductIdList.add(mProductId);
                mClient.queryProductsAsync(IAP_API_VERSION,
                    mProductIdList, IapEnum.ProductType.IN_APP.getType(),
                    mQueryProductsListener);
                break;
              case 2:
              // Both modes need the purchase history: 0 lists it, 2 filters it against the receipt
              // before consuming.
              case 0:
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
            mClient.isBillingSupportedAsync(IAP_API_VERSION, mBillingSupportedListener);
          }

          @Override
          public void onDisconnected() {
            PangLog.d(TAG, "Service disconnected");
            // A dropped service connection ends the operation with error 1.
            OneStoreActivity.this.onStoreError(1);
          }

          @Override
          public void onErrorNeedUpdateException() {
            PangLog.e(TAG, "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
            OneStoreActivity.this.onStoreErrorNeedUpdateException();
          }
        };

    mClient.connect(mServiceConnectionListener);
  }

  /**
   * Fetches in-app purchases that have not been consumed. In mode 0 it reports them; otherwise it
   * consumes those matching mConsumableReceipt.
   */
  private void checkPurchaseHistory() {
    final PurchaseClient.QueryPurchaseListener mQueryPurchaseListener =
        new PurchaseClient.QueryPurchaseListener() {
          @Override
          public void onSuccess(List<PurchaseData> purchaseList, String inAppPackageName) {
            if (mProcess == 0) {
              PangLog.dd(TAG, "queryPurchasesAsync onSuccess, " + purchaseList.toString());
              PangLog.d(TAG, "queryPurchasesAsync onSuccess");
              String gd = null;
              // An empty list leaves gd null, which is still reported as a query result rather
              // than an error.
              if (purchaseList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                try {
                  for (PurchaseData pd : purchaseList) {
                    JSONObject jo = new JSONObject(pd.getPurchaseData());
                    jsonArray.put(jo);
                  }

                  gd = getConsumableReceipt(
                      MARKET_NAME,
                      jsonArray,
                      getAppData().getUserToken());
                  PangLog.d(TAG, "onQueryInventoryFinished");
                } catch (Exception e) {
                  e.printStackTrace();
                  OneStoreActivity.this.onStoreError(20);
                  return;
                }
              }
              getImp().onQueryConsumable(new BillingCallback.QueryResult(gd));
              finish();
            } else {
              // Keeps only purchases whose order id matches, ignoring case, the receipt's order id
              // for the same product. Purchases with a null order id are skipped.
              List<PurchaseData> purchaseDataList = new ArrayList<>();
              for (PurchaseData pd : purchaseList) {
                if (pd.getOrderId() != null && pd.getOrderId()
                    .equalsIgnoreCase(mConsumableReceipt.getOrderId(pd.getProductId()))) {
                  purchaseDataList.add(pd);
                }
              }
              // Error 12 means no purchase matched. It also guarantees consume() never gets an
              // empty list.
              if (purchaseDataList.size() == 0) {
                OneStoreActivity.this.onStoreError(12);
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

    String productType = IapEnum.ProductType.IN_APP.getType();
    mClient.queryPurchasesAsync(IAP_API_VERSION, productType, mQueryPurchaseListener);
  }

  /**
   * Sends every consume request at once and reports one result after all of them have answered.
   * For example, with 3 purchases where 2 succeed and 1 fails, ConsumeResult(2) is sent on the
   * third answer.
   */
  private void consume(List<PurchaseData> purchaseDataList) {
    final int count = purchaseDataList.size();
    PurchaseClient.ConsumeListener consumeListener =
        new PurchaseClient.ConsumeListener() {
          // These counters live in the single listener shared by all requests. Each request must
          // answer exactly once for the total to reach count.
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
            if (success + error == count) {
              getImp().onConsume(new BillingCallback.ConsumeResult(success));
              finish();
            }
          }
        };

    for (PurchaseData pd : purchaseDataList) {
      mClient.consumeAsync(IAP_API_VERSION, pd, consumeListener);
    }
  }

  /**
   * Sends the error to the callback for the current mode, then always finishes.
   */
  @Override
  protected void onStoreError(int errorCode, String errorMsg) {
    switch (mProcess) {
      case 1:
        getImp().onPurchase(new BillingCallback.PurchaseResult(errorCode, errorMsg));
        break;
      case 0:
        getImp().onQueryConsumable(new BillingCallback.QueryResult(errorCode, errorMsg));
        break;
      case 2:
        getImp().onConsume(new BillingCallback.ConsumeResult(errorCode, errorMsg));
        break;
    }
    finish();
  }

  /**
   * Fixed codes distinguish the store's exception callbacks: 500 remote, 510 security, 520 update
   * needed.
   */
  private void onStoreErrorRemoteException() {
    onStoreError(500);
  }

  private void onStoreErrorSecurityException() {
    onStoreError(510);
  }

  private void onStoreErrorNeedUpdateException() {
    // Starts the store's update or install flow before reporting 520 and finishing.
    PurchaseClient.launchUpdateOrInstallFlow(this);
    onStoreError(520);
  }

  // Swallows all touch input while the store flow is running.
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    PangLog.ii(TAG, "onActivityResult resultCode " + resultCode);

    // 1001 is the purchase flow request code. On success, handlePurchaseData passes the result to
    // the purchase flow listener, which reports and finishes.
    if (requestCode == 1001) {
      if (resultCode == Activity.RESULT_OK) {
        boolean bRet = mClient.handlePurchaseData(data);
        // A false return or a cancelled result finishes here without calling onStoreError.
        if (!bRet) {
          PangLog.e(TAG, "onActivityResult handlePurchaseData false ");
          finish();
          return;
        }
      } else {
        PangLog.e(TAG, "onActivityResult user canceled");
        finish();
        return;
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // mClient stays null when onCreate returned before building it, such as on bad extras or a
    // missing key.
    if (mClient == null) {
      PangLog.d(TAG, "PurchaseClient is not initialized");
      return;
    }

    // Releases the store service connection opened in onCreate.
    mClient.terminate();
  }

  /**
   * The extra keys and process values set here must match the ones read in onCreate.
   */
  static Intent getPurchaseIntent(@NonNull Activity activity,
                                  @NonNull String productId,
                                  @NonNull String payload,
                                  @NonNull String channel) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra("extra_process", 1)
        .putExtra("extra_product_id", productId)
        .putExtra("extra_payload", payload)
        .putExtra("extra_channel", channel);
  }

  static Intent getQueryConsumableIntent(@NonNull Activity activity) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra("extra_process", 0);
  }

  static Intent getConsumeIntent(@NonNull Activity activity,
                                 @NonNull ConsumableReceipt consumableReceipt) {
    return createIntent(activity)
        .setClass(activity, OneStoreActivity.class)
        .putExtra("extra_process", 2)
        .putExtra("extra_consumable", consumableReceipt);
  }
}
