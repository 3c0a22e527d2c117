/*
 * Drives PangSdk.init with UI from a plain Activity and checks the order of events: the terms
 * screen, then the server's notice, then one onCompleted, which the Listener below counts. A
 * second init in the same run completes again with no new server call and no screen. After
 * gameFinish, a later init skips terms already agreed and goes straight to the notice. The last
 * part shows TermsFragment with no URLs on another activity and destroys that activity while the
 * screen is up.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.terms.TermsFragment;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** S1: init with UI from a game's own activity: terms, the server's notice, then onCompleted once. */
@RunWith(FlavourTestRunner.class)
public class InitTest {
    /**
     * Describe text of the English notice dialog, matched with endsWith; LanguageTest reuses it
     * after switching back to English.
     */
    static final String NOTICE = "BaseDialogFragment | Notice | Welcome! Test server notice. | OK";

    @Test
    public void termsThenNoticeThenCompletedOnce() throws Exception {
        AppDriver d = AppDriver.start();
        Activity host = d.open(new Intent(d.app, Activity.class));
        Listener listener = new Listener();
        // Every SDK call here goes through d.act, the same way the taps and opens do.
        d.act(() -> PangSdk.getInstance().init(host, listener));
        assertTrue(d.describe(), d.describe().endsWith("TermsFragment | Agree to all | Terms of Service (required) | View"
                + " | Privacy Policy (required) | View | Night-time notifications (optional) | OK"));
        d.tap("btnAll");
        d.tap("btnConfirm");
        assertTrue(d.describe(), d.describe().endsWith(NOTICE));
        // The notice is still open, so onCompleted has not fired yet: completion waits for the
        // notice to be dismissed.
        assertEquals(0, listener.completed);
        d.tap("buttonPositive");
        assertEquals("", listener.errors);
        assertEquals(1, listener.completed);
        assertNull(d.topFragment());
        // A second init after completion: the count goes to 2, and the server call count below
        // stays at 1, so game information is fetched once per start.
        d.act(() -> PangSdk.getInstance().init(host, listener));
        assertEquals(2, listener.completed);
        assertNull(d.topFragment());
        assertEquals(1, d.server.calls("").size());

        // the next start (gameFinish resets init): terms agreed with the same URLs are not asked again
        d.act(() -> PangSdk.getInstance().gameFinish(host));
        Activity next = d.open(new Intent(d.app, Activity.class));
        d.act(() -> PangSdk.getInstance().init(next, listener));
        // Terms agreed with the same URLs are skipped, so the first screen after this init is the
        // notice.
        assertTrue(d.describe(), d.describe().endsWith(NOTICE));

        // terms without their URLs: the error dialog, and the screen goes with its activity
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // With null URLs the test still expects the fragment to be added under its class name as
        // tag.
        d.act(() -> TermsFragment.show(other.get(), null, null, null));
        assertNotNull(other.get().getFragmentManager().findFragmentByTag(TermsFragment.class.getName()));
        // Destroying the activity while the terms screen is up.
        d.act(() -> other.pause().stop().destroy());
    }

    /**
     * Counts onCompleted calls and appends each error as "code msg;", so an empty errors string
     * means no error was reported; LanguageTest and ReleaseModeTest reuse it.
     */
    public static final class Listener implements PangSdk.PangSdkInitializeListener {
        public int completed;
        public String errors = "";

        @Override public void onCompleted() {
            completed++;
        }

        @Override public void onError(int code, String msg) {
            errors += code + " " + msg + ";";
        }
    }
}
