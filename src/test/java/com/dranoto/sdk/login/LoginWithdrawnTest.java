/*
 * Logs in, withdraws the account, then tries twice to log in again with the same email. The first
 * time, the negative button on the withdraw dialog ends the login with a 400 error and leaves the
 * server account in the withdraw state. The second time, the positive button sends one Recover
 * call and logs in on the same account id, whose state is back to normal.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import com.dranoto.sdk.R;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S5: a withdrawn account gets the withdraw dialog; cancel stays out, "return" recovers and logs in. */
@RunWith(FlavourTestRunner.class)
public class LoginWithdrawnTest {
    @Test
    public void withdrawnAccountIsRecoveredOnReturn() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        LoginManager manager = LoginManager.getInstance();
        d.login("loginGoogle", "player@example.com");
        String account = StateLog.accountId();
        // onWithdraw returns false, and onError fails the test, because the withdrawal must
        // succeed for the later steps.
        d.act(() -> manager.withdraw(d.game(), new LoginManager.OnWithdrawCallback() {
            @Override public boolean onWithdraw() {
                return false;
            }

            @Override public void onError(int errorCode, String reason) {
                fail(reason);
            }
        }));
        StateLog log = new StateLog();
        // The title is read before the dialog shows and is then used to spot that dialog in
        // describe.
        String title = d.top().getString(R.string.dialog_withdraw_login_title);

        d.act(() -> manager.login(d.game(), 3));
        d.tap("loginGoogle");
        d.type("email", "player@example.com");
        d.tap("sign_in");
        assertTrue(d.describe().contains(title));
        d.tap("buttonNegative");
        assertTrue(log.events.get(log.events.size() - 1).startsWith("error 400 "));
        assertFalse(manager.isLogin());
        assertEquals("withdraw", d.server.account(account).getString("state"));

        d.act(() -> manager.login(d.game(), 3));
        d.tap("loginGoogle");
        d.type("email", "player@example.com");
        d.tap("sign_in");
        assertTrue(d.describe().contains(title));
        d.tap("buttonPositive");
        assertEquals(1, d.server.calls("/Recover").size());
        assertTrue(manager.isLogin());
        assertEquals("login", log.events.get(log.events.size() - 1));
        assertEquals(account, StateLog.accountId());
        assertEquals("normal", d.server.account(account).getString("state"));
        assertNull(d.topFragment());
    }
}
