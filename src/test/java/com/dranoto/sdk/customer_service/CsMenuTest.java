/*
 * Checks the customer service menu and its pages. Logged out, OpenCS shows no menu and the qna
 * page gives an error dialog instead. Logged in, ShowServiceCenter shows CsFragment. For each of
 * four buttons, tapping it and calling showCustomerServicePage with the matching name must load
 * the same URL, made of the server URL, a path, lang and Base64 JSON appdata. page() captures each
 * URL.
 */
package com.dranoto.sdk.customer_service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranoto.sdk.dialog.BaseDialogFragment;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** G6/S11: OpenCS and ShowServiceCenter show the menu; its pages and showCustomerServicePage open CsWebActivity. */
@RunWith(FlavourTestRunner.class)
public class CsMenuTest {
    @Test
    public void menuOpensPagesOnlyWhenLoggedIn() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.unity("OpenCS");
        assertNull("not logged in: no menu", d.topFragment());
        // Q&A needs the account id: without one the network error dialog, no page
        assertNull(page(d, () -> CsManager.getInstance().showCustomerServicePage(d.game(), "qna")));
        assertTrue(d.topFragment() instanceof BaseDialogFragment);
        d.tap("buttonPositive");

        d.login("loginGoogle", "cs@example.com");
        d.unity("ShowServiceCenter");
        assertTrue(d.topFragment() instanceof CsFragment);
        assertEquals(View.VISIBLE, d.find("btnNaverCafe").getVisibility());
        String[][] pages = {{"btnNotices", "notice", "bbs/notice/list.jsp"}, {"btnGuide", "Guide", "bbs/guide/list.jsp"},
                {"btnTerms", "rule", "bbs/operation_rule.jsp"}, {"btnQna", "qna", "mypage/myqna/list.jsp"}};
        for (String[] p : pages) {
            // The URL loaded after tapping the button; the next line requires the page-name route
            // to load the identical URL.
            String url = page(d, () -> d.find(p[0]).performClick());
            assertEquals(url, page(d, () -> CsManager.getInstance().showCustomerServicePage(d.game(), p[1])));
            // A line break inside the encoded appdata would split the query string, so none is
            // allowed.
            assertFalse(url, url.contains("\n"));
            Uri uri = Uri.parse(url);
            assertEquals(d.server.url() + "/pgp/pgmp_new/webview/" + p[2], url.substring(0, url.indexOf('?')));
            assertEquals("ko", uri.getQueryParameter("lang"));
            // Flag 0 is Base64.DEFAULT.
            JSONObject appData = new JSONObject(new String(Base64.decode(uri.getQueryParameter("appdata"), 0)));
            assertEquals("ftrs", appData.getString("game_code"));
            // Only the Q&A page carries psky_accountid.
            assertEquals(p[0].equals("btnQna"), appData.has("psky_accountid"));
            if (appData.has("psky_accountid")) {
                assertEquals("cs@example.com", d.server.account(appData.getString("psky_accountid")).getString("email"));
            }
        }
        // An unknown page name starts nothing and leaves the menu open.
        assertNull(page(d, () -> CsManager.getInstance().showCustomerServicePage(d.game(), "faq")));
        assertTrue(d.topFragment() instanceof CsFragment);
    }

    /**
     * Runs the action and returns the URL that the page screen it started loads in its WebView, or
     * null. The test opens that screen itself.
     */
    private static String page(AppDriver d, Runnable action) {
        action.run();
        // Runs the tasks posted to the main looper so that any startActivity call is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(d.app).getNextStartedActivity();
        // Null when the action started no activity.
        if (started == null) return null;
        assertEquals(CsWebActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume so its WebView exists and has
        // been told to load.
        CsWebActivity web = Robolectric.buildActivity(CsWebActivity.class, started).setup().get();
        // The WebView is taken as the first child of the content view.
        return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }
}
