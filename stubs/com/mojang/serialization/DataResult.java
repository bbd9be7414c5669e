// Stand-in for DataFixerUpper (com.mojang.serialization): minimal host class written from SkyLume's callers.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of encoding or decoding: a value, or an error message. */
public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return Optional.ofNullable(result);
    }

    /** The error message, empty on success. */
    public Optional<String> error() {
        return Optional.ofNullable(error);
    }
}
