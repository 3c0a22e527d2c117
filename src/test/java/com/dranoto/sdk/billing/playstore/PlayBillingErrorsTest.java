/*
 * Runs the default flavour and checks Play build errors. Logged out, purchase gives 1002 "network
 * error" and never calls /BillingPayload. Logged in, a Unity Purchase of an unknown product sends
 * the server's 1300 message to PayResultFail. A null last purchase argument, or consume of an
 * empty receipt, gives 2.
 */
package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;

import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.Got;
import com.dranoto.sdk.billing.PurchaseManager;
import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Play build error paths: no login, server refusal of the product, missing extras. */
@RunWith(FlavourTestRunner.class)
public class PlayBillingErrorsTest {
    @Test
    public void errorResults() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        PurchaseManager pm = PurchaseManager.getInstance();
        Got<PurchaseResult> bought = new Got<>();

        d.act(() -> pm.purchase(d.game(), "gem_100", "1", "shop", bought));
        assertEquals(1002, bought.last.getResponse());
        assertEquals("network error", bought.last.getMessage());
        // No billing token was requested while logged out.
        assertEquals(0, d.server.calls("/BillingPayload").size());

        d.login("loginGoogle", "buyer@example.com");
        d.unity("Purchase gem_999");
        // The Unity path reports the server's code and text joined by a colon.
        assertEquals("1300:unknown productID", AppDriver.lastMessage("PayResultFail"));

        // Only the fourth argument is null here, and that alone gives response 2.
        d.act(() -> pm.purchase(d.game(), "gem_100", "1", null, bought));
        assertEquals(2, bought.last.getResponse());
        assertEquals("Parameter is null", bought.last.getMessage());
        Got<ConsumeResult> used = new Got<>();
        d.act(() -> pm.consume(d.game(), new ConsumableReceipt(), used));
        assertEquals(2, used.last.getResponse());
        assertEquals(d.game(), d.top());
    }
}
