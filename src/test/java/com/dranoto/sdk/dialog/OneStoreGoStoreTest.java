/*
 * Runs under the onestore flavour and calls goStore twice. Utils.goStore with a null product id
 * must send no intent. PangSdk.goStore sends a VIEW intent for the game's product page, and unlike
 * the Play build it names no package.
 */
package com.dranoto.sdk.dialog;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.util.Utils;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** S14 goStore in the ONE store build: the product page of the game's onestore.appID. */
@RunWith(FlavourTestRunner.class)
@FlavourTestRunner.Flavour("onestore")
public class OneStoreGoStoreTest {
    @Test
    public void goStoreOpensOneStoreProductPage() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.act(() -> Utils.goStore(d.game(), null));
        assertTrue("no product id: nothing opens", d.outside.isEmpty());
        d.act(() -> PangSdk.goStore(d.game()));
        Intent store = d.outside.remove(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("onestore://common/product/OA00000001", store.getDataString());
        assertNull(store.getPackage());
    }
}
