package com.dranoto.sdk.billing.playstore;

/**
 * The outcome of one billing step: the store's response code (0 is success) or one of the
 * helper's own negative codes, and a message for it.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override public String toString() {
		return "IabResult: " + mMessage + " (" + mResponse + ")";
	}
}
