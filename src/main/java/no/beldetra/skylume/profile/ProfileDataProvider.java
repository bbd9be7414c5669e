package no.beldetra.skylume.profile;

import com.google.gson.JsonObject;

import java.time.Instant;

/** Fetches one SkyBlock profile payload. */
public interface ProfileDataProvider {
    /** Stable identifier used for diagnostics. */
    String id();

    /** Human-readable source shown to the player. */
    String displayName();

    /** Whether the provider can perform an automatic lookup at the current moment. */
    boolean available();

    /** Fetches a complete or partial Hypixel SkyBlock profile response. */
    FetchResult fetch(String minecraftUuidWithoutDashes) throws ProfileDataException;

    /**
     * A payload is required; a missing time defaults to now and a blank source gets a generic
     * label.
     */
    record FetchResult(JsonObject payload, Instant fetchedAt, String source) {
        public FetchResult {
            if (payload == null) {
                throw new IllegalArgumentException("payload");
            }
            fetchedAt = fetchedAt == null ? Instant.now() : fetchedAt;
            source = source == null || source.isBlank() ? "Automatic provider" : source;
        }
    }

    final class ProfileDataException extends Exception {
        private final int statusCode;
        private final boolean retryable;

        public ProfileDataException(String message, int statusCode, boolean retryable) {
            super(message);
            this.statusCode = statusCode;
            this.retryable = retryable;
        }

        /**
         * Failures without an HTTP response, such as I/O errors, report status code -1.
         */
        public ProfileDataException(String message, Throwable cause, boolean retryable) {
            super(message, cause);
            this.statusCode = -1;
            this.retryable = retryable;
        }

        public int statusCode() {
            return statusCode;
        }

        public boolean retryable() {
            return retryable;
        }
    }
}
