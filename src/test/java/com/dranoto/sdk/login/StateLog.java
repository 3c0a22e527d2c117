package com.dranoto.sdk.login;

import com.dranoto.sdk.util.DranoToSdkCommon;
import com.unity3d.player.UnityPlayer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import example.AppDriver;
import org.json.JSONObject;

/** Test helper: records the login state callback and reads what the SDK and the server hold. */
final class StateLog extends DranoToSdkCommon {
    final List<String> events = new ArrayList<>();

    StateLog() {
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
        return getAppData().getAccountId();
    }

    /** How many messages Unity got for a method. */
    static long unityCount(String method) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().filter(m -> m.contains("." + method + "(")).count();
        }
    }

    /** Whether the game server accepts the user token (it answers UserData only for its own tokens). */
    static boolean serverKnows(AppDriver d, String userToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(d.server.url() + "/api/11/"
                + d.app.getPackageName() + "/Tracking/UserData").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("X-API-KEY", "game-key-ftrs-01");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("user_token", userToken).put("data", new JSONObject())
                    .toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("result") == 1;
    }
}
