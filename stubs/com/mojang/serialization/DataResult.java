// Stand-in for DataFixerUpper (com.mojang.serialization): minimal host class written from SkyLume's callers.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of encoding or decoding: a value, or none on error (nothing reads the message). */
public final class DataResult<R> {
    private final R result;

    private DataResult(R result) {
        this.result = result;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result);
    }

    public static <R> DataResult<R> error(String message) {
        // This stub drops the message; DataFixerUpper keeps it on the error result.
        return new DataResult<>(null);
    }

    /** The value, empty on error. */
    public Optional<R> result() {
        return Optional.ofNullable(result);
    }
}
