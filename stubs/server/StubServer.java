/*
 * Stand-in for the app's servers, which cannot be had here. JDK only.
 * - account (a sign-in service: plain stand-in): POST /api, form field "method" and its parameters;
 * - payment page (billing: plain stand-in): GET /pay.
 * Run: java stubs/server/StubServer.java [port]   (default 8080, the app's base URL setting);
 * tests start it in-process on a free port and point BaseConstant.baseUrl at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer {
    private final HttpServer server;
    /** Accounts by login: "mobile:<number>" or "third:<openId>". */
    private final Map<String, User> users = new HashMap<>();
    private long nextId = 1000;

    static class User {
        long id;
        int vip;
        String expire = "";
    }

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", exchange -> reply(exchange, "application/json", api(form(exchange))));
        server.createContext("/pay", exchange -> reply(exchange, "text/html", payPage(query(exchange))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + stub.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- account (a sign-in service: plain stand-in) ----

    public synchronized String api(Map<String, String> p) {
        String method = p.getOrDefault("method", "");
        switch (method) {
            case "passport.loginMobile":
                if (blank(p.get("mobile")) || blank(p.get("password"))) return msg("手机号或密码为空");
                return login("mobile:" + p.get("mobile"));
            case "passport.loginThird":
                if (blank(p.get("openId"))) return msg("openId为空");
                return login("third:" + p.get("openId"));
            case "passport.unregister":
                return users.values().removeIf(u -> String.valueOf(u.id).equals(p.get("id"))) ? msg("OK") : msg("用户不存在");
            case "passport.feedback":
                return blank(p.get("content")) ? msg("内容为空") : msg("OK");
            default:
                return msg("未知方法 " + method);
        }
    }

    private String login(String account) {
        User user = users.computeIfAbsent(account, a -> {
            User u = new User();
            u.id = nextId++;
            return u;
        });
        return String.format("{\"msg\":\"OK\",\"data\":{\"id\":%d,\"vip\":%d,\"vipexpiretime\":\"%s\"}}", user.id, user.vip, user.expire);
    }

    /** The only way anyone becomes VIP here: a test's own in-process call. Logins then return it. */
    public synchronized void setVip(String account, int vip, String expire) {
        User user = users.get(account);
        user.vip = vip;
        user.expire = expire;
    }

    // ---- payment (billing: plain stand-in) ----

    /** Shows the order; nobody is ever marked paid. */
    static String payPage(Map<String, String> p) {
        return "<html><body><h3>订单</h3><p>" + p.get("subject") + " ¥" + p.get("money") + "（" + p.get("type") + "）</p>"
                + "<p>测试环境：不会扣款，也不会开通会员。</p></body></html>";
    }

    // ---- plumbing ----

    private static String msg(String msg) {
        return "{\"msg\":\"" + msg + "\"}";
    }

    private static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> decode(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
