/*
 * Stand-in for the game server that the SDK calls (com.dranoto.sdk.network.Constants, network/vo/*).
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers every endpoint from its
 * own state (accounts, tokens, billing tokens, web purchases, received calls) and the game data file
 * game-data.json beside it. Paths: <url>/api/11/<package><endpoint>, plus the web pages the SDK opens
 * (/pages/<game>/<name>, /pgp/pgmp_new/webview/<page>). Web billing answers unpaid unless a test
 * sets it paid (PaidWebBilling, among the tests).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer {
    private static final String API = "/api/11/";
    private static final String CS = "/pgp/pgmp_new/webview/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool;
    private final KeyPair keys;
    private final JSONObject gameData;
    private final SecureRandom random = new SecureRandom();

    // all state below is guarded by "this"
    private final Map<String, JSONObject> accountsByLogin = new HashMap<>(); // game|platform|platformID
    private final Map<String, JSONObject> accountsById = new HashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();          // user_token -> account
    private final Map<String, JSONObject> billingTokens = new HashMap<>();
    private final List<JSONObject> purchases = new ArrayList<>();            // paid web purchases
    private final Map<String, List<JSONObject>> calls = new HashMap<>();
    private int lastAccount = 100000;
    private int lastOrder;
    private boolean webBillingPaid;

    private record Reply(int status, String type, String text, String note) { }

    /** A request the server refuses: answered as {"result":code,"message":message}. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private GameServer() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("game-data.json")) {
            if (in == null) throw new IOException("gameserver/game-data.json not on the class path");
            gameData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Binds 127.0.0.1 on a free port, starts serving and returns the server. */
    public static GameServer start() {
        try {
            GameServer server = new GameServer();
            server.http.start();
            System.out.println("[gameserver] listening on " + server.url());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("game server did not start", e);
        }
    }

    /** "http://127.0.0.1:port" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Decrypts a receipt the SDK made with sdk_publickey ({"key":..,"data":..}, see util/CryptUtil
     * and billing/Util) and returns the plain text.
     */
    public String decrypt(String receiptJson) throws Exception {
        JSONObject receipt = new JSONObject(receiptJson);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        JSONObject wrapped = new JSONObject(new String(
                rsa.doFinal(Base64.getDecoder().decode(receipt.getString("key"))), StandardCharsets.UTF_8));
        String ivHex = wrapped.getString("iv");
        byte[] iv = new byte[ivHex.length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(ivHex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(wrapped.getString("key").getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv));
        return new String(aes.doFinal(Base64.getDecoder().decode(receipt.getString("data"))), StandardCharsets.UTF_8);
    }

    /**
     * Copies of the calls received on one endpoint, oldest first: the JSON body of a POST, the query
     * of a GET. The endpoint is the path after the package (e.g. "/Tracking/ADID", "/SDKLog",
     * "/IamPort/Billing", "" for the game information) or the whole path of a web page.
     */
    public synchronized List<JSONObject> calls(String endpoint) throws JSONException {
        List<JSONObject> copy = new ArrayList<>();
        for (JSONObject call : calls.getOrDefault(endpoint, new ArrayList<>())) {
            copy.add(new JSONObject(call.toString()));
        }
        return copy;
    }

    /**
     * A copy of an account (account_id, game, platform, platformID, email, state, withdrawn_at,
     * device, push_id, push_allow_daytime, push_allow_nighttime), or null.
     */
    public synchronized JSONObject account(String accountId) throws JSONException {
        JSONObject account = accountsById.get(accountId);
        return account == null ? null : new JSONObject(account.toString());
    }

    /** Tests only (through PaidWebBilling in the tests): true makes the web billing page take payment. */
    synchronized void setWebBillingPaid(boolean paid) {
        webBillingPaid = paid;
    }

    private String addPurchase(String accountId, String productId) throws JSONException {
        String orderId = String.format("web-%06d", ++lastOrder);
        purchases.add(new JSONObject().put("account_id", accountId)
                .put("productId", productId).put("orderId", orderId)
                .put("purchaseTime", System.currentTimeMillis()).put("consumed", false));
        return orderId;
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(method, path, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("X-API-KEY"), body);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=utf-8", "server error: " + e, "error " + e);
        }
        System.out.println("[gameserver] " + method + " " + path + " -> " + reply.status() + " " + reply.note());
        byte[] bytes = reply.text().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String apiKey, String body)
            throws Exception {
        boolean get = "GET".equals(method);
        if (get && path.startsWith(CS) && gameData.getJSONObject("cs_pages").has(path.substring(CS.length()))) {
            record(path, queryJson(query));
            String title = gameData.getJSONObject("cs_pages").getString(path.substring(CS.length()));
            return page(title, "<p>Customer service: " + esc(title) + " (" + esc(query.get("lang")) + ")</p>");
        }
        String[] parts = path.split("/");
        if (get && parts.length == 4 && "pages".equals(parts[1]) && game(parts[2]) != null
                && game(parts[2]).getJSONObject("pages").has(parts[3])) {
            record(path, queryJson(query));
            String title = game(parts[2]).getJSONObject("pages").getString(parts[3]);
            return page(title, "<p>" + esc(title) + " of game " + esc(parts[2]) + ".</p>");
        }
        if (!path.startsWith(API)) return notFound();
        String rest = path.substring(API.length());
        String pkg = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        String endpoint = rest.substring(pkg.length());
        JSONObject game = gameOfPackage(pkg);
        if (game == null) return notFound();

        if (get && "/IamPort/Billing".equals(endpoint)) {
            record(endpoint, queryJson(query));
            return billingPage(game, query.get("billing_token"));
        }
        if (get && endpoint.isEmpty()) {
            record(endpoint, queryJson(query));
            if (!checkKey(game, apiKey)) return error(1100, "invalid X-API-KEY");
            return ok(gameInformation(game, query.get("language")));
        }
        if (!"POST".equals(method) || !isApi(endpoint)) return notFound();
        JSONObject json;
        try {
            json = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            return error(1400, "malformed JSON body");
        }
        record(endpoint, json);
        if (!checkKey(game, apiKey)) return error(1100, "invalid X-API-KEY");
        try {
            return post(game, endpoint, json);
        } catch (Refusal r) {
            return error(r.code, r.getMessage());
        }
    }

    private static boolean isApi(String endpoint) {
        switch (endpoint) {
            case "/Login": case "/Recover": case "/withdraw": case "/UpdatePushFlag": case "/BillingPayload":
            case "/IamPort/QueryConsume": case "/IamPort/Consume": case "/Tracking/ADID":
            case "/Tracking/InTheChannel": case "/Tracking/LeaveChannel": case "/Tracking/UserData":
            case "/Tracking/PushClicked": case "/Tracking/InstallReferrer": case "/SDKLog":
                return true;
            default:
                return false;
        }
    }

    private Reply post(JSONObject game, String endpoint, JSONObject b) throws Exception {
        JSONObject account;
        switch (endpoint) {
            case "/Login":
                return ok(login(game, b));
            case "/Recover":
                account = tokens.get(b.optString("user_token"));
                if (account == null) throw new Refusal(1220, "invalid user_token");
                if (!"withdraw".equals(account.getString("state"))) throw new Refusal(1222, "account is not withdrawn");
                if (!returnable(game, account)) throw new Refusal(1223, "withdrawal grace period is over");
                account.put("state", "normal").remove("withdrawn_at");
                keepDevice(account, b.optJSONObject("device"));
                return ok(new JSONObject().put("state", "normal").put("user_token", newToken(account))
                        .put("account_id", account.getString("account_id")));
            case "/withdraw":
                activeAccount(b.optString("user_token")).put("state", "withdraw")
                        .put("withdrawn_at", System.currentTimeMillis());
                return ok(new JSONObject());
            case "/UpdatePushFlag":
                activeAccount(b.optString("user_token")).put("push_allow_daytime", b.optBoolean("allow_daytime"))
                        .put("push_allow_nighttime", b.optBoolean("allow_nighttime"));
                return ok(new JSONObject());
            case "/BillingPayload":
                return ok(billingPayload(game, activeAccount(b.optString("user_token")), b));
            case "/IamPort/QueryConsume":
                account = activeAccount(b.optString("user_token"));
                JSONArray receipt = new JSONArray();
                for (JSONObject p : purchases) {
                    if (p.getString("account_id").equals(account.getString("account_id")) && !p.getBoolean("consumed")) {
                        receipt.put(new JSONObject().put("productId", p.getString("productId"))
                                .put("orderId", p.getString("orderId")).put("purchaseTime", p.getLong("purchaseTime")));
                    }
                }
                return reply(new JSONObject().put("result", 1).put("message", "ok").put("receipt", receipt));
            case "/IamPort/Consume":
                account = activeAccount(b.optString("user_token"));
                JSONArray items = b.optJSONArray("receipt");
                if (items == null) throw new Refusal(1310, "receipt required");
                int count = 0;
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    for (JSONObject p : purchases) {
                        if (item != null && !p.getBoolean("consumed")
                                && p.getString("account_id").equals(account.getString("account_id"))
                                && p.getString("productId").equals(item.optString("productId"))
                                && p.getString("orderId").equals(item.optString("orderId"))) {
                            p.put("consumed", true);
                            count++;
                        }
                    }
                }
                return reply(new JSONObject().put("result", 1).put("message", "ok").put("success_count", count));
            case "/Tracking/InTheChannel":
                activeAccount(b.optString("user_token"));
                return ok(new JSONObject().put("nextsec", game.getInt("channel_nextsec")));
            case "/Tracking/ADID": case "/Tracking/LeaveChannel": case "/Tracking/UserData":
                activeAccount(b.optString("user_token"));
                return ok(new JSONObject());
            default: // PushClicked, InstallReferrer, SDKLog: no user token sent; kept by record()
                return ok(new JSONObject());
        }
    }

    private JSONObject login(JSONObject game, JSONObject b) throws Exception {
        String platform = b.optString("platform");
        String platformID = b.optString("platformID");
        if (platform.isEmpty() || platformID.isEmpty()) throw new Refusal(1200, "platform and platformID required");
        String loginKey = game.getString("id") + "|" + platform + "|" + platformID;
        JSONObject account = accountsByLogin.get(loginKey);
        if (account == null) {
            account = new JSONObject().put("account_id", String.valueOf(++lastAccount)).put("game", game.getString("id"))
                    .put("platform", platform).put("platformID", platformID).put("state", "normal");
            accountsByLogin.put(loginKey, account);
            accountsById.put(account.getString("account_id"), account);
        }
        if (!b.optString("email").isEmpty()) account.put("email", b.optString("email"));
        keepDevice(account, b.optJSONObject("device"));
        JSONObject data = new JSONObject().put("account_id", account.getString("account_id"));
        JSONArray blocked = game.getJSONArray("blocked");
        for (int i = 0; i < blocked.length(); i++) {
            JSONObject entry = blocked.getJSONObject(i);
            boolean byId = platform.equals(entry.optString("platform")) && platformID.equals(entry.optString("platformID"));
            boolean byMail = entry.has("email") && entry.getString("email").equalsIgnoreCase(account.optString("email"));
            if (byId || byMail) {
                account.put("state", "blocked");
                return data.put("state", "blocked").put("reason", entry.getString("reason"));
            }
        }
        if ("blocked".equals(account.getString("state"))) account.put("state", "normal"); // no longer listed
        if ("withdraw".equals(account.getString("state"))) {
            return data.put("state", "withdraw").put("returnable", returnable(game, account))
                    .put("user_token", newToken(account));
        }
        return data.put("state", "normal").put("user_token", newToken(account));
    }

    private JSONObject billingPayload(JSONObject game, JSONObject account, JSONObject b) throws Exception {
        String market = b.optString("market");
        String productID = b.optString("productID");
        if (market.isEmpty()) throw new Refusal(1301, "market required");
        if (!game.getJSONObject("products").has(productID)) throw new Refusal(1300, "unknown productID");
        String token = hex(16);
        billingTokens.put(token, new JSONObject().put("billing_token", token).put("account_id", account.getString("account_id"))
                .put("game", game.getString("id")).put("market", market).put("productID", productID)
                .put("payload", b.optJSONObject("payload")).put("attempts", 0));
        return new JSONObject().put("billing_token", token);
    }

    private Reply billingPage(JSONObject game, String billingToken) throws JSONException {
        JSONObject bt = billingToken == null ? null : billingTokens.get(billingToken);
        if (bt == null || !bt.getString("game").equals(game.getString("id"))) {
            return page("Payment", "<p>Invalid billing token.</p>" + script("invalid billing_token"));
        }
        bt.put("attempts", bt.getInt("attempts") + 1);
        JSONObject product = game.getJSONObject("products").getJSONObject(bt.getString("productID"));
        String head = "<h2>" + esc(product.getString("name")) + "</h2><p>" + esc(product.getString("price")) + "</p>";
        if (!webBillingPaid) return page("Payment", head + "<p>Payment not completed.</p>" + script("payment not completed"));
        String orderId = addPurchase(bt.getString("account_id"), bt.getString("productID"));
        JSONObject paid = new JSONObject().put("billing_token", billingToken).put("productId", bt.getString("productID"))
                .put("orderId", orderId);
        return page("Payment", head + "<p>Paid.</p><script>if (window.IamPort) IamPort.onResult(true, "
                + JSONObject.quote(paid.toString()) + ");</script>");
    }

    private static String script(String message) {
        return "<script>if (window.IamPort) IamPort.onResult(false, \"" + message + "\");</script>";
    }

    private JSONObject gameInformation(JSONObject game, String language) throws JSONException {
        JSONObject notices = game.getJSONObject("notices");
        JSONObject local = notices.optJSONObject(language == null ? "en" : language);
        if (local == null) local = notices.getJSONObject("en");
        JSONObject data = new JSONObject()
                .put("terms_of_service", game.getString("terms_of_service").replace("{server}", url()))
                .put("privacy_policy", game.getString("privacy_policy").replace("{server}", url()))
                .put("sdk_publickey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .put("pgmp", game.getJSONObject("pgmp").toString())
                .put("pgmp_baseurl", url())
                .put("sdk_log_flag", game.getInt("sdk_log_flag"))
                .put("naver", game.getJSONObject("naver"))
                .put("onestore", game.getJSONObject("onestore"));
        for (String key : new String[] {"global_notice", "game_notice"}) {
            if (local.has(key)) data.put(key, local.getJSONObject(key));
        }
        return data;
    }

    /** The account of a user token, which must be in the normal state. */
    private JSONObject activeAccount(String userToken) throws Refusal, JSONException {
        JSONObject account = userToken == null ? null : tokens.get(userToken);
        if (account == null) throw new Refusal(1220, "invalid user_token");
        if (!"normal".equals(account.getString("state"))) {
            throw new Refusal(1221, "account is " + account.getString("state"));
        }
        return account;
    }

    private boolean returnable(JSONObject game, JSONObject account) throws JSONException {
        long grace = game.getLong("withdraw_grace_days") * 24L * 60 * 60 * 1000;
        return System.currentTimeMillis() - account.getLong("withdrawn_at") < grace;
    }

    private static void keepDevice(JSONObject account, JSONObject device) throws JSONException {
        if (device == null) return;
        account.put("device", device).put("push_id", device.opt("push_id"))
                .put("push_allow_daytime", device.optBoolean("push_allow_daytime"))
                .put("push_allow_nighttime", device.optBoolean("push_allow_nighttime"));
    }

    private String newToken(JSONObject account) {
        String token = hex(24);
        tokens.put(token, account);
        return token;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private JSONObject game(String id) throws JSONException {
        JSONArray games = gameData.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("id").equals(id)) return games.getJSONObject(i);
        }
        return null;
    }

    private JSONObject gameOfPackage(String pkg) throws JSONException {
        JSONArray games = gameData.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONArray packages = games.getJSONObject(i).getJSONArray("packages");
            for (int j = 0; j < packages.length(); j++) {
                if (packages.getString(j).equals(pkg)) return games.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean checkKey(JSONObject game, String apiKey) throws JSONException {
        return game.getString("api_key").equals(apiKey);
    }

    private void record(String endpoint, JSONObject call) {
        calls.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(call);
    }

    /** Query parameters, URL-decoded. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JSONObject queryJson(Map<String, String> query) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : query.entrySet()) json.put(e.getKey(), e.getValue());
        return json;
    }

    private static Reply ok(JSONObject data) throws JSONException {
        return reply(new JSONObject().put("result", 1).put("message", "ok").put("data", data));
    }

    private static Reply error(int code, String message) throws JSONException {
        return reply(new JSONObject().put("result", code).put("message", message));
    }

    private static Reply reply(JSONObject json) {
        return new Reply(200, JSON, json.toString(), "result " + json.opt("result"));
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found", "not found");
    }

    private static Reply page(String title, String body) {
        return new Reply(200, HTML, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>", "page");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
