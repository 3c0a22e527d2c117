/*
 * Checks the channel presence loop. After enterChannel, a logged-in game reports InTheChannel at
 * once and then every 60 seconds while in the foreground. The loop pauses in the background and
 * waits a full interval after returning, and stops for good after leaveChannel. Time is simulated
 * by idling the main looper.
 */
package com.dranoto.sdk.tracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.dranoto.sdk.PangSdk;

import java.time.Duration;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S9: enterChannel reports "in the channel" every nextsec while in the foreground, until leaveChannel. */
@RunWith(FlavourTestRunner.class)
public class ChannelLoopTest {
    /**
     * Set by the test before after() is used.
     */
    AppDriver d;

    /**
     * Moves simulated time forward and returns the total InTheChannel calls so far, not only the
     * new ones; after(0) just runs tasks already due.
     */
    int after(int seconds) throws Exception {
        d.act(() -> shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds)));
        return d.server.calls("/Tracking/InTheChannel").size();
    }

    @Test
    public void loopRunsInForegroundUntilLeave() throws Exception {
        d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.act(() -> PangSdk.getInstance().enterChannel("ch1")); // not logged in: ignored
        // Ten simulated minutes before login produce no report.
        assertEquals(0, after(600));

        d.login("loginGoogle", "channel@example.com");
        d.act(() -> PangSdk.getInstance().enterChannel("ch1"));
        // The first report goes out on entering the channel, with no wait.
        assertEquals(1, after(0));
        assertEquals("ch1", d.server.calls("/Tracking/InTheChannel").get(0).getString("channel"));
        assertEquals(1, after(59)); // the server's nextsec is 60
        // 59 seconds, then 1 more, make 60 seconds, which brings the second report.
        assertEquals(2, after(1));

        Instrumentation host = new Instrumentation();
        d.act(() -> host.callActivityOnStop(d.game())); // background
        // Five minutes in the background send nothing.
        assertEquals(2, after(300));
        d.act(() -> host.callActivityOnStart(d.game())); // foreground again
        assertEquals(2, after(59));
        // Coming back to the foreground does not report at once; the next report is a full 60
        // seconds later.
        assertEquals(3, after(1));

        d.act(() -> PangSdk.getInstance().leaveChannel());
        assertEquals(1, d.server.calls("/Tracking/LeaveChannel").size());
        d.act(() -> host.callActivityOnStop(d.game())); // background and back, after leaving
        d.act(() -> host.callActivityOnStart(d.game()));
        // After leaveChannel, a trip to the background and back does not restart the loop.
        assertEquals(3, after(600));
    }
}
