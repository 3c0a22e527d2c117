/*
 * Static helpers for the host app. They read its BuildConfig by reflection and cache the result,
 * look up resources by name, infer the store from the last segment of the package name, and use
 * that to open the store page. Other helpers open the app's settings page, end the process, and
 * hash the signing certificates.
 */
package com.dranoto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;

import com.dranoto.sdk.PangApplication;

import java.lang.reflect.Field;
import java.security.MessageDigest;

public class Utils {

    private static final String TAG = "Utils";

    public static class BuildConfigUtil {

        public static class BuildConfigValue {
            private String BUILD_TYPE;
            private boolean DEBUG;

            public boolean isDebuggable() {
                return DEBUG;
            }
            public String getBuildType() {
                return BUILD_TYPE;
            }
        }

        /**
         * Written before sIsLoaded, so because both fields are volatile, a thread that sees the
         * flag set also sees this value, which may be null. Two threads can both run the
         * reflection before the flag is set, and both store equivalent results.
         */
        private static volatile BuildConfigValue sBuildConfigValue;
        private static volatile boolean sIsLoaded;

        public static BuildConfigValue getBuildConfigValue(Context appContext) {

            // A failed lookup is cached as null, so later calls return null without retrying.
            if (sIsLoaded) {
                return sBuildConfigValue;
            }

            BuildConfigValue buildConfigValue = null;

            try {
                String pkgName = appContext.getPackageName();
                // The class must exist under exactly the name getPackageName() returns. Otherwise
                // the exception is caught and null is cached.
                Class<?> buildConfigClass = Class.forName(pkgName + ".BuildConfig");

                // Created before the fields are read, so if BUILD_TYPE reads but DEBUG does not, a
                // partly filled object is returned with DEBUG false instead of null.
                buildConfigValue = new BuildConfigValue();

                Field buildTypeField = buildConfigClass.getField("BUILD_TYPE");
                buildConfigValue.BUILD_TYPE = (String) buildTypeField.get(null);

                Field debugField = buildConfigClass.getField("DEBUG");
                buildConfigValue.DEBUG = debugField.getBoolean(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sBuildConfigValue = buildConfigValue;
            sIsLoaded = true;
            return buildConfigValue;
        }
    }

    public static final class ResourceProvider {
        public static final String NAME_PANG_API_KEY = "dranoto_api_key";

        /**
         * Every failure path logs its reason and returns 0, which the callers below treat as "not
         * found".
         */
        private static int getIdentifier(Context context, String defType, String key) {

            if (context == null) {
                context = PangApplication.getApplication();

                if (context == null) {
                    PangLog.e("PangSDK", "PangApplication is null");
                    return 0;
                }
            }

            String packageName = context.getPackageName();

            Resources resources = context.getResources();
            if (resources == null) {
                PangLog.e("PangSDK", "resource load fail.");
                return 0;
            }

            int resourceId = resources.getIdentifier(key, defType, packageName);
            if (resourceId == 0) {
                PangLog.e("PangSDK", "missing '" + key + "' key in xml.");
                return 0;
            }
            
            return resourceId;
        }

        public static String getString(Context context, String key) {
            if (context == null) context = PangApplication.getApplication();
            int resourceId = getIdentifier(context, "string", key);
            // If the context is still null here, getIdentifier has already returned 0, so this
            // yields null without dereferencing the context.
            return resourceId == 0 ? null : context.getString(resourceId);
        }

        public static boolean getBoolean(Context context, String key) {
            if (context == null) context = PangApplication.getApplication();
            int resourceId = getIdentifier(context, "bool", key);
            // The && short-circuits, so a missing resource or a null context gives false instead
            // of an exception.
            return resourceId != 0 && context.getResources().getBoolean(resourceId);
        }
    }

    public static final class PackageUtil {

        public static final int FROM_UNKNOWN = 0; // 알수 없는 스토어
        public static final int FROM_PLAY_STORE = 1; // 플레이스토어
        public static final int FROM_ONE_STORE = 2; // 원스토어

        /**
         * Only the text after the last period is examined. With no period, lastIndexOf gives -1
         * and the whole name is checked. For example, "a.b.google" and "a.b.googleplay" both
         * return FROM_PLAY_STORE because the test is a prefix match.
         */
        public static int getStoreByPackageName(String packageName) {
            int periodIndex = packageName.lastIndexOf(".");
            if (packageName.startsWith("google", periodIndex + 1)) {
                PangLog.ii(TAG , " 플레이스토어 패키지명");
                return FROM_PLAY_STORE;
            } else if (packageName.startsWith("onestore", periodIndex + 1)) {
                PangLog.ii(TAG , "원스토어 패키지명");
                return  FROM_ONE_STORE;
            } else {
                PangLog.e(TAG, "패키지명이 잘못됨");
                return FROM_UNKNOWN;
            }
        }

        public static String getInstallerPackageName(Context context) {
            PackageManager pm = context.getPackageManager();
            // The name is null when the installer is unknown, and both null and empty map to
            // "UNKNOWN_INSTALLER".
            String installerPackageName = pm.getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installerPackageName)) {
                return installerPackageName;
            } else {
                return "UNKNOWN_INSTALLER";
            }
        }


    }

    /**
     * Finishes the owner's task activities when an owner is given, then always terminates the
     * process with status 0.
     */
    public static void appFinish(Activity owner) {
        if (owner != null) {
            ActivityCompat.finishAffinity(owner);
        }

        System.runFinalization();
        System.exit(0);
    }

    /**
     *
     * @param productId 원스토어 상품 아이디
     */
    public static void goStore(@NonNull Activity activity, @Nullable String productId) {
        String packageName = activity.getPackageName();

        // 마켓 인텐트 uri
        String uri;
        // 웹으로 갈 uri(해당 링크가 실행 불가하면 fallback uri임)
        String fallbackUri;
        // 인텐트에 지정할 패키지이름
        String targetPackage;

        // The store comes from the app's own package-name suffix, not from the installer package
        // name.
        int storeByPackageName = Utils.PackageUtil.getStoreByPackageName(packageName);
        // 현재 실행되는 스토어에 따라 인텐트 uri를 변경시키기 위해
        switch (storeByPackageName) {
            case Utils.PackageUtil.FROM_PLAY_STORE:
                uri = "market://details?id=" + packageName;
                fallbackUri = "https://play.google.com/store/apps/details?id=" + packageName;
                targetPackage = "com.android.vending";
                break;
            case Utils.PackageUtil.FROM_ONE_STORE:
                // A One Store page needs a product id, so without one the method returns without
                // opening anything.
                if (productId == null) return;
                uri = "onestore://common/product/" + productId;
                fallbackUri = "https://www.onestore.co.kr/userpoc/game/view?pid=" + productId;
                targetPackage = null;
                break;
            case Utils.PackageUtil.FROM_UNKNOWN:
            default:
                return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // Only the Play Store branch sets targetPackage, so only that intent is pinned to the
            // Play Store app.
            if (targetPackage != null) intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception e) {
            // 마켓을 실행할 수 없을 때 웹으로 연결
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUri)));
        }
    }

    /**
     * Opens the system settings page for this app.
     */
    public static void startInstalledAppDetailsActivity(Context context) {
        final String DEFAULT_ACTION_PACKAGE_URI_FORMAT = "package:";

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(DEFAULT_ACTION_PACKAGE_URI_FORMAT + context.getPackageName()));
        // NEW_TASK lets a non-activity context start the screen. NO_HISTORY and
        // EXCLUDE_FROM_RECENTS keep it out of the back stack and the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static String getKeyHash(Context context) {
        String key = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // In the standard providers, "SHA" names SHA-1. Each signing certificate is hashed
                // and Base64-encoded, and DEFAULT encoding ends the string with a newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Overwritten on each pass, so with several signatures only the last one's hash is
                // returned. Any failure returns the initial empty string.
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
}
