/*
 * Checks the two withdraw paths: a direct withdraw call, and the confirm dialog. Each path marks
 * the server account as withdrawn, logs the game out and sends one PangLogout to Unity. It then
 * checks that signing in again with a withdrawn account shows the withdraw-login dialog and stays
 * logged out.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import com.dranoto.sdk.R;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S7: withdraw and showWithdrawDialog withdraw the account on the server and log the game out. */
@RunWith(FlavourTestRunner.class)
public class WithdrawTest {
    @Test
    public void withdrawAndWithdrawDialogWithdrawOnTheServer() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        LoginManager manager = LoginManager.getInstance();
        // One callback serves both paths; any onError fails the test with its reason.
        LoginManager.OnWithdrawCallback callback = new LoginManager.OnWithdrawCallback() {
            @Override public boolean onWithdraw() {
                return false;
            }

            @Override public void onError(int errorCode, String reason) {
                fail(reason);
            }
        };
        d.login("loginGoogle", "first@example.com");
        String first = StateLog.accountId();
        d.act(() -> manager.withdraw(d.game(), callback));
        assertEquals("withdraw", d.server.account(first).getString("state"));
        assertFalse(manager.isLogin());
        assertEquals(1, StateLog.unityCount("PangLogout"));

        d.login("loginGoogle", "second@example.com");
        String second = StateLog.accountId();
        d.act(() -> manager.showWithdrawDialog(d.game(), callback));
        // Confirming the dialog is what withdraws the account; showing it alone does not.
        d.tap("buttonPositive");
        assertEquals("withdraw", d.server.account(second).getString("state"));
        assertFalse(manager.isLogin());
        assertEquals(2, StateLog.unityCount("PangLogout"));

        d.login("loginGoogle", "first@example.com");
        // The first account was already withdrawn, so this login is stopped by a dialog whose text
        // includes the withdraw-login title.
        assertTrue(d.describe().contains(d.top().getString(R.string.dialog_withdraw_login_title)));
        assertFalse(manager.isLogin());
    }
}
