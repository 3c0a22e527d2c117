/*
 * Parses one purchase's JSON once when built, keeping the raw string beside the fields read from
 * it.
 */
package com.dranoto.sdk.billing.playstore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the store reported it (INAPP_PURCHASE_DATA), after its signature was
 * checked.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSku;
	private final String mOrderId;
	private final String mToken;

	Purchase(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		mOriginalJson = json;
		// A missing productId throws JSONException, which both callers turn into a bad-response
		// result; orderId and purchaseToken become null instead.
		mSku = object.getString("productId");
		mOrderId = object.optString("orderId", null);
		mToken = object.optString("purchaseToken", null);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getOrderId() {
		return mOrderId;
	}

	String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}
}
