package com.elmelix.libs.google;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class FMUtil {
    /**
     * A null uri queries all external images. Sorting by date_modified desc returns the most
     * recently modified one. It returns null when no rows exist.
     */
    public static File GetImageFile(Uri uri) {
        String[] strArr = {MediaStore.Images.Media.DATA};
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Cursor query = UnityPlayer.currentActivity.getContentResolver().query(uri, strArr, null, null, "date_modified desc");
        if (query == null || query.getCount() < 1) {
            if (query != null) {
                query.close();
            }
            return null;
        }
        int columnIndexOrThrow = query.getColumnIndexOrThrow("_data");
        query.moveToFirst();
        String string = query.getString(columnIndexOrThrow);
        if (query != null) {
            query.close();
        }
        return new File(string);
    }

    static boolean IsSim(TelephonyManager telephonyManager) {
        // 1 is SIM_STATE_ABSENT, so any other state counts as having a SIM.
        return telephonyManager.getSimState() != 1;
    }

    static boolean IsWifi(Context context) {
        return ((WifiManager) context.getSystemService("wifi")).isWifiEnabled();
    }

    /**
     * Tries the network country while Wi-Fi is enabled, then the SIM country, then the locale. The
     * locale value may be empty, and its case can differ from the telephony values.
     */
    public static String GetCountry(Context context) {
        String countryCode;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (IsWifi(context) && (countryCode = telephonyManager.getNetworkCountryIso()) != null && !countryCode.isEmpty()) {
            return countryCode;
        }
        if (IsSim(telephonyManager)) {
            String countryCode2 = telephonyManager.getSimCountryIso();
            if (countryCode2 != null && !countryCode2.isEmpty()) {
                return countryCode2;
            }
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static Uri CreateSaveCropFile() {
        // The name is unique per millisecond, e.g. tmp_<millis>.png. The authority must match a
        // declared FileProvider.
        String str = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
        return FileProvider.getUriForFile(UnityPlayer.currentActivity, "kr.co.ccr.www.fmlib", new File(Environment.getExternalStorageDirectory(), str));
    }

    /**
     * Returns false on any IO error, including failing to open the source. The source stream is
     * always closed.
     */
    public static boolean CopyFile(File file, File file2) {
        try {
            InputStream fileInputStream = new FileInputStream(file);
            try {
                return copyToFile(fileInputStream, file2);
            } finally {
                fileInputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1. The output is always closed, and an
     * existing target is overwritten.
     */
    private static boolean copyToFile(InputStream inputStream, File file) {
        try {
            OutputStream fileOutputStream = new FileOutputStream(file);
            try {
                byte[] bArr = new byte[4096];
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read < 0) {
                        return true;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null uri gives "" but a null or empty cursor gives null, so callers must handle both. A
     * missing _data column throws.
     */
    public static String GetRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            String[] strArr = {"_data"};
            cursor = context.getContentResolver().query(uri, strArr, null, null, null);
            if (cursor == null) {
                return null;
            }
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(columnIndexOrThrow);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when a process matches the package name with importance 100
     * (IMPORTANCE_FOREGROUND). The name is used as a regular expression.
     */
    public static boolean isAppRunning(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            if (runningAppProcesses.get(i).importance == 100 && runningAppProcesses.get(i).processName.matches(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static float GetVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        // Stream 2 is STREAM_RING. The result runs from 0.0 to 1.0, e.g. level 5 of 7 gives about
        // 0.714.
        return (float) audioManager.getStreamVolume(2) / audioManager.getStreamMaxVolume(2);
    }
}
