// Entry point of the stand-ins for the outside servers the app calls (shared/gaps.md D), and the small
// HTTP/1.1 server they share: http on 127.0.0.1:80 for api.launcher.example, launcher-api.example
// and query.yahooapis.com; https on 127.0.0.1:443 (stubs/standins/server.p12) for www.bing.com and
// ipinfo.io. Each request is dispatched on its Host header. A plain socket server rather than
// com.sun.net.httpserver: the app sends YQL statements with raw quotes in the URL, which that server
// rejects with 400 before any handler sees them.
package standins;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    /** A string literal is one object in the whole JVM, whichever class loader (Robolectric sandbox) runs this. */
    private static final Object JVM_LOCK = "standins.StandIns.start";
    private static final String STARTED = "standins.started";
    private static final char[] PASSWORD = "standins".toCharArray();
    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 404, "Not Found",
            405, "Method Not Allowed", 500, "Internal Server Error");
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private StandIns() {
    }

    /** Starts both servers once per JVM; later calls return at once. */
    public static synchronized void start() {
        synchronized (JVM_LOCK) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            Map<String, Handler> http = new HashMap<>();
            http.put("api.launcher.example", DeviceControl::handle);
            http.put("launcher-api.example", DeviceControl::handle);
            http.put("query.yahooapis.com", Yql::handle);
            Map<String, Handler> https = new HashMap<>();
            https.put("www.bing.com", Bing::handle);
            https.put("ipinfo.io", IpInfo::handle);

            ServerSocket plain = null;
            ServerSocket tls = null;
            try {
                InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
                plain = new ServerSocket();
                plain.setReuseAddress(true);
                plain.bind(new InetSocketAddress(loopback, 80));
                tls = sslContext().getServerSocketFactory().createServerSocket();
                tls.setReuseAddress(true);
                tls.bind(new InetSocketAddress(loopback, 443));
                serve(plain, http);
                serve(tls, https);
            } catch (Exception e) {
                for (ServerSocket opened : new ServerSocket[] {plain, tls}) {
                    try {
                        if (opened != null) opened.close();
                    } catch (IOException ignored) {
                    }
                }
                throw new IllegalStateException("Stand-ins could not listen on 127.0.0.1:80 and :443"
                        + " (root needed; is another copy running?): " + e, e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** Manual runs: starts the stand-ins, logs each request, and blocks. */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("standins.verbose", "true");
        start();
        System.err.println("[standins] listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), data "
                + dataDir().toAbsolutePath());
        new CountDownLatch(1).await();
    }

    // ---- data files ----

    static Path dataDir() {
        return Paths.get(System.getProperty("standins.data", "stubs/standins/data"));
    }

    static JsonObject readJson(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The file NAME directly inside dir, or null when NAME would leave it. */
    static Path child(Path dir, String name) {
        if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")) {
            return null;
        }
        return dir.resolve(name);
    }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static String decode(String s, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- requests and responses ----

    interface Handler {
        Response handle(Request request) throws IOException;
    }

    static final class Request {
        String method;
        String path;
        /** The raw query string (still percent-encoded), null when the target has no '?'. */
        String query;
        String host;
        String remote;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        /** Query parameters, then the fields of a form-encoded body. */
        Map<String, String> params() {
            Map<String, String> out = new LinkedHashMap<>();
            addPairs(out, query);
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                addPairs(out, new String(body, StandardCharsets.UTF_8));
            }
            return out;
        }

        private static void addPairs(Map<String, String> out, String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
                out.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
    }

    static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response json(JsonElement json) {
            return new Response(200, "application/json; charset=utf-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", (text + "\n").getBytes(StandardCharsets.UTF_8));
        }

        static Response file(Path file) throws IOException {
            if (file == null || !Files.isRegularFile(file)) {
                return text(404, "No such file");
            }
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            String type = name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            return new Response(200, type, Files.readAllBytes(file));
        }
    }

    // ---- the server ----

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standins-worker");
        t.setDaemon(true);
        return t;
    });

    private static SSLContext sslContext() throws Exception {
        // providers by name: Robolectric may put Conscrypt or BouncyCastle first among them
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(
                Paths.get(System.getProperty("standins.keystore", "stubs/standins/server.p12")))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(ServerSocket server, Map<String, Handler> handlers) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    WORKERS.execute(() -> exchange(socket, handlers));
                } catch (IOException e) {
                    // a failed accept (or TLS setup) of one connection; keep listening
                }
            }
        }, "standins-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** One request per connection, answered with "Connection: close". */
    private static void exchange(Socket socket, Map<String, Handler> handlers) {
        // HTTP/1.1 keeps a connection open for further requests by default, but this server reads
        // one request, writes one response with "Connection: close", and then closes the socket as
        // this try block ends.
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            Request request = new Request();
            Response response;
            try {
                if (!readRequest(in, socket, request)) return;
                Handler handler = handlers.get(request.host);
                response = handler == null ? Response.text(404, "No stand-in for host '" + request.host + "' here")
                        : handler.handle(request);
            } catch (IllegalArgumentException e) {
                response = Response.text(400, "Bad request: " + e.getMessage());
            } catch (RuntimeException | IOException e) {
                response = Response.text(500, "Stand-in failed: " + e);
            }
            if (Boolean.getBoolean("standins.verbose")) {
                System.err.println("[standins] " + request.remote + " " + request.method + " " + request.host
                        + request.path + (request.query == null ? "" : "?" + request.query) + " -> " + response.status);
            }
            String head = "HTTP/1.1 " + response.status + " " + REASONS.getOrDefault(response.status, "Error") + "\r\n"
                    + "Content-Type: " + response.type + "\r\n"
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(request.method)) out.write(response.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static boolean readRequest(InputStream in, Socket socket, Request request) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int matched = 0; // of "\r\n\r\n"
        while (matched < 4 && (b = in.read()) != -1) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            if (head.size() > 65_536) throw new IllegalArgumentException("header too long");
        }
        if (head.size() == 0) return false;
        String[] lines = head.toString(StandardCharsets.UTF_8).split("\r\n");
        // METHOD TARGET VERSION; the target is whatever lies between the first and the last space
        int first = lines[0].indexOf(' ');
        int last = lines[0].lastIndexOf(' ');
        if (first < 0 || last <= first) throw new IllegalArgumentException("request line '" + lines[0] + "'");
        request.method = lines[0].substring(0, first);
        String target = lines[0].substring(first + 1, last);
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        request.path = decode(mark < 0 ? target : target.substring(0, mark), false);
        request.query = mark < 0 ? null : target.substring(mark + 1);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                request.headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        lines[i].substring(colon + 1).trim());
            }
        }
        String host = request.headers.getOrDefault("host", "").toLowerCase(Locale.ROOT);
        // An HTTP/1.1 request without a Host header gets 400 under the standard. Here host becomes
        // "", no handler matches, and exchange answers 404.
        request.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        request.remote = socket.getInetAddress().getHostAddress();
        // HTTP/1.1 servers accept request bodies sent with Transfer-Encoding (chunked), but this
        // one turns any such request into a 400, because exchange catches the
        // IllegalArgumentException. A body is read only by Content-Length.
        if (request.headers.containsKey("transfer-encoding")) {
            throw new IllegalArgumentException("chunked bodies are not taken; send Content-Length");
        }
        int length = Integer.parseInt(request.headers.getOrDefault("content-length", "0"));
        if (length < 0 || length > 16 << 20) throw new IllegalArgumentException("Content-Length " + length);
        request.body = in.readNBytes(length);
        return true;
    }
}
