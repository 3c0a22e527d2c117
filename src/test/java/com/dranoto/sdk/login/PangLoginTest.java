/*
 * Drives the login flow through Unity's PangLogin message. It checks that the picker offers Google
 * and Facebook but not Naver, then signs in with each platform and checks that the server account
 * records the matching platform. Finally it checks that a suspended account only raises a toast.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** G3: FMActivity.PangLogin → picker (Google, Facebook) → sign-in step → PangLoginCB; errors toast. */
@RunWith(FlavourTestRunner.class)
public class PangLoginTest {
    @Test
    public void pangLoginSendsTheServersTokenAndToastsErrors() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.unity("PangLogin");
        d.find("loginGoogle");
        d.find("loginFaceBook");
        // The picker shows no Naver button, so the lookup in the top fragment's view finds
        // nothing.
        assertNull(d.topFragment().getView().findViewById(d.id("loginNaver")));
        d.tap("loginGoogle");
        d.type("email", "player@example.com");
        d.tap("sign_in");
        String google = AppDriver.lastMessage("PangLoginCB");
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals("google", d.server.account(StateLog.accountId()).getString("platform"));

        d.act(() -> LoginManager.getInstance().logout(d.game()));
        d.login("loginFaceBook", "player@example.com");
        String facebook = AppDriver.lastMessage("PangLoginCB");
        assertNotEquals(google, facebook);
        assertTrue(LoginManager.getInstance().isLogin());
        assertEquals("facebook", d.server.account(StateLog.accountId()).getString("platform"));

        d.act(() -> LoginManager.getInstance().logout(d.game()));
        int sent = UnityPlayer.messages.size();
        d.login("loginFaceBook", "blocked@example.com");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Account suspended by the operator."));
        assertEquals(sent, UnityPlayer.messages.size());
        // The failed sign-in must also leave the manager logged out, not just silent towards
        // Unity.
        assertFalse(LoginManager.getInstance().isLogin());
    }
}
