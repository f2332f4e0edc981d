// Stand-in for the app's servers (PHP index.php?r= routes, WUP servants, config, upload, reports, location).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * One loopback HTTP server for every host the app names. Areas ({@link Area}, listed one a line in
 * META-INF/services/standin.Area) register their routes; each answer is computed from the request
 * and the data files beside the area's class.
 * <ul>
 * <li>PHP: {@code /index.php?r=route} (GET or POST), by route;</li>
 * <li>WUP: a POST whose body is a WUP packet, by servant and function (function alone as fallback);</li>
 * <li>any other path, by path (longest registered prefix).</li>
 * </ul>
 */
public final class StandInServer {

    /** Handles one HTTP request. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** Handles one WUP call: reads {@code call.req}, returns the response struct (null for none). */
    public interface WupHandler {
        Jce handle(Wup.Call call) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> php = new ConcurrentHashMap<>();
    private final Map<String, Handler> paths = new ConcurrentHashMap<>();
    private final Map<String, WupHandler> wup = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> records = new ConcurrentHashMap<>();
    /** Where uploads are kept. */
    public final File storeDir;

    private StandInServer(int port, File storeDir) throws IOException {
        this.storeDir = storeDir;
        storeDir.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        for (Area area : ServiceLoader.load(Area.class)) {
            area.register(this);
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), keeping uploads under storeDir. */
    public static StandInServer start(int port, File storeDir) throws IOException {
        StandInServer server = new StandInServer(port, storeDir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    public void php(String route, Handler handler) {
        php.put(route, handler);
    }

    public void path(String path, Handler handler) {
        paths.put(path, handler);
    }

    public void wup(String servant, String function, WupHandler handler) {
        wup.put(servant + "." + function, handler);
        wup.putIfAbsent("*." + function, handler);
    }

    /** Keeps what a route was sent (reports, events), for later answers and for tests to read. */
    public void record(String kind, Object value) {
        records.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }

    public List<Object> records(String kind) {
        List<Object> list = records.get(kind);
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = route(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request request) throws Exception {
        String r = request.query.get("r");
        if (r != null && request.path.endsWith("/index.php")) {
            Handler h = php.get(r);
            return h != null ? h.handle(request) : Reply.json(404, errorJson(-404, "no route " + r));
        }
        if ("POST".equals(request.method) && Wup.isPacket(request.body)) {
            return Wup.serve(request.body, wup);
        }
        String best = null;
        for (String p : paths.keySet()) {
            if (request.path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        if (best == null) {
            return Reply.json(404, errorJson(-404, "no path " + request.path));
        }
        return paths.get(best).handle(request);
    }

    static Map<String, Object> errorJson(int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        return map;
    }

    /** Runs the server until killed: {@code StandInServer [port] [storeDir]} (defaults 8088, target/stand-in). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File store = new File(args.length > 1 ? args[1] : "target/stand-in");
        StandInServer server = start(port, store);
        System.out.println("stand-in server at " + server.url());
    }
}
