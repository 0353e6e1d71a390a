package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Stand-in for the app's backend, the HTTP API under /v1/ that app.network.Http calls: a small
 * server on 127.0.0.1 that keeps its state in memory while it runs and computes every answer from
 * the requests it gets. Each area of endpoints is a class of its own, listed in AREAS, that
 * registers its paths with on(). Every answer has the shape the app's models parse,
 * {"ec":0,"em":"","data":...}; a failure is {"ec":code,"em":message,"data":{}} (or the data its ApiError carries).
 * Files sent to it are kept and served back under /files/ (some also at the path the app fetches
 * them by).
 *
 * Run alone: java -cp target/classes:(the build's class path) server.Backend [port]
 */
public final class Backend {
    /** A group of endpoints with the state behind them. */
    public interface Area {
        void register(Backend backend);
    }

    /** Answers one endpoint: returns the "data" of the answer, or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** Every area of endpoints, one line each. */
    private static final List<Supplier<Area>> AREAS = List.of(
            AccountArea::new,
            AppArea::new,
            ImArea::new,
            GroupArea::new,
            NewsArea::new,
            LogArea::new,
            AiArea::new,
            WallpaperArea::new,
            ProfileArea::new,
            ContentArea::new,
            CommentArea::new,
            BarrageArea::new,
            TopicArea::new,
            HomeArea::new,
            SearchArea::new,
            DailyArea::new,
            CollectionArea::new,
            RegionArea::new,
            MediaArea::new,
            PostArea::new,
            ShareArea::new,
            DiscoverArea::new
    );

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<Class<?>, Area> areas = new LinkedHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, byte[]> published = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", this::serve);
        for (Supplier<Area> s : AREAS) {
            Area area = s.get();
            areas.put(area.getClass(), area);
            area.register(this);
        }
    }

    /** Starts a backend on 127.0.0.1; port 0 takes a free one. */
    public static Backend start(int port) throws IOException {
        Backend b = new Backend(port);
        b.http.start();
        return b;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in listening on " + b.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app is pointed at (ends with "/", as Retrofit wants). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Handler handler) {
        if (routes.putIfAbsent(path, handler) != null) throw new IllegalStateException("two handlers for " + path);
    }

    /** The running instance of an area, so that one area can read another's state. */
    public <T extends Area> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** A new id, unique in this backend. */
    public long nextId() {
        return ids.incrementAndGet();
    }

    /** Starts a session for a user and returns its token (the app sends it as the api_session cookie). */
    public String openSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    public void closeSession(String token) {
        if (token != null) sessions.remove(token);
    }

    String userOf(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Keeps a file and returns the URL it is served at. */
    public String storeFile(byte[] bytes, String name) {
        String key = nextId() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, bytes);
        return baseUrl() + "files/" + key;
    }

    /** The bytes of a file kept by storeFile, by its URL. */
    byte[] file(String url) {
        return files.get(url.substring(url.indexOf("/files/") + "/files/".length()));
    }

    /** Serves bytes at a fixed path as well, where the app fetches a file by name (chat media). */
    void publish(String path, byte[] bytes) {
        published.put("/" + path, bytes);
    }

    /** Prints a line to the stand-in's log and keeps it (an SMS code sent, say), for tests to read. */
    public void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public List<String> logLines() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the app joins its base URL and a path that starts with "/" into "//", which a URI
            // reads as a host: take the path from the request line as it came
            String path = ex.getRequestURI().toString().replaceFirst("\\?.*", "").replaceAll("/{2,}", "/");
            if (path.startsWith("/files/") || published.containsKey(path)) {
                byte[] bytes = path.startsWith("/files/") ? files.get(path.substring("/files/".length())) : published.get(path);
                if (bytes == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.sendResponseHeaders(200, bytes.length);
                    ex.getResponseBody().write(bytes);
                }
                return;
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            Handler handler = routes.get(path);
            if (handler == null) {
                answer.put("ec", 404);
                answer.put("em", "no such endpoint: " + path);
                answer.put("data", Map.of());
            } else {
                try {
                    Object data = handler.handle(new Call(this, ex));
                    if (data instanceof byte[]) { // a web page (the collector's search page), not an API answer
                        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                        ex.sendResponseHeaders(200, ((byte[]) data).length);
                        try (OutputStream out = ex.getResponseBody()) {
                            out.write((byte[]) data);
                        }
                        return;
                    }
                    answer.put("ec", 0);
                    answer.put("em", "");
                    answer.put("data", data == null ? Map.of() : data);
                } catch (ApiError e) {
                    answer.put("ec", e.ec);
                    answer.put("em", e.getMessage());
                    answer.put("data", e.data == null ? Map.of() : e.data);
                } catch (Exception e) {
                    e.printStackTrace();
                    answer.put("ec", 500);
                    answer.put("em", String.valueOf(e));
                    answer.put("data", Map.of());
                }
            }
            byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
