/*
 * Runs the rating dialog, app settings and the finish dialog in one launched game. Each outgoing
 * intent is captured by the driver in d.outside and checked there. The finish dialog is shown
 * three times. A listener that returns true (the assignment's value) keeps the game running. With
 * a null listener, the negative button just closes the dialog. A listener that returns false lets
 * the positive button finish the activity.
 */
package com.dranoto.sdk.dialog;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dranoto.sdk.PangSdk;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S13 finish and rating dialogs, S14 goAppSettings and goStore (Play build), S15 gameFinish. */
@RunWith(FlavourTestRunner.class)
public class GameFinishAndStoreTest {
    @Test
    public void finishRatingSettingsAndStore() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        PangSdk sdk = PangSdk.getInstance();

        d.act(() -> sdk.showGameRatingDialog(d.game()));
        d.tap("buttonPositive");
        // remove(0) consumes the oldest captured intent, so the isEmpty check further down sees
        // only intents sent after these.
        Intent store = d.outside.remove(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.elmelix.ftrs.google", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        d.act(() -> PangSdk.goAppSettings(d.game()));
        Intent settings = d.outside.remove(0);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.elmelix.ftrs.google", settings.getDataString());

        boolean[] asked = {false};
        d.act(() -> sdk.showGameFinishDialog(d.game(), () -> asked[0] = true));
        d.tap("buttonPositive");
        assertTrue(asked[0]);
        assertFalse("the listener keeps the game running", d.exited);
        d.act(() -> sdk.showGameFinishDialog(d.game(), null));
        d.tap("buttonNegative");
        assertFalse(d.exited);
        assertNull(d.topFragment());
        assertTrue(d.outside.isEmpty());

        d.act(() -> sdk.showGameFinishDialog(d.game(), () -> false));
        d.tap("buttonPositive");
        assertTrue(d.exited);
        assertTrue(d.game().isFinishing());
    }
}
