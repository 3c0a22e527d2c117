/*
 * Checks where game events are sent. Before a Facebook login, events reach only Firebase, with
 * String and Integer values and a Float dropped. After a Facebook login, events also reach the
 * Facebook logger, which keeps the Float. Each logger's last output is read from the captured log.
 */
package com.dranoto.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dranoto.sdk.PangSdk;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** S10 / G10: game events reach Firebase (String and Integer values only) and, once set up, Facebook. */
@RunWith(FlavourTestRunner.class)
public class EventTest {
    /** The last event that the analytics stand-in logged under this tag, or "". */
    static String last(String tag) {
        // Keeps overwriting so that the final item wins; with no items under the tag, "" is
        // returned.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) last = item.msg;
        return last;
    }

    @Test
    public void eventsReachTheAnalytics() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        Bundle params = new Bundle();
        params.putString("stage", "3-1");
        params.putInt("score", 5);
        params.putFloat("ratio", 0.5f);
        d.act(() -> PangSdk.getInstance().notifyEvent("stage_clear", params));
        String firebase = last("FirebaseAnalytics");
        assertTrue(firebase, firebase.startsWith("stage_clear Bundle[{"));
        assertTrue(firebase, firebase.contains("stage=3-1") && firebase.contains("score=5"));
        assertFalse(firebase, firebase.contains("ratio"));
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty()); // Facebook is not set up before its login

        d.login("loginFaceBook", "event@example.com");
        // A Unity SendEvent with only a name arrives as an empty bundle.
        d.unity("SendEvent tutorial_done");
        assertEquals("tutorial_done Bundle[{}]", last("FirebaseAnalytics"));
        // The spaces around the name keep a longer event name that merely contains it from
        // matching.
        assertTrue(last("AppEventsLogger"), last("AppEventsLogger").contains(" tutorial_done "));
        d.act(() -> PangSdk.getInstance().notifyEvent("stage_clear", params));
        assertTrue(last("AppEventsLogger"), last("AppEventsLogger").contains("ratio=0.5"));
    }
}
