/*
 * Defines bit flags that select SDK logging categories. Request flags sit in bits 0–5, their
 * result and error flags in bits 10–17, and tracking in bit 20. hasLogFlag tests a flag against
 * the sdk_log_flag mask in the game information held by DranoToSdkCommon.
 */
package com.dranoto.sdk.util;

public class SDKLogManager {

    public static final int FLAG_INIT = 1 << 0x00;
    public static final int FLAG_LOGIN = 1 << 0x01;
    public static final int FLAG_PURCHASE = 1 << 0x02;
    public static final int FLAG_CONSUMABLE = 1 << 0x03;
    public static final int FLAG_FINISH = 1 << 0x04;

    public static final int FLAG_DEBUG = 1 << 0x05;

    public static final int FLAG_INIT_RESULT = 1 << 0x0a;
    public static final int FLAG_INIT_ERROR = 1 << 0x0b;
    public static final int FLAG_LOGIN_RESULT = 1 << 0x0c;
    public static final int FLAG_LOGIN_ERROR = 1 << 0x0d;
    public static final int FLAG_PURCHASE_RESULT = 1 << 0x0e;
    public static final int FLAG_PURCHASE_ERROR = 1 << 0x0f;
    public static final int FLAG_CONSUMABLE_RESULT = 1 << 0x10;
    public static final int FLAG_CONSUMABLE_ERROR = 1 << 0x11;

    public static final int FLAG_TRACKING = 1 << 0x14;

    /**
     * Returns false while app data or game information is missing. Otherwise it ANDs the masks,
     * and any shared bit counts. For example, FLAG_LOGIN_ERROR (8192) against sdk_log_flag 8194
     * yields 8192, which is true.
     */
    public static boolean hasLogFlag(int flag) {
        return (DranoToSdkCommon.getAppData() != null
                && DranoToSdkCommon.getAppData().getGameInformation() != null
                && (flag & DranoToSdkCommon.getAppData().getGameInformation().getSdk_log_flag()) != 0
        );
    }
}
