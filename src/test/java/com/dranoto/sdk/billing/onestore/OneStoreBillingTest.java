/*
 * Runs the onestore flavour after login and checks that the PurchaseManager is
 * OneStorePurchaseManagerImp. A Unity Purchase sends market onestore to /BillingPayload and opens
 * OneStorePurchaseActivity; closing it unpaid reports "User canceled". With PaidStore set for
 * StoreLedger.ONE_STORE, the store records a paid purchase, but the SDK refuses its signature with
 * response 9. That order then shows neither in RequestUnpaid nor as consumable.
 */
package com.dranoto.sdk.billing.onestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.billing.BillingCallback.PurchaseResult;
import com.dranoto.sdk.billing.Got;
import com.dranoto.sdk.billing.PurchaseManager;
import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.OneStorePurchaseActivity;
import standin.PaidStore;
import standin.StoreLedger;

/**
 * S18, the ONE store client build: unpaid purchase fails; a paid purchase signed by the stand-in
 * store's own key is refused by the check against onestore_public_key; nothing is unpaid or consumable.
 */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestore")
public class OneStoreBillingTest {
    @Test
    public void purchaseQueryConsume() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");
        PurchaseManager pm = PurchaseManager.getInstance();
        assertTrue(pm instanceof OneStorePurchaseManagerImp);

        d.unity("Purchase gem_100");
        assertEquals("onestore", d.server.calls("/BillingPayload").get(0).getString("market"));
        assertTrue(d.top() instanceof OneStorePurchaseActivity);
        d.tap("close");
        assertEquals("User canceled", AppDriver.lastMessage("PayResultFail"));

        // From here on, the store screen completes purchases as paid.
        PaidStore.set(StoreLedger.ONE_STORE, true);
        Got<PurchaseResult> bought = new Got<>();
        d.act(() -> pm.purchase(d.game(), "gem_100", "1", "shop", bought));
        d.tap("close");
        assertEquals(9, bought.last.getResponse());
        assertEquals("The purchase data failed the signature check.", bought.last.getMessage());
        // The refused purchase never reports success to Unity.
        assertNull(AppDriver.lastMessage("PayResultSuccess"));

        // The order id comes from the store's own record: the first element of the first owned
        // entry is the purchase JSON.
        String orderId = new JSONObject(StoreLedger.ONE_STORE.owned().get(0)[0]).getString("orderId");
        d.unity("RequestUnpaid");
        assertEquals("none", AppDriver.lastMessage("ResultUnpaid"));
        // The Consume message is the product id followed by the order id, separated by spaces.
        d.unity("Consume gem_100 " + orderId);
        assertEquals("false", AppDriver.lastMessage("ConsumeCB"));
        assertEquals(d.game(), d.top());
    }
}
