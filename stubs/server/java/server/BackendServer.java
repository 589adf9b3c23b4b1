/*
 * Stand-in for the app's backend server (the real one can't be had here): a small HTTP server on
 * loopback that keeps its state in memory (Store, seeded from data/seed.json) and answers the paths
 * the app calls, whatever placeholder host the app wrote (only the path counts); unknown paths get 404.
 * Start: see README.md. Port from the command line, 0 = any free port (printed).
 *
 * Layout: Wire (decoding the app's encodings, the answer envelopes, a JSON builder), Req (one decoded
 * request: fields, files, caller, paging), Store (the state and its read API for tests), Views (A's
 * item shapes), BViews (B's), and one class per area that registers its paths: UsersArea,
 * ArticlesArea, SectionsArea, MessagesArea, ShopArea, BArea. Pictures are served at pic/<name>.png
 * (a plain PNG), uploads at upload/<id>.<ext>.
 *
 * Adding a path (e.g. a data source of version B): in the area it belongs to (or a new class listed
 * in AREAS below), add to register(): s.on("some/path", Area::handler); with a handler
 * `static JsonObject handler(Req r)` that reads the fields (r.str/r.i, r.user()/r.me(), r.page()),
 * changes or reads r.st, and returns Wire.a(body) for A's beans or Wire.b(...) for B's; refuse with
 * throw Wire.fail(code, text). B's item shapes are in BViews (camelCase Java names).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackendServer {
    /** Each area registers its paths. */
    private static final List<Consumer<BackendServer>> AREAS = List.of(UsersArea::register, ArticlesArea::register,
            SectionsArea::register, MessagesArea::register, ShopArea::register, BArea::register,
            BPostArea::register, BAccountArea::register, BContentArea::register, BHomeArea::register,
            PayArea::register);

    /** Answers one path: returns the JSON to send (or throws Wire.Fail). */
    public interface Handler {
        JsonElement handle(Req r);
    }

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> bRoutes = new HashMap<>();

    private BackendServer(HttpServer http) throws IOException {
        this.store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/");
        AREAS.forEach(area -> area.accept(this));
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.createContext("/", server::serve);
        http.setExecutor(server.pool);
        http.start();
        return server;
    }

    /** Registers the handler of a path (without host or leading slash, e.g. "v2/user/info"). */
    public void on(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /**
     * Registers version B's answer on a path that A also calls (B's data sources ask by A's path
     * for the same data): a request sent as B's JSON body gets it, A's form fields get A's.
     */
    public void onB(String path, Handler handler) {
        if (bRoutes.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** The server's state, for tests to check what a job changed. */
    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8)
                    .replaceAll("^/+", "").replaceAll("[\\s/]+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("pic/")) {
                send(ex, 200, "image/png", Wire.png(path));
                return;
            }
            if (path.startsWith("upload/")) {
                Store.Upload up;
                synchronized (store) {
                    up = store.uploadAt(path);
                }
                if (up != null) {
                    send(ex, 200, up.type, up.data);
                    return;
                }
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                sendJson(ex, 404, Wire.error(404, "not found: " + path));
                return;
            }
            JsonElement answer;
            try {
                JsonObject fields = new JsonObject();
                List<Wire.Part> files = new ArrayList<>();
                Wire.form(ex.getRequestURI().getRawQuery(), fields);
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (type.startsWith("multipart/")) {
                    Wire.multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), fields, files);
                } else if (text.startsWith("{")) {
                    JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> fields.add(e.getKey(), e.getValue()));
                } else {
                    Wire.form(text, fields);
                }
                Wire.unwrap(fields);
                if (text.startsWith("{") && bRoutes.containsKey(path)) {
                    handler = bRoutes.get(path);
                }
                synchronized (store) {
                    answer = handler.handle(new Req(path, fields, files, store));
                }
            } catch (Wire.Fail f) {
                answer = Wire.error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendJson(ex, 500, Wire.error(500, String.valueOf(e)));
                return;
            }
            sendJson(ex, 200, answer);
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The base URL that the app's setting takes, ending with a slash. */
    public String getBaseUrl() {
        return store.base;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in listening on " + server.getBaseUrl());
    }
}
