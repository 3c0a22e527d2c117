/*
 * Runs on the onestore flavour: goStore opens nothing before initData, initData then completes
 * from one server call with no screen, and afterwards goStore opens the store's product page.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S2: initData completes with no screen and keeps the game information (ONE store build: goStore needs its app id). */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestore")
public class InitDataTest {
    @Test
    public void completesWithoutScreenAndStoresGameInformation() throws Exception {
        AppDriver d = AppDriver.start();
        Activity host = d.open(new Intent(d.app, Activity.class));
        d.act(() -> PangSdk.goStore(host));
        // No outside screen is opened yet, since the store app id comes only from initData.
        assertEquals(0, d.outside.size());
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> PangSdk.getInstance().initData(host, listener));
        assertEquals(1, listener.completed);
        assertEquals("", listener.errors);
        // initData must leave no fragment on screen.
        assertNull(d.topFragment());
        assertEquals(1, d.server.calls("").size());
        d.act(() -> PangSdk.goStore(host));
        // The first outside intent is the product page built from the app id that initData kept.
        assertEquals("onestore://common/product/OA00000001", d.outside.get(0).getDataString());
    }
}
