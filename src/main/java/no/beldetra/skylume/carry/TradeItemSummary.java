/*
 * Validated trade item line: the name is trimmed with null treated as empty, and a blank name or a
 * count below one throws.
 */
package no.beldetra.skylume.carry;

public record TradeItemSummary(String displayName, int count) {
    public TradeItemSummary {
        displayName = displayName == null ? "" : displayName.trim();
        if (displayName.isEmpty()) {
            throw new IllegalArgumentException("displayName is required");
        }
        if (count <= 0) {
            throw new IllegalArgumentException("count must be positive");
        }
    }
}
