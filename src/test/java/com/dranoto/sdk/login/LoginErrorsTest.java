/*
 * Runs three failing logins in a row. The Google button is disabled while the sign-in step is
 * open, and cancelling that step enables it again and keeps the picker. A blocked email brings a
 * dialog with the server's reason and logs a 500 error. A stopped server brings the network error
 * dialog. After each case the manager is not logged in.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import android.view.View;

import com.dranoto.sdk.R;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S5 error paths: cancel on the sign-in step, a blocked account, a network error. */
@RunWith(FlavourTestRunner.class)
public class LoginErrorsTest {
    @Test
    public void cancelBlockedAndNetworkError() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        StateLog log = new StateLog();
        LoginManager manager = LoginManager.getInstance();
        d.act(() -> manager.login(d.game(), 3));
        View google = d.find("loginGoogle");
        d.tap("loginGoogle");
        assertFalse(google.isEnabled());
        d.tap("cancel");
        assertTrue(google.isEnabled());
        assertTrue(d.topFragment() instanceof LoginFragment);

        d.tap("loginGoogle");
        d.type("email", "blocked@example.com");
        d.tap("sign_in");
        assertTrue(d.describe().contains(d.top().getString(R.string.account_block)
                + " | Account suspended by the operator."));
        assertTrue(log.events.contains("error 500 login fail [google, Account suspended by the operator.]"));
        assertFalse(manager.isLogin());
        d.tap("buttonPositive");
        assertNull(d.topFragment());

        // Stopping the test server makes the next sign-in fail at the network.
        d.server.stop();
        d.act(() -> manager.login(d.game(), 3));
        d.tap("loginGoogle");
        d.type("email", "player@example.com");
        d.tap("sign_in");
        assertTrue(d.describe().contains(d.top().getString(R.string.dialog_network_error_msg)));
        assertFalse(manager.isLogin());
    }
}
