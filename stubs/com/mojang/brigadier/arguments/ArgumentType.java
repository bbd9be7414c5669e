// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value of type T from the input. */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
