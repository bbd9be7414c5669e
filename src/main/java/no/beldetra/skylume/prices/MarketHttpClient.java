package no.beldetra.skylume.prices;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Blocking JSON client for the public web APIs SkyLume reads (market feeds, election data, name
 * lookups). When the system property {@value #BASE_URL_PROPERTY} is set, every request goes to
 * that base URL instead of the real host, keeping the request path and query, so runs and tests
 * can point at a local server. Safe to share between threads.
 */
public final class MarketHttpClient {
    /** System property naming the base URL that replaces every request's scheme and host. */
    public static final String BASE_URL_PROPERTY = "skylume.apiBaseUrl";

    /**
     * One client shared by all instances. NORMAL follows redirects except from HTTPS to HTTP.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private final String clientName;

    public MarketHttpClient(String clientName) {
        this.clientName = clientName;
    }

    /** A successful response: its body, which is always a JSON object. */
    public record Response(JsonObject body) {
    }

    /**
     * Sends a GET request and waits for it (20 s at most). An unreachable host, a status outside
     * 200-299 or a body that is not a JSON object throws an IOException naming the client.
     */
    public Response get(URI uri) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(target(uri))
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "application/json")
                .header("User-Agent", "SkyLume/" + clientName)
                .GET()
                .build();
        HttpResponse<String> response;
        try {
            // Blocks the calling thread; an interrupt while waiting reaches the caller as
            // InterruptedException.
            response = HTTP.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (ConnectException unreachable) {
            throw new IOException(clientName + " request could not reach " + request.uri().getHost(), unreachable);
        }
        // Integer division maps every status from 200 to 299 to 2, so a 304 or a 404 fails.
        if (response.statusCode() / 100 != 2) {
            throw new IOException(clientName + " request failed with HTTP " + response.statusCode());
        }
        try {
            // Malformed text throws JsonSyntaxException, and an array or primitive body makes
            // getAsJsonObject throw IllegalStateException. Both are RuntimeExceptions, so both are
            // caught below.
            return new Response(JsonParser.parseString(response.body()).getAsJsonObject());
        } catch (RuntimeException invalid) {
            throw new IOException(clientName + " response is not a JSON object", invalid);
        }
    }

    /**
     * The request URI, or with the override set, the base URL followed by the original path and
     * query: "https://api.hypixel.net/v2/skyblock/bazaar" becomes "http://127.0.0.1:8080/v2/skyblock/bazaar".
     */
    static URI target(URI uri) {
        // Read on every call, so setting or clearing the property takes effect for the next
        // request.
        String base = System.getProperty(BASE_URL_PROPERTY, "").strip();
        if (base.isEmpty()) {
            return uri;
        }
        // The original scheme, host, port and fragment are dropped; only the path and the query
        // are kept.
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return URI.create(base.replaceAll("/+$", "") + path + query);
    }
}
