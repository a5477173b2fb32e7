/*
 * Stand-in for the bank's servers (gateway, H5 resource server, analytics collector): a small
 * HTTP server on 127.0.0.1 for tests and manual runs. Own code, written from the client's callers.
 */
package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Routes a request path (with "//" collapsed and an optional context prefix removed) to the handler
 * registered for it (exactly, as a path suffix, or under a "dir/*" prefix); other GETs are served from the H5 folder. An endpoint is one
 * {@link #register} call; {@link Gateway} adds the enveloped bank endpoints.
 *
 * <pre>
 * BankServer server = BankServer.startDefault(0, h5Dir);   // tests: stop() in @After
 * String base = server.url();                              // "http://127.0.0.1:PORT"
 * </pre>
 */
public class BankServer {

    /** One endpoint. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** What the client sent. */
    public static class Request {
        public final String method;
        /** Normalised path without the leading "/", e.g. "common/sysdate.do". */
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** What the server answers. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status) {
            return new Reply(status, "text/plain; charset=utf-8", ("HTTP " + status).getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The gateway of {@link #startDefault}. */
    public Gateway gateway;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final File h5Dir;
    private final String contextPrefix;
    private HttpServer server;
    /** Fault injection for the next request: an HTTP status, or -1 to drop the connection. */
    private volatile int failNext;

    /**
     * @param h5Dir         folder of the H5 pages and resources (may be null)
     * @param contextPrefix a path prefix the server drops, e.g. "oip-gateway-inner-server" (or null)
     */
    public BankServer(File h5Dir, String contextPrefix) {
        this.h5Dir = h5Dir;
        this.contextPrefix = contextPrefix == null ? "" : contextPrefix.replaceAll("^/+|/+$", "");
    }

    /** A server with every bank endpoint, started on 127.0.0.1:port (0 = any free port). */
    public static BankServer startDefault(int port, File h5Dir) throws IOException {
        BankServer s = new BankServer(h5Dir, null);
        new Gateway(s).registerAll();
        new H5Cache(s).registerAll();
        s.register("public/generate/jsonp", Fingerprint::fingerprint);
        s.register("f1", Fingerprint::token);
        return s.start(port);
    }

    public void register(String path, Handler handler) {
        handlers.put(normalise(path), handler);
    }

    public File getH5Dir() {
        return h5Dir;
    }

    public synchronized BankServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bankserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void failNext(int status) {
        failNext = status;
    }

    /** The requests seen so far on a path, oldest first. */
    public List<Request> requests(String path) {
        String p = normalise(path);
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(p)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    static String normalise(String path) {
        return path.replaceAll("/{2,}", "/").replaceAll("^/+", "");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the raw target: "//common/x.do" would otherwise parse as host "common"
            String target = ex.getRequestURI().toString();
            String path = normalise(URLDecoder.decode(target.replaceAll("[?#].*$", ""), StandardCharsets.UTF_8));
            if (!contextPrefix.isEmpty() && path.startsWith(contextPrefix + "/")) {
                path = path.substring(contextPrefix.length() + 1);
            }
            Request req = new Request(ex.getRequestMethod(), path, parseQuery(ex.getRequestURI().getRawQuery()),
                    ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            requests.add(req);
            int fault = failNext;
            failNext = 0;
            if (fault == -1) {
                return; // dropped: closed without an answer
            }
            Reply reply = fault > 0 ? Reply.status(fault) : route(req);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Reply route(Request req) throws Exception {
        Handler h = handlers.get(req.path);
        if (h == null) {
            for (Map.Entry<String, Handler> e : handlers.entrySet()) {
                String k = e.getKey();
                if (k.endsWith("/*") ? req.path.startsWith(k.substring(0, k.length() - 1))
                        : req.path.endsWith("/" + k)) {
                    h = e.getValue();
                    break;
                }
            }
        }
        if (h != null) {
            return h.handle(req);
        }
        if (h5Dir != null && "GET".equals(req.method)) {
            File f = new File(h5Dir, req.path.isEmpty() ? "index.html" : req.path);
            if (f.isFile() && f.getCanonicalPath().startsWith(h5Dir.getCanonicalPath())) {
                return new Reply(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
            }
        }
        return Reply.status(404);
    }

    private static String contentType(String name) {
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        } else if (name.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Manual run: {@code BankServer [port] [h5 folder]}; prints the base URL. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/h5");
        BankServer s = startDefault(port, dir.isDirectory() ? dir : null);
        System.out.println("bank server stand-in at " + s.url() + " (H5 folder: " + dir + ")");
        Thread.currentThread().join();
    }
}
