/*
 * Test helper shared by the login tests. It records each login state callback as a short string,
 * and reads the logged-in account id and the per-method count of Unity messages. Extending
 * DranoToSdkCommon gives it access to getAppData.
 */
package com.dranoto.sdk.login;

import com.dranoto.sdk.util.DranoToSdkCommon;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/** Test helper: records the login state callback and reads what the SDK holds. */
final class StateLog extends DranoToSdkCommon {
    /**
     * Events in arrival order, such as "login", "logout" or "error 3 text".
     */
    final List<String> events = new ArrayList<>();

    StateLog() {
        // The callback is registered in the constructor, so events are recorded only from the
        // moment a StateLog is created.
        LoginManager.getInstance().setLoginStateCallback(new LoginManager.LoginStateCallback() {
            @Override public void onLogin(String userToken) {
                events.add("login");
            }

            @Override public void onLogout() {
                events.add("logout");
            }

            @Override public void onError(int code, String msg) {
                events.add("error " + code + " " + msg);
            }
        });
    }

    static String accountId() {
        // Reads the id that the SDK currently holds, so tests can look up the matching server
        // account right after a login.
        return getAppData().getAccountId();
    }

    /** How many messages Unity got for a method. */
    static long unityCount(String method) {
        // Holds the list's lock while streaming, so code that locks the same list cannot add to it
        // mid-count.
        synchronized (UnityPlayer.messages) {
            // The dot and the bracket anchor the name: "PangLogin" matches "X.PangLogin(" but not
            // "X.PangLoginCB(".
            return UnityPlayer.messages.stream().filter(m -> m.contains("." + method + "(")).count();
        }
    }
}
