package com.dranoto.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S22: SDKLog records go out only for the flags in the server's sdk_log_flag (4134 = 2|4|32|4096). */
@RunWith(FlavourTestRunner.class)
public class SdkLogTest {
    @Test
    public void onlyFlaggedRecordsAreSent() throws Exception {
        AppDriver d = AppDriver.launch(); // init (1) and its result (1024) are not flagged
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "log@example.com"); // login (2), onLogin (4096)
        d.unity("GameFinish"); // finish (16)
        assertTrue(d.exited);
        d.settle();

        List<String> sent = new ArrayList<>();
        for (JSONObject call : d.server.calls("/SDKLog")) {
            JSONObject log = new JSONObject(call.getString("log"));
            assertEquals(d.app.getPackageName(), log.getString("package"));
            sent.add(log.getInt("FLAG") + " " + log.getString("TAG"));
        }
        assertEquals(List.of("2 login", "4096 onLogin"), sent);
    }
}
