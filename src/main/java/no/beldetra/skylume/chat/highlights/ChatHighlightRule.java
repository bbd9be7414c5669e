/*
 * Holds one user-defined highlight rule: a text or regex pattern with a name, color and flags.
 * `normalize` forces the fields into valid ranges and drops the compiled-regex cache. `matches`
 * tests a message with either a plain substring search or a cached, lazily compiled regex that is
 * searched anywhere in the message. The cache is keyed on the pattern and case flag, so direct
 * changes to those fields are picked up on the next match.
 */
package no.beldetra.skylume.chat.highlights;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class ChatHighlightRule {
    public static final int MAX_NAME_LENGTH = 48;
    public static final int MAX_PATTERN_LENGTH = 256;

    public String id;
    public String name;
    public String pattern;
    public MatchType matchType;
    public boolean enabled;
    public boolean caseSensitive;
    public String color;

    /**
     * Transient, so the cache is left out of Java serialization and rebuilt on demand.
     */
    private transient String compiledSignature;
    private transient Pattern compiledPattern;

    /**
     * Defaults to an enabled, case-insensitive text rule with an empty pattern, which matches
     * nothing until a pattern is set.
     */
    public ChatHighlightRule() {
        this(UUID.randomUUID().toString(), "New highlight", "", MatchType.TEXT, true, false, "GOLD");
    }

    public ChatHighlightRule(String id, String name, String pattern, MatchType matchType,
            boolean enabled, boolean caseSensitive, String color) {
        this.id = id;
        this.name = name;
        this.pattern = pattern;
        this.matchType = matchType;
        this.enabled = enabled;
        this.caseSensitive = caseSensitive;
        this.color = color;
        normalize();
    }

    public ChatHighlightRule copy() {
        return new ChatHighlightRule(id, name, pattern, matchType, enabled, caseSensitive, color);
    }

    /**
     * Called by every constructor. After loading or editing the public fields directly, call it
     * again to restore these limits.
     */
    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }

        // For example, a 60-character name is cut to its first 48 characters after trimming.
        name = truncate(name == null || name.isBlank() ? "Unnamed highlight" : name.strip(), MAX_NAME_LENGTH);
        pattern = truncate(pattern == null ? "" : pattern.strip(), MAX_PATTERN_LENGTH);

        if (matchType == null) {
            matchType = MatchType.TEXT;
        }

        // Stores the canonical constant name, so an invalid color string becomes "GOLD".
        color = ChatHighlightColor.fromConfig(color).name();
        compiledSignature = null;
        compiledPattern = null;
    }

    public boolean hasPattern() {
        return pattern != null && !pattern.isBlank();
    }

    public boolean matches(String message) {
        if (!enabled || !hasPattern() || message == null || message.isEmpty()) {
            return false;
        }

        // TEXT rules do a substring test; both sides are lowercased unless the rule is
        // case-sensitive.
        if (matchType == MatchType.TEXT) {
            return caseSensitive
                    ? message.contains(pattern)
                    : message.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
        }

        Pattern regex = compiledRegex();
        // Uses `find`, so the regex can match anywhere in the message rather than having to match
        // all of it. An invalid regex never matches.
        return regex != null && regex.matcher(message).find();
    }

    /**
     * True for text rules and empty patterns, so only a non-empty regex that fails to compile is
     * reported as invalid.
     */
    public boolean validRegex() {
        return matchType != MatchType.REGEX || !hasPattern() || compiledRegex() != null;
    }

    private Pattern compiledRegex() {
        // The NUL separator keeps the pattern text and the flag apart in the cache key.
        String signature = pattern + '\0' + caseSensitive;

        if (signature.equals(compiledSignature)) {
            return compiledPattern;
        }

        // The key is stored before compiling, so a pattern that fails to compile is also cached as
        // null and is not recompiled for every message.
        compiledSignature = signature;

        try {
            int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
            compiledPattern = Pattern.compile(pattern, flags);
        } catch (PatternSyntaxException ignored) {
            compiledPattern = null;
        }

        return compiledPattern;
    }

    private static String truncate(String value, int maximumLength) {
        return value.length() <= maximumLength ? value : value.substring(0, maximumLength);
    }

    public enum MatchType {
        TEXT,
        REGEX
    }
}
