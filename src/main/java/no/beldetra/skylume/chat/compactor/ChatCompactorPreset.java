/*
 * Named counter formats chosen in settings. resolve returns a preset's fixed text, while CUSTOM
 * uses the user's format. A blank custom format becomes [x$], and one without $ gets it appended,
 * e.g. "hits:" becomes "hits:$". Unknown names fall back to SQUARE_BRACKETS.
 */
package no.beldetra.skylume.chat.compactor;

/** Built-in counter formats. {@code $} is always replaced with the repeat count. */
public enum ChatCompactorPreset {
    ROUND_BRACKETS("(x$)"),
    SQUARE_BRACKETS("[x$]"),
    MULTIPLICATION("\u00d7$"),
    COMPACT_BRACKETS("[\u00d7$]"),
    REPEATS_TEXT("[$ repeats]"),
    CUSTOM("");

    private final String format;

    ChatCompactorPreset(String format) {
        this.format = format;
    }

    public String resolve(String customFormat) {
        if (this != CUSTOM) {
            return format;
        }
        return normalizeCustom(customFormat);
    }

    public String preview(String customFormat, int count) {
        // Previews never show a count below 2, the smallest count a merged line can carry.
        return resolve(customFormat).replace("$", Integer.toString(Math.max(2, count)));
    }

    public static String normalizeCustom(String customFormat) {
        String normalized = customFormat == null ? "" : customFormat;
        if (normalized.isBlank()) {
            return "[x$]";
        }
        return normalized.contains("$") ? normalized : normalized + "$";
    }

    public static ChatCompactorPreset fromConfig(String value) {
        try {
            return valueOf(value == null ? "" : value);
        } catch (IllegalArgumentException exception) {
            return SQUARE_BRACKETS;
        }
    }
}
