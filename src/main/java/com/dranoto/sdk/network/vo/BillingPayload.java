/*
 * Builds a billing request from a market name, a product ID and a JSON payload, plus the user
 * token taken from the app data. isInvalidParam reads the token again just before use, so a login
 * made after construction is picked up. An empty token ends the request with result 1220. The
 * nested Data class holds the billing_token that comes back.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONObject;

public final class BillingPayload extends PSRequest<BillingPayload> {
    /**
     * 바인딩 결과 객체.
     *
     * @see #url() : 데이터 변환시 필요한 url 정보 반환.
     */
    static public final class Data extends PSRequest.InvalidValueCheckClass {
        private String billing_token;

        public String getBilling_token() {
            return billing_token;
        }

        @Override
        public boolean isInvalidValue() {
            // A response counts as invalid when billing_token is null.
            return PSRequest.hasNull(billing_token);
        }
    }

    @Param
    private String user_token;
    @Param
    private String market;
    @Param
    private String productID;
    @Param
    private JSONObject payload;

    private Data data;

    public BillingPayload(String market, String productID, JSONObject payload) {
        user_token = getAppData().getUserToken();
        this.market = market;
        this.productID = productID;
        this.payload = payload;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<BillingPayload> listener) {
        user_token = getAppData().getUserToken();
        if (TextUtils.isEmpty(user_token)) {
            if (listener != null) {
                // The code and message are set on this object, and onError receives this object,
                // so the listener reads both from it.
                result = 1220;
                message = "Empty user_token, need login";
                listener.onError(this);
            }
            // Returns true even when no listener is given; in that case nothing is reported.
            return true;
        }
        return false;
    }

    public Data getData() {
        return data;
    }

    @Override
    protected boolean isInvalidValue() {
        return false;
    }

    @Override
    public String url() {
        return BILLING_PAYLOAD;
    }
}
