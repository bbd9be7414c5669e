/*
 * Builds a sorted, searchable list of market items from a price snapshot, flagging each as
 * available on the bazaar, the auction house, or both. The constructor merges item ids found in
 * prices with those in the feeds' name tables. find filters by market and by substring, then
 * narrows to exact matches when any exist. suggestions reduces that result to distinct display
 * names.
 */
package no.beldetra.skylume.commands;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import no.beldetra.skylume.prices.ItemMarketPrice;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.PriceKind;

public final class MarketItemIndex {
    private final List<Entry> entries;

    public record Entry(String id, String name, boolean bazaar, boolean auction) {
    }

    /**
     * When two feeds name the same id, the one read later wins. Ids with no name fall back to
     * title(id). Names are cleaned before sorting.
     */
    public MarketItemIndex(MarketPriceSnapshot snapshot) {
        Map<String, String> names = new HashMap<>();
        snapshot.feeds().values().forEach(state -> {
            if (state.data() != null) {
                names.putAll(state.data().itemNames());
            }
        });
        Map<String, ItemMarketPrice> prices = snapshot.prices();
        Set<String> ids = new HashSet<>(prices.keySet());
        ids.addAll(names.keySet());
        this.entries = ids.stream().map(id -> {
            ItemMarketPrice item = snapshot.price(id);
            boolean bz = item.quote(PriceKind.BAZAAR_BUY_ESTIMATE) != null || item.quote(PriceKind.BAZAAR_SELL_ESTIMATE) != null;
            boolean ah = item.quote(PriceKind.LOWEST_BIN) != null || item.quote(PriceKind.AVERAGE_BIN_3D) != null
                    || item.quote(PriceKind.AVERAGE_BIN_1D) != null || item.quote(PriceKind.AVERAGE_BIN_7D) != null;
            return new Entry(id, clean(names.getOrDefault(id, title(id))), bz, ah);
        }).sorted(Comparator.comparing(Entry::name).thenComparing(Entry::id)).toList();
    }

    /**
     * Candidates match the query anywhere in their name or id. If an id matches exactly, only
     * those results are kept; otherwise exact name matches are kept. A search for "hyperion" finds
     * the id HYPERION alone. An empty query matches every item in the market, up to the limit.
     */
    public List<Entry> find(String query, boolean bazaar, int limit) {
        String q = normalize(query);
        List<Entry> candidates = entries.stream().filter(e -> bazaar ? e.bazaar() : e.auction())
                .filter(e -> normalize(e.name()).contains(q) || normalize(e.id()).contains(q)).toList();
        List<Entry> exact = candidates.stream().filter(e -> normalize(e.id()).equals(q)).toList();
        if (exact.isEmpty()) {
            exact = candidates.stream().filter(e -> normalize(e.name()).equals(q)).toList();
        }
        return (exact.isEmpty() ? candidates : exact).stream().limit(limit).toList();
    }

    public List<String> suggestions(String query, boolean bazaar) {
        // Applies a limit of 40 before duplicate names are removed, so fewer than 40 names may
        // come back.
        return find(query, bazaar, 40).stream().map(Entry::name).distinct().toList();
    }

    /**
     * Example: "ENCHANTED_DIAMOND" becomes "enchanted diamond", so queries can use spaces or
     * underscores.
     */
    public static String normalize(String text) { return clean(text).toLowerCase(Locale.ROOT).replace('_', ' ').strip(); }

    /**
     * Removes each § together with the character after it, then any control characters.
     */
    private static String clean(String value) { return value.replaceAll("§.", "").replaceAll("[\\p{Cntrl}]", ""); }

    /**
     * Example: "ENCHANTED_DIAMOND" becomes "Enchanted Diamond". Empty segments from repeated
     * underscores are skipped.
     */
    public static String title(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.toLowerCase(Locale.ROOT).split("_")) {
            if (!word.isEmpty()) {
                if (!out.isEmpty()) { out.append(' '); }
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }
}
