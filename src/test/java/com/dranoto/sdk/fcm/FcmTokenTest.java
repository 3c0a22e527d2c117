/*
 * Requests the push token twice inside one act, where neither receiver is answered yet, then once
 * more after act has run the pending task, and that request is answered at once. All three
 * receivers must get the same non-null token. A later Google login must send that token as
 * device.push_id.
 */
package com.dranoto.sdk.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dranoto.sdk.PangSdk;

import java.util.ArrayList;
import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S20 requestFcmToken: every receiver gets the install's one token, and login sends it. */
@RunWith(FlavourTestRunner.class)
public class FcmTokenTest {
    @Test
    public void waitingReceiversGetOneTokenThatLoginSends() throws Exception {
        AppDriver d = AppDriver.start();
        List<String> tokens = new ArrayList<>();
        d.act(() -> {
            PangSdk.getInstance().requestFcmToken(tokens::add);
            PangSdk.getInstance().requestFcmToken(tokens::add);
            assertEquals(0, tokens.size()); // both wait for the task
        });
        PangSdk.getInstance().requestFcmToken(tokens::add); // done: answered at once
        assertEquals(3, tokens.size());
        assertNotNull(tokens.get(0));
        assertEquals(1, tokens.stream().distinct().count());

        // Opens the app's launch activity so that the login flow can run after the token checks.
        d.open(d.app.getPackageManager().getLaunchIntentForPackage(d.app.getPackageName()));
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "push@example.com");
        String sent = d.server.calls("/Login").get(0).getJSONObject("device").getString("push_id");
        assertEquals(tokens.get(0), sent);
    }
}
