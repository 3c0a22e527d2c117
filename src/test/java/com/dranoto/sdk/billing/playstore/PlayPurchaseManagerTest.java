package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.BillingCallback.QueryResult;
import com.dranoto.sdk.billing.Got;
import com.dranoto.sdk.billing.PurchaseManager;
import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S17: a game's PurchaseManager calls in the Play build, with the codes and messages they give. */
@RunWith(FlavourTestRunner.class)
public class PlayPurchaseManagerTest {
    @Test
    public void purchaseQueryConsume() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");
        PurchaseManager pm = PurchaseManager.getInstance();
        assertTrue(pm instanceof GooglePurchaseManagerImp);

        Got<PurchaseResult> bought = new Got<>();
        d.act(() -> pm.purchase(d.game(), "gem_550", "7", "shop", bought));
        assertEquals("gem_550", d.server.calls("/BillingPayload").get(0).getString("productID"));
        d.tap("close");
        assertTrue(bought.last.isFailed());
        assertEquals(1, bought.last.getResponse());
        assertEquals("User canceled", bought.last.getMessage());

        Got<QueryResult> unpaid = new Got<>();
        d.act(() -> pm.queryConsumable(d.game(), unpaid));
        assertTrue(unpaid.last.isSuccess());
        assertNull(unpaid.last.getQueryResult());

        Got<ConsumeResult> used = new Got<>();
        d.act(() -> pm.consume(d.game(), "gem_550", "GPA.1", used));
        assertEquals(12, used.last.getResponse());
        assertEquals("Invalid product id", used.last.getMessage());
    }
}
