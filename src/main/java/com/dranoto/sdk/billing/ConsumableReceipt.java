/*
 * A Parcelable map from product ID to order ID, stored in a Bundle. Each product ID is a key, so
 * it holds at most one order ID. Entries go in through the constructors or the chaining put. They
 * come out by lookup, as a key set, or as a JSON array of objects with "productId" and "orderId"
 * fields. Parceling writes the whole Bundle and reads it back through CREATOR.
 */
package com.dranoto.sdk.billing;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link ConsumableReceipt}
 * 콘솜어블 아이템을 소비성 결제 할때 사용하는 래퍼 클래스 입니다.
 */
public final class ConsumableReceipt implements Parcelable {

    private Bundle bundle;

    public ConsumableReceipt() {
        this.bundle = new Bundle();
    }

    public ConsumableReceipt(String productId, String orderId) {
        this();
        // Putting an existing product ID again replaces its order ID rather than adding a second
        // entry.
        bundle.putString(productId, orderId);
    }

    /**
     * Returns this so calls chain; new ConsumableReceipt("a", "1").put("b", "2") has size 2.
     */
    public ConsumableReceipt put(String productId, String orderId) {
        bundle.putString(productId, orderId);
        return this;
    }

    /**
     * The element order follows the Bundle's key set, and an empty receipt yields an empty array.
     */
    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (String productId : getProductIdSet()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productId", productId)
                        .put("orderId", getOrderId(productId));
                jsonArray.put(jsonObject);
            } catch (Exception ignore) {
            }
        }

        return jsonArray;
    }

    private ConsumableReceipt(Parcel in) {
        // Passing this class's loader lets the Bundle unparcel its contents.
        this.bundle = in.readBundle(getClass().getClassLoader());
    }

    public boolean has(String productId) {
        return bundle.containsKey(productId);
    }

    public boolean isEmpty() {
        return bundle.isEmpty();
    }

    public int size() {
        return bundle.size();
    }

    public String getOrderId(String productId) {
        // Returns null when the product ID is not present.
        return bundle.getString(productId);
    }

    public Set<String> getProductIdSet() {
        return bundle.keySet();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    /**
     * Parcelable requires this static field to rebuild instances through the private Parcel
     * constructor.
     */
    public static final Creator<ConsumableReceipt> CREATOR = new Creator<ConsumableReceipt>() {
        @Override
        public ConsumableReceipt createFromParcel(Parcel in) {
            return new ConsumableReceipt(in);
        }

        @Override
        public ConsumableReceipt[] newArray(int size) {
            return new ConsumableReceipt[size];
        }
    };
}
