/*
 * Runs the onestore flavour and checks PurchaseManager error results, reading each through Got,
 * which keeps only the last result. Without login, purchase gives 1002 with the server's message.
 * After login, an unknown product gives 1001. A null product id, or consume with an empty
 * ConsumableReceipt, gives 2, and the game activity stays on top throughout.
 */
package com.dranoto.sdk.billing.onestore;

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

/** ONE store client build error paths: no login, server refusal of the product, missing extras. */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestore")
public class OneStoreBillingErrorsTest {
    @Test
    public void errorResults() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        PurchaseManager pm = PurchaseManager.getInstance();
        Got<PurchaseResult> bought = new Got<>();

        // Not logged in yet: the message puts the server's code 1220 before its text.
        d.act(() -> pm.purchase(d.game(), "gem_100", "1", "shop", bought));
        assertEquals(1002, bought.last.getResponse());
        assertEquals("1220:Empty user_token, need login", bought.last.getMessage());

        d.login("loginGoogle", "buyer@example.com");
        d.act(() -> pm.purchase(d.game(), "gem_999", "1", "shop", bought));
        assertEquals(1001, bought.last.getResponse());
        assertEquals("1300:unknown productID", bought.last.getMessage());

        // Only the product id is null here, and that alone gives response 2.
        d.act(() -> pm.purchase(d.game(), null, "1", "shop", bought));
        assertEquals(2, bought.last.getResponse());
        Got<ConsumeResult> used = new Got<>();
        // A new ConsumableReceipt has no fields set, and consume reports "Parameter is null".
        d.act(() -> pm.consume(d.game(), new ConsumableReceipt(), used));
        assertEquals(2, used.last.getResponse());
        assertEquals("Parameter is null", used.last.getMessage());
        // None of these errors leaves a store screen open.
        assertEquals(d.game(), d.top());
    }
}
