package com.dranoto.sdk;

/**
 * SDK 초기화가 {@link PangSdk.PangSdkInitializeListener#onError(int, String)} 로 알리는 오류 코드.
 * 20000 (dranoto_api_key 없음) 은 PangSdk 가 직접 알린다.
 */
public final class PangSdkResponseCode {

    public static final String ERROR_UNDEFINED_SDK_APPLICATION_MSG =
            "PangApplication.setApplication(Application) must be called before PangSdk.getInstance().";

    /** The game information request got no answer. */
    public static final int ERROR_INIT_NETWORK = 20001;
    /** The server answered the game information request with an error. */
    public static final int ERROR_INIT_SERVER = 20002;
    /** A permission or terms screen ended without the user's consent. */
    public static final int ERROR_INIT_CANCELED = 20003;

    private PangSdkResponseCode() {
    }
}
