/*
 * Fetches a full profile for a Minecraft UUID by calling the loaded skyblocker mod's
 * ProfileUtils.fetchFullProfileByUuid through reflection, so nothing is linked at compile time.
 * available succeeds only when the mod is loaded and that static method resolves. fetch checks the
 * UUID and availability, invokes the method, waits up to 20 s for its CompletableFuture and turns
 * the result into a JsonObject. Each failure handled here becomes a ProfileDataException. Its flag
 * is true for an empty result and for waits that were interrupted, timed out or failed; it is
 * false for a bad UUID or an incompatible method or payload.
 */
package no.beldetra.skylume.profile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.fabricmc.loader.api.FabricLoader;

public final class SkyblockerProfileDataProvider implements ProfileDataProvider {
    private static final String PROFILE_UTILS = "de.hysky.skyblocker.utils.ProfileUtils";
    private static final String FETCH_METHOD = "fetchFullProfileByUuid";
    private static final long TIMEOUT_SECONDS = 20L;

    @Override
    public String id() {
        return "skyblocker";
    }

    @Override
    public String displayName() {
        return "SkyBlocker profile cache";
    }

    @Override
    public boolean available() {
        // LinkageError covers a class that is present but fails to link or initialize.
        if (!FabricLoader.getInstance().isModLoaded("skyblocker")) {
            return false;
        }
        try {
            profileMethod();
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            return false;
        }
    }

    @Override
    public FetchResult fetch(String minecraftUuid) throws ProfileDataException {
        String uuid = normalizeUuid(minecraftUuid);
        // Dashes are stripped, so a standard 36-character UUID becomes 32 characters; any other
        // length is rejected with 400.
        if (uuid.length() != 32) {
            throw new ProfileDataException("No valid Minecraft UUID is available.", 400, false);
        }
        if (!available()) {
            throw new ProfileDataException("No automatic profile provider is available.", 503, true);
        }

        try {
            Object invocation = profileMethod().invoke(null, uuid);
            if (!(invocation instanceof CompletableFuture<?> future)) {
                throw new ProfileDataException("SkyBlocker returned an unsupported profile response.", 502, false);
            }
            Object value = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (value == null) {
                throw new ProfileDataException(
                        "SkyBlocker could not load this profile. Its profile service may be temporarily unavailable.",
                        503, true);
            }
            // A JsonObject is deep-copied. Any other value is parsed from its toString, and JSON
            // that is not an object throws a runtime exception, caught below as incompatible.
            JsonObject payload = value instanceof JsonObject object
                    ? object.deepCopy()
                    : JsonParser.parseString(value.toString()).getAsJsonObject();
            return new FetchResult(payload, Instant.now(), displayName());
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new ProfileDataException("The automatic profile request was interrupted.", exception, true);
        } catch (TimeoutException exception) {
            throw new ProfileDataException("The automatic profile request timed out.", exception, true);
        } catch (ExecutionException exception) {
            throw new ProfileDataException("The automatic profile provider could not load this profile.",
                    rootCause(exception), true);
        } catch (InvocationTargetException exception) {
            throw new ProfileDataException("The automatic profile provider rejected the request.",
                    rootCause(exception), true);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            throw new ProfileDataException(
                    "The installed Skyblocker version is not compatible with SkyLume profile lookups.",
                    exception, false);
        }
    }

    private static Method profileMethod() throws ReflectiveOperationException {
        // Loads and initializes the class through this mod's class loader, and throws when the
        // class or its one-String method is absent.
        Class<?> type = Class.forName(PROFILE_UTILS, true, SkyblockerProfileDataProvider.class.getClassLoader());
        return type.getMethod(FETCH_METHOD, String.class);
    }

    private static Throwable rootCause(Throwable throwable) {
        Throwable current = throwable;
        // Follows causes to the deepest one, stopping at a cause that refers to itself.
        while (current.getCause() != null && current.getCause() != current) {
            current = current.getCause();
        }
        return current;
    }

    private static String normalizeUuid(String value) {
        return value == null ? "" : value.replace("-", "").toLowerCase(Locale.ROOT);
    }
}
