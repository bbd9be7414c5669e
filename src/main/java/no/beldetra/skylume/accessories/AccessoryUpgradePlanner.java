/*
 * Finds the cheapest route to one accessory tier by walking the target's family from lowest tier
 * up and keeping, per item id, the State with the lowest net cost among owning, buying outright
 * and crafting. Crafts build on states already stored for lower tiers, so costs chain up the
 * family. The target's result may then be replaced by buying it after selling the owned item. Sums
 * saturate at a cap instead of overflowing.
 */
package no.beldetra.skylume.accessories;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Resolves the cheapest known route to an accessory tier. */
public final class AccessoryUpgradePlanner {
    /**
     * Saturation cap, a quarter of Long.MAX_VALUE; craftState drops any route costing this much.
     */
    private static final long INFINITE = Long.MAX_VALUE / 4;

    private AccessoryUpgradePlanner() {}

    /**
     * family, recipes and prices must be non-null; owned and salePrices may be null. A null
     * target, or a target no stored state reaches, gives an unknown path.
     */
    public static AccessoryUpgradePath bestPath(AccessoryDefinition target,
                                                List<AccessoryDefinition> family,
                                                OwnedAccessory owned,
                                                Map<String, AccessoryRecipe> recipes,
                                                AccessoryPriceBook prices,
                                                Map<String, AccessoryPriceQuote> salePrices) {
        if (target == null) return AccessoryUpgradePath.unknown("");
        // Lowest tier first, so a lower-tier family ingredient already has its stored state when a
        // higher tier is crafted.
        List<AccessoryDefinition> ordered = family.stream()
                .filter(entry -> entry.family().equals(target.family()))
                .sorted(Comparator.comparingInt(AccessoryDefinition::tier)).toList();
        Map<String, State> states = new HashMap<>();
        // The owned item is free, seeding the chain that crafting upgrades build on.
        if (owned != null) {
            states.put(owned.id(), new State(0, 0, List.of(owned.id()), Map.of(),
                    AccessoryUpgradeMethod.UPGRADE_FROM_OWNED, AccessoryPriceQuote.Source.UNKNOWN, 0, false));
        }
        for (AccessoryDefinition definition : ordered) {
            AccessoryPriceQuote direct = prices.best(definition.id());
            // Uncertain unless confidence is HIGH; merge keeps it only if strictly cheaper, so the
            // free owned state survives any direct price.
            if (direct.known()) merge(states, definition.id(), new State(direct.coins(), direct.coins(),
                    List.of(definition.id()), Map.of(), AccessoryUpgradeMethod.BUY_DIRECTLY,
                    direct.source(), direct.updatedAt(), direct.confidence() != AccessoryPriceQuote.Confidence.HIGH));
            AccessoryRecipe recipe = recipes.get(definition.id());
            if (recipe == null || recipe.ingredients().isEmpty()) continue;
            State crafted = craftState(definition, recipe, states, prices, ordered, owned);
            // A null result means an ingredient was unpriced, unreachable or capped.
            if (crafted != null) merge(states, definition.id(), crafted);
        }
        State selected = states.get(target.id());
        if (selected == null) return AccessoryUpgradePath.unknown(target.id());
        if (owned != null && !owned.soulbound() && !owned.id().equals(target.id())) {
            AccessoryPriceQuote direct = prices.best(target.id());
            AccessoryPriceQuote sale = salePrices == null
                    ? AccessoryPriceQuote.unknown(owned.id())
                    : salePrices.getOrDefault(owned.id(), AccessoryPriceQuote.unknown(owned.id()));
            if (direct.known() && sale.known()) {
                long net = Math.max(0, direct.coins() - sale.coins());
                // Taken only if strictly cheaper in net cost; total stays the full purchase price.
                // Example: a 500,000 buy minus a 200,000 sale gives net 300,000, clamped at 0.
                if (net < selected.cost) selected = new State(net, direct.coins(),
                        List.of(owned.id(), target.id()), Map.of(),
                        AccessoryUpgradeMethod.BUY_AFTER_SELLING_OWNED, direct.source(),
                        Math.min(direct.updatedAt(), sale.updatedAt()),
                        direct.confidence() != AccessoryPriceQuote.Confidence.HIGH
                        || sale.confidence() != AccessoryPriceQuote.Confidence.HIGH);
            }
        }
        return new AccessoryUpgradePath(target.id(), selected.total, selected.cost, selected.method,
                selected.path, selected.materials, selected.source, selected.updatedAt, true, selected.uncertain);
    }

    /**
     * Costs one recipe: a family ingredient needed exactly once reuses that item's stored state,
     * path and materials, while every other ingredient costs its best quote times its count.
     * Returns null if a needed state or quote is missing or the sum reaches INFINITE.
     */
    private static State craftState(AccessoryDefinition output, AccessoryRecipe recipe,
                                    Map<String, State> states, AccessoryPriceBook prices,
                                    List<AccessoryDefinition> family, OwnedAccessory owned) {
        long cost = 0;
        long total = 0;
        // Starts at the maximum so Math.min finds the oldest price time; it becomes 0 when nothing
        // priced contributed.
        long updatedAt = Long.MAX_VALUE;
        AccessoryPriceQuote.Source source = AccessoryPriceQuote.Source.CRAFT;
        List<String> path = new ArrayList<>();
        Map<String, Integer> materials = new LinkedHashMap<>();
        boolean usedFamilyState = false;
        boolean uncertain = false;
        for (AccessoryIngredient ingredient : recipe.ingredients()) {
            AccessoryDefinition familyIngredient = family.stream()
                    .filter(entry -> entry.id().equals(ingredient.itemId())).findFirst().orElse(null);
            if (familyIngredient != null && ingredient.count() == 1) {
                State state = states.get(familyIngredient.id());
                if (state == null) return null;
                cost = safeAdd(cost, state.cost);
                total = safeAdd(total, state.total);
                path.addAll(state.path);
                state.materials.forEach((id, count) -> materials.merge(id, count, Integer::sum));
                usedFamilyState = true;
                // Owned seeds carry 0 and are skipped so they don't zero the minimum.
                if (state.updatedAt > 0) updatedAt = Math.min(updatedAt, state.updatedAt);
                uncertain |= state.uncertain;
                continue;
            }
            AccessoryPriceQuote quote = prices.best(ingredient.itemId());
            if (!quote.known()) return null;
            // For example, 3 at 40,000 gives 120,000; a non-positive quote counts as free.
            long ingredientCost = safeMultiply(quote.coins(), ingredient.count());
            cost = safeAdd(cost, ingredientCost);
            total = safeAdd(total, ingredientCost);
            materials.merge(ingredient.itemId(), ingredient.count(), Integer::sum);
            updatedAt = Math.min(updatedAt, quote.updatedAt());
            uncertain |= quote.confidence() != AccessoryPriceQuote.Confidence.HIGH;
        }
        if (cost >= INFINITE) return null;
        path.add(output.id());
        // A family-based craft counts as an upgrade from owned only when something is owned and
        // the path holds at most two ids, e.g. owned then output.
        AccessoryUpgradeMethod method = usedFamilyState
                ? (owned != null && path.size() <= 2 ? AccessoryUpgradeMethod.UPGRADE_FROM_OWNED
                : AccessoryUpgradeMethod.CRAFT_THROUGH_INTERMEDIATE)
                : AccessoryUpgradeMethod.CRAFT_THROUGH_INTERMEDIATE;
        return new State(cost, total, List.copyOf(path), Map.copyOf(materials), method, source,
                updatedAt == Long.MAX_VALUE ? 0 : updatedAt, uncertain);
    }

    /**
     * Strictly lower net cost replaces; on a tie the earlier state stays.
     */
    private static void merge(Map<String, State> states, String id, State candidate) {
        State previous = states.get(id);
        if (previous == null || candidate.cost < previous.cost) states.put(id, candidate);
    }

    private static long safeAdd(long left, long right) {
        // For example, INFINITE - 5 plus 10 gives INFINITE rather than a larger or wrapped value.
        return left >= INFINITE || right >= INFINITE || left > INFINITE - right ? INFINITE : left + right;
    }

    private static long safeMultiply(long value, int count) {
        if (value <= 0) return 0;
        return value > INFINITE / count ? INFINITE : value * count;
    }

    /**
     * cost is the net coins merge compares, total the gross coins; path runs from the first item
     * to the output.
     */
    private record State(long cost, long total, List<String> path, Map<String, Integer> materials,
                         AccessoryUpgradeMethod method, AccessoryPriceQuote.Source source,
                         long updatedAt, boolean uncertain) {}
}
