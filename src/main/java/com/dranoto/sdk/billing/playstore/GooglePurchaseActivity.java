/*
 * Drives one Play billing operation per launch through a chain of asynchronous callbacks. onCreate
 * checks the extras for the chosen process and builds the helper, setup completion starts an
 * inventory query, and the query result then leads to a server-backed purchase, a consumable
 * history report or consumption of matching purchases. Each success or failure is handed to the
 * GooglePurchaseManagerImp singleton, and the activity finishes after reporting. The fields hold
 * per-launch state read in onCreate and used later by the callbacks.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.dranoto.sdk.billing.BillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Constants;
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
 * Transient screen that runs one billing step, chosen by the EXTRA_PROCESS extra: PROC_HISTORY
 * queries consumables, PROC_PURCHASE purchases, PROC_CONSUME consumes. It reports to
 * GooglePurchaseManagerImp and finishes on success or error.
 */
public final class GooglePurchaseActivity extends BillingActivity {
	private static final String TAG = "GooglePurchaseActivity";
	/**
	 * Market identifier sent with the purchase payload request and embedded in the consumable
	 * history receipt.
	 */
	public static final String MARKET_NAME = "google";

	/**
	 * Created in onCreate only after the license key check passes.
	 */
	private IabHelper mHelper;
	/**
	 * Selects the branch in onCreate, in the inventory callback and in onStoreError; it is
	 * PROC_ERROR when the extra is absent.
	 */
	private int mProcess;

	private String mSku;
	/**
	 * Filled from the server response before the purchase flow starts, and combined with the
	 * purchase JSON into the receipt on success.
	 */
	private String mBillingToken;
	private JSONObject mJsonPayload;
	private ConsumableReceipt mConsumableReceipt;

	private GooglePurchaseManagerImp mImp;
	/**
	 * Lazily cached; the cast requires the PurchaseManager singleton to be this Google
	 * implementation.
	 */
	private GooglePurchaseManagerImp getImp() {
		if (mImp == null) mImp = (GooglePurchaseManagerImp)PurchaseManager.getInstance();
		return mImp;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PangLog.dd(TAG, "onNewIntent: ");
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra gives PROC_ERROR, which falls to the default branch.
		mProcess = getIntent().getIntExtra(EXTRA_PROCESS, PROC_ERROR);
		switch (mProcess) {
			case PROC_PURCHASE:
				mSku = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
				String userId = getIntent().getStringExtra(EXTRA_PAYLOAD);
				String channel = getIntent().getStringExtra(EXTRA_CHANNEL);

				// All three extras are required. If any is missing, INIT_NULL_PARAMETER is
				// reported as a purchase result before billing setup starts.
				if (mSku == null || userId == null || channel == null) {
					onStoreError(INIT_NULL_PARAMETER);
					return;
				}

				try {
					mJsonPayload = getPayloadJsonObject(userId, channel);
				} catch (JSONException e) {
					e.printStackTrace();
					onStoreError(INIT_PARSING_PAYLOAD);
					return;
				}
				break;

			case PROC_CONSUME:
				mConsumableReceipt = getIntent().getParcelableExtra(EXTRA_CONSUMABLE);
				if (mConsumableReceipt == null || mConsumableReceipt.isEmpty()) {
					onStoreError(INIT_NULL_PARAMETER);
					return;
				}
				break;

			case PROC_HISTORY:
				// nothing
				break;

			default:
				PangLog.e(TAG, "onCreate: invalid call activity");
				finish();
				break;
		}

		// IabHelper cannot be built without the license key resource. An empty key reports
		// INIT_NOT_FOUND_KEY for the current process.
		String licenseKey = Utils.ResourceProvider.getString(this, "google_license_key");
		if (TextUtils.isEmpty(licenseKey)) {
			onStoreError(INIT_NOT_FOUND_KEY);
			return;
		}

		try {
			mHelper = new IabHelper(getApplication(), licenseKey);
			if (!Constants.isReleaseMode()) mHelper.enableDebugLogging(true);

			// Setup runs asynchronously, so everything after this point continues in
			// mOnIabSetupFinishedListener.
			mHelper.startSetup(mOnIabSetupFinishedListener);
		} catch (Exception e) {
			e.printStackTrace();
			// Feeds a made-up result with the unavailable-service message into the same listener,
			// so exceptions from construction or setup are reported through the ordinary setup
			// path.
			mOnIabSetupFinishedListener.onIabSetupFinished(
					new IabResult(3,
					"Billing service unavailable on device."));
		}
	}

	IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener
			= new IabHelper.OnIabSetupFinishedListener() {
		@Override public void onIabSetupFinished(IabResult result) {
			if (result.isFailure()) {
				onStoreError(result.getResponse(), result.getMessage());
				return;
			}

			// Every process queries inventory first: history and consume need the owned purchases,
			// and a purchase only goes ahead once the query succeeds.
			queryInventoryAsync();
		}
	};

	private void queryInventoryAsync() {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					onStoreError(result.getResponse(), result.getMessage());
					return;
				}

				switch (mProcess) {
					case PROC_PURCHASE:
						/**
						 * 	구매준비(서버에 전송전)하기
						 */
						purchase();
						break;

					case PROC_HISTORY:
						/**
						 * 	소비될 수 있는 아이템 쿼리
						 */
						String receipt = null;
						// With no owned SKUs the receipt stays null, and a QueryResult built from
						// null is still reported as the answer.
						if (inventory.getAllOwnedSkus().size() > 0) {
							JSONArray array = new JSONArray();
							try {
								JSONObject object;
								for (String sku : inventory.getAllOwnedSkus()) {
									object = new JSONObject(inventory.getPurchase(sku).getOriginalJson());
									array.put(object);
								}

								// Any parse failure while building the array aborts with
								// PARSING_QUERY_RESULT instead of reporting a partial list.
								receipt = getConsumableReceipt(MARKET_NAME, array, getAppData().getUserToken());
							} catch (Exception e) {
								e.printStackTrace();
								onStoreError(PARSING_QUERY_RESULT);
								return;
							}
							PangLog.dd(TAG, "onQueryInventoryFinished: " + array.toString());
						}

						getImp().onQueryConsumable(new BillingCallback.QueryResult(receipt));
						finish();
						break;

					case PROC_CONSUME:
						/**
						 * 	소비하기
						 */
						List<Purchase> purchaseList = new ArrayList<>();

						List<String> ownedSkus = inventory.getAllOwnedSkus();
						// Walks whichever side is smaller. For example, a receipt with three
						// products against one owned SKU loops once over that SKU. Otherwise the
						// receipt's product ids are walked and unowned ones are skipped. Either
						// way a purchase is kept only when its order id equals the receipt's order
						// id for that SKU, ignoring case.
						if (ownedSkus.size() < mConsumableReceipt.size()) {
							for (String sku : ownedSkus) {
								Purchase purchase = inventory.getPurchase(sku);
								if (purchase.getOrderId() != null &&
										purchase.getOrderId().equalsIgnoreCase(
										mConsumableReceipt.getOrderId(sku)))
									purchaseList.add(purchase);
							}
						} else {
							for (String sku : mConsumableReceipt.getProductIdSet()) {
								Purchase purchase = inventory.getPurchase(sku);
								if (purchase == null) continue;
								if (purchase.getOrderId() != null &&
										purchase.getOrderId().equalsIgnoreCase(
										mConsumableReceipt.getOrderId(sku)))
									purchaseList.add(purchase);
							}
						}

						// If no owned purchase matches the receipt, PURCHASE_INVALID_PRODUCT_ID is
						// reported and nothing is consumed.
						if (purchaseList.size() == 0) {
							onStoreError(PURCHASE_INVALID_PRODUCT_ID);
							return;
						}

						consumeAsync(purchaseList);
						break;
				}
			}
		});
	}

	private void purchase() {
		// A server request comes first to obtain a billing token, and the store purchase flow
		// starts only after it succeeds.
		new BillingPayload(MARKET_NAME, mSku, mJsonPayload).send(
				new Request.OnRequestListener<BillingPayload>() {
					@Override public void onResponse(BillingPayload response) {
						if (!response.isSuccess()) {
							onStoreError(REQUEST_SERVER_ERROR,
									response.getErrorCode() + ":" + response.getErrorMsg());
							return;
						}

						// The token must be stored before launching, since the purchase listener
						// reads it later. The same JSON payload is passed to the flow as its
						// developer payload.
						mBillingToken = response.getData().getBilling_token();
						// PURCHASE_REQUEST_CODE is what handleActivityResult in onActivityResult
						// recognises.
						mHelper.launchPurchaseFlow(
								GooglePurchaseActivity.this,
								mSku,
								PURCHASE_REQUEST_CODE,
								mOnIabPurchaseFinishedListener,
								mJsonPayload.toString());
					}

					@Override public void onError(BillingPayload response) {
						// Transport failures map to REQUEST_NETWORK_ERROR. A server reply with a
						// failure status maps to REQUEST_SERVER_ERROR, carrying its code and
						// message joined by a colon.
						onStoreError(REQUEST_NETWORK_ERROR);
					}
				});
	}

	IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		@Override public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				onStoreError(result.getResponse(), result.getMessage());
				return;
			}

			try {
				// The receipt pairs the server billing token with the store's original purchase
				// JSON; if building it throws, PARSING_PURCHASE_RESULT is reported instead.
				getImp().onPurchase(new BillingCallback.PurchaseResult(
						getPurchaseReceipt(mBillingToken, purchase.getOriginalJson())));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				onStoreError(PARSING_PURCHASE_RESULT);
			}
		}
	};

	private void consumeAsync(List<Purchase> purchaseList) {
		mHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
			@Override public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				// Only successes are counted, so individual failures are not told apart. For
				// example, three purchases with two successful consumptions report
				// ConsumeResult(2).
				int successes = 0;
				for (IabResult result : results) {
					if (result.isSuccess()) successes++;
				}

				getImp().onConsume(new BillingCallback.ConsumeResult(successes));
				finish();
			}
		});
	}

	/**
	 * 	Server error 전송시 override
	 */
	@Override protected void onStoreError(int errorCode, String errorMessage) {
		// Routes the error to the manager callback of the running process; any other value of
		// mProcess only finishes.
		switch (mProcess) {
			case PROC_PURCHASE:
				getImp().onPurchase(new BillingCallback.PurchaseResult(errorCode, errorMessage));
				break;

			case PROC_HISTORY:
				getImp().onQueryConsumable(new BillingCallback.QueryResult(errorCode, errorMessage));
				break;

			case PROC_CONSUME:
				getImp().onConsume(new BillingCallback.ConsumeResult(errorCode, errorMessage));
				break;
		}

		finish();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PangLog.dd(TAG, "onActivityResult: " + resultCode);
		// The helper claims the result of its own purchase flow request; anything else goes to the
		// superclass.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch, so the screen does not react to taps while billing
		// runs.
		return true;
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The helper is null when onCreate returned early, so dispose runs only for a helper that
		// was built.
		if (mHelper != null) mHelper.dispose();
	}

	static Intent getPurchaseIntent(Activity activity, String sku, String userId, String channel) {
		// Each factory tags the intent with the process constant that onCreate switches on, plus
		// the extras that process requires.
		return createIntent(activity)
				.setClass(activity, GooglePurchaseActivity.class)
				.putExtra(EXTRA_PROCESS, PROC_PURCHASE)
				.putExtra(EXTRA_PRODUCT_ID, sku)
				.putExtra(EXTRA_PAYLOAD, userId)
				.putExtra(EXTRA_CHANNEL, channel);
	}

	static Intent getQueryConsumableIntent(Activity activity) {
		return createIntent(activity)
				.setClass(activity, GooglePurchaseActivity.class)
				.putExtra(EXTRA_PROCESS, PROC_HISTORY);
	}

	static Intent getConsumeIntent(Activity activity, ConsumableReceipt receipt) {
		return createIntent(activity)
				.setClass(activity, GooglePurchaseActivity.class)
				.putExtra(EXTRA_PROCESS, PROC_CONSUME)
				.putExtra(EXTRA_CONSUMABLE, receipt);
	}
}
