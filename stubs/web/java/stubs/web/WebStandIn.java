// Stand-in for the remote servers the app calls (www.fs.weltevel.gov, forecast.weather.gov, the feed
// hosts), for the start example and the tests: a local web server that serves stubs/web/files, and a
// JVM-wide URL handler that sends every http and https request to it.
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Serves files laid out by host and path: a request for https://host/a/b.html is answered from
 * files/host/a/b.html, and one with a query from files/host/a/b.php?query (the raw query as sent).
 * The folder is stubs/web/files under the working directory, or the "stubs.web.dir" property.
 */
public final class WebStandIn {

    /** System property holding the port of the running server, shared by every class loader. */
    public static final String PORT_PROPERTY = "stubs.web.port";

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("html", "text/html; charset=utf-8");
        TYPES.put("json", "application/json; charset=utf-8");
        TYPES.put("xml", "application/xml; charset=utf-8");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("pdf", "application/pdf");
    }

    private WebStandIn() {
    }

    /**
     * Starts the server once per JVM and routes all http and https URLs to it. Safe to call many
     * times, also from Robolectric's sandbox class loaders.
     *
     * @return the server's port on 127.0.0.1
     */
    public static synchronized int install() {
        String running = System.getProperty(PORT_PROPERTY);
        int port = running != null ? Integer.parseInt(running) : start();
        try {
            URL.setURLStreamHandlerFactory(protocol ->
                    "http".equals(protocol) ? new Handler(80) : "https".equals(protocol) ? new Handler(443) : null);
        } catch (Error alreadySet) {
            // A factory is set already: the one an earlier install (perhaps from another class
            // loader) put in place, which sends requests to the same port.
        }
        return port;
    }

    private static int start() {
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", WebStandIn::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-stand-in");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            int port = server.getAddress().getPort();
            System.setProperty(PORT_PROPERTY, String.valueOf(port));
            return port;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("web stand-in did not start", e);
        }
    }

    /** Answers /host/path?query with the file of that name, or 404 with no body. */
    private static void serve(HttpExchange exchange) throws IOException {
        String root = System.getProperty("stubs.web.dir", "stubs/web/files");
        String name = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        File file = new File(root, query == null ? name : name + "?" + query);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(name, body));
            exchange.sendResponseHeaders(200, body.length);
            out.write(body);
        }
    }

    /** Content type from the extension, or from the first characters when the extension says none. */
    static String contentType(String path, byte[] body) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String start = new String(body, 0, Math.min(body.length, 64)).trim().toLowerCase(Locale.ROOT);
        if (TYPES.containsKey(ext)) {
            return TYPES.get(ext);
        } else if (start.startsWith("{") || start.startsWith("[")) {
            return TYPES.get("json");
        } else if (start.startsWith("<!doctype html") || start.startsWith("<html")) {
            return TYPES.get("html");
        }
        return start.startsWith("<") ? TYPES.get("xml") : "application/octet-stream";
    }

    /** Opens a {@link StandInConnection} for every http and https URL. */
    static final class Handler extends URLStreamHandler {
        private final int defaultPort;

        Handler(int defaultPort) {
            this.defaultPort = defaultPort;
        }

        @Override
        protected URLConnection openConnection(URL url) {
            return new StandInConnection(url);
        }

        @Override
        protected int getDefaultPort() {
            return defaultPort;
        }
    }
}
