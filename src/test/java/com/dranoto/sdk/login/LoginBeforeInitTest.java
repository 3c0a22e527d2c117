/*
 * Opens a plain Activity from an app that was started but not launched, so the SDK's init has not
 * run, and asks for login there. A BaseDialogFragment with the need-init message must be on top.
 * Its positive button must close it, and no Login call may reach the server.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.BaseDialogFragment;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S5: login before the SDK's init shows the need-init dialog and no picker. */
@RunWith(FlavourTestRunner.class)
public class LoginBeforeInitTest {
    @Test
    public void loginBeforeInitShowsNeedInitDialog() throws Exception {
        AppDriver d = AppDriver.start();
        Activity activity = d.open(new Intent(d.app, Activity.class));
        d.act(() -> LoginManager.getInstance().login(activity, 3));
        assertTrue(d.topFragment() instanceof BaseDialogFragment);
        assertTrue(d.describe().contains(activity.getString(R.string.dialog_need_init_first_msg)));
        d.tap("buttonPositive");
        assertNull(d.topFragment());
        assertTrue(d.server.calls("/Login").isEmpty());
    }
}
