/*
 * Checks that setLanguage ignores an unsupported code, leaving "ko" in place after "fr", and that
 * getLocale follows the kept code. With Korean set, init shows the terms and the server notice in
 * Korean. Switching to "en" after init makes a second game-information call that carries the new
 * language, and the notice shown afterwards is the English one.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.notices.NoticesManager;

import java.util.Locale;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S3: setLanguage / getLanguage / getLocale; the SDK's screens and the server's texts follow the language. */
@RunWith(FlavourTestRunner.class)
public class LanguageTest {
    @Test
    public void languageDrivesScreensAndGameInformation() throws Exception {
        AppDriver d = AppDriver.start();
        PangSdk sdk = PangSdk.getInstance();
        sdk.setLanguage("ko");
        // "fr" is not supported, so this call changes nothing and the language stays "ko".
        sdk.setLanguage("fr");
        assertEquals("ko", sdk.getLanguage());
        assertEquals(Locale.KOREAN, sdk.getLocale());

        Activity host = d.open(new Intent(d.app, Activity.class));
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> sdk.init(host, listener));
        assertTrue(d.describe(), d.describe().endsWith("Night-time notifications (optional) | 확인"));
        d.tap("btnAll");
        d.tap("btnConfirm");
        assertTrue(d.describe(), d.describe().endsWith("BaseDialogFragment | 공지 | 환영합니다! 테스트 서버 공지입니다. | 확인"));
        d.tap("buttonPositive");
        assertEquals(1, listener.completed);

        // Changing language after init refetches game information: the call count rises from 1 to
        // 2, and the second call carries "en".
        d.act(() -> sdk.setLanguage("en"));
        assertEquals(Locale.ENGLISH, sdk.getLocale());
        assertEquals(2, d.server.calls("").size());
        assertEquals("en", d.server.calls("").get(1).getString("language"));
        // The callback does nothing; only the dialog it shows is checked.
        d.act(() -> NoticesManager.getInstance().showNotices(host, (code, data) -> { }));
        assertTrue(d.describe(), d.describe().endsWith(InitTest.NOTICE));
    }
}
