package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import java.net.ServerSocket;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** G1: launching the game sets Korean, the notification channel and release mode, inits with UI and hooks the UI callback. */
@RunWith(FlavourTestRunner.class)
public class InitStartTest {
    @Test
    public void launchInitsSdkInReleaseModeInKorean() throws Exception {
        AppDriver d = AppDriver.start();
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("pangsdk.test.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        assertTrue(d.describe(), d.describe().startsWith("FMActivity > TermsFragment | Agree to all"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("ko", PangSdk.getInstance().getLanguage());
        assertEquals("ko", d.server.calls("").get(0).getString("language"));
        assertNotNull(d.app.getSystemService(NotificationManager.class).getNotificationChannel("FMChannel"));
        // the UI callback: once patched, closing the SDK screens while logged out opens the login
        d.unity("SetPatchFinish");
        d.tap("btnAll");
        d.tap("btnConfirm");
        assertTrue(d.describe(), d.describe().contains("BaseDialogFragment | 공지"));
        d.tap("buttonPositive");
        assertTrue(d.describe(), d.describe().startsWith("FMActivity > LoginFragment"));
    }
}
