/*
 * Supplies the SDK's base style resource and lazily built theme objects. The static getTheme
 * resolves a style once from the application's pangSdkTheme string and caches it until setTheme
 * replaces it. The singleton's instance getTheme builds a PermissionTheme from one of two XML
 * resources per theme id and caches it in a SparseArray. clear drops those cached objects, so the
 * next request parses the XML again.
 */
package com.dranoto.sdk.theme;

import android.app.Application;
import android.content.res.Resources;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dranoto.sdk.PangApplication;
import com.dranoto.sdk.R;
import com.dranoto.sdk.permission.PermissionTheme;
import com.dranoto.sdk.util.PangLog;
import com.dranoto.sdk.util.Utils;

public class PangThemeProvider {
    public static final int BASE_THEME_PERMISSION = 10;
    public static final int THEME_PERMISSION = 11;

    @StyleRes
    private static int sThemeBase;

    private SparseArray<PangTheme> mThemeArray = new SparseArray<>();

    private PangThemeProvider() {
    }

    /**
     * The instance is created when getInstance first touches this holder class, and class
     * initialization runs only once.
     */
    private static class LazyHolder {
        private static final PangThemeProvider INSTANCE = new PangThemeProvider();
    }

    public static PangThemeProvider getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Resolved once and cached; 0 means not yet resolved. For example, a pangSdkTheme string
     * "Dark" selects style PangTheme.Dark. A missing application, an empty string or an unknown
     * style name falls back to DranoToTheme.
     */
    @StyleRes
    public static int getTheme() {
        if (sThemeBase == 0) {
            Application application = PangApplication.getApplication();
            if (application == null) {
                sThemeBase = R.style.DranoToTheme;
            } else {
                String pangSdkTheme = Utils.ResourceProvider.getString(application, "pangSdkTheme");
                if (TextUtils.isEmpty(pangSdkTheme)) {
                    sThemeBase = R.style.DranoToTheme;
                } else {
                    int styleId = application.getResources().getIdentifier(
                            "PangTheme." + pangSdkTheme, "style", application.getPackageName());
                    if (styleId == 0) {
                        sThemeBase = R.style.DranoToTheme;
                    } else {
                        sThemeBase = styleId;
                    }
                }
            }
        }
        return sThemeBase;
    }

    public static void setTheme(@StyleRes int themeResource) {
        // Passing 0 makes the next getTheme() call resolve the style again from pangSdkTheme.
        PangThemeProvider.sThemeBase = themeResource;
    }

    public PangTheme getTheme(Resources resources, int whichTheme) {
        // A cached entry is returned as it is, even a PermissionTheme whose parse failed, so
        // callers must check isParsed. A null result, from an unknown id or a failed getXml, is
        // stored too. SparseArray.get returns null for that entry as well, so creation is retried
        // on every call.
        PangTheme theme = mThemeArray.get(whichTheme);
        if (theme == null) {
            try {
                theme = createTheme(resources, whichTheme);
            } catch (Exception e) {
                PangLog.d(TAG, "# xml load fail.");
            }
            mThemeArray.put(whichTheme, theme);
        }

        return theme;
    }

    private PangTheme createTheme(Resources resources, int whichTheme) {

        // BASE_THEME_PERMISSION reads base_permission_theme, THEME_PERMISSION reads
        // permission_theme, and any other id yields null.
        switch (whichTheme) {
            case BASE_THEME_PERMISSION:
                return new PermissionTheme(resources.getXml(R.xml.base_permission_theme));
            case THEME_PERMISSION:
                return new PermissionTheme(resources.getXml(R.xml.permission_theme));
        }

        return null;
    }

    public void clear() {
        mThemeArray.clear();
    }

    private static final String TAG = PangThemeProvider.class.getSimpleName();
}
