// Stand-in for Facebook's com.facebook.GraphRequest: the "me" request, answered on the main looper
// from the kept sign-in (id, and email when asked in "fields"), with no network.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignedInAccounts;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    /**
     * The real SDK queries the Graph API over the network; this stub answers locally, with only
     * the id and, when the fields name email, the kept email.
     */
    private void execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (mAccessToken == null || current == null || current.isExpired()
                || !current.getToken().equals(mAccessToken.getToken())) {
            mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError("invalid access token")));
            return;
        }
        Context context = FacebookSdk.getApplicationContext();
        JSONObject me = new JSONObject();
        try {
            me.put("id", current.getUserId());
            String fields = mParameters.getString("fields", "");
            if (fields.contains("email")) me.put("email", SignedInAccounts.email(context, AccessToken.SERVICE));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mCallback.onCompleted(me, new GraphResponse(null));
    }
}
