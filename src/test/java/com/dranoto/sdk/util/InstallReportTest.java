/*
 * Checks that the install referrer report goes out once, at first launch, with the advertising id
 * and an organic referrer URL. The advertising id is sent on its own only after login. A full
 * restart with a silent login sends neither report again, because the id is unchanged.
 */
package com.dranoto.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S21: the install referrer goes out once per install, the advertising id once while unchanged. */
@RunWith(FlavourTestRunner.class)
public class InstallReportTest {
    @Test
    public void referrerOncePerInstallAndAdIdOncePerId() throws Exception {
        AppDriver d = AppDriver.launch();
        // The id that every report below must carry.
        String adid = AdvertisingIdClient.getAdvertisingIdInfo(d.app).getId();
        assertEquals(1, d.server.calls("/Tracking/InstallReferrer").size());
        JSONObject report = d.server.calls("/Tracking/InstallReferrer").get(0);
        assertEquals(adid, report.getString("adid"));
        assertTrue(report.getJSONObject("referrer").getString("url").contains("organic"));
        // At launch the id travels only inside the referrer report; the separate ADID call waits
        // for a login.
        assertEquals(0, d.server.calls("/Tracking/ADID").size());

        d.agreeAndCloseNotices();
        d.login("loginGoogle", "adid@example.com");
        assertEquals(1, d.server.calls("/Tracking/ADID").size());
        assertEquals(adid, d.server.calls("/Tracking/ADID").get(0).getString("adid"));

        // the game ends and starts again: a full init and a silent login with the same id
        d.unity("GameFinish");
        // GameFinish ends the app, which the driver records in exited.
        assertTrue(d.exited);
        // Relaunches the game the way the launcher would, by its launch intent.
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        while (d.topFragment() != null) d.tap("buttonPositive");
        d.unity("PangLogin");
        // The silent login is the second /Login call.
        assertEquals(2, d.server.calls("/Login").size());
        assertEquals(1, d.server.calls("/Tracking/InstallReferrer").size());
        // Neither report is repeated, because the install and the id are both unchanged.
        assertEquals(1, d.server.calls("/Tracking/ADID").size());
    }
}
