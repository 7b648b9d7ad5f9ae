// Stand-in for the app's web service (Config.URL_WS forums, Config.URL_WS_CLUB members) and for the remote files it
// reads (version file, other apps list, config mode): the JDK's HTTP server on a loopback port, seeded from
// stubs/data/webservice.json. Run alone: standin.webservice.WebService [port].
package standin.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebService implements HttpHandler {

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path segments, query, multipart parts or JSON body, and the member of its session cookie. */
    static final class Req {
        final String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        final List<String> cookies = new ArrayList<>();
        JSONObject body;
        Store.Member viewer;

        Req(HttpExchange x, Store d) throws IOException {
            method = x.getRequestMethod();
            for (String s : x.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, UTF_8));
            String q = x.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                Matcher m = Pattern.compile("(?:^|;\\s*)sid=([^;]+)").matcher(c);
                if (m.find()) viewer = d.sessions.get(m.group(1));
            }
            byte[] raw = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                String all = new String(raw, ISO_8859_1);
                for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                    int h = part.indexOf("\r\n\r\n");
                    Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                    if (m.find()) parts.put(m.group(1), part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1));
                }
            } else if (raw.length > 0) {
                try {
                    body = new JSONObject(new String(raw, UTF_8));
                } catch (Exception e) {
                    throw new Fail(400, "Body is not JSON");
                }
            }
        }

        boolean at(String... pattern) {
            if (pattern.length != seg.size()) return false;
            for (int i = 0; i < pattern.length; i++) if (!pattern[i].equals("*") && !pattern[i].equals(seg.get(i))) return false;
            return true;
        }

        String s(int i) { return seg.get(i); }

        boolean is(String m) { return method.equals(m); }

        int num(String key, int def) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (Exception e) {
                return def;
            }
        }

        /** The "content" part of a multipart form, or the JSON body. */
        JSONObject content() {
            try {
                return parts.containsKey("content") ? new JSONObject(new String(parts.get("content"), UTF_8)) : body != null ? body : new JSONObject();
            } catch (Exception e) {
                throw new Fail(400, "Content is not JSON");
            }
        }

        Store.Member me() {
            if (viewer == null) throw new Fail(401, "Not logged in");
            byte[] h = parts.get("hash_check");
            if (h != null && !viewer.hash.equals(new String(h, UTF_8))) throw new Fail(403, "Bad hash_check");
            return viewer;
        }

        /** The session's member, who must be the member of the path. */
        Store.Member self(Store.Member inPath) {
            if (me() != inPath) throw new Fail(403, "Not yours");
            return inPath;
        }
    }

    private final Store store;

    private WebService(Store store) {
        this.store = store;
    }

    /** Starts the stand-in once per JVM on a free loopback port, points the app's URL properties at it, returns its base URL. */
    public static String startForApp() {
        synchronized (System.class) {
            String ws = System.getProperty("netmums.url.ws");
            return ws != null && ws.endsWith("/api/") ? ws.substring(0, ws.length() - 4) : start(0);
        }
    }

    static String start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            String data = new String(Files.readAllBytes(Paths.get(System.getProperty("netmums.data", "stubs/data/webservice.json"))), UTF_8);
            server.createContext("/", new WebService(new Store(base, new JSONObject(data))));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-webservice");
                t.setDaemon(true);
                return t;
            }));
            Thread starter = new Thread(server::start);
            starter.setDaemon(true); // the server's own thread inherits it, so the JVM can end
            starter.start();
            starter.join();
            System.setProperty("netmums.url.ws", base + "api/");
            System.setProperty("netmums.url.ws.club", base + "profile/api/");
            System.setProperty("netmums.url.version", base + "version.txt");
            System.setProperty("netmums.url.apps", base + "apps");
            System.setProperty("netmums.url.config", base + "config.json");
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in web service did not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Stand-in web service at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object res;
        Req r = null;
        try {
            r = new Req(x, store);
            synchronized (store) {
                res = route(r);
            }
        } catch (Fail f) {
            code = f.code;
            res = Store.o("error", Store.o("code", f.code, "message", f.getMessage()));
        } catch (Exception e) {
            code = 500;
            res = Store.o("error", Store.o("code", 500, "message", String.valueOf(e)));
        }
        byte[] out = res instanceof byte[] ? (byte[]) res : res.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", res instanceof byte[] ? "image/png" : res instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        if (r != null) for (String c : r.cookies) x.getResponseHeaders().add("Set-Cookie", c);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private Object route(Req r) throws Exception {
        if (r.seg.size() > 1 && r.s(0).equals("profile") && r.s(1).equals("api")) {
            r.seg.subList(0, 2).clear();
            return Members.route(store, r);
        }
        if (!r.seg.isEmpty() && r.s(0).equals("api")) {
            r.seg.remove(0);
            return Forums.route(store, r);
        }
        if (r.at("media", "*") && store.media.containsKey(r.s(1))) return store.media.get(r.s(1));
        if (r.at("version.txt")) return store.seed.optJSONObject("version").toString();
        if (r.at("apps")) return new JSONObject(store.apps);
        if (r.at("config.json")) return r.is("PUT") ? store.seed.put("config", r.content()).optJSONObject("config") : store.seed.optJSONObject("config"); // PUT: its publisher changes the mode
        throw new Fail(404, "No such resource");
    }

    static <T> List<T> slice(Req r, int per, List<T> all) {
        int n = Math.max(1, r.num("results_per_page", per)), p = Math.max(1, r.num("page", 1));
        return all.subList(Math.min(all.size(), (p - 1) * n), Math.min(all.size(), p * n));
    }

    /** One page of a list, as its "resources" and the whole list's "results_count". */
    static <T> JSONObject page(Req r, int per, List<T> all, Function<T, Object> f) {
        return Store.o("resources", Store.arr(slice(r, per, all), f), "results_count", all.size());
    }

    static JSONObject res(Object resource) {
        return Store.o("resource", resource);
    }

    /** Stores an uploaded image as kind-N.png (photos under a name with "photo", as the app's live feed needs). */
    static String store(Store d, String kind, byte[] image) {
        String name = kind + "-" + d.next(kind) + ".png";
        d.media.put(name, image);
        return d.base + "media/" + name;
    }
}
