/*
 * Sends the user token with a JSON object of user data, given either as a ready JSONObject or as a
 * string. isInvalidParam reloads the token and gives result 1220 when it is empty, and
 * isInvalidValue always returns false.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.annotations.Param;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserData extends PSRequest<UserData> {
    @Param
    private String user_token;
    @Param
    private JSONObject data;

    public UserData(String json) throws JSONException {
        user_token = getAppData().getUserToken();
        // The string is parsed at once, so bad JSON throws JSONException from the constructor
        // before any request exists. For example, "{\"level\":3}" parses, but "abc" throws.
        data = new JSONObject(json);
    }

    public UserData(JSONObject data) {
        user_token = getAppData().getUserToken();
        this.data = data;
    }

    @Override
    protected boolean isInvalidParam(Request.OnRequestListener<UserData> listener) {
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
    protected boolean isInvalidValue() {
        return false;
    }

    @Override
    public String url() {
        return USER_DATA;
    }
}
