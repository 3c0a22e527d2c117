package com.dranoto.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.InitPermissionTest;
import com.dranoto.sdk.InitTest;
import com.dranoto.sdk.PangSdk;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S1 permission errors: a denial asks again; a denial the system won't ask again for sends the
 * user to the app's settings, and init goes on once the permission is granted there.
 */
@RunWith(FlavourTestRunner.class)
public class PermissionDenyTest {
    @Test
    public void deniedAsksAgainThenSettings() throws Exception {
        AppDriver d = AppDriver.start();
        shadowOf(d.app.getPackageManager()).setShouldShowRequestPermissionRationale(InitPermissionTest.CAMERA, true);
        Activity host = d.open(new Intent(d.app, Activity.class));
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> PangSdk.getInstance().init(host, listener, InitPermissionTest.CAMERA));
        d.tap("buttonPositive");
        InitPermissionTest.answerPermission(d, false);
        assertTrue(d.describe(), d.describe().endsWith("| The game needs these permissions to run. Please allow them. | Quit game | Allow"));
        d.tap("buttonPositive");
        shadowOf(d.app.getPackageManager()).setShouldShowRequestPermissionRationale(InitPermissionTest.CAMERA, false);
        InitPermissionTest.answerPermission(d, false);
        assertTrue(d.describe(), d.describe().endsWith("| Some permissions were denied. Please allow them in Settings. | Quit game | Settings"));
        d.tap("buttonPositive");
        assertEquals("package:com.elmelix.ftrs.google", d.outside.get(0).getDataString());
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", d.outside.get(0).getAction());

        // allowed in the settings screen, which covered the game; then back to the game
        shadowOf(d.app).grantPermissions(InitPermissionTest.CAMERA);
        Activity settings = d.open(new Intent(d.app, Activity.class));
        d.act(settings::finish);
        assertTrue(d.describe(), d.describe().contains("TermsFragment | Agree to all"));
        assertEquals("", listener.errors);
    }
}
