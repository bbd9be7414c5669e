// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over command input that argument types read from. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    public boolean canRead() {
        return canRead(1);
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space (or the end). */
    public String readUnquotedString() {
        // Brigadier instead stops at any character outside letters, digits, '_', '-', '.' and '+'.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        // Reading to a space makes "1e3" give 1000 here; Brigadier reads only digits, '.' and '-'.
        String number = readUnquotedString();
        if (number.isEmpty()) {
            throw new CommandSyntaxException("Expected double", start);
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException exception) {
            cursor = start;
            throw new CommandSyntaxException("Invalid double '" + number + "'", start);
        }
    }
}
