/*
 * Stand-in for the app's servers, which cannot be had here. JDK only.
 * - account (a sign-in service: plain stand-in): POST /api, form field "method" and its parameters;
 * - payment page (billing: plain stand-in): GET /pay;
 * - weather (a small working replacement): GET /weather?province=&city=&county=, from weather.csv beside this file.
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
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
        server.createContext("/weather", exchange -> reply(exchange, "application/json", weather(query(exchange))));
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

    // ---- weather (a small working replacement) ----

    /** The place's row of weather.csv (county "" for a whole city): its observation, forecast and, where the file has it, air. */
    static String weather(Map<String, String> p) throws IOException {
        String place = p.get("province") + "," + p.get("city") + "," + p.getOrDefault("county", "") + ",";
        String[] f = null;
        for (String line : Files.readAllLines(Paths.get("stubs/server/weather.csv"))) {
            if (line.startsWith(place)) f = line.split(",", -1);
        }
        if (f == null) return msg("未知地点");
        int degree = Integer.parseInt(f[3]);
        String air = f[12].isEmpty() ? "{}" : String.format(
                "{\"aqi\":%s,\"pm2_5\":\"%s\",\"pm10\":\"%s\",\"so2\":\"%s\",\"no2\":\"%s\",\"co\":\"%s\",\"o3\":\"%s\"}",
                f[12], f[13], f[14], f[15], f[16], f[17], f[18]);
        // hours from the current one, days from yesterday (the service's first entries are the ones already begun)
        List<String> hours = new ArrayList<>();
        LocalDateTime hour = LocalDateTime.now().withMinute(0).withSecond(0);
        for (int i = 0; i < 25; i++) {
            hours.add(String.format("{\"degree\":\"%d\",\"update_time\":\"%s\",\"weather\":\"%s\"}", degree + i % 4 - 1,
                    hour.plusHours(i).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")), f[5]));
        }
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            days.add(String.format("{\"time\":\"%s\",\"max_degree\":\"%d\",\"min_degree\":\"%d\",\"day_weather_code\":\"%s\",\"day_weather\":\"%s\"}",
                    LocalDate.now().plusDays(i - 1), degree + 3 + i % 3, degree - 5 + i % 2, f[4], f[5]));
        }
        String rise = f[10].isEmpty() ? "" : String.format("{\"time\":\"%s\",\"sunrise\":\"%s\",\"sunset\":\"%s\"}", LocalDate.now(), f[10], f[11]);
        return String.format("{\"msg\":\"OK\",\"data\":{\"air\":%s,"
                        + "\"observe\":{\"degree\":\"%d\",\"weather_code\":\"%s\",\"weather\":\"%s\",\"humidity\":\"%s\",\"wind_direction_name\":\"%s\",\"wind_power\":\"%s\"},"
                        + "\"index\":{\"ultraviolet\":{\"info\":\"%s\"}},\"fieldForecast1H\":[%s],\"fieldForecast24H\":[%s],"
                        + "\"fieldRise\":[%s]}}",
                air, degree, f[4], f[5], f[6], f[7], f[8], f[9], String.join(",", hours), String.join(",", days), rise);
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
