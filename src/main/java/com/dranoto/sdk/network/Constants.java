/*
 * Switches between the test and release servers and defines the URL paths and timeouts used by the
 * request classes. Request extends the nested URL class, so every request reaches getBaseUrl and
 * the path constants directly. sReleaseMode starts from Preferences.isRelease when the class loads
 * and can only be switched on afterwards. It is read on each getBaseUrl call, so a switch affects
 * every URL built from then on.
 */
package com.dranoto.sdk.network;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.util.Preferences;

/**
 * HTTP(S) 통신에 필요한 API URL 및 상수 클래스
 */
public class Constants {
    /**
     * setReleaseMode is the only writer after class load, and no method here turns release mode
     * off.
     */
    private static boolean sReleaseMode = Preferences.isRelease();

    public static void setReleaseMode() {
        sReleaseMode = true;
    }

    public static boolean isReleaseMode() {
        return sReleaseMode;
    }

    public static String getOneExBillingPage() {
        return URL.getBaseUrl() + URL.ONE_EX_BILLING;
    }

    protected static class URL {
        // Each host can be pointed elsewhere (e.g. a local server) with a Java system property.
        private static final String TEST_HOST = System.getProperty("pangsdk.test.host", "https://test-api.example");
        private static final String RELEASE_HOST = System.getProperty("pangsdk.release.host", "https://api.example");
        private static final String TRACKING_BASE = "/Tracking/";

        /**
         * Built once when URL is first used, from the application's package name, so
         * PangApplication must already hold the application by then.
         */
        private static final String BASE_PATH = "/api/11/" + PangApplication.getApplication().getPackageName();

        protected static final String SDK_LOG = "/SDKLog";

        protected static final String REQUEST_LOGIN = "/Login";
        protected static final String REQUEST_RECOVER = "/Recover";
        protected static final String WITHDRAW = "/withdraw";

        protected static final String ADID = TRACKING_BASE + "ADID";
        protected static final String IN_THE_CHANNEL = TRACKING_BASE + "InTheChannel";
        protected static final String LEAVE_CHANNEL = TRACKING_BASE + "LeaveChannel";
        protected static final String PUSH_CLICKED = TRACKING_BASE + "PushClicked";
        protected static final String UPDATE_PUSH_FLAG = "/UpdatePushFlag";
        protected static final String USER_DATA = TRACKING_BASE + "UserData";
        protected static final String INSTALL_REFERRER = TRACKING_BASE + "InstallReferrer";
        protected static final String BILLING_PAYLOAD = "/BillingPayload";

        protected static final String ONE_EX_BILLING = "/IamPort/Billing";
        protected static final String ONE_EX_CONSUME = "/IamPort/Consume";
        protected static final String ONE_EX_QUERY_CONSUME = "/IamPort/QueryConsume";

        /**
         * In release mode, for example, getOneExBillingPage gives the release host, then /api/11/
         * and the package name, then /IamPort/Billing.
         */
        protected static String getBaseUrl() {
            return Constants.sReleaseMode ? RELEASE_HOST + BASE_PATH : TEST_HOST + BASE_PATH;
        }
    }

    static final boolean API_REQUEST_PROPERTY_LOG = true;
    static final boolean API_SUCCESS_LOG = true;
    static final int sReTryCount = 0;
    /**
     * Both values are milliseconds, used by API for the connect and read timeouts.
     */
    static final int TIME_OUT = 20000;
    static final int READ_TIME_OUT = 20000;
}
