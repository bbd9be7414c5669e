package no.beldetra.skylume.accessories;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The best owned accessory of each family, and whether some Accessory Bag pages are still
 * unscanned so the ownership may be incomplete.
 */
public record AccessoryOwnership(Map<String, OwnedAccessory> highestByFamily, boolean hasUnopenedPages) {
    public AccessoryOwnership {
        // Null becomes an empty map; the stored map is unmodifiable.
        highestByFamily = Map.copyOf(highestByFamily == null ? Map.of() : highestByFamily);
    }

    /**
     * Keeps, per family, the owned item with the highest tier; on equal tiers a recombobulated
     * copy wins. Owned ids missing from the catalogue are left out.
     */
    public static AccessoryOwnership of(Collection<OwnedAccessory> owned, Map<String, AccessoryDefinition> definitions,
                                        boolean hasUnopenedPages) {
        Map<String, OwnedAccessory> best = new HashMap<>();
        for (OwnedAccessory accessory : owned) {
            AccessoryDefinition definition = definitions.get(accessory.id());
            if (definition == null) {
                continue;
            }
            best.merge(definition.family(), accessory, (current, candidate) -> {
                // The current entry was admitted only after its definition was found, so this
                // lookup is not null.
                int currentTier = definitions.get(current.id()).tier();
                // The tier compared for the candidate is taken from its own definition.
                if (definition.tier() != currentTier) {
                    return definition.tier() > currentTier ? candidate : current;
                }
                // On equal tiers a recombobulated candidate replaces a plain one; otherwise the
                // first one seen stays.
                return candidate.recombobulated() && !current.recombobulated() ? candidate : current;
            });
        }
        return new AccessoryOwnership(best, hasUnopenedPages);
    }
}
