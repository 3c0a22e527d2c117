/*
 * After login, follows one Unity Purchase of gem_100 through its server calls and screens. The
 * first /BillingPayload call carries market google, the product id and a payload whose c field is
 * checked. The purchase record among the /SDKLog calls reports a debug build.
 * PlayStorePurchaseActivity shows the item as not paid, and closing it sends "User canceled" to
 * PayResultFail, returning to the game activity.
 */
package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import example.AppDriver;
import example.FlavourTestRunner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.PlayStorePurchaseActivity;

/**
 * G7: Unity's Purchase logs the app's build type, gets a billing token, opens the Play buy screen;
 * unpaid ends in PayResultFail.
 */
@RunWith(FlavourTestRunner.class)
public class PlayPurchaseTest {
    @Test
    public void unpaidPurchaseFails() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.login("loginGoogle", "buyer@example.com");

        d.unity("Purchase gem_100");
        JSONObject call = d.server.calls("/BillingPayload").get(0);
        assertEquals("google", call.getString("market"));
        assertEquals("gem_100", call.getString("productID"));
        assertEquals("FortressPay", call.getJSONObject("payload").getString("c"));
        JSONObject log = null; // the purchase log carries the app's build type
        // Keeps the last /SDKLog record tagged purchase; each call's log field is itself a JSON
        // string that has to be parsed again.
        for (JSONObject sent : d.server.calls("/SDKLog")) {
            JSONObject record = new JSONObject(sent.getString("log"));
            if (record.getString("TAG").equals("purchase")) log = record;
        }
        // If no purchase record was sent, log is still null and this line throws a
        // NullPointerException.
        assertEquals("debug", log.getString("buildType"));
        assertTrue(log.getBoolean("debugable"));
        assertTrue(d.top() instanceof PlayStorePurchaseActivity);
        assertTrue(d.describe().contains("gem_100: not paid"));

        d.tap("close");
        assertEquals("User canceled", AppDriver.lastMessage("PayResultFail"));
        assertNull(AppDriver.lastMessage("PayResultSuccess"));
        // A reference comparison: the same game activity instance is back on top.
        assertTrue(d.game() == d.top());
    }
}
