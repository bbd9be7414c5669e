// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier.exceptions;

/** Thrown when input does not parse as a command or an argument is malformed. */
public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, int cursor) {
        // This stub never keeps a stack trace; Brigadier keeps one by default.
        super(message, null, false, false);
        this.cursor = cursor;
    }

    /** Position in the input where parsing failed. */
    public int getCursor() {
        return cursor;
    }
}
