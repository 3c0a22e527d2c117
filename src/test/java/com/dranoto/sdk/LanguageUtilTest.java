/*
 * Plain JUnit checks of LanguageUtil, run without the Android runner: which codes count as
 * supported, the Locale each code maps to, and the code picked from the default Locale.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

/** S3's rules: the supported codes, their locales, and the code taken from the device when none is set. */
public class LanguageUtilTest {
    @Test
    public void supportedCodesAndLocales() {
        for (String code : new String[] {"en", "ko", "ja", "zh_CN", "zh_TW", "th"}) {
            assertTrue(code, LanguageUtil.isSupportedLanguage(code));
        }
        // A bare "zh" is refused; Chinese needs its region suffix.
        assertFalse(LanguageUtil.isSupportedLanguage("zh"));
        assertEquals(Locale.SIMPLIFIED_CHINESE, LanguageUtil.getLocale("zh_CN"));
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtil.getLocale("zh_TW"));
        assertEquals("th", LanguageUtil.getLocale("th").getLanguage());
        Locale.setDefault(Locale.GERMANY);
        // With a null code, getLocale returns the default Locale, set to Germany just before.
        assertEquals(Locale.GERMANY, LanguageUtil.getLocale(null));
    }

    @Test
    public void languageFromDevice() {
        // Pairs of device tag and expected code: zh-HK maps to zh_CN, and the unsupported fr-FR
        // falls back to en.
        String[][] cases = {{"ko-KR", "ko"}, {"ja-JP", "ja"}, {"zh-TW", "zh_TW"}, {"zh-HK", "zh_CN"},
                {"th-TH", "th"}, {"fr-FR", "en"}};
        for (String[] c : cases) {
            // Locale.setDefault changes state for the whole JVM, so each case sets it right before
            // the call under test.
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            assertEquals(c[0], c[1], LanguageUtil.getLanguageFormDevice());
        }
    }
}
