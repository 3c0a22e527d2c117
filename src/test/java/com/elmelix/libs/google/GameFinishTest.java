/*
 * Accepts the notices, logs in with Google, then sends GameFinish from Unity. Three effects are
 * checked: the exited flag is set, the game activity is finishing, and the login SDK no longer
 * reports a signed-in user.
 */
package com.elmelix.libs.google;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dranoto.sdk.login.LoginManager;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** G11: GameFinish clears the app data, finishes the activities and ends the process. */
@RunWith(FlavourTestRunner.class)
public class GameFinishTest {
    @Test
    public void gameFinishEndsTheGame() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "finish@example.com");
        // The login is asserted first, so the final isLogin check shows that GameFinish cleared
        // it.
        assertTrue(LoginManager.getInstance().isLogin());
        Activity game = d.game();
        d.unity("GameFinish");
        assertTrue(d.exited);
        assertTrue(game.isFinishing());
        assertFalse(LoginManager.getInstance().isLogin());
    }
}
