/*
 * Runs the onestoreex flavour from start to finish against d.server. The billing page first
 * answers unpaid, so Purchase fails and nothing is unpaid. After PaidWebBilling.set, the next
 * Purchase sends PayResultSuccess as an encrypted receipt, which d.server.decrypt opens. The
 * receipt's billing token matches the second /IamPort/Billing call. Its order id is listed by
 * RequestUnpaid until consume, by product and order id, removes it.
 */
package com.dranoto.sdk.billing.onestoreex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.billing.BillingCallback.ConsumeResult;
import com.dranoto.sdk.billing.Got;
import com.dranoto.sdk.billing.PurchaseManager;
import example.AppDriver;
import example.FlavourTestRunner;
import gameserver.PaidWebBilling;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S19, the web billing build: the billing page answers unpaid, then paid with an encrypted receipt;
 * the paid purchase is then unpaid (IamPort/QueryConsume) until consumed (IamPort/Consume).
 */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestoreex")
public class OneStoreExBillingTest {
    @Test
    public void purchaseQueryConsume() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");
        PurchaseManager pm = PurchaseManager.getInstance();
        assertTrue(pm instanceof OneStoreExPurchaseManagerImp);

        d.unity("Purchase gem_100");
        assertEquals("payment not completed", AppDriver.lastMessage("PayResultFail"));
        d.unity("RequestUnpaid");
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));

        // From here on, the billing page answers paid.
        PaidWebBilling.set(d.server, true);
        d.unity("Purchase gem_100");
        // The success message is an encrypted receipt; d.server.decrypt turns it back into JSON.
        JSONObject paid = new JSONObject(d.server.decrypt(AppDriver.lastMessage("PayResultSuccess")));
        // get(1) is the second Billing call, because the first belongs to the unpaid attempt
        // above.
        assertEquals(d.server.calls("/IamPort/Billing").get(1).getString("billing_token"),
                paid.getString("billing_token"));
        assertEquals("gem_100", paid.getString("productId"));
        String orderId = paid.getString("orderId");

        d.unity("RequestUnpaid");
        JSONObject unpaid = new JSONObject(d.server.decrypt(AppDriver.lastMessage("ResultUnpaid")));
        assertEquals("onestore", unpaid.getString("market"));
        assertEquals(orderId, unpaid.getJSONArray("receipt").getJSONObject(0).getString("orderId"));

        Got<ConsumeResult> used = new Got<>();
        // This consume overload takes the product id and order id instead of a ConsumableReceipt.
        d.act(() -> pm.consume(d.game(), "gem_100", orderId, used));
        // Success is read from the success count, not from a response code.
        assertEquals(1, used.last.getSuccessCount());
        d.unity("RequestUnpaid");
        // A consumed order leaves the unpaid list, which falls back to "none".
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));
        assertEquals(d.game(), d.top());
    }
}
