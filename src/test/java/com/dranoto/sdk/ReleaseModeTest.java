/*
 * Points the test host at a value with no scheme, so initData reports ERROR_INIT_NETWORK and shows
 * one toast whose first line is "Test Mode". After PangSdk.setReleaseMode, the same initData
 * completes against the release host that d.server answers. The toast count stays at 1, so release
 * mode shows no further toast.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** S4: setReleaseMode moves the SDK from the test host to the release host and ends the test-mode toast. */
@RunWith(FlavourTestRunner.class)
public class ReleaseModeTest {
    @Test
    public void releaseModeSwitchesHost() throws Exception {
        AppDriver d = AppDriver.start();
        System.setProperty("pangsdk.test.host", "test-host"); // no scheme: a malformed URL
        Activity host = d.open(new Intent(d.app, Activity.class));
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> PangSdk.getInstance().initData(host, listener));
        // The listener has collected exactly one error entry, in its "code msg;" form.
        assertEquals(PangSdkResponseCode.ERROR_INIT_NETWORK + " network error;", listener.errors);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Test Mode", ShadowToast.getTextOfLatestToast().split("\n")[0]);

        // A static switch; it has to come before the second initData for the host to change.
        PangSdk.setReleaseMode();
        d.act(() -> PangSdk.getInstance().initData(host, listener));
        assertEquals(1, listener.completed);
        // The single server call is the one made after the switch, so the failed attempt never
        // reached d.server.
        assertEquals(1, d.server.calls("").size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
