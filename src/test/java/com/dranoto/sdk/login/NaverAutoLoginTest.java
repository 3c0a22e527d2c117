package com.dranoto.sdk.login;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.SignedInAccounts;

/**
 * S5: login with mask 4 shows Naver only and logs in; the saved type signs in silently next time,
 * on the same server account; another platform ID gets another account.
 */
@RunWith(FlavourTestRunner.class)
public class NaverAutoLoginTest {
    @Test
    public void naverLoginThenSilentAutoLoginOnTheSameAccount() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        StateLog log = new StateLog();
        LoginManager manager = LoginManager.getInstance();
        d.act(() -> manager.login(d.game(), 4));
        assertEquals(1, ((ViewGroup) d.find("loginSelect")).getChildCount());
        d.tap("loginNaver");
        d.type("email", "naver@example.com");
        d.tap("sign_in");
        assertTrue(manager.isLogin());
        String account = StateLog.accountId();
        assertEquals("naver", d.server.account(account).getString("platform"));

        d.act(() -> manager.login(d.game(), 4));
        assertNull(d.topFragment());
        assertEquals("FMActivity", d.top().getClass().getSimpleName());
        assertEquals(2, d.server.calls("/Login").size());
        assertEquals(account, StateLog.accountId());

        d.act(() -> manager.logout(d.game()));
        d.act(() -> manager.login(d.game(), 4));
        d.tap("loginNaver");
        d.type("email", "other@example.com");
        d.tap("sign_in");
        assertNotEquals(account, StateLog.accountId());
        assertEquals(Arrays.asList("login", "login", "logout", "login"), log.events);

        // signed out of Naver meanwhile: the silent login falls back to the sign-in step, and a
        // cancel there leaves the picker
        SignedInAccounts.clear(d.app, "naver");
        d.act(() -> manager.login(d.game(), 4));
        d.tap("cancel");
        assertFalse(manager.isLogin());
        assertEquals(View.VISIBLE, d.find("loginSelectLayout").getVisibility());
    }
}
