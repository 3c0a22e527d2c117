package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.PaidStore;
import standin.StoreLedger;

/**
 * A paid purchase signed by the stand-in store's own key fails the check against the shipped
 * google_license_key: the purchase, the unpaid query and the consume all refuse it.
 */
@RunWith(FlavourTestRunner.class)
public class PlayPaidRefusedTest {
    @Test
    public void foreignSignatureRefused() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");
        PaidStore.set(StoreLedger.PLAY, true);

        d.unity("Purchase gem_100");
        d.tap("close");
        assertEquals("Signature verification failed for gem_100", AppDriver.lastMessage("PayResultFail"));
        assertNull(AppDriver.lastMessage("PayResultSuccess"));

        String orderId = new JSONObject(StoreLedger.PLAY.owned().get(0)[0]).getString("orderId");
        d.unity("RequestUnpaid");
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));
        d.unity("Consume gem_100 " + orderId);
        assertEquals("false", AppDriver.lastMessage("ConsumeCB"));
        assertEquals(1, StoreLedger.PLAY.owned().size());
    }
}
