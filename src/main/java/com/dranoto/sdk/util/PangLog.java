/*
 * Thin wrappers over android.util.Log under a caller-given tag. The single-letter methods always
 * log, while the doubled-letter ones log only when sIsDebugType is true.
 */
package com.dranoto.sdk.util;

import android.util.Log;

public class PangLog {

    /**
     * Fixed at false, so dd, ee, ii, vv and ww write nothing, though callers still build their
     * message strings.
     */
    private static final boolean sIsDebugType = false;

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void dd(String tag, String msg) {

        if (sIsDebugType) {
            Log.d(tag, msg);
        }
    }

    public static void ee(String tag, String msg) {
        if (sIsDebugType) {
            Log.e(tag, msg);
        }
    }

    public static void ii(String tag, String msg) {
        if (sIsDebugType) {
            Log.i(tag, msg);
        }
    }

    public static void vv(String tag, String msg) {
        if (sIsDebugType) {
            Log.v(tag, msg);
        }
    }

    public static void ww(String tag, String msg) {
        if (sIsDebugType) {
            Log.w(tag, msg);
        }
    }
}
