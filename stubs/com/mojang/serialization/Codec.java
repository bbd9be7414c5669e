// Stand-in for DataFixerUpper (com.mojang.serialization): minimal host class written from SkyLume's callers.
package com.mojang.serialization;

/** Converts values of type A to and from any data format. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
