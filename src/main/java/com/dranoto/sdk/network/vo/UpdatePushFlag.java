/*
 * Sends the user token and two push permission flags, one for daytime and one for nighttime.
 * isInvalidParam reloads the token and gives result 1220 when it is empty.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public final class UpdatePushFlag extends PSRequest<UpdatePushFlag> {
    @Param
    private String user_token;
    @Param
    private boolean allow_daytime;
    @Param
    private boolean allow_nighttime;

    public UpdatePushFlag(boolean allow_daytime, boolean allow_nighttime) {
        user_token = getAppData().getUserToken();
        this.allow_daytime = allow_daytime;
        this.allow_nighttime = allow_nighttime;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<UpdatePushFlag> listener) {
        // The token is read again here so that a login made after construction is used.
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
        return UPDATE_PUSH_FLAG;
    }
}
