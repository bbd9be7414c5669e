package no.beldetra.skylume.chat.rules;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class ChatMatchRule {

    public static final int MAX_NAME_LENGTH = 48;
    public static final int MAX_PATTERN_LENGTH = 256;

    public String id;
    public String name;
    public String pattern;
    public MatchType matchType;
    public boolean enabled;
    public boolean caseSensitive;
    /** Popup look for this rule: bold and scrolling text. */
    public boolean popupBold;
    public boolean popupScrolling;
    /** Background opacity 0..100; -1 inherits the global popup opacity. */
    public int popupBackgroundOpacity = -1;
    /** Null or NONE plays no sound. */
    public ChatPopupSound popupSound = ChatPopupSound.PLING;
    /** A blank title shows the rule name. */
    public String popupTitle = "";
    /** Template with {message}, {rule} and {reason}; blank shows the message. */
    public String popupMessage = "";

    /**
     * This constructor skips normalize; its defaults already satisfy the same rules.
     */
    public ChatMatchRule() {
        this.id = UUID.randomUUID().toString();
        this.name = "New rule";
        this.pattern = "";
        this.matchType = MatchType.TEXT;
        this.enabled = true;
        this.caseSensitive = false;
    }

    public ChatMatchRule(String id, String name, String pattern, MatchType matchType, boolean enabled, boolean caseSensitive) {
        this.id = id;
        this.name = name;
        this.pattern = pattern;
        this.matchType = matchType;
        this.enabled = enabled;
        this.caseSensitive = caseSensitive;
        normalize();
    }

    public ChatMatchRule copy() {
        ChatMatchRule copy = new ChatMatchRule(id, name, pattern, matchType, enabled, caseSensitive);
        copy.popupBold = popupBold;
        copy.popupScrolling = popupScrolling;
        copy.popupBackgroundOpacity = popupBackgroundOpacity;
        copy.popupSound = popupSound;
        copy.popupTitle = popupTitle;
        copy.popupMessage = popupMessage;
        copy.normalize();
        return copy;
    }

    /**
     * Repairs fields so the rest of the class can assume id, name, pattern and matchType are
     * non-null; names are cut to 48 characters and patterns are stripped before being cut to 256.
     * The popup opacity is held within -1..100 and the popup texts are made non-null.
     */
    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        if (name == null || name.isBlank()) {
            name = "Unnamed rule";
        }
        if (name.length() > MAX_NAME_LENGTH) {
            name = name.substring(0, MAX_NAME_LENGTH);
        }
        if (pattern == null) {
            pattern = "";
        }
        pattern = pattern.strip();
        if (pattern.length() > MAX_PATTERN_LENGTH) {
            pattern = pattern.substring(0, MAX_PATTERN_LENGTH);
        }
        if (matchType == null) {
            matchType = MatchType.TEXT;
        }
        popupBackgroundOpacity = Math.max(-1, Math.min(100, popupBackgroundOpacity));
        popupTitle = popupTitle == null ? "" : popupTitle.strip();
        popupMessage = popupMessage == null ? "" : popupMessage.strip();
    }

    public boolean hasPattern() {
        return pattern != null && !pattern.isBlank();
    }

    /**
     * Only a non-empty REGEX pattern can be invalid; TEXT rules and empty patterns always count as
     * valid.
     */
    public boolean validRegex() {
        if (matchType != MatchType.REGEX || !hasPattern()) {
            return true;
        }

        try {
            Pattern.compile(pattern);
            return true;
        } catch (PatternSyntaxException exception) {
            return false;
        }
    }

    /**
     * Disabled rules, null messages and blank patterns never match. A REGEX rule matches anywhere
     * in the message, and a pattern that fails to compile counts as no match rather than throwing.
     */
    public boolean matches(String message) {
        if (!enabled || message == null || !hasPattern()) {
            return false;
        }

        if (matchType == MatchType.REGEX) {
            try {
                // Unicode case folding is added so non-ASCII letters also ignore case.
                int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
                return Pattern.compile(pattern, flags).matcher(message).find();
            } catch (PatternSyntaxException exception) {
                return false;
            }
        }

        if (caseSensitive) {
            return message.contains(pattern);
        }

        // Both sides are lower-cased with the root locale so the result does not depend on the
        // user's language settings.
        return message.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
    }

    public enum MatchType {
        TEXT,
        REGEX
    }
}
