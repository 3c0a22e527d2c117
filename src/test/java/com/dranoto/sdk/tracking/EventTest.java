package com.dranoto.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.dranoto.sdk.PangSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Set;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S10 / G10: game events reach Firebase (String and Integer values only) and, once set up, Facebook. */
@RunWith(FlavourTestRunner.class)
public class EventTest {
    static Pair<String, Bundle> last(List<Pair<String, Bundle>> logged) {
        return logged.get(logged.size() - 1);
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
        Pair<String, Bundle> firebase = last(FirebaseAnalytics.LOGGED);
        assertEquals("stage_clear", firebase.first);
        assertEquals(Set.of("stage", "score"), firebase.second.keySet());
        assertEquals("3-1", firebase.second.getString("stage"));
        assertEquals(5L, firebase.second.get("score"));
        assertTrue(AppEventsLogger.LOGGED.isEmpty()); // Facebook is not set up before its login

        d.login("loginFaceBook", "event@example.com");
        d.unity("SendEvent tutorial_done");
        assertEquals("tutorial_done", last(FirebaseAnalytics.LOGGED).first);
        assertTrue(last(FirebaseAnalytics.LOGGED).second.isEmpty());
        assertEquals("tutorial_done", last(AppEventsLogger.LOGGED).first);
        d.act(() -> PangSdk.getInstance().notifyEvent("stage_clear", params));
        assertEquals(0.5f, last(AppEventsLogger.LOGGED).second.getFloat("ratio"), 0f);
    }
}
