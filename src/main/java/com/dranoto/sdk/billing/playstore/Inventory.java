package com.dranoto.sdk.billing.playstore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned (not yet consumed) in-app purchases whose signature passed, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new LinkedHashMap<>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<>(mPurchases.keySet());
	}

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
