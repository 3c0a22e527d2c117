package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONArray;

public final class OneExQueryConsume extends PSRequest<OneExQueryConsume> {
    @Param
    private String user_token;

    /**
     * Null until something outside this class fills it, so callers of getReceipt must expect null.
     */
    private JSONArray receipt;

    public OneExQueryConsume() {
        user_token = getAppData().getUserToken();
    }

    public JSONArray getReceipt() {
        return receipt;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<OneExQueryConsume> listener) {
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

    @Override
    protected String url() {
        return ONE_EX_QUERY_CONSUME;
    }
}
