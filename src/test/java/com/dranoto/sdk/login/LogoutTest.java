/*
 * Shows the logout dialog twice. The negative button keeps the login and sends no PangLogout,
 * while the positive button logs out and sends one. A Facebook login followed by a direct logout
 * brings the count to two. PangLogin afterwards opens the login picker again.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S6: showLogoutDialog (cancel keeps the login) and logout → onLogout, FMActivity's PangLogout. */
@RunWith(FlavourTestRunner.class)
public class LogoutTest {
    @Test
    public void logoutDialogAndLogoutSendPangLogout() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        LoginManager manager = LoginManager.getInstance();
        d.login("loginGoogle", "player@example.com");
        d.act(() -> manager.showLogoutDialog(d.game()));
        d.tap("buttonNegative");
        assertTrue(manager.isLogin());
        assertEquals(0, StateLog.unityCount("PangLogout"));

        d.act(() -> manager.showLogoutDialog(d.game()));
        d.tap("buttonPositive");
        assertFalse(manager.isLogin());
        assertEquals(1, StateLog.unityCount("PangLogout"));

        d.login("loginFaceBook", "player@example.com");
        assertTrue(manager.isLogin());
        d.act(() -> manager.logout(d.game()));
        assertFalse(manager.isLogin());
        assertEquals(2, StateLog.unityCount("PangLogout"));
        // After logout, a PangLogin from Unity shows the LoginFragment.
        d.unity("PangLogin");
        assertTrue(d.topFragment() instanceof LoginFragment);
    }
}
