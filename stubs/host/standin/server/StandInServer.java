/*
 * Stand-in for the publisher's platform API (SERVER_URL + /api/v1/...) and the game's own server
 * (loginVerifyUrl /game/login, payRequestUrl /game/order): one small HTTP server on this machine
 * that computes its answers from the requests, keeping accounts, tokens, bindings and orders in
 * memory. It also mounts the Graph stand-in (GraphApi) at /graph.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StandInServer {
    private static HttpServer server;
    static String appId;
    static String appKey;
    static String gameId;
    static String gameKey;
    private static int lastOrder;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(int port, String appId, String appKey, String gameId, String gameKey) {
        if (server != null) {
            return;
        }
        StandInServer.appId = appId;
        StandInServer.appKey = appKey;
        StandInServer.gameId = gameId;
        StandInServer.gameKey = gameKey;
        try {
            GraphApi graph = new GraphApi();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/api/v1/", exchange -> answer(exchange, () -> PlatformApi.answer(
                    exchange.getRequestURI().getPath().substring("/api/v1/".length()), query(exchange))));
            http.createContext("/game/", exchange -> answer(exchange,
                    () -> game(exchange.getRequestURI().getPath(), query(exchange))));
            http.createContext("/graph", graph);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            server = http;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game server: the login check and the pay order, both signed with the game key. */
    private static synchronized JSONObject game(String path, Map<String, String> q) throws Exception {
        String channel = decode(q.get("channel"));
        JSONObject answer = new JSONObject();
        if (!appId.equals(decode(q.get("appid"))) || !gameId.equals(decode(q.get("gameid")))) {
            return answer.put("code", "0").put("message", "unknown app or game");
        }
        String sign = decode(q.get("sign"));
        if (path.equals("/game/login")) {
            String uid = decode(q.get("uid"));
            if (uid.isEmpty() || !sign.equals(md5(channel + appId + gameId + gameKey))) {
                return answer.put("code", "0").put("message", "wrong uid or sign");
            }
            String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
            return answer.put("code", "1").put("logintime", loginTime)
                    .put("sign", md5(channel + appId + uid + loginTime + gameKey));
        }
        if (path.equals("/game/order")) {
            String platformId = decode(q.get("platformid"));
            String productId = decode(q.get("productid"));
            if (productId.isEmpty() || !sign.equals(md5(channel + appId + gameId + platformId + productId + gameKey))) {
                return answer.put("code", "0").put("message", "wrong product or sign");
            }
            return answer.put("code", "1").put("order", gameId + "-" + (++lastOrder));
        }
        return answer.put("code", "0").put("message", "unknown call " + path);
    }

    /** The query's parameters, still URL-encoded as the client sent them. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return q;
    }

    interface Answer {
        JSONObject get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) throws IOException {
        String json;
        int status = 200;
        try {
            json = answer.get().toString();
        } catch (Exception e) {
            status = 400;
            json = "{\"code\":0,\"message\":\"bad request: " + e.getClass().getSimpleName() + "\"}";
        }
        send(exchange, status, json);
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String decode(String raw) {
        return raw == null ? "" : URLDecoder.decode(raw, StandardCharsets.UTF_8);
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
