/*
 * Drives the night push flag through the Unity messages GetPushState, SetPushState and
 * UpdatePushState, reading each answer from the matching callback message. Before login,
 * SetPushState answers false, sends nothing and leaves the flag as it was. After login it answers
 * true, and the flag then reads false. UpdatePushState sends the flags again, so the server holds
 * two UpdatePushFlag calls, both with daytime on and night off. A direct updatePushFlags call then
 * makes a third call with daytime off.
 */
package com.dranoto.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dranoto.sdk.PangSdk;

import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S8 / G5: the night push flag, read and set by Unity; setting it needs a login. */
@RunWith(FlavourTestRunner.class)
public class PushStateTest {
    @Test
    public void unityReadsAndSetsTheNightFlag() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices(); // "agree to all" ticks the night box
        d.unity("GetPushState");
        assertEquals("true", AppDriver.lastMessage("GetPushStateCB"));

        d.unity("SetPushState false"); // not logged in
        assertEquals("false", AppDriver.lastMessage("SetPushStateCB"));
        assertEquals(0, d.server.calls("/UpdatePushFlag").size());
        d.unity("GetPushState");
        assertEquals("true", AppDriver.lastMessage("GetPushStateCB"));

        d.login("loginGoogle", "night@example.com");
        d.unity("SetPushState false");
        assertEquals("true", AppDriver.lastMessage("SetPushStateCB"));
        d.unity("GetPushState");
        assertEquals("false", AppDriver.lastMessage("GetPushStateCB"));
        assertFalse(PangSdk.getInstance().getPushFlagNight());

        d.unity("UpdatePushState");
        List<JSONObject> sent = d.server.calls("/UpdatePushFlag");
        assertEquals(2, sent.size());
        for (JSONObject call : sent) {
            assertEquals(true, call.getBoolean("allow_daytime"));
            assertEquals(false, call.getBoolean("allow_nighttime"));
        }

        // another game turns daytime pushes off through the SDK
        d.act(() -> PangSdk.getInstance().updatePushFlags(false, true, new PangSdk.OnUpdatePushFlagListener() {
            @Override public void onSuccess() {
            }

            @Override public void onError(int code, String msg) {
            }
        }));
        assertEquals(false, d.server.calls("/UpdatePushFlag").get(2).getBoolean("allow_daytime"));
    }
}
