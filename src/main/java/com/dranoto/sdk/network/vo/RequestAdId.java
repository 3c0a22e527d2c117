/*
 * Sends the user token with a platform string and an advertising ID, both given by the caller. The
 * token is read again in isInvalidParam, and an empty token gives result 1220 and an onError call
 * when a listener is given. Neither platform nor adid is checked here.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

public final class RequestAdId extends PSRequest<RequestAdId> {
    static public final String GOOGLE = "google";

    @Param
    private String user_token;
    @Param
    private String platform;
    @Param
    private String adid;

    public RequestAdId(String platform, String adid) {
        user_token = getAppData().getUserToken();
        this.platform = platform;
        this.adid = adid;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<RequestAdId> listener) {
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
        return ADID;
    }
}
