/*
 * Checks the ONE store flavour. Without a Play referrer client, the install is still reported once
 * at the first launch, with no referrer field. A relaunch after GameFinish reruns init but does
 * not report again.
 */
package com.dranoto.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S21, ONE store build: no Play referrer client; the install is still reported once per install. */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestore")
public class InstallReportOneStoreTest {
    @Test
    public void installReportedOnceWithoutReferrer() throws Exception {
        AppDriver d = AppDriver.launch();
        assertEquals(1, d.server.calls("/Tracking/InstallReferrer").size());
        // This flavour has no referrer client, so the report carries no "referrer" key.
        assertFalse(d.server.calls("/Tracking/InstallReferrer").get(0).has("referrer"));
        d.agreeAndCloseNotices();
        d.unity("GameFinish");
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        assertEquals(2, d.server.calls("").size()); // init ran again
        // The second launch reran init but left the install report at one, which makes the report
        // once per install.
        assertEquals(1, d.server.calls("/Tracking/InstallReferrer").size());
    }
}
