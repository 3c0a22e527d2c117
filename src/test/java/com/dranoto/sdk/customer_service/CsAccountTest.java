/*
 * Checks the customer service menu's account actions. Before game information exists,
 * showCustomerServiceCenter opens nothing. After login, Logout and Withdraw each ask first:
 * buttonNegative keeps the menu and the session, and buttonPositive closes the menu, ends the
 * session and sends an empty PangLogout message. A confirmed Withdraw also moves the server
 * account's state from normal to withdraw.
 */
package com.dranoto.sdk.customer_service;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.login.LoginManager;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S11: log out and delete the account from the customer service menu; cancel keeps the session.
 * Asked for before init, the menu does not open.
 */
@RunWith(FlavourTestRunner.class)
public class CsAccountTest {
    @Test
    public void logoutAndWithdrawFromMenu() throws Exception {
        AppDriver d = AppDriver.start();
        // asked for before any game information: nothing opens
        Activity host = d.open(new Intent(d.app, Activity.class));
        d.act(() -> PangSdk.getInstance().showCustomerServiceCenter(host));
        // No fragment is shown, because no init has run on this host.
        assertNull(d.topFragment());
        // Opens the app's launch intent, which brings up terms and notices before login.
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "leaver@example.com");
        d.unity("OpenCS");
        d.tap("btnLogout");
        d.tap("buttonNegative");
        // Cancelling keeps the menu open and the user logged in.
        assertTrue(d.topFragment() instanceof CsFragment);
        assertTrue(LoginManager.getInstance().isLogin());
        d.tap("btnLogout");
        d.tap("buttonPositive");
        assertNull(d.topFragment());
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals("", AppDriver.lastMessage("PangLogout"));

        d.login("loginGoogle", "leaver@example.com");
        d.unity("OpenCS");
        d.tap("btnWithdraw");
        d.tap("buttonNegative");
        // Account 100001 is the one whose email is checked below; a cancelled Withdraw leaves it
        // normal.
        assertEquals("normal", d.server.account("100001").getString("state"));
        // Clears the recorded Unity messages, so the PangLogout from the first logout cannot
        // satisfy the last check.
        com.unity3d.player.UnityPlayer.messages.clear();
        d.tap("btnWithdraw");
        d.tap("buttonPositive");
        assertEquals("leaver@example.com", d.server.account("100001").getString("email"));
        assertEquals("withdraw", d.server.account("100001").getString("state"));
        assertNull(d.topFragment());
        assertFalse(LoginManager.getInstance().isLogin());
        assertEquals("", AppDriver.lastMessage("PangLogout"));
    }
}
