/*
 * Asks the server about the user's current channel by sending the user token and a channel string.
 * The token is read from the app data at construction and again in isInvalidParam, where an empty
 * token gives result 1220. The reply's nextsec integer is kept in Data, and no response value is
 * checked.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public final class InTheChannel extends PSRequest<InTheChannel> {
    /**
     * 바인딩 결과 객체.
     *
     * @see #url() : 데이터 변환시 필요한 url 정보 반환.
     */
    static public final class Data extends PSRequest.InvalidValueCheckClass {
        private int nextsec;

        public int getNextsec() {
            return nextsec;
        }

        @Override
        public boolean isInvalidValue() {
            // Always returns false, so any nextsec value, including 0, is accepted.
            return false;
        }
    }

    @Param
    private String user_token;
    @Param
    private String channel;

    private Data data;

    public InTheChannel(String channel) {
        user_token = getAppData().getUserToken();
        this.channel = channel;
    }

    /**
     * Lets one instance be reused for another channel. The token does not need resetting because
     * isInvalidParam reloads it.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<InTheChannel> listener) {
        user_token = getAppData().getUserToken();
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
        return IN_THE_CHANNEL;
    }
}
