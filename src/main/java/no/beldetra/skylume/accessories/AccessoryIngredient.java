package no.beldetra.skylume.accessories;

/** One ingredient of an upgrade recipe: an item id and how many are needed (at least 1). */
public record AccessoryIngredient(String itemId, int count) {
    public AccessoryIngredient {
        itemId = AccessoryDefinition.normalizeId(itemId);
        // A count of 0 or below becomes 1.
        count = Math.max(1, count);
    }
}
