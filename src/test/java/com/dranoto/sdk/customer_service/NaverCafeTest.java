/*
 * Drives the SDK's cafe web dialog three ways: a call before init, which must add no dialog; a
 * direct show and hide once the notices are agreed; and the customer-service menu's cafe button,
 * which replaces the menu with the dialog. The dialog is found by its fragment tag. The main
 * looper is idled after each show or hide, so that queued fragment work runs before the check.
 */
package com.dranoto.sdk.customer_service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.dialog.WebDialogFragment;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S12 showNaverCafe/hideNaverCafe and the menu's cafe button. The cafe page is an outside web page:
 * the test only runs the main looper while it shows, so the driver does not fetch it.
 */
@RunWith(FlavourTestRunner.class)
public class NaverCafeTest {
    @Test
    public void cafeDialogOpensAfterInitAndCloses() throws Exception {
        AppDriver d = AppDriver.launch();
        // Runs before agreeAndCloseNotices, so init has not completed and this call must add no
        // fragment.
        d.act(() -> PangSdk.getInstance().showNaverCafe(d.game()));
        assertNull("init not completed: ignored", cafe(d));
        d.agreeAndCloseNotices();

        PangSdk.getInstance().showNaverCafe(d.game());
        idle();
        // The WebView is nested inside the dialog's view, so web searches that view tree for it.
        WebView page = web(cafe(d).getView());
        assertEquals("https://m.cafe.naver.com/ca-fe/web/cafes/10001", shadowOf(page).getLastLoadedUrl());
        assertTrue("a script page", page.getSettings().getJavaScriptEnabled() && page.getSettings().getDomStorageEnabled());
        PangSdk.getInstance().hideNaverCafe(d.game());
        idle();
        assertNull(cafe(d));

        d.login("loginGoogle", "fan@example.com");
        d.unity("OpenCS");
        d.find("btnNaverCafe").performClick();
        idle();
        assertNotNull(cafe(d));
        // Tapping the cafe button removes the menu fragment as it opens the cafe dialog.
        assertNull("menu closed", d.game().getFragmentManager().findFragmentByTag(CsFragment.class.getName()));
        PangSdk.getInstance().hideNaverCafe(d.game());
        idle();
        assertNull(cafe(d));
    }

    private static Fragment cafe(AppDriver d) {
        return d.game().getFragmentManager().findFragmentByTag(WebDialogFragment.class.getName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none. The loop
     * condition ends at once for a WebView, so a WebView is returned itself and its children are
     * never searched.
     */
    static WebView web(View v) {
        for (int i = 0; v instanceof ViewGroup && !(v instanceof WebView) && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof WebView ? (WebView) v : null;
    }
}
