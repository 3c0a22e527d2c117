/*
 * Checks UserData reports. Level-ups are sent only when logged in, inside a channel and above the
 * highest level already sent. A character name is sent as character_added. levelUp runs one
 * level-up, idles 20 simulated seconds so the report can go out, and returns every UserData
 * payload so far.
 */
package com.dranoto.sdk.tracking;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dranoto.sdk.PangSdk;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S9: level-ups report only a new highest level; a character name is reported as character_added. */
@RunWith(FlavourTestRunner.class)
public class UserDataTest {
    AppDriver d;

    /**
     * Returns the whole history each time, so list sizes and indexes count every call since
     * launch.
     */
    List<String> levelUp(int level) throws Exception {
        d.act(() -> PangSdk.getInstance().notifyLevelUp(level));
        d.act(() -> shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20))); // a third of nextsec
        List<String> sent = new ArrayList<>();
        for (JSONObject call : d.server.calls("/Tracking/UserData")) sent.add(call.getJSONObject("data").toString());
        return sent;
    }

    @Test
    public void onlyHigherLevelsAndNamesAreSent() throws Exception {
        d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.act(() -> PangSdk.getInstance().enterChannel("ch1"));
        d.act(() -> PangSdk.getInstance().notifyChangedCharacterName("ch1", "Hero"));
        // Both the channel and the name were given before login; neither leaves any report behind.
        assertEquals(List.of(), levelUp(3)); // not logged in: all ignored

        d.login("loginGoogle", "level@example.com");
        assertEquals(List.of(), levelUp(3)); // no channel entered yet
        d.act(() -> PangSdk.getInstance().enterChannel("ch1"));
        // The first level after entering a channel is sent as {"level":5}.
        assertEquals(List.of("{\"level\":5}"), levelUp(5));
        // Level 4 is below 5, so nothing new is sent and the history stays at one entry.
        assertEquals(1, levelUp(4).size());
        // Level 6 beats 5 and becomes the second entry.
        assertEquals("{\"level\":6}", levelUp(6).get(1));

        d.act(() -> PangSdk.getInstance().notifyChangedCharacterName("ch1", "Hero"));
        List<JSONObject> calls = d.server.calls("/Tracking/UserData");
        // The name report is the third call overall and pairs the channel with the name.
        assertEquals("{\"character_added\":[\"ch1\",\"Hero\"]}", calls.get(2).getJSONObject("data").toString());
    }
}
