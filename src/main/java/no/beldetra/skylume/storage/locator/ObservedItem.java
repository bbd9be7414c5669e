/*
 * Describes one observed stack and the text forms used to index and group it. The compact
 * constructor uppercases itemId, lowercases vanillaItemId and strips formatting codes from
 * displayName. It derives normalizedName from displayName when none is given, and clamps quantity
 * to at least 0 and slot to at least -1.
 */
package no.beldetra.skylume.storage.locator;

import java.text.Normalizer;
import java.util.Locale;

public record ObservedItem(
        String itemId,
        String vanillaItemId,
        String displayName,
        String normalizedName,
        String itemUuid,
        long quantity,
        int slot) {
    public ObservedItem {
        itemId = normalizeItemId(itemId);
        vanillaItemId = safe(vanillaItemId).toLowerCase(Locale.ROOT);
        displayName = stripFormatting(displayName).strip();
        normalizedName = normalizeText(
                normalizedName == null || normalizedName.isBlank()
                        ? displayName
                        : normalizedName);
        itemUuid = safe(itemUuid).strip();
        quantity = Math.max(0L, quantity);
        slot = Math.max(-1, slot);
    }

    /**
     * A stack needs a positive quantity, at least one id and a non-blank normalized name.
     */
    public boolean valid() {
        return quantity > 0L
                && (!itemId.isBlank() || !vanillaItemId.isBlank())
                && !normalizedName.isBlank();
    }

    /**
     * Stacks with the same custom id group together; without one, the vanilla id and normalized
     * name together decide.
     */
    public String identityKey() {
        if (!itemId.isBlank()) return "skyblock:" + itemId;
        return "fallback:" + vanillaItemId + "|" + normalizedName;
    }

    /**
     * For itemId "IRON_SWORD" both the spaced and raw forms normalize to "iron sword", so the id
     * matches queries written with spaces or underscores.
     */
    public String searchableText() {
        return normalizeText(itemId.replace('_', ' ')
                + " " + itemId
                + " " + vanillaItemId
                + " " + displayName
                + " " + normalizedName);
    }

    /**
     * Formatting codes are removed first, then NFKC folds compatibility characters such as
     * fullwidth letters before lowercasing. Underscores then become spaces and whitespace runs
     * collapse to one space.
     */
    public static String normalizeText(String value) {
        String plain = stripFormatting(value);
        plain = Normalizer.normalize(plain, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        return plain.replace('_', ' ').replaceAll("\\s+", " ").strip();
    }

    private static String normalizeItemId(String value) {
        return safe(value).strip().toUpperCase(Locale.ROOT);
    }

    private static String stripFormatting(String value) {
        return safe(value).replaceAll("(?i)§[0-9A-FK-OR]", "");
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
