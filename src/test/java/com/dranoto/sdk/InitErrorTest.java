/*
 * Plays three failing init calls through one listener, so its errors text accumulates and each
 * check reads its end: a rejected key against the driver's server, that server stopped, then a
 * bare server chosen by the release host property. Each failure must show the same error dialog,
 * and completed stays 0 throughout.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dranoto.sdk.util.DranoToSdkCommon;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * S1 errors: the server refuses (a wrong API key), then the server is down, then a server answers
 * an error status with no body; each with the error dialog.
 */
@RunWith(FlavourTestRunner.class)
public class InitErrorTest {
    static final String DIALOG = "BaseDialogFragment | Network error | Could not reach the server. Please check your network connection. | OK";

    @Test
    public void serverErrorThenNetworkError() throws Exception {
        AppDriver d = AppDriver.start();
        // Port 0 lets the system pick a free port; answering 500 with length -1 sends a status
        // with no body.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        bare.start();
        // Only read after setReleaseMode; until then init goes to the driver's server.
        System.setProperty("pangsdk.release.host", "http://127.0.0.1:" + bare.getAddress().getPort());
        // Reflection puts a wrong API key into the SDK's app data so the server rejects the first
        // init.
        Field key = DranoToSdkCommon.AppData.class.getDeclaredField("mSdkApiKey");
        key.setAccessible(true);
        key.set(Hub.appData(), "wrong-key");
        Activity host = d.open(new Intent(d.app, Activity.class));
        InitTest.Listener listener = new InitTest.Listener();
        d.act(() -> PangSdk.getInstance().init(host, listener));
        assertEquals(PangSdkResponseCode.ERROR_INIT_SERVER + " 1100:invalid X-API-KEY;", listener.errors);
        assertTrue(d.describe(), d.describe().endsWith(DIALOG));
        // The dialog is closed before each next call so that call's dialog is the one checked.
        d.tap("buttonPositive");

        // With the driver's server stopped, the next init cannot connect.
        d.server.stop();
        d.act(() -> PangSdk.getInstance().init(host, listener));
        String network = PangSdkResponseCode.ERROR_INIT_NETWORK + " network error;";
        assertTrue(listener.errors, listener.errors.endsWith(";" + network));
        assertTrue(d.describe(), d.describe().endsWith(DIALOG));
        d.tap("buttonPositive");

        // Switches init to the bare server, whose empty 500 answer is reported like a network
        // error.
        PangSdk.setReleaseMode();
        d.act(() -> PangSdk.getInstance().init(host, listener));
        bare.stop(0);
        // Two network entries in a row: the second call's and the third's.
        assertTrue(listener.errors, listener.errors.endsWith(";" + network + network));
        assertTrue(d.describe(), d.describe().endsWith(DIALOG));
        assertEquals(0, listener.completed);
    }

    /** Reaches the SDK's app data, as the SDK's own classes do. */
    static final class Hub extends DranoToSdkCommon {
        static AppData appData() {
            return getAppData();
        }
    }
}
