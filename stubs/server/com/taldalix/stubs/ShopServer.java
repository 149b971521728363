/*
 * Stand-in for the shop's web server (stubs/, not part of the app): a small JDK HTTP server that
 * serves the endpoints the app calls, computing every answer from the sample data in
 * shop-data.json beside this file and from the state it keeps in memory (users, carts,
 * addresses, wishlists, orders, wallet). It also serves a plain solid-colour PNG for any image.
 * Standalone: java com.taldalix.stubs.ShopServer [port]
 */
package com.taldalix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShopServer {

    /** One request as the handlers see it. */
    public static class Req {
        public String method;
        /** Path segments after the two-segment route key, e.g. ["name","12","format","json"]. */
        public String[] segs;
        /** Form fields (x-www-form-urlencoded body or query string). */
        public Map<String, String> form = new HashMap<>();
        /** Parsed JSON body, or null when the body is not a JSON object. */
        public JSONObject json;
        public String body = "";

        /** The segment that follows {@code name}, e.g. seg("name") for ".../name/12/format/json". */
        public String seg(String name) {
            for (int i = 0; i + 1 < segs.length; i++) {
                if (segs[i].equals(name)) return segs[i + 1];
            }
            return null;
        }

        /** A field from the form, else from the JSON body, else "". */
        public String field(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name)) return json.optString(name);
            return "";
        }
    }

    public interface Route {
        /** Returns the body to send (JSON text or plain text). */
        String handle(Req r) throws Exception;
    }

    public final JSONObject data;
    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();

    public ShopServer(int port) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("bad shop-data.json", e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        Catalogue.register(this);
        Accounts.register(this);
    }

    private static Path dataFile() {
        Path p = Paths.get("stubs/server/shop-data.json");
        return Files.exists(p) ? p : Paths.get(System.getProperty("shop.data", "shop-data.json"));
    }

    /** Registers a handler for a two-segment key such as "prolistpi/getPdetail". */
    public void route(String key, Route r) {
        routes.put(key, r);
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The server's own address, ending in '/'. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("img/")) {
                out = Images.png(path);
                type = "image/png";
            } else {
                Req r = new Req();
                r.method = ex.getRequestMethod();
                r.body = readAll(ex.getRequestBody());
                parseForm(ex.getRequestURI().getRawQuery(), r.form);
                if (r.body.trim().startsWith("{")) {
                    try {
                        r.json = new JSONObject(r.body);
                    } catch (Exception ignored) {
                        // not JSON
                    }
                } else {
                    parseForm(r.body, r.form);
                }
                String[] all = path.split("/");
                Route route = null;
                int skip = 0;
                for (int i = 0; i + 1 < all.length && route == null; i++) {
                    route = routes.get(all[i] + "/" + all[i + 1]);
                    skip = i + 2;
                }
                if (route == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    String[] segs = new String[all.length - skip];
                    System.arraycopy(all, skip, segs, 0, segs.length);
                    for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], "UTF-8");
                    r.segs = segs;
                    String body;
                    synchronized (this) {
                        body = route.handle(r);
                    }
                    out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                    if (body != null && body.startsWith("<")) type = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Small helper for handlers: a JSONArray from a data key (empty when absent). */
    public JSONArray list(String key) {
        JSONArray a = data.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Shop server on " + s.base());
    }
}
