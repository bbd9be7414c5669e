// Stand-in for Skyblocker (de.hysky.skyblocker.utils.ProfileUtils): minimal class written from SkyLume's reflective call.
package de.hysky.skyblocker.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Fetches the Hypixel SkyBlock profiles response of a player from the local API stand-in, at
 * {@code <skylume.apiBaseUrl>/v2/skyblock/profiles?uuid=<uuid>}. The future completes with null
 * when the base URL is not set or the request fails, as the real helper does when it cannot load
 * a profile.
 */
public final class ProfileUtils {
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private ProfileUtils() {
    }

    public static CompletableFuture<JsonObject> fetchFullProfileByUuid(String uuid) {
        String base = System.getProperty("skylume.apiBaseUrl", "").replaceAll("/+$", "");
        if (base.isBlank()) {
            return CompletableFuture.completedFuture(null);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/v2/skyblock/profiles?uuid=" + uuid)).GET().build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> response.statusCode() == 200
                        ? JsonParser.parseString(response.body()).getAsJsonObject() : null)
                .exceptionally(error -> null);
    }
}
