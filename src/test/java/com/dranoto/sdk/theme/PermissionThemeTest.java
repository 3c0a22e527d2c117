/*
 * Checks that the "Default" pangSdkTheme selects PangTheme.Default. It also checks how the
 * permission screen builds its rows. The test registers only a storage group with the package
 * manager, starts init with camera, storage and microphone, and then compares each row's icon,
 * name and description against where each part should come from.
 */
package com.dranoto.sdk.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S23: pangSdkTheme "Default" selects PangTheme.Default; each permission row takes its parts from
 * permission_theme.xml, then the system's permission group, then base_permission_theme.xml.
 */
@RunWith(FlavourTestRunner.class)
public class PermissionThemeTest {
    @Test
    public void themeAndPermissionRows() throws Exception {
        AppDriver d = AppDriver.start();
        // the system knows the storage group; camera is only in base_permission_theme, microphone nowhere (no row)
        PermissionGroupInfo storage = new PermissionGroupInfo();
        // The group is declared as belonging to the system package, so the SDK can find it through
        // the package manager.
        storage.name = "android.permission-group.STORAGE";
        storage.packageName = "android";
        storage.descriptionRes = Resources.getSystem().getIdentifier("permgroupdesc_storage", "string", "android");
        shadowOf(d.app.getPackageManager()).addPermissionGroupInfo(storage);
        Activity host = d.open(new Intent(d.app, Activity.class));
        // The listener is null; this test only inspects the screen that init shows.
        d.act(() -> PangSdk.getInstance().init(host, null, "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"));

        assertEquals(R.style.PangTheme_Default, PangThemeProvider.getTheme());
        ViewGroup rows = (ViewGroup) d.find("permissionList");
        // Three permissions are asked for but only two rows appear, in the order asked for:
        // camera, then storage.
        assertEquals(2, rows.getChildCount());
        // The camera row's name carries a " (required)" suffix.
        assertRow(rows.getChildAt(0), R.drawable.ic_permission_camera, "Camera (required)", "Used to take pictures in the game.");
        // The expected icon is whatever the storage group loads from the system, read back as the
        // resource id it was made from.
        int systemIcon = shadowOf(storage.loadIcon(d.app.getPackageManager())).getCreatedFromResId();
        assertRow(rows.getChildAt(1), systemIcon,
                Resources.getSystem().getString(storage.descriptionRes) + " (required)",
                "Used to pick a picture from the gallery for your profile.");
    }

    /**
     * Compares the row's icon by its source resource id rather than by drawable identity, then
     * compares the name and description text.
     */
    private static void assertRow(View row, int icon, String subject, String desc) {
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(subject, ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals(desc, ((TextView) row.findViewById(R.id.desc)).getText().toString());
    }
}
