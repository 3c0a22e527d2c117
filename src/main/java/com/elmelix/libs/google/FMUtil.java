/*
 * Gathers static helpers for the plugin: media-store path lookups, a country code guess, file
 * copying, a FileProvider URI for a temporary image, a foreground check used by FMNotify, and the
 * ring volume. Each helper takes its Context from the caller or from the current Unity activity.
 * None of them keep state between calls.
 */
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
    public static File GetImageFile(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // A null uri searches all external images instead of a single item.
        if (uri == null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // Sorting newest first makes the first row the most recently modified image.
        Cursor cursor = UnityPlayer.currentActivity.getContentResolver().query(uri, projection, null, null, "date_modified desc");
        // No cursor or no rows gives null; the cursor is closed in either case.
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        int columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(columnIndexOrThrow);
        cursor.close();
        // The path is taken from the DATA column as stored; the file is not checked for existence.
        return new File(path);
    }

    static boolean IsSim(TelephonyManager telephonyManager) {
        // Any state but SIM_STATE_ABSENT counts as having a SIM.
        return telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    static boolean IsWifi(Context context) {
        // Checks only whether Wi-Fi is switched on, not whether it is connected.
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    public static String GetCountry(Context context) {
        String countryCode;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Sources are tried in order: the network country when Wi-Fi is on, then the SIM country
        // when a SIM is present, then the first locale. With Wi-Fi off and a SIM reporting "kr",
        // "kr" is returned. Telephony codes are lower case while locale countries are upper case,
        // so callers may get either.
        if (IsWifi(context) && (countryCode = telephonyManager.getNetworkCountryIso()) != null && !countryCode.isEmpty()) {
            return countryCode;
        }
        if (IsSim(telephonyManager)) {
            String simCountryCode = telephonyManager.getSimCountryIso();
            if (simCountryCode != null && !simCountryCode.isEmpty()) {
                return simCountryCode;
            }
        }
        // From Android 7.0 the locale list takes the place of the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static Uri CreateSaveCropFile() {
        // The name is made unique per millisecond as tmp_ plus the current millis plus .png; no
        // file is created here.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(UnityPlayer.currentActivity, "kr.co.ccr.www.fmlib", new File(Environment.getExternalStorageDirectory(), fileName));
    }

    public static boolean CopyFile(File source, File target) {
        try {
            // A missing source throws FileNotFoundException, an IOException, so the result is
            // false.
            InputStream inputStream = new FileInputStream(source);
            try {
                return copyToFile(inputStream, target);
            } finally {
                // Closing in finally releases the source even when the copy fails.
                inputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyToFile(InputStream inputStream, File file) {
        try {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                // Copies in 4096-byte chunks until read returns -1; an existing target is
                // overwritten.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        return true;
                    }
                    outputStream.write(buffer, 0, read);
                }
            } finally {
                outputStream.close();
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
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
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
     * True only when a process matches the package name with IMPORTANCE_FOREGROUND. The name is
     * used as a regular expression.
     */
    public static boolean isAppRunning(Context context) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (int i = 0; i < runningAppProcesses.size(); i++) {
            // matches needs the whole process name to match, so a process whose name adds a colon
            // and a suffix does not count.
            if (runningAppProcesses.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcesses.get(i).processName.matches(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static float GetVolume(Context context) {
        // Reads the ring stream, not the media stream.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The result runs from 0.0 to 1.0, e.g. level 5 of 7 gives about 0.714.
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_RING) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }
}
