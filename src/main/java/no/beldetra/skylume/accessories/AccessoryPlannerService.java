/*
 * Builds the accessory planner's recommendation list and summary from definitions, owned
 * accessories, recipes and price data. Definitions are grouped by family and sorted by tier, and
 * each family yields upgrade or missing-item rows for higher tiers plus an optional
 * recombobulation row for the owned item. AccessoryUpgradePlanner.bestPath supplies the path and
 * price for each tier target. The visible list is then filtered by tab and query and sorted, while
 * the summary is worked out from all rows regardless of tab or query.
 */
package no.beldetra.skylume.accessories;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class AccessoryPlannerService {
    /**
     * Item id whose best price is used as the cost of every recombobulation row.
     */
    private static final String RECOMBOBULATOR_ID = "RECOMBOBULATOR_3000";

    private AccessoryPlannerService() {
    }

    public static AccessoryPlannerResult build(
            Map<String, AccessoryDefinition> definitions,
            AccessoryOwnership ownership,
            Map<String, AccessoryRecipe> recipes,
            AccessoryPriceBook prices,
            Map<String, AccessoryPriceQuote> salePrices,
            AccessoryPlannerTab tab,
            AccessorySort sort,
            String query,
            boolean highestOnly,
            boolean includeRecombobulation,
            Set<String> favorites
    ) {
        // Definitions not valid for normal magical power are left out, so they never form a
        // family, a target or a missing count.
        Map<String, List<AccessoryDefinition>> families = new HashMap<>();
        for (AccessoryDefinition definition : definitions.values()) {
            if (!definition.validForNormalMagicalPower()) continue;
            families.computeIfAbsent(definition.family(), ignored -> new ArrayList<>()).add(definition);
        }
        // Sorting each family by ascending tier means getLast below returns the highest tier.
        families.values().forEach(list -> list.sort(Comparator.comparingInt(AccessoryDefinition::tier)));

        List<AccessoryRecommendation> recommendations = new ArrayList<>();
        for (Map.Entry<String, List<AccessoryDefinition>> entry : families.entrySet()) {
            List<AccessoryDefinition> family = entry.getValue();
            OwnedAccessory owned = ownership.highestByFamily().get(entry.getKey());
            // An owned item whose id has no definition counts as owning nothing in this family for
            // MP and tier checks, yet the row still becomes an UPGRADE because owned is non-null.
            AccessoryDefinition current = owned == null ? null : definitions.get(owned.id());
            int currentMp = current == null ? 0 : current.magicalPower(owned.recombobulated());
            List<AccessoryDefinition> targets;
            if (highestOnly) {
                AccessoryDefinition highest = family.getLast();
                // With highestOnly, only the top tier is offered, and nothing at all when the
                // owned tier already reaches it.
                targets = current != null && current.tier() >= highest.tier() ? List.of() : List.of(highest);
            } else {
                targets = family.stream()
                        .filter(value -> current == null || value.tier() > current.tier())
                        .toList();
            }
            for (AccessoryDefinition target : targets) {
                int targetMp = target.magicalPower(false);
                // Gain compares the target's non-recombobulated MP with the current MP, which may
                // include the recombobulation bonus; an owned recombobulated item worth 8 against
                // a target worth 8 gives no row.
                int gain = Math.max(0, targetMp - currentMp);
                if (gain <= 0) continue;
                AccessoryUpgradePath path = AccessoryUpgradePlanner.bestPath(
                        target, family, owned, recipes, prices, salePrices
                );
                AccessoryRecommendation.Kind kind = owned == null
                        ? AccessoryRecommendation.Kind.MISSING
                        : AccessoryRecommendation.Kind.UPGRADE;
                recommendations.add(new AccessoryRecommendation(
                        target, owned, path, currentMp, targetMp, gain, 0, kind,
                        favorites != null && favorites.contains(target.id())
                ));
            }
            // A recombobulation row is considered only when the option is on, the owned item has a
            // definition, can be recombobulated and is not yet recombobulated.
            if (includeRecombobulation && current != null
                    && current.recombobulatable() && !owned.recombobulated()) {
                AccessoryPriceQuote quote = prices.best(RECOMBOBULATOR_ID);
                int targetMp = current.magicalPower(true);
                int gain = Math.max(0, targetMp - currentMp);
                // A known quote builds a single-step path on the owned item that needs one
                // recombobulator, and the final flag is set whenever the quote's confidence is not
                // HIGH; an unknown quote gives an unknown path.
                AccessoryUpgradePath path = quote.known()
                        ? new AccessoryUpgradePath(
                        current.id(), quote.coins(), quote.coins(),
                        AccessoryUpgradeMethod.RECOMBOBULATE,
                        List.of(current.id()),
                        Map.of(RECOMBOBULATOR_ID, 1),
                        quote.source(), quote.updatedAt(), true,
                        quote.confidence() != AccessoryPriceQuote.Confidence.HIGH
                )
                        : AccessoryUpgradePath.unknown(current.id());
                if (gain > 0) {
                    recommendations.add(new AccessoryRecommendation(
                            current, owned, path, currentMp, targetMp, gain, 0,
                            AccessoryRecommendation.Kind.RECOMBOBULATE,
                            favorites != null && favorites.contains(current.id())
                    ));
                }
            }
        }

        // The query is trimmed and lowercased, and a blank query matches every row; otherwise it
        // is a substring match on name or id.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<AccessoryRecommendation> visible = recommendations.stream()
                .filter(row -> matchesTab(row, tab))
                .filter(row -> needle.isBlank()
                        || row.target().name().toLowerCase(Locale.ROOT).contains(needle)
                        || row.target().id().toLowerCase(Locale.ROOT).contains(needle))
                .sorted(comparator(sort))
                .toList();

        // The summary MP sums each family's owned item, counting the recombobulation bonus and 0
        // for ids without a definition.
        int currentMp = ownership.highestByFamily().values().stream()
                .mapToInt(row -> {
                    AccessoryDefinition definition = definitions.get(row.id());
                    return definition == null ? 0 : definition.magicalPower(row.recombobulated());
                }).sum();
        int missing = (int) families.keySet().stream()
                .filter(family -> !ownership.highestByFamily().containsKey(family))
                .count();
        // The cheapest upgrade and next-five cost come from all priced rows, not from the tab- and
        // query-filtered list, ordered by coins per MP.
        List<AccessoryRecommendation> priced = recommendations.stream()
                .filter(row -> row.path().priceKnown())
                .sorted(comparator(AccessorySort.COINS_PER_MP))
                .toList();
        String cheapest = priced.isEmpty() ? "Unknown" : priced.getFirst().target().name();
        long nextFive = 0;
        // Adds the net costs of up to five cheapest rows, capping at Long.MAX_VALUE instead of
        // wrapping.
        for (int i = 0; i < Math.min(5, priced.size()); i++) nextFive = safeAdd(nextFive, priced.get(i).path().netCost());
        return new AccessoryPlannerResult(visible, new AccessoryPlannerSummary(
                currentMp, ownership.highestByFamily().size(), missing, cheapest, nextFive,
                ownership.hasUnopenedPages()
        ));
    }

    private static boolean matchesTab(AccessoryRecommendation row, AccessoryPlannerTab tab) {
        // A null tab behaves as RECOMMENDED, which like ALL lets every row through.
        return switch (tab == null ? AccessoryPlannerTab.RECOMMENDED : tab) {
            case RECOMMENDED, ALL -> true;
            case MISSING -> row.kind() == AccessoryRecommendation.Kind.MISSING;
            case UPGRADES -> row.kind() == AccessoryRecommendation.Kind.UPGRADE;
            case RECOMBOBULATE -> row.kind() == AccessoryRecommendation.Kind.RECOMBOBULATE;
        };
    }

    private static Comparator<AccessoryRecommendation> comparator(AccessorySort sort) {
        // A null sort falls back to COINS_PER_MP.
        Comparator<AccessoryRecommendation> c = switch (sort == null ? AccessorySort.COINS_PER_MP : sort) {
            case COINS_PER_MP -> Comparator.comparingLong(AccessoryRecommendation::coinsPerMagicalPower);
            case TOTAL_PRICE -> Comparator.comparingLong(row -> row.path().netCost());
            case RARITY -> Comparator.comparingInt(row -> row.target().rarity().ordinal());
            case NAME -> Comparator.comparing(row -> row.target().name(), String.CASE_INSENSITIVE_ORDER);
        };
        // Entries with a known price always sort ahead of unpriced ones
        return Comparator.<AccessoryRecommendation>comparingInt(row-> row.path().priceKnown()? 0 : 1)
                .thenComparing(c)
                .thenComparing(row -> row.target().name(), String.CASE_INSENSITIVE_ORDER);
    }

    private static long safeAdd(long left, long right) {
        // Saturates rather than overflowing; left = Long.MAX_VALUE - 10 and right = 20 returns
        // Long.MAX_VALUE.
        if (Long.MAX_VALUE - left < right) return Long.MAX_VALUE;
        return left + right;
    }
}
