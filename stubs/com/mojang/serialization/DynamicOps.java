// Stand-in for DataFixerUpper (com.mojang.serialization): minimal host class written from SkyLume's callers.
package com.mojang.serialization;

/** A data format that codecs read and write values of type T in. */
public interface DynamicOps<T> {
}
