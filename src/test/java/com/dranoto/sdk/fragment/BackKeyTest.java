/*
 * Checks that a back key reaches an open SDK screen by three routes: PangSdk.dispatchKeyEvent,
 * PangSdk.onBackPressed and the WindowContainerLayout's own dispatchKeyEvent. Each route closes
 * the message dialog with code 0. A fragment the game adds itself is left for the game to handle.
 * With no SDK screen open, back does nothing until setAppFinishOnBackPressed is turned on, and
 * after that it opens the quit dialog. The last part shows the login screen on a stopped activity
 * and expects to find it once the activity resumes.
 */
package com.dranoto.sdk.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.view.WindowContainerLayout;

import example.AppDriver;
import example.FlavourTestRunner;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * S16: back goes to the open SDK screen (three routes), not to the game's own fragment; with none
 * open, the finish dialog when asked for. An SDK screen shown while the activity is stopped appears
 * on its return.
 */
@RunWith(FlavourTestRunner.class)
public class BackKeyTest {
    /**
     * Shared by every route; one press is this DOWN followed by the UP.
     */
    private static final KeyEvent DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private static final KeyEvent UP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

    @Test
    public void backGoesToTheSdkScreen() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        List<Integer> got = new ArrayList<>();
        Runnable show = () -> PangSdkDialog.showMessageDialog(d.game(), "Back?", "Press back", "Yes", "No", (x, which) -> got.add(which));
        boolean[] handled = new boolean[3];

        d.act(show);
        d.act(() -> handled[0] = PangSdk.dispatchKeyEvent(d.game(), UP, true));
        assertFalse("an up without its down is not a back press", handled[0]);
        // This result, not the lone UP's, is the handled[0] checked below; && sends the UP only
        // when the DOWN was taken.
        d.act(() -> handled[0] = PangSdk.dispatchKeyEvent(d.game(), DOWN, false) && PangSdk.dispatchKeyEvent(d.game(), UP, false));
        assertNull(d.topFragment());
        d.act(show);
        d.act(() -> handled[1] = PangSdk.onBackPressed(d.game()));
        d.act(show);
        WindowContainerLayout container = WindowContainerLayout.getInstance(d.game());
        d.act(() -> handled[2] = container.dispatchKeyEvent(DOWN) && container.dispatchKeyEvent(UP));
        assertArrayEquals(new boolean[] {true, true, true}, handled);
        // One 0 for each of the three closes, since no button was pressed.
        assertEquals(List.of(0, 0, 0), got);
        assertNull(d.topFragment());

        // the game's own fragment on top is the game's to handle
        d.act(() -> d.game().getFragmentManager().beginTransaction().add(new Fragment(), "game").addToBackStack("game").commit());
        // || stops at the first true, so false means neither route took the DOWN.
        d.act(() -> handled[0] = PangSdk.dispatchKeyEvent(d.game(), DOWN, false) || container.dispatchKeyEvent(DOWN));
        assertFalse(handled[0]);
        // Pops the game's fragment, so the next checks start with nothing open.
        d.act(() -> d.game().getFragmentManager().popBackStack());

        assertFalse("nothing open", PangSdk.onBackPressed(d.game()));
        d.act(() -> container.dispatchKeyEvent(UP));
        assertNull("not finishable yet", d.topFragment());
        PangSdk.setAppFinishOnBackPressed(d.game(), true);
        // | rather than || sends the UP even when the DOWN already returned true.
        d.act(() -> assertTrue(container.dispatchKeyEvent(DOWN) | container.dispatchKeyEvent(UP)));
        // describe ends with the quit dialog's message and its two button labels.
        assertTrue(d.describe().endsWith("Do you want to quit the game? | 취소 | Quit game"));
        d.tap("buttonNegative");
        // After the negative button closed it, an UP with true brings the quit dialog back.
        d.act(() -> assertTrue(PangSdk.dispatchKeyEvent(d.game(), UP, true)));
        assertTrue(d.describe().contains("Do you want to quit the game?"));

        // an SDK screen shown while its activity is stopped (state saved) is there on return
        ActivityController<Activity> away = Robolectric.buildActivity(Activity.class).setup().pause().saveInstanceState(new Bundle()).stop();
        d.act(() -> LoginManager.getInstance().login(away.get(), 3));
        d.act(() -> away.restart().start().resume());
        // Finding the Google button means the login screen was added once the activity came back.
        assertNotNull(away.get().findViewById(R.id.loginGoogle));
    }
}
