/*
 * Calls FMPermission's static helpers on the game activity and reads the results through
 * Robolectric shadows. A request for an ungranted permission must start the system permission
 * screen with request code 0, and a request after granting must start nothing. Then the toast,
 * both dialog buttons and the notice screen's buttons are checked. The positive and settings
 * buttons open this package's app-details settings page, negative only dismisses, and exit
 * finishes the activity.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** G16: FMPermission's request, check, toast, dialog box, notice screen and app settings. */
@RunWith(FlavourTestRunner.class)
public class FMPermissionTest {
    @Test
    public void requestAndTellTheUser() throws Exception {
        AppDriver d = AppDriver.launch();
        Activity game = d.game();
        String camera = Manifest.permission.CAMERA;
        assertFalse(FMPermission.hasPermission(camera));
        d.act(() -> FMPermission.requestPermission(camera));
        // remove(0) consumes the recorded intent, so the later isEmpty checks see only launches
        // made after this point.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", d.outside.remove(0).getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {camera}, request.requestedPermissions);
        assertEquals(0, request.requestCode);
        shadowOf(d.app).grantPermissions(camera);
        assertTrue(FMPermission.hasPermission(camera));
        d.act(() -> FMPermission.requestPermission(camera));
        assertTrue(d.outside.isEmpty());
        // The last request is still the same object, so the second call asked for nothing.
        assertSame(request, shadowOf(game).getLastRequestedPermission());

        d.act(() -> FMPermission.makeToast("Allow the camera"));
        assertEquals("Allow the camera", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        d.act(() -> FMPermission.makeDialogBox("The camera is off"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The camera is off", shadowOf(dialog).getMessage());
        d.act(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertFalse(dialog.isShowing());
        // Nothing recorded means the negative button opened no screen.
        assertTrue(d.outside.isEmpty());
        d.act(() -> FMPermission.makeDialogBox("The camera is off"));
        d.act(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertAppSettings(d);

        d.act(FMPermission::makeNotice);
        d.act(() -> game.findViewById(R.id.settings).performClick());
        assertAppSettings(d);
        d.act(() -> game.findViewById(R.id.exit).performClick());
        assertTrue(game.isFinishing());
    }

    /**
     * Takes the oldest recorded intent and requires it to be the only one, so each caller proves
     * that exactly one settings screen opened.
     */
    private static void assertAppSettings(AppDriver d) {
        Intent settings = d.outside.remove(0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The expected package name is fixed here.
        assertEquals("package:com.elmelix.ftrs.google", settings.getDataString());
        assertTrue(d.outside.isEmpty());
    }
}
