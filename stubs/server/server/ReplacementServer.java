// Stand-in for the app's REST server (and Qiniu upload host), in memory, for local runs and tests.
// Start it with start(port) (0 = a free port) or from the command line: java server.ReplacementServer [port].
// University ids and names come from the app's src/main/assets/resource.json (system property haihai.resources overrides the path).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    public final Store store = new Store();
    /** University id → {name, province}, from resource.json. */
    final Map<Integer, String[]> universities = new LinkedHashMap<>();
    final Random random = new Random();
    final SecureRandom secure = new SecureRandom();
    /** Key that signs the Qiniu-style upload tokens. */
    final byte[] secret = new byte[20];

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final UserRoutes users = new UserRoutes(this);
    private final TrendRoutes trends = new TrendRoutes(this);
    private final EventRoutes events = new EventRoutes(this);
    private final FileHost files = new FileHost(this);

    private ReplacementServer(int port) throws IOException {
        // The key that signs upload tokens is drawn at random on each start, whereas Qiniu signs
        // its upload tokens with the account's fixed secret key.
        secure.nextBytes(secret);
        loadUniversities(System.getProperty("haihai.resources", "src/main/assets/resource.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ReplacementServer start(int port) {
        try {
            return new ReplacementServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    private void loadUniversities(String path) throws IOException {
        JSONArray provinces = JSON.parseArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        for (int i = 0; i < provinces.size(); i++) {
            JSONObject p = provinces.getJSONObject(i);
            String province = p.getJSONObject("province").getString("name");
            JSONArray list = p.getJSONArray("univAggregations");
            for (int j = 0; list != null && j < list.size(); j++) {
                JSONObject u = list.getJSONObject(j).getJSONObject("university");
                universities.put(u.getInteger("id"), new String[]{u.getString("name"), province});
            }
        }
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // Paths outside /v1/ and /versions/ go to the file host on this same address and port,
            // whereas Qiniu takes uploads and serves files on hosts of its own.
            if (path.startsWith("/v1/") || path.startsWith("/versions/")) {
                api(ex, body);
            } else {
                files.handle(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"error\":\"server error\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, byte[] body) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            Req r = new Req(ex, body);
            synchronized (store) {
                answer = users.handle(r);
                if (answer == null) answer = trends.handle(r);
                if (answer == null) answer = events.handle(r);
            }
            if (answer == null) {
                status = 404;
                answer = fail("404", "接口不存在", null);
            }
        } catch (JSONException | ClassCastException e) {
            answer = fail("400", "请求格式错误", null);
        }
        byte[] out = JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", out);
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- envelope ----

    static JSONObject envelope(String code, String message, String moreInfo, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        if (moreInfo != null) o.put("moreInfo", moreInfo);
        o.put("data", data);
        return o;
    }

    static JSONObject ok(String text, Object data) {
        return envelope("200", text, text, data);
    }

    static JSONObject fail(String code, String text, Object data) {
        return envelope(code, text, text, data);
    }

    static JSONObject unauthorized() {
        return fail("401", "登录已失效，请重新登录", null);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    Store.User auth(Req r) {
        return store.userByToken(r.str("token"));
    }

    String newToken() {
        byte[] b = new byte[16];
        secure.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** One API request: path segments, query parameters and JSON body. */
    static class Req {
        final String method;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final JSONObject body;
        final String base;

        Req(HttpExchange ex, byte[] raw) {
            method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            seg = path.split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        /** True when the method matches and the path matches the pattern ("*" = any one segment). */
        boolean at(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            return true;
        }

        /** A parameter from the JSON body, else from the query string; null when absent. */
        String str(String name) {
            Object v = body.get(name);
            if (v == null) v = query.get(name);
            return v == null ? null : v.toString();
        }

        boolean flag(String name) {
            return "true".equalsIgnoreCase(str(name));
        }

        Long lng(String name) {
            String s = str(name);
            try {
                return blank(s) ? null : Long.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Integer integer(String name) {
            Long v = lng(name);
            return v == null ? null : v.intValue();
        }

        Double dbl(String name) {
            String s = str(name);
            try {
                return blank(s) ? null : Double.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
