/*
 * Builds a login request from a platform name, a platform ID and an email, with no user token. It
 * also attaches a DeviceObject that records the OS, SDK level, maker, model, push token and push
 * settings at the moment it is created. The response is kept in Data, whose fields include the
 * state, a returnable flag, a reason, a new user token and an account ID. No response check fails,
 * and RequestRecover reuses DeviceObject.
 */
package com.dranoto.sdk.network.vo;

import android.os.Build;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

/**
 * 로그인 파라미터.
 */
public final class RequestLogin extends PSRequest<RequestLogin> {
    /**
     * 로그인 결과 객체.
     *
     * @see #url() : 데이터 변환시 필요한 url 정보 반환.
     */
    static public final class Data extends PSRequest.InvalidValueCheckClass {
        private String state;
        private boolean returnable;
        private String reason;
        private String user_token;
        private String account_id;

        public String getState() {
            return state;
        }

        public boolean isReturnable() {
            return returnable;
        }

        public String getReason() {
            return reason;
        }

        public String getUser_token() {
            return user_token;
        }

        public String getAccount_id() {
            return account_id;
        }

        @Override
        public boolean isInvalidValue() {
            // Always false, so a response with a null user_token still passes this check.
            return false;
        }
    }

    /**
     * 단말기 정보를 보내기 위한 객체.
     */
    static final class DeviceObject extends PSRequest.InvalidValueCheckClass {
        /**
         * Every field is set when the object is built, so each new DeviceObject captures the
         * current push token and the day and night push settings.
         */
        @Param
        private String os = "android";
        @Param
        private String sdk = String.valueOf(Build.VERSION.SDK_INT);
        @Param
        private String manufacturer = Build.MANUFACTURER;
        @Param
        private String model = Build.MODEL;
        @Param
        private String push_os = "android";
        @Param
        private String push_id = getAppData().getFcmToken();
        @Param
        private boolean push_allow_daytime = getPreferences().getPushReceive();
        @Param
        private boolean push_allow_nighttime = getPreferences().getPushReceiveNight();

        @Override
        public boolean isInvalidValue() {
            // Returns false, so the null check in the constructors keeps the device object.
            return false;
        }
    }

    @Param
    private String platform;
    @Param
    private String platformID;
    @Param
    private String email;
    @Param
    private DeviceObject device;

    private Data data;

    public RequestLogin(String platform, String platformID, String email) {
        this.platform = platform;
        this.platformID = platformID;
        this.email = email;
        // A new DeviceObject is made per request, so settings changed later are not reflected in
        // an existing request.
        device = new DeviceObject();
        if (device.isInvalidValue()) device = null;
    }

    public Data getData() {
        return data;
    }

    @Override
    protected boolean isInvalidValue() {
        return false;
    }

    @Override
    public String url() {
        return REQUEST_LOGIN;
    }
}
