/*
 * Init with a required permission must show the permission screen first, with no server call, and
 * go on to the terms after the system prompt is granted. answerPermission plays that prompt for
 * this and other tests.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S1 with a permission: the permission screen comes before anything else; granting it goes on. */
@RunWith(FlavourTestRunner.class)
public class InitPermissionTest {
    public static final String CAMERA = "android.permission.CAMERA";

    @Test
    public void permissionScreenFirstThenTerms() throws Exception {
        AppDriver d = AppDriver.start();
        Activity host = d.open(new Intent(d.app, Activity.class));
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> PangSdk.getInstance().init(host, listener, CAMERA));
        assertTrue(d.describe(), d.describe().endsWith("PermissionFragment | Camera (required) | Used to take pictures in the game. | Allow"));
        // Nothing reaches the server while the permission is still unanswered.
        assertEquals(0, d.server.calls("").size());
        d.tap("buttonPositive");
        answerPermission(d, true);
        assertTrue(d.describe(), d.describe().contains("TermsFragment | Agree to all"));
        d.agreeAndCloseNotices();
        assertEquals(1, listener.completed);
    }

    /** Plays the system's permission prompt that the screen opened (an outside screen). */
    public static void answerPermission(AppDriver d, boolean grant) {
        // The first outside intent must be the system prompt the Allow tap opened.
        Intent prompt = d.outside.get(0);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", prompt.getAction());
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // Granting through the shadow makes later permission checks see the grant, not just the
        // prompt's result.
        if (grant) shadowOf(d.app).grantPermissions(names);
        // The results array holds one entry, 0 for granted and -1 for denied, so it fits a prompt
        // for one permission.
        d.answer(Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {grant ? 0 : -1}));
    }
}
