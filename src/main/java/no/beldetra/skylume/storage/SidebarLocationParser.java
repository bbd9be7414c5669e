/*
 * Finds a location name in sidebar-style text lines. Each line is normalized by removing §
 * formatting codes and collapsing whitespace. The result is the text after the first '⏣' marker,
 * taken from the first line that has any.
 */
package no.beldetra.skylume.storage;

import java.util.regex.Pattern;

public final class SidebarLocationParser {
    private static final Pattern LEGACY_FORMATTING = Pattern.compile("§[0-9A-FK-OR]", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHITESPACE = Pattern.compile("[\\s\\p{Z}]+");

    private SidebarLocationParser() {}

    /**
     * Returns an empty string for null input or when no line yields text. For example, "§7 ⏣
     * Village" normalizes to "⏣ Village" and returns "Village". A null line normalizes to "" and
     * is passed over.
     */
    public static String location(Iterable<String> lines) {
        if (lines == null) {
            return "";
        } else {
            for (String line : lines) {
                String normalized = normalize(line);
                int marker = normalized.indexOf('⏣');
                if (marker >= 0 && marker + 1 < normalized.length()) {
                    String location = normalized.substring(marker + 1).strip();
                    if (!location.isBlank()) {
                        return location;
                    }
                }
            }

            return "";
        }
    }

    static String normalize(String line) {
        if (line != null && !line.isBlank()) {
            String withoutFormatting = LEGACY_FORMATTING.matcher(line).replaceAll("");
            return WHITESPACE.matcher(withoutFormatting).replaceAll(" ").strip();
        } else {
            return "";
        }
    }
}
