/*
 * Logged in with nothing owned in the Play store, RequestUnpaid answers "none" and Consume of an
 * unknown order answers "false", both as Unity messages, and the game activity stays on top.
 */
package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** G8 RequestUnpaid gives "none", G9 Consume of an order not owned gives ConsumeCB "false". */
@RunWith(FlavourTestRunner.class)
public class PlayUnpaidConsumeTest {
    @Test
    public void nothingOwned() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");

        d.unity("RequestUnpaid");
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));
        // The Consume message is the product id, then the order id.
        d.unity("Consume gem_100 GPA.1234");
        assertEquals("false", AppDriver.lastMessage("ConsumeCB"));
        assertEquals(d.game(), d.top());
    }
}
