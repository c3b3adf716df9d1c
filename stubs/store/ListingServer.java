package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the app store's listing page, which these machines cannot reach: a local HTTP
 * server on a free port that answers /store/apps/details?id=PACKAGE with a page holding
 * {@code <div itemprop="softwareVersion">VERSION</div>} for the version it lists for that package,
 * and 404 for a package it does not list. The listings come from stubs/store/listings.properties.
 */
public final class ListingServer {
    private static final Properties FILE = new Properties();
    private static final Properties LISTINGS = new Properties(FILE);
    private static HttpServer server;

    private ListingServer() {
    }

    /** Starts the server the first time; returns its address (scheme, host and port). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            try (Reader in = new FileReader("stubs/store/listings.properties")) {
                FILE.load(in);
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/store/apps/details", ListingServer::answer);
            server.start();
        }
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Lists another version for a package, over the file's. */
    public static void list(String packageName, String version) {
        LISTINGS.setProperty(packageName, version);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String version = null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("id=")) {
                version = LISTINGS.getProperty(pair.substring(3));
            }
        }
        byte[] page = (version == null ? "<html><body>Not found</body></html>"
                : "<html><body><div itemprop=\"softwareVersion\">" + version + "</div></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(version == null ? 404 : 200, page.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(page);
        }
    }
}
