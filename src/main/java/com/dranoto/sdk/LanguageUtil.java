/*
 * Maps between the six supported language codes, the device locale and java.util.Locale values.
 * Device detection falls back to English when nothing matches, while locale lookup falls back to
 * the device default.
 */
package com.dranoto.sdk;

import java.util.Locale;

public class LanguageUtil {

    // en - English
    public static final String EN = "en";
    // ko - Korean
    public static final String KO = "ko";
    // ja - Japanese
    public static final String JA = "ja";
    // zh_CN - simplified Chinese
    public static final String ZH_CN = "zh_CN";
    // zh_TW - traditional Chinese
    public static final String ZH_TW = "zh_TW";
    // th - Thai
    public static final String TH = "th";

    /**
     * Codes are matched exactly and case-sensitively, so "zh_cn" or "zh-CN" return false. A null
     * code throws NullPointerException from the string switch.
     */
    public static boolean isSupportedLanguage(String lang) {
        switch (lang) {
            case EN:
            case KO:
            case JA:
            case ZH_CN:
            case ZH_TW:
            case TH:
                return true;
            default:
                return false;
        }
    }

    public static String getLanguageFormDevice() {
        Locale locale = Locale.getDefault();
        String deviceLang = locale.getLanguage();
        if (KO.equalsIgnoreCase(deviceLang)) {
            return KO;
        }

        if (JA.equalsIgnoreCase(deviceLang)) {
            return JA;
        }

        // Chinese is split by country. A device locale with country TW gives ZH_TW, while zh with
        // any other country, for example zh-HK or zh with no country, gives ZH_CN.
        if (Locale.CHINESE.getLanguage().equalsIgnoreCase(deviceLang)) {
            if (Locale.TRADITIONAL_CHINESE.getCountry().equals(locale.getCountry())) {
                return ZH_TW;
            }
            return ZH_CN;
        }

        if (TH.equals(deviceLang)) {
            return TH;
        }

        return EN;
    }

    public static Locale getLocale(String language) {
        if (KO.equals(language)) {
            return Locale.KOREAN;
        }
        if (EN.equals(language)) {
            return Locale.ENGLISH;
        }
        if (JA.equals(language)) {
            return Locale.JAPANESE;
        }
        if (ZH_CN.equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        if (ZH_TW.equals(language)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        if (TH.equals(language)) {
            // Locale has no Thai constant, so a new one is built from the bare code.
            return new Locale(TH);
        }
        // Null or unknown codes fall back to the device default.
        return Locale.getDefault();
    }
}
