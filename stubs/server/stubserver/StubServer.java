// Stands in for the app's backend (API, file, push, IM, push-notification, video-room and stats servers) on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP: POST (or GET) {@code /?r=route} or {@code /index.php?r=route} with a form or multipart body,
 * answered {"iRet":int,"sMsg":string,"data":..}; uploaded files are served at /files/..
 * App routes are signed as OkHttpTask.getSignValue signs them; the outside servers' routes
 * (im/*, push/*, room/join|leave|members, site/*) and the h5 pages are not.
 */
public final class StubServer {
    static final Gson GSON = new Gson();
    static final int ERR = -1, ERR_SIGN = -100, ERR_SESSION = -105, ERR_CAPTCHA = -122, ERR_UPDATE = -124;
    private static final List<String> UNSIGNED = Arrays.asList("room/join", "room/leave", "room/members", "site/report", "site/action-report");

    /** A failed request: its iRet and sMsg. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An h5 page answered as HTML instead of the JSON envelope. */
    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    static final class Req {
        final String route;
        final Map<String, String> p = new HashMap<>(), cookies = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        Store.User me;

        Req(String route) {
            this.route = route;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String cookie(String k) {
            String v = cookies.get(k);
            return v == null ? "" : v;
        }
    }

    final Store store = new Store();
    final String base;
    private final HttpServer http;
    private final PushChannel pushChannel;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-timer");
        t.setDaemon(true);
        return t;
    });
    private final java.util.concurrent.ExecutorService workers = Executors.newFixedThreadPool(4);
    final Routes routes;
    private final Calls calls;

    private StubServer(int httpPort, int pushPort) throws IOException {
        System.setProperty("java.awt.headless", "true");
        base = "http://127.0.0.1:" + httpPort;
        routes = new Routes(this);
        calls = new Calls(this);
        pushChannel = new PushChannel(pushPort, new PushChannel.Events() {
            public void status(int uid, int status) {
                synchronized (store) {
                    routes.liveStatus(uid, status);
                }
            }

            public void message(int uid, String json) {
                synchronized (store) {
                    calls.clientMessage(uid, json);
                }
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(workers);
        http.start();
        log("listening on " + base + " (push port " + pushPort + ")");
    }

    public static StubServer start(int httpPort, int pushPort) throws IOException {
        return new StubServer(httpPort, pushPort);
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        pushChannel.close();
        timer.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 18081);
    }

    static void log(String msg) {
        System.out.println("[stubserver] " + msg);
    }

    // ---- what tests read and do

    /** Sends a push frame {"sub_op":subOp,"data":data} to uid's connection; false when uid is not connected. */
    public boolean push(int uid, int subOp, Object data) {
        boolean sent = pushChannel.push(uid, GSON.toJson(Store.o("sub_op", subOp, "data", data)));
        log("push " + subOp + " to " + uid + (sent ? "" : " (not connected)") + ": " + GSON.toJson(data));
        return sent;
    }

    /** The SMS code last sent to phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The image code of the captcha the app was given under cookie img_verify_code_key, or null. */
    public String captcha(String key) {
        synchronized (store) {
            return store.captchas.get(key);
        }
    }

    /** Closes uid's push connection from the server side. */
    public void drop(int uid) {
        pushChannel.drop(uid);
    }

    /** The user's fields as user/info_v2 answers them, or null. */
    public Map<String, Object> user(int uid) {
        synchronized (store) {
            Store.User u = store.users.get(uid);
            return u == null ? null : store.userInfo(u);
        }
    }

    public List<Map<String, Object>> reports() {
        return copy(store.reports);
    }

    public List<Map<String, Object>> appeals() {
        return copy(store.appeals);
    }

    /** Records a call between two users in which the tacit game matched degree answers. */
    public void tacitCall(int a, int b, int degree) {
        synchronized (store) {
            store.pair(a, b).called = true;
            store.pair(a, b).degree = degree;
        }
    }

    /** The stats events received, from uploaded files (site/report) and single reports (site/action-report). */
    public List<Map<String, Object>> stats() {
        return copy(store.stats);
    }

    public List<Integer> blacklist(int uid) {
        synchronized (store) {
            return new ArrayList<>(store.users.get(uid).blacklist);
        }
    }

    /** The user's uploaded videos as videomanage/getvideos lists them. */
    public List<Map<String, Object>> videos(int uid) {
        synchronized (store) {
            return routes.videoList(uid);
        }
    }

    public String deviceToken(int uid) {
        synchronized (store) {
            return store.users.get(uid).deviceToken;
        }
    }

    /** Changes a server setting (see Store's constructor for the names and defaults); a new act_url is pushed to everyone connected. */
    public void setSetting(String key, String value) {
        synchronized (store) {
            store.settings.put(key, value);
            if (key.equals("act_url") && !value.isEmpty())
                // 5020 ActDataInfo {act_url}
                for (int uid : store.users.keySet()) if (online(uid)) push(uid, 5020, Store.o("act_url", value));
        }
    }

    private List<Map<String, Object>> copy(List<Map<String, Object>> l) {
        synchronized (store) {
            return new ArrayList<>(l);
        }
    }

    // ---- internal helpers for the routes

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    void later(int seconds, Runnable r) {
        timer.schedule(() -> {
            synchronized (store) {
                r.run();
            }
        }, seconds, TimeUnit.SECONDS);
    }

    boolean online(int uid) {
        return pushChannel.online(uid);
    }

    /** The sign OkHttpTask.getSignValue makes: sorted non-empty params but r, then key=session id, URL-decoded, MD5. */
    public static String sign(Map<String, String> params, String sessionId) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet())
            if (!e.getKey().equals("r") && !e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty())
                b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        try {
            return Store.md5(URLDecoder.decode((b + "key=" + sessionId).replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8"));
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
    }

    // ---- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            Map<String, String> query = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            Req q = new Req(query.containsKey("r") ? query.remove("r") : "");
            q.p.putAll(query);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(body, type, q);
            else parseForm(new String(body, StandardCharsets.UTF_8), q.p);
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) for (String c : cookie.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) q.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
            Object reply;
            synchronized (store) {
                try {
                    reply = Store.o("iRet", 0, "sMsg", "", "data", dispatch(q));
                } catch (Fail f) {
                    log(q.route + " -> " + f.code + " " + f.getMessage());
                    reply = Store.o("iRet", f.code, "sMsg", f.getMessage(), "data", Store.o());
                }
            }
            for (String c : q.setCookies) ex.getResponseHeaders().add("Set-Cookie", c + "; Path=/");
            if (reply instanceof Map && ((Map<?, ?>) reply).get("data") instanceof Html)
                send(ex, 200, "text/html; charset=utf-8", ((Html) ((Map<?, ?>) reply).get("data")).text.getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error: " + e);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(Store.o("iRet", ERR, "sMsg", "服务器错误", "data", Store.o())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object dispatch(Req q) {
        String r = q.route;
        boolean outside = r.startsWith("im/") || r.startsWith("push/") || r.startsWith("h5/") || UNSIGNED.contains(r);
        if (!outside) {
            if (!sign(q.p, q.cookie("sessionid")).equals(q.s("sign"))) throw new Fail(ERR_SIGN, "签名错误");
            if (Routes.older(q.s("appversion"), store.settings.get("min_version")))
                throw new Fail(ERR_UPDATE, "当前版本过低，请升级到" + store.settings.get("min_version") + "或更高版本");
        }
        Object data = routes.handle(q);
        return data != null ? data : calls.handle(q);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (store) {
            data = store.files.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        // A suffix range such as bytes=-500 leaves the first group empty, so this stub answers 200
        // with the whole file, whereas a standard HTTP server answers 206 with the last 500 bytes.
        if (m != null && m.matches() && !m.group(1).isEmpty()) {
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
        } else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        return o.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Req q) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || body[start] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (head.contains("filename=\"")) q.files.put(name.group(1), data);
                else q.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
