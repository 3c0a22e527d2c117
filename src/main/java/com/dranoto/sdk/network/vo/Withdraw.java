/*
 * Sends the user token with the is_return flag. isInvalidParam reloads the token and gives result
 * 1220 when it is empty, with an onError call only when a listener is given.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public final class Withdraw extends PSRequest<Withdraw> {
    @Param
    private String user_token;
    @Param
    private boolean is_return;

    public Withdraw(boolean is_return) {
        user_token = getAppData().getUserToken();
        this.is_return = is_return;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<Withdraw> listener) {
        // The token is read again here because the stored one may be from before a login or
        // logout.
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
    public String url() {
        return WITHDRAW;
    }
}
