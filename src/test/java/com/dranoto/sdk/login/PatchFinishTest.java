/*
 * Checks that closing the SDK UI while logged out reopens the login picker only once the game has
 * sent SetPatchFinish. Before that, closing it leaves no fragment at all.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** G4: after SetPatchFinish, closing the SDK UI while logged out starts PangLogin again. */
@RunWith(FlavourTestRunner.class)
public class PatchFinishTest {
    @Test
    public void closingTheUiAfterPatchFinishShowsThePickerAgain() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.unity("PangLogin");
        d.tap("btnClose");
        // Before SetPatchFinish, closing the picker simply leaves no SDK fragment on top.
        assertNull(d.topFragment());

        d.unity("SetPatchFinish");
        d.unity("PangLogin");
        d.tap("btnClose");
        // After SetPatchFinish, the same close brings a LoginFragment straight back.
        assertTrue(d.topFragment() instanceof LoginFragment);

        d.tap("loginGoogle");
        d.type("email", "player@example.com");
        d.tap("sign_in");
        assertTrue(LoginManager.getInstance().isLogin());
        // A completed sign-in closes the reopened picker.
        assertNull(d.topFragment());
    }
}
