/*
 * Sends IsLogin three times and reads the IsLoginCB answer each time. It is false after the
 * notices are agreed, true after a Google login through the driver, and false again after
 * LoginManager.logout. So the answer follows the current state at each call.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.assertEquals;

import example.AppDriver;
import example.FlavourTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** G2: FMActivity.IsLogin answers IsLoginCB from the SDK's login state. */
@RunWith(FlavourTestRunner.class)
public class IsLoginTest {
    @Test
    public void isLoginFollowsLoginAndLogout() throws Exception {
        AppDriver d = AppDriver.launch();
        d.agreeAndCloseNotices();
        d.unity("IsLogin");
        assertEquals("false", AppDriver.lastMessage("IsLoginCB"));

        d.login("loginGoogle", "player@example.com");
        d.unity("IsLogin");
        assertEquals("true", AppDriver.lastMessage("IsLoginCB"));

        d.act(() -> LoginManager.getInstance().logout(d.game()));
        d.unity("IsLogin");
        assertEquals("false", AppDriver.lastMessage("IsLoginCB"));
    }
}
