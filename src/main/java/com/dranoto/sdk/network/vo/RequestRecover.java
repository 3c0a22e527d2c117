/*
 * Sends a caller-supplied user token and a fresh DeviceObject taken from RequestLogin. Unlike the
 * other token requests, it never reloads the token from the app data. The reply, kept in Data, has
 * a state, a reason, a user token and an account ID, and is never rejected.
 */
package com.dranoto.sdk.network.vo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public final class RequestRecover extends PSRequest<RequestRecover> {
    static public final class Data extends PSRequest.InvalidValueCheckClass {
        private String state;
        private String reason;
        private String user_token;
        private String account_id;

        public String getState() {
            return state;
        }

        public String getReason() {
            return reason;
        }

        public String getUser_token() {
            return user_token;
        }

        public String getAccount_id() {
            return account_id;
        }

        @Override
        public boolean isInvalidValue() {
            return false;
        }
    }

    @Param
    private String user_token;
    @Param
    private RequestLogin.DeviceObject device;

    private Data data;

    public RequestRecover(@NonNull String user_token) {
        this.user_token = user_token;
        device = new RequestLogin.DeviceObject();
        if (device.isInvalidValue()) device = null;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<RequestRecover> listener) {
        // Checks the token stored at construction, not the app data. TextUtils.isEmpty treats both
        // null and "" as empty, and either gives result 1220.
        if (TextUtils.isEmpty(user_token)) {
            if (listener != null) {
                result = 1220;
                message = "Empty user_token, need login";
                listener.onError(this);
            }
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
        return REQUEST_RECOVER;
    }
}
