// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

/** String arguments: a single word, or the whole rest of the input. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** Text up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Everything that is left, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        if (!greedy) {
            return reader.readUnquotedString();
        }
        String text = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return text;
    }
}
