package com.dranoto.sdk.billing;

/** Keeps the last result a billing call gave its callback. */
public class Got<T extends BillingCallback.BillingResult> extends BillingCallback<T> {
    public T last;

    @Override public void onResult(T result) {
        last = result;
    }
}
