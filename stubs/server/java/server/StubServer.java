package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: the API under /law-abiding/ (answers HttpResult {state, msg, data}),
 * the update check, the IM cloud under /imcloud/ (ImCloud), and a path-style object store for the OSS
 * SDK. JDK HTTP server + Gson, data in memory from stubs/server/seed.json (system property stub.seed).
 */
public final class StubServer {

    static final String ROOT = "/law-abiding/";
    /** Paths answered without a token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList(
            "app/account/loginPassword", "app/common/getSecurityCode", "app/account/changePasswordApp",
            "app/code/findCodeList", "app/version/getLatestVersion"));
    /** Paths answered without a sign (the update check comes from the library's own client). */
    private static final Set<String> UNSIGNED = Collections.singleton("app/version/getLatestVersion");
    /** Reads table rows as plain maps: numbers as Long, or Double when written with a point or exponent. */
    private static final Gson GSON_PLAIN = new GsonBuilder().setObjectToNumberStrategy(in -> {
        String n = in.nextString();
        return n.contains(".") || n.contains("e") || n.contains("E") ? (Number) Double.valueOf(n) : (Number) Long.valueOf(n);
    }).create();
    private static final Type ROW_TYPE = new TypeToken<LinkedHashMap<String, Object>>() { }.getType();

    final Store store = new Store();
    final ObjectStore objects = new ObjectStore();
    final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /** token -> staff id, and each staff id's current token. */
    final Map<String, String> tokenUser = new HashMap<>();
    final Map<String, String> userToken = new HashMap<>();
    /** Access key ids handed out by getOssInfo. */
    final Set<String> accessKeys = Collections.synchronizedSet(new HashSet<>());

    private final Map<String, Req.Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Path seed;

    private StubServer(int port) throws IOException {
        seed = Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        AccountApi.register(this);
        OrderApi.register(this);
        ContractApi.register(this);
        KnowledgeApi.register(this);
        AuditApi.register(this);
    }

    /** Starts on 127.0.0.1 (port 0 = a free one) with the seed loaded. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        s.reset();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String apiRoot() {
        return "http://127.0.0.1:" + port() + ROOT;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed: data, objects and sessions go back to the start. */
    public synchronized void reset() {
        try {
            store.load(seed, apiRoot());
            objects.clear();
            for (JsonObject row : store.rows("objects")) {
                objects.putSeed(row);
            }
            store.tables.remove("objects");
        } catch (IOException e) {
            throw new IllegalStateException("seed " + seed.toAbsolutePath() + ": " + e, e);
        }
        tokenUser.clear();
        userToken.clear();
        accessKeys.clear();
    }

    /** A copy of one table's rows as plain maps (numbers as Long or Double). */
    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement el : store.table(name)) {
            out.add(GSON_PLAIN.fromJson(el, ROW_TYPE));
        }
        return out;
    }

    /** Signs in the staff account as login does (the old token stops working) and returns the token. */
    public synchronized String issueToken(String account) {
        JsonObject staff = store.find("staff", "account", account);
        if (staff == null) {
            throw new IllegalArgumentException("no staff account " + account);
        }
        return newToken(Store.str(staff, "id"));
    }

    /** Adds a row to a server table, as the back office would (a new app version, say). */
    public synchronized void insert(String table, Map<String, Object> row) {
        store.insert(table, gson.toJsonTree(row).getAsJsonObject());
    }

    String newToken(String staffId) {
        endSession(staffId);
        String token = md5(staffId + System.nanoTime() + Math.random());
        tokenUser.put(token, staffId);
        userToken.put(staffId, token);
        return token;
    }

    void endSession(String staffId) {
        String old = userToken.remove(staffId);
        if (old != null) {
            tokenUser.remove(old);
        }
    }

    void route(String path, Req.Handler handler) {
        routes.put(path, handler);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        System.out.println(s.apiRoot());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(ImCloud.ROOT)) {
                ImCloud.handle(this, ex, path.substring(ImCloud.ROOT.length()));
                return;
            }
            if (path.startsWith(ROOT)) {
                String sub = path.substring(ROOT.length());
                Req.Handler h = routes.get(sub);
                if (h != null) {
                    api(ex, sub, h);
                    return;
                }
            }
            objects.handle(ex, accessKeys);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, result("500", "服务器内部错误", null));
            } catch (IOException ignored) {
                // the answer may already be under way
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String sub, Req.Handler h) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        List<String[]> query = pairs(ex.getRequestURI().getRawQuery());
        List<String[]> signed = query;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, String> signMap = new HashMap<>();
        if ("POST".equals(method)) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            signed = pairs(body);
            for (String[] kv : signed) {
                signMap.put(kv[0], kv[1]);
            }
        } else {
            ex.getRequestBody().readAllBytes();
            for (String[] kv : query) {
                signMap.putIfAbsent(kv[0], kv[1]);
            }
        }
        for (String[] kv : query) {
            params.putIfAbsent(kv[0], kv[1] == null ? "" : kv[1]);
        }
        for (String[] kv : signed) {
            params.put(kv[0], kv[1] == null ? "" : kv[1]);
        }

        if (!UNSIGNED.contains(sub) && !signOk(signMap, ex.getRequestHeaders().getFirst("timestamp"),
                ex.getRequestHeaders().getFirst("sign"))) {
            send(ex, 200, result("444", "参数签名错误", null));
            return;
        }
        JsonObject answer;
        synchronized (this) {
            JsonObject me = null;
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null && tokenUser.containsKey(token)) {
                me = store.find("staff", "id", tokenUser.get(token));
            }
            if (me == null && !OPEN.contains(sub)) {
                send(ex, 401, result("401", "登录信息已过期，请重新登录", null));
                return;
            }
            try {
                Object data = h.handle(new Req(this, params, me));
                answer = result("200", "操作成功", data);
            } catch (Req.ApiError e) {
                answer = result(e.state, e.getMessage(), null);
            }
        }
        send(ex, 200, answer);
    }

    /** sign = MD5(sorted "k=v&..." + MD5(timestamp + "ccys")), as the app's interceptor makes it. */
    static boolean signOk(Map<String, String> params, String timestamp, String sign) {
        if (timestamp == null || sign == null) {
            return false;
        }
        return sign.equals(md5(sortedPairs(params) + md5(timestamp + "ccys")));
    }

    /** Keys in String order, empty keys and null values left out, joined "k=v" with "&". */
    static String sortedPairs(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (k == null || k.isEmpty() || params.get(k) == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(params.get(k));
        }
        return sb.toString();
    }

    /** Decoded name/value pairs of a query or form body; a name without "=" has a null value. */
    static List<String[]> pairs(String raw) {
        List<String[]> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? null : decode(part.substring(eq + 1));
            out.add(new String[] {name, value});
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    JsonObject result(String state, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String md5(String text) {
        return hex(ObjectStore.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
