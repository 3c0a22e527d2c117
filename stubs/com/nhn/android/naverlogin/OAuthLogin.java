// Stand-in for Naver login's com.nhn.android.naverlogin.OAuthLogin: sign-in on the stand-in
// sign-in step (standin.SignInStepActivity), the account kept until log-out, and the profile API
// (/v1/nid/me) answered from that account with no network.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SignInStepActivity;
import standin.SignedInAccounts;

public final class OAuthLogin {

    private static final String SERVICE = "naver";
    private static final String ME_URL = "https://openapi.naver.com/v1/nid/me";
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private Context mContext;
    private String mClientName;
    private OAuthErrorCode mLastError = OAuthErrorCode.NONE;

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    /**
     * clientId and clientSecret are ignored, where Naver's SDK uses them with its OAuth server.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        mContext = context.getApplicationContext();
        mClientName = clientName;
    }

    public OAuthLoginState getState(Context context) {
        return SignedInAccounts.email(context, SERVICE) == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        SignInStepActivity.start(activity, "Naver (" + mClientName + ")", new SignInStepActivity.Callback() {
            @Override
            public void onResult(String email) {
                if (email == null) {
                    mLastError = OAuthErrorCode.CLIENT_USER_CANCEL;
                    handler.run(false);
                } else {
                    SignedInAccounts.save(mContext, SERVICE, email);
                    mLastError = OAuthErrorCode.NONE;
                    handler.run(true);
                }
            }
        });
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return mLastError;
    }

    public String getLastErrorDesc(Context context) {
        return mLastError.getDescription();
    }

    public String getAccessToken(Context context) {
        return SignedInAccounts.token(mContext, SERVICE);
    }

    /** Answers the profile API for the signed-in account's token; null for any other URL. */
    public String requestApi(Context context, String accessToken, String url) {
        // Unlike the real SDK's blocking network call, this answers at once and can run on the
        // main thread.
        if (!ME_URL.equals(url)) return null;
        String email = SignedInAccounts.email(mContext, SERVICE);
        try {
            if (email == null || accessToken == null || !accessToken.equals(SignedInAccounts.token(mContext, SERVICE))) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            JSONObject response = new JSONObject()
                    .put("id", SignedInAccounts.userId(SERVICE, email))
                    .put("email", email);
            return new JSONObject().put("resultcode", "00").put("message", "success")
                    .put("response", response).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout(Context context) {
        SignedInAccounts.clear(context, SERVICE);
    }

    /**
     * This always gives true, while the real call asks Naver's server to delete the token and can
     * fail.
     */
    public boolean logoutAndDeleteToken(Context context) {
        logout(mContext);
        return true;
    }
}
