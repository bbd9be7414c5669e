// Stand-in for Brigadier (com.mojang.brigadier): minimal host class written from SkyLume's callers.
package com.mojang.brigadier.suggestion;

/** One completion: text that replaces the input from start on. */
public record Suggestion(int start, String text) {
    public String getText() {
        return text;
    }
}
