// Stand-in for the app's content server (Get.php, frame layers, magic themes), used by runs and
// tests. It serves the data under stubs/server on 127.0.0.1.
package mivevo.instapicaso.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /Get.php answers the catalogue (stubs/server/catalogue.json) with "success" and "url"
 * added, or {"success":0} for a wrong password or an up-to-date cache. GET /frames/NAME/FILE.png
 * and GET /magic/{config.json, zips/ID.zip, thumbs/ID.png} serve files from disk. Anything else,
 * a missing file or a path passed to {@link #hide(String)} gives 404; the next answer for a path
 * passed to {@link #drop(String)} breaks off halfway.
 */
public class ContentServer {

    public static final String PASSWORD = "password";

    private static final Pattern CACHE = Pattern.compile("\"cache\"\\s*:\\s*(-?\\d+)");
    private static final Pattern FRAME_FILE = Pattern.compile("/frames/[A-Za-z0-9_-]+/[A-Za-z0-9_-]+\\.png");
    private static final Pattern MAGIC_FILE =
            Pattern.compile("/magic/(config\\.json|zips/[A-Za-z0-9_-]+\\.zip|thumbs/[A-Za-z0-9_-]+\\.png)");

    private final File dataDir;
    private final Set<String> hidden = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> dropped = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();
    private volatile Integer cacheOverride;
    private HttpServer server;
    private ExecutorService executor;

    /** Uses stubs/server found from the working directory or one of its parents. */
    public ContentServer() {
        this(findDataDir());
    }

    public ContentServer(File dataDir) {
        if (!new File(dataDir, "catalogue.json").isFile()) {
            throw new IllegalArgumentException("no catalogue.json in " + dataDir);
        }
        this.dataDir = dataDir;
    }

    private static File findDataDir() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server");
            if (new File(candidate, "catalogue.json").isFile()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server not found from " + System.getProperty("user.dir"));
    }

    public synchronized ContentServer start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("server not started");
        }
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public String catalogueUrl() {
        return baseUrl() + "Get.php";
    }

    public String framesUrl() {
        return baseUrl() + "frames/";
    }

    public String magicUrl() {
        return baseUrl() + "magic/";
    }

    public File dataDir() {
        return dataDir;
    }

    /** The cache number the catalogue answers with: the one set here, else the data file's. */
    public int cache() throws IOException {
        Integer override = cacheOverride;
        if (override != null) {
            return override;
        }
        Matcher m = CACHE.matcher(readCatalogue());
        if (!m.find()) {
            throw new IOException("no \"cache\" in catalogue.json");
        }
        return Integer.parseInt(m.group(1));
    }

    public void setCache(int cache) {
        cacheOverride = cache;
    }

    /** Makes the server answer 404 for a path ("/frames/p101/f.png", "frames/p101/f.png" or a full URL). */
    public void hide(String path) {
        hidden.add(normalize(path));
    }

    /** Makes the next answer for a file's path send half the file, then drop the connection. */
    public void drop(String path) {
        dropped.add(normalize(path));
    }

    /** How many requests reached this path, whatever the answer (a dropped one aside). */
    public int requestCount(String path) {
        AtomicInteger n = counts.get(normalize(path));
        return n == null ? 0 : n.get();
    }

    private static String normalize(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            path = URI.create(path).getPath();
        }
        return path.startsWith("/") ? path : "/" + path;
    }

    private String readCatalogue() throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (dropped.remove(path)) {
            // Chunked, so the client sees that the end is missing; the throw makes HttpServer
            // close the connection without writing it.
            byte[] body = Files.readAllBytes(new File(dataDir, path.substring(1)).toPath());
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("dropped " + path);
        }
        try {
            if (hidden.contains(path)) {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/Get.php")) {
                if ("POST".equals(method)) {
                    catalogue(exchange);
                } else {
                    send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                }
            } else if ("GET".equals(method)
                    && (FRAME_FILE.matcher(path).matches() || MAGIC_FILE.matcher(path).matches())) {
                file(exchange, new File(dataDir, path.substring(1)));
            } else {
                send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // Headers already sent or client gone.
            }
        } finally {
            exchange.close();
        }
        AtomicInteger n = counts.get(path);
        if (n == null) {
            counts.putIfAbsent(path, new AtomicInteger());
            n = counts.get(path);
        }
        n.incrementAndGet();
    }

    private int catalogue(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String text = readCatalogue().trim();
        int cache = cache();
        String answer;
        if (!PASSWORD.equals(form.get("password")) || String.valueOf(cache).equals(trim(form.get("cache")))) {
            answer = "{\"success\":0}";
        } else {
            if (!text.startsWith("{")) {
                throw new IOException("catalogue.json is not a JSON object");
            }
            Matcher m = CACHE.matcher(text);
            if (m.find()) {
                text = text.substring(0, m.start(1)) + cache + text.substring(m.end(1));
            }
            answer = "{\"success\":1,\"url\":\"" + framesUrl() + "\"," + text.substring(1);
        }
        return send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String trim(String s) {
        return s == null ? null : s.trim();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static int file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            return send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".zip") ? "application/zip" : "application/json; charset=utf-8";
        return send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean chunked to HttpServer; -1 means no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
        return status;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
