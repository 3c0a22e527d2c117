/*
 * Sends the user token together with a JSON array of receipts. The token is reloaded in
 * isInvalidParam, and an empty token gives result 1220. success_count has no @Param, so it is not
 * one of the sent values; getSuccess_count is its only reader.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONArray;

public final class OneExConsume extends PSRequest<OneExConsume> {
    @Param
    private String user_token;
    @Param
    private JSONArray receipt;

    /**
     * Starts at 0 and no code in this class assigns it.
     */
    private int success_count;

    public OneExConsume(JSONArray receipt) {
        user_token = getAppData().getUserToken();
        this.receipt = receipt;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<OneExConsume> listener) {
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

    public int getSuccess_count() {
        return success_count;
    }

    @Override
    protected String url() {
        return ONE_EX_CONSUME;
    }
}
