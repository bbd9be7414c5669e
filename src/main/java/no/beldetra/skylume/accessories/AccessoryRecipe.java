/*
 * Stores a recipe's normalized output id and an unmodifiable ingredient list, empty when null is
 * given.
 */
package no.beldetra.skylume.accessories;

import java.util.List;

public record AccessoryRecipe(String outputId, List<AccessoryIngredient> ingredients) {
    public AccessoryRecipe {
        outputId = AccessoryDefinition.normalizeId(outputId);
        ingredients = List.copyOf(ingredients == null ? List.of() : ingredients);
    }
}
