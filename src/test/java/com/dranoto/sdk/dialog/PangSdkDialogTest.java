/*
 * Exercises the dialog helpers in one session, collecting each button code or web callback in got
 * and comparing the whole sequence at the end of each part. Message dialogs are shown from string
 * resources and from plain strings. A null negative text hides that button, and with no texts
 * given the positive button still shows. One BaseDialogFragment instance is shown twice to check
 * that it can be reused. The web part feeds its WebViewClient hand-made errors and expects only
 * those for the page itself to reach onReceivedError.
 */
package com.dranoto.sdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;

import example.AppDriver;
import example.FlavourTestRunner;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S13 PangSdkDialog: network error, message dialogs (ids and strings), a dialog shown again, web
 * dialog (only the page's own errors count), network error that finishes.
 */
@RunWith(FlavourTestRunner.class)
public class PangSdkDialogTest {
    @Test
    public void dialogsShowTextAndReportButtons() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        List<Object> got = new ArrayList<>();
        // Records the which argument: -1 and -2 are DialogInterface.BUTTON_POSITIVE and
        // BUTTON_NEGATIVE, and the back press below adds 0.
        DialogInterface.OnClickListener l = (dialog, which) -> got.add(which);

        d.act(() -> PangSdkDialog.showNetworkErrorDialog(d.game(), l));
        assertEquals("Network error", text(d, "title"));
        d.tap("buttonPositive");
        d.act(() -> PangSdkDialog.showMessageDialog(d.game(), R.string.withdraw_account, R.string.dialog_logout_ask_msg,
                R.string.logout, android.R.string.cancel, l));
        assertEquals("Delete account|Do you want to log out?|Log out", text(d, "title") + "|" + text(d, "message") + "|" + text(d, "buttonPositive"));
        d.tap("buttonNegative");
        d.act(() -> PangSdkDialog.showMessageDialog(d.game(), "Gift", "A gift came", "Open", null, l));
        assertEquals("Gift|A gift came|Open", text(d, "title") + "|" + text(d, "message") + "|" + text(d, "buttonPositive"));
        assertEquals(View.GONE, d.find("buttonNegative").getVisibility());
        d.tap("buttonPositive");
        d.act(() -> PangSdkDialog.showMessageDialog(d.game(), null, "No buttons given", null, null, l));
        assertEquals(View.VISIBLE, d.find("buttonPositive").getVisibility());
        d.act(() -> PangSdk.onBackPressed(d.game()));
        // Positive on the network error, negative on the account dialog, positive on the gift
        // dialog, then 0 from the back press on the dialog given no button texts.
        assertEquals(List.of(-1, -2, -1, 0), got);
        assertNull(d.topFragment());
        // The same fragment instance is shown again after its first dismissal, and it must still
        // carry its message.
        BaseDialogFragment again = DialogManager.getBaseDialog().setMessage("Shown twice");
        for (int i = 0; i < 2; i++) {
            d.act(() -> again.show(d.game()));
            assertEquals("Shown twice", text(d, "message"));
            d.tap("buttonPositive");
        }

        // Cleared so the web listener's records are compared on their own.
        got.clear();
        String url = d.server.url() + "/pages/ftrs/terms";
        d.act(() -> PangSdkDialog.showWebDialog(d.game(), url, new OnWebDialogListener() {
            public void onCreateWebView(WebView webView) { got.add(webView); }
            public void onPageFinished(String page) { got.add("finished " + page); }
            public void onReceivedError(String page, int code, String text) { got.add("error " + code + " " + text); }
            public void onShow(DialogInterface dialog) { got.add("show"); }
            public void onDismiss(DialogInterface dialog) { got.add("dismiss"); }
        }));
        // onCreateWebView is the first callback, so the first entry is the dialog's WebView.
        WebView web = (WebView) got.get(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        d.act(() -> shadowOf(web).getWebViewClient().onPageFinished(web, url));
        // The older four-argument callback carries no request, so it counts as an error of the
        // page itself.
        d.act(() -> shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url));
        d.act(() -> shadowOf(web).getWebViewClient().onReceivedError(web, request(url, true), error(-8, "timeout")));
        // This failure is for a request that is not the main frame, and it does not appear in the
        // expected list.
        d.act(() -> shadowOf(web).getWebViewClient().onReceivedError(web, request(url + ".png", false), error(-1, "image")));
        d.act(() -> PangSdk.onBackPressed(d.game()));
        assertEquals(List.of(web, "show", "finished " + url, "error -2 host lookup", "error -8 timeout", "dismiss"), got);
        assertNull(d.topFragment());

        // Its positive button is labelled to quit, and tapping it finishes the game, which shows
        // in d.exited.
        d.act(() -> PangSdkDialog.showNetworkErrorFinishDialog(d.game()));
        assertEquals("Quit game", text(d, "buttonPositive"));
        d.tap("buttonPositive");
        assertTrue(d.exited);
    }

    /** A load of the url, for the page itself or for one of its parts, as a WebView reports it. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the url and the main-frame flag vary; the other answers are fixed values.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * A minimal error that carries just the code and description passed on to onReceivedError.
     */
    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    /**
     * Casts the view found by resource name, so it throws if that view is not a TextView.
     */
    private static String text(AppDriver d, String name) {
        return ((TextView) d.find(name)).getText().toString();
    }
}
