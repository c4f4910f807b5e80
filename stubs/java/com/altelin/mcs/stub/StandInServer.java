/*
 * Stand-in for the shop's accounting/ERP server, for tests and for starting the app.
 * The real server can't be had, so this one answers the paths the app calls, computing every
 * answer from its own data file (stubs/data/standin-data.json, class path resource
 * "standin-data.json"). It uses the JDK's HTTP server and listens on 127.0.0.1 only.
 *
 * Each part of the app has its own class of paths (LoginPaths, ...) with a static
 * register(StandInServer) method; the constructor below calls them all.
 *
 * Run: java -cp <classes>:<gson.jar>:<dir with standin-data.json> com.altelin.mcs.stub.StandInServer [port]
 */
package com.altelin.mcs.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** Prefix of every JSON path; route() paths are relative to it. */
    public static final String REST = "/MCSCAMobile/rest/";

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A path's answer: a JsonElement (or any object Gson can write) is sent as JSON; a String is sent as is. */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    private static final class Entry {
        final Route route;
        final boolean checkToken;

        Entry(Route route, boolean checkToken) {
            this.route = route;
            this.checkToken = checkToken;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Map<String, Entry> routes = new ConcurrentHashMap<>();
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /** Issued tokens, each mapped to the user who logged in with it ("" before a login). */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private StandInServer(int port) throws IOException {
        data = loadData();

        // The parts' paths: one line per class.
        LoginPaths.register(this);
        MainPaths.register(this);
        SearchPaths.register(this);
        CounterPaths.register(this);
        SpecialPaths.register(this);
        EntryPaths.register(this);
        InvoicePaths.register(this);
        InventoryPaths.register(this);
        WeavingPaths.register(this);
        MasterPaths.register(this);
        AccountPaths.register(this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StandInServer s = start(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + s.port());
        System.out.flush();
        Thread.currentThread().join();
    }

    /** This server's own, mutable copy of the data file. Lock on it when changing it outside a route. */
    public JsonObject data() {
        return data;
    }

    /** Registers a path under /MCSCAMobile/rest/ (e.g. "web/login") that needs a valid token header. */
    public void route(String path, Route r) {
        route(path, true, r);
    }

    /** Registers a path under /MCSCAMobile/rest/; checkToken=false lets it answer without a token. */
    public void route(String path, boolean checkToken, Route r) {
        routes.put(trim(REST + path), new Entry(r, checkToken));
    }

    /** Registers a plain HTML page at a full path (e.g. "/mcs/aboutus"); no token needed. */
    public void page(String fullPath, String html) {
        pages.put(trim(fullPath), html);
    }

    /** Issues a new random token (register/device does this). */
    public String issueToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        String t = sb.toString();
        tokens.put(t, "");
        return t;
    }

    public boolean isToken(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** Remembers which user logged in with a token, so Request.user() can fall back to it. */
    public void setTokenUser(String token, String user) {
        if (isToken(token)) tokens.put(token, user == null ? "" : user);
    }

    /** The user who logged in with this token, or null. */
    public String tokenUser(String token) {
        String u = token == null ? null : tokens.get(token);
        return u == null || u.isEmpty() ? null : u;
    }

    public static JsonObject sessionExpired() {
        JsonObject o = new JsonObject();
        o.addProperty("auth", false);
        o.addProperty("msg", "Session expired, please log in again");
        return o;
    }

    // ---- request handling ----

    private void serve(HttpExchange ex) throws IOException {
        String path = trim(ex.getRequestURI().getRawPath());
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            String html = pages.get(path);
            Entry e = routes.get(path);
            if (html != null) {
                type = "text/html; charset=utf-8";
                text = html;
            } else if (e == null) {
                status = 404;
                text = "{\"msg\":\"no such path\"}";
            } else {
                Request req = new Request(this, ex);
                if (e.checkToken && !isToken(req.header("token"))) {
                    text = GSON.toJson(sessionExpired());
                } else {
                    Object out;
                    synchronized (data) {
                        out = e.route.handle(req);
                    }
                    if (out instanceof String) {
                        text = (String) out;
                        if (text.trim().startsWith("<")) type = "text/html; charset=utf-8";
                    } else {
                        text = out == null ? "{}" : GSON.toJson(out);
                    }
                }
            }
        } catch (Exception err) {
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("msg", String.valueOf(err));
            text = GSON.toJson(o);
            err.printStackTrace();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        System.err.println("stand-in " + ex.getRequestMethod() + " " + path + " " + status);
    }

    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static JsonObject loadData() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin-data.json")) {
            if (in == null) throw new IllegalStateException("standin-data.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("could not read standin-data.json", e);
        }
    }

    static Map<String, String> parseParams(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** One request, as a route sees it. */
    public static class Request {
        public final String method;
        /** The full path, e.g. "/MCSCAMobile/rest/web/login". */
        public final String path;
        private final StandInServer server;
        private final HttpExchange ex;
        private final Map<String, String> query;
        private JsonObject body;

        Request(StandInServer server, HttpExchange ex) {
            this.server = server;
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = trim(ex.getRequestURI().getRawPath());
            this.query = parseParams(ex.getRequestURI().getRawQuery());
        }

        /** A URL-decoded query parameter, or null. */
        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The body as JSON: a JSON object as sent, a form as string fields, anything else an empty object. */
        public JsonObject body() throws IOException {
            if (body != null) return body;
            String text;
            try (InputStream in = ex.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            body = new JsonObject();
            if (text.startsWith("{")) {
                try {
                    body = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException bad) {
                    // not JSON after all: leave the body empty
                }
            } else if (text.contains("=")) {
                for (Map.Entry<String, String> e : parseParams(text).entrySet()) {
                    body.addProperty(e.getKey(), e.getValue());
                }
            }
            return body;
        }

        /** The user: query "username", else "uname", else whoever logged in with this token; null if none. */
        public String user() {
            String u = query("username");
            if (u == null || u.isEmpty()) u = query("uname");
            if (u == null || u.isEmpty()) u = server.tokenUser(header("token"));
            return u;
        }

        public String token() {
            return header("token");
        }

        public StandInServer server() {
            return server;
        }
    }

    /** Small helper for building replies: obj("auth", true, "msg", "ok"). */
    public static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }
}
