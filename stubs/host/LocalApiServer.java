// Stand-in for the web APIs SkyLume reads (Hypixel API, Mojang name lookup, BIN feeds): a local HTTP server.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Serves the JSON files of one folder by request path on 127.0.0.1. A request for
 * {@code /a/b?q=1} is answered from the first file that exists of {@code a/b/q=1.json},
 * {@code a/b.json} and {@code a/b}; anything else gets 404. Point SkyLume at it with the system
 * property {@code skylume.apiBaseUrl} set to {@link #baseUrl()}.
 */
public final class LocalApiServer implements AutoCloseable {
    private final HttpServer server;
    private final Path folder;

    private LocalApiServer(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Starts serving the folder; port 0 picks a free port. */
    public static LocalApiServer start(Path folder, int port) throws IOException {
        return new LocalApiServer(folder, port);
    }

    /**
     * When the system property {@code host.apiDir} names a folder, starts a server for it on a free
     * port and sets {@code skylume.apiBaseUrl} to it (unless that is already set); returns it, or
     * null when none was started.
     */
    public static LocalApiServer startFromProperties() throws IOException {
        String dir = System.getProperty("host.apiDir", "");
        if (dir.isBlank()) {
            return null;
        }
        LocalApiServer server = start(Path.of(dir), 0);
        if (System.getProperty("skylume.apiBaseUrl", "").isBlank()) {
            System.setProperty("skylume.apiBaseUrl", server.baseUrl());
        }
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = null;
        for (String name : query == null ? List.of(path + ".json", path) : List.of(path + "/" + query + ".json", path + ".json", path)) {
            Path file = folder.resolve(name).normalize();
            if (!name.isEmpty() && file.startsWith(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                break;
            }
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = "{\"success\":false,\"cause\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
