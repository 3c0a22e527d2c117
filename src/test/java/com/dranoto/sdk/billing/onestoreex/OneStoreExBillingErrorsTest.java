/*
 * Runs the onestoreex web-billing flavour and checks error results, first logged out and then
 * logged in. Logged out, a Unity Purchase fails with "network error", queryConsumable gives 1002,
 * RequestUnpaid sends no ResultUnpaid message at all, and Consume reports false. Logged in, an
 * unknown product gives 1001, a null second purchase argument gives 2, and consume of an empty
 * receipt gives 2 without calling /IamPort/Consume.
 */
package com.dranoto.sdk.billing.onestoreex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.BillingCallback.QueryResult;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.Got;
import com.dranoto.sdk.billing.PurchaseManager;
import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Web billing build error paths: no login, server refusal of the product, missing extras. */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestoreex")
public class OneStoreExBillingErrorsTest {
    @Test
    public void errorResults() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        PurchaseManager pm = PurchaseManager.getInstance();

        d.unity("Purchase gem_100");
        assertEquals("network error", AppDriver.lastMessage("PayResultFail"));
        Got<QueryResult> unpaid = new Got<>();
        d.act(() -> pm.queryConsumable(d.game(), unpaid));
        assertEquals(1002, unpaid.last.getResponse());
        assertEquals("Empty user_token, need login", unpaid.last.getMessage());
        d.unity("RequestUnpaid");
        // Logged out, no ResultUnpaid message is sent, not even "none".
        assertNull(AppDriver.lastMessage("ResultUnpaid"));
        d.unity("Consume gem_100 web-000001");
        assertEquals("false", AppDriver.lastMessage("ConsumeCB"));

        d.login("loginGoogle", "buyer@example.com");
        Got<PurchaseResult> bought = new Got<>();
        d.act(() -> pm.purchase(d.game(), "gem_999", "1", "shop", bought));
        assertEquals(1001, bought.last.getResponse());
        assertEquals("1300:unknown productID", bought.last.getMessage());
        // Only the second argument is null, and that alone gives response 2.
        d.act(() -> pm.purchase(d.game(), "gem_100", null, "shop", bought));
        assertEquals(2, bought.last.getResponse());
        assertEquals("Parameter is null", bought.last.getMessage());

        Got<ConsumeResult> used = new Got<>();
        d.act(() -> pm.consume(d.game(), new ConsumableReceipt(), used));
        assertEquals(2, used.last.getResponse());
        // The parameter check fails before any request reaches the server.
        assertEquals(0, d.server.calls("/IamPort/Consume").size());
        // The game activity stays on top, so no billing page is left open.
        assertEquals(d.game(), d.top());
    }
}
