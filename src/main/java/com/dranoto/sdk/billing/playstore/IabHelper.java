/*
 * Drives the store's billing service in a set order: startSetup binds and, once connected, checks
 * support and keeps the service in mService, and every later call reads that field, reporting not
 * set up (-1) while it is null. A purchase spans two calls: launchPurchaseFlow saves the request
 * code, SKU and listener, and handleActivityResult, fed by the host activity's result, takes them
 * back once. The inventory and consume calls capture the service when called, work on their own
 * thread and hand results to the main thread through postToMain, which drops them after dispose.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Runs in-app billing (api 3, "inapp" items) against the Play Store's billing service: binds to it,
 * checks billing support, lists owned purchases, runs the buy flow and consumes. Every purchase the
 * store reports is checked against the app's public key (SHA1withRSA, base64 X.509) and refused when
 * the check fails. Inventory queries and consumes talk to the store on a background thread and post
 * their result back to the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * startSetup puts VENDING_PACKAGE on the BIND_ACTION intent, making it explicit; recent
	 * Android refuses to bind a service from an implicit intent.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// The store's response codes (0 is success); messages by code.
	static final int BILLING_RESPONSE_OK = 0;
	private static final int BILLING_RESPONSE_BILLING_UNAVAILABLE = 3;
	/**
	 * Indexed by response code, so describe(7) gives "Item already owned"; the helper's negative
	 * codes and anything past 8 fall through to "Unknown response".
	 */
	private static final String[] RESPONSE_MESSAGES = {"OK", "User canceled", "Service unavailable",
			"Billing unavailable", "Item unavailable", "Developer error", "Error",
			"Item already owned", "Item not owned"};

	// The helper's own error codes.
	private static final int ERROR_NOT_SET_UP = -1;
	private static final int ERROR_REMOTE = -2;
	private static final int ERROR_BAD_RESPONSE = -3;
	private static final int ERROR_VERIFICATION_FAILED = -4;
	private static final int ERROR_SEND_INTENT = -5;
	/**
	 * Not the store's own "User canceled" (1): handleActivityResult gives this for every result
	 * code other than RESULT_OK.
	 */
	private static final int ERROR_CANCELED = -6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Bound to the main looper, so results posted from the worker threads reach listeners on the
	 * UI thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	/**
	 * Only dispose sets it and nothing clears it, so once disposed the helper ignores a late
	 * connection and drops posted results for good.
	 */
	private boolean mDisposed;
	private ServiceConnection mConnection;
	/**
	 * Null before the connection, after a disconnect and after dispose; the public calls treat
	 * null as not set up.
	 */
	private IInAppBillingService mService;

	/**
	 * State of the one pending buy flow; a second launchPurchaseFlow before the first is answered
	 * overwrites it, and only the later listener hears back.
	 */
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param publicKey the app's license key from the store, base64 X.509; purchases are checked
	 *                  against it
	 */
	public IabHelper(Context context, String publicKey) {
		// The application context keeps the binding and the package name lookups independent of
		// whichever activity created the helper.
		mContext = context.getApplicationContext();
		mPublicKey = publicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	/**
	 * Binds to the billing service and checks that it supports in-app items. The listener gets
	 * billing unavailable (3) when there is no service to bind.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// bindService returning true only means binding started; the listener is answered later
		// from onServiceConnected.
		mConnection = new ServiceConnection() {
			@Override public void onServiceConnected(ComponentName name, IBinder binder) {
				// When dispose came first, the listener is never answered.
				if (mDisposed) return;
				mService = IInAppBillingService.Stub.asInterface(binder);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_BILLING_UNAVAILABLE,
							"Billing service unavailable on device."));
					return;
				}
				try {
					// A nonzero answer such as 3 reaches the listener as code 3 with "Billing not
					// supported: Billing unavailable".
					int response = mService.isBillingSupported(
							API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					logDebug("isBillingSupported: " + response);
					listener.onIabSetupFinished(response == BILLING_RESPONSE_OK
							? new IabResult(response, "Setup successful.")
							: new IabResult(response, "Billing not supported: " + describe(response)));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(ERROR_REMOTE,
							"Remote exception while setting up billing."));
				}
			}

			@Override public void onServiceDisconnected(ComponentName name) {
				// Calls made now report not set up; if the system reconnects, onServiceConnected
				// runs again and the setup listener is called a second time.
				mService = null;
			}
		};

		Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that was never bound.
			mConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Lists the owned in-app purchases. A purchase whose signature fails the check is left out.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Read once on the caller's thread, so the worker keeps this reference even if dispose
		// clears the field meanwhile.
		final IInAppBillingService service = mService;
		if (service == null) {
			listener.onQueryInventoryFinished(notSetUp(), null);
			return;
		}

		new Thread(new Runnable() {
			@Override public void run() {
				// Handed to the listener even on failure; it then holds the purchases of the pages
				// read before the failing one.
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inventory);
				} catch (RemoteException e) {
					result = new IabResult(ERROR_REMOTE, "Remote exception while querying purchases.");
				}
				final IabResult finalResult = result;
				postToMain(new Runnable() {
					@Override public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, TAG).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
			throws RemoteException {
		// A null token asks for the first page; each answer may carry a token for the next, and
		// the loop stops at a null or empty one.
		String continuationToken = null;
		do {
			Bundle owned = service.getPurchases(
					API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_OK)
				return new IabResult(response, "Error querying purchases: " + describe(response));

			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures pair by index, so a missing list or a size mismatch fails the
			// whole query.
			if (dataList == null || signatureList == null || dataList.size() != signatureList.size())
				return new IabResult(ERROR_BAD_RESPONSE, "Bad purchase list from the store.");

			for (int i = 0; i < dataList.size(); i++) {
				// A refused purchase is skipped with no error; the query can still end as success
				// with it left out.
				if (!verifySignature(dataList.get(i), signatureList.get(i))) {
					logDebug("Refused a purchase whose signature failed: " + dataList.get(i));
					continue;
				}
				try {
					// Inventory keys by SKU, so a later purchase of the same SKU replaces an
					// earlier one.
					inventory.addPurchase(new Purchase(dataList.get(i)));
				} catch (JSONException e) {
					return new IabResult(ERROR_BAD_RESPONSE, "Bad purchase data from the store.");
				}
			}
			continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuationToken));

		return new IabResult(BILLING_RESPONSE_OK, "Inventory query successful.");
	}

	/**
	 * Opens the store's buy screen for the SKU with the developer payload. Its answer comes through
	 * handleActivityResult with the same request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
								   OnIabPurchaseFinishedListener listener, String extraData) {
		// Unlike the async calls, this runs the remote call on the caller's thread.
		if (mService == null) {
			listener.onIabPurchaseFinished(notSetUp(), null);
			return;
		}

		try {
			Bundle buyIntentBundle = mService.getBuyIntent(
					API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// For example an answer of 7 reaches the listener as code 7 with "Unable to buy item:
			// Item already owned".
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_OK) {
				listener.onIabPurchaseFinished(new IabResult(response,
						"Unable to buy item: " + describe(response)), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (pendingIntent == null) {
				listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE,
						"No buy intent from the store."), null);
				return;
			}

			// Saved before the buy screen opens, since its answer comes back only through
			// handleActivityResult.
			mRequestCode = requestCode;
			mPurchasingSku = sku;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(),
					requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// With the listener cleared, handleActivityResult returns false for this request code
			// instead of answering a flow that never started.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(ERROR_SEND_INTENT,
					"Failed to send the buy intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_REMOTE,
					"Remote exception while starting the purchase flow."), null);
		}
	}

	/**
	 * Takes the buy screen's answer. Returns false when the request code is not the purchase
	 * flow's, so the caller handles the result itself.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code, or a repeat after the flow was answered or disposed, is left to
		// the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback so each flow is answered once, and a flow the listener
		// starts from its callback keeps its own listener.
		mPurchaseListener = null;

		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_CANCELED, "Purchase canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE,
					"No data in the purchase result."), null);
			return true;
		}

		// Extras without RESPONSE_CODE, or no extras at all, count as OK here.
		int response = getResponseCode(data.getExtras());
		if (response != BILLING_RESPONSE_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, describe(response)), null);
			return true;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (purchaseData == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE,
					"No purchase data in the purchase result."), null);
			return true;
		}
		if (!verifySignature(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_VERIFICATION_FAILED,
					"Signature verification failed for " + mPurchasingSku), null);
			return true;
		}

		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_OK, "Success"),
					new Purchase(purchaseData));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(ERROR_BAD_RESPONSE,
					"Bad purchase data from the store."), null);
		}
		return true;
	}

	/**
	 * Consumes each purchase by its token; results come in the same order as the purchases.
	 */
	public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final IInAppBillingService service = mService;
		// The copy fixes the list being consumed; results line up with it index by index, and the
		// listener gets this copy back.
		final List<Purchase> toConsume = new ArrayList<>(purchases);
		final List<IabResult> results = new ArrayList<>();

		new Thread(new Runnable() {
			@Override public void run() {
				for (Purchase purchase : toConsume) {
					// Purchases are consumed one at a time; a failure is recorded and the rest
					// still go ahead.
					results.add(consume(service, purchase));
				}
				postToMain(new Runnable() {
					@Override public void run() {
						listener.onConsumeMultiFinished(toConsume, results);
					}
				});
			}
		}, TAG).start();
	}

	private IabResult consume(IInAppBillingService service, Purchase purchase) {
		// With no service captured, each purchase gets a not-set-up result, and the listener is
		// still called on the main thread.
		if (service == null) return notSetUp();
		if (TextUtils.isEmpty(purchase.getToken()))
			return new IabResult(ERROR_BAD_RESPONSE, "No purchase token for " + purchase.getSku());

		try {
			int response = service.consumePurchase(
					API_VERSION, mContext.getPackageName(), purchase.getToken());
			logDebug("consumePurchase " + purchase.getSku() + ": " + response);
			return response == BILLING_RESPONSE_OK
					? new IabResult(response, "Consumed " + purchase.getSku())
					: new IabResult(response, "Error consuming " + purchase.getSku() + ": " + describe(response));
		} catch (RemoteException e) {
			return new IabResult(ERROR_REMOTE, "Remote exception while consuming " + purchase.getSku());
		}
	}

	/**
	 * Unbinds from the billing service. Results still on their way are dropped.
	 */
	public void dispose() {
		// Set before unbinding so results already posted to the main thread are dropped when they
		// run.
		mDisposed = true;
		mPurchaseListener = null;
		if (mConnection != null) mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
	}

	private boolean verifySignature(String data, String signature) {
		// With no public key every purchase fails the check, and so is refused everywhere.
		if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signature)) return false;
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			check.update(data.getBytes(StandardCharsets.UTF_8));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	private void postToMain(final Runnable runnable) {
		mMainHandler.post(new Runnable() {
			@Override public void run() {
				// The flag is read when the runnable runs on the main thread, so a dispose after
				// posting still drops the result.
				if (!mDisposed) runnable.run();
			}
		});
	}

	/** RESPONSE_CODE of a store answer: absent means OK. */
	private static int getResponseCode(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		if (code == null) return BILLING_RESPONSE_OK;
		// An Integer or Long gives its int value; any other type, such as the string "0", becomes
		// ERROR_BAD_RESPONSE (-3).
		if (code instanceof Number) return ((Number) code).intValue();
		return ERROR_BAD_RESPONSE;
	}

	private static String describe(int response) {
		return response >= 0 && response < RESPONSE_MESSAGES.length
				? RESPONSE_MESSAGES[response] : "Unknown response " + response;
	}

	private static IabResult notSetUp() {
		return new IabResult(ERROR_NOT_SET_UP, "Billing is not set up.");
	}

	private void logDebug(String msg) {
		if (mDebug) Log.d(TAG, msg);
	}
}
