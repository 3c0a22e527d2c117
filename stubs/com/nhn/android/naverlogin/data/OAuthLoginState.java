// Stand-in for Naver login's com.nhn.android.naverlogin.data.OAuthLoginState.
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_LOGIN,
    OK
}
