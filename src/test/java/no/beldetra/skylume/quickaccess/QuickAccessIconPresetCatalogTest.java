package no.beldetra.skylume.quickaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.quickaccess.QuickAccessIconPresetCatalog.Category;
import no.beldetra.skylume.quickaccess.QuickAccessIconPresetCatalog.Preset;

/** The icon picker's categories and search. */
class QuickAccessIconPresetCatalogTest {
    @Test
    void searchKeepsToTheCategoryAndTheCycleWraps() {
        List<String> swords = QuickAccessIconPresetCatalog.filter(Category.COMBAT, " SWORD ").stream()
                .map(Preset::itemId).toList();
        List<Preset> popular = QuickAccessIconPresetCatalog.filter(Category.POPULAR, "");

        assertEquals(List.of("minecraft:diamond_sword", "minecraft:iron_sword", "minecraft:golden_sword"), swords);
        assertTrue(popular.stream().allMatch(Preset::popular));
        assertTrue(QuickAccessIconPresetCatalog.filter(Category.ALL, "").size() > popular.size());
        assertEquals(List.of("Melon Slice"), QuickAccessIconPresetCatalog.filter(Category.FARMING, "melon").stream()
                .map(Preset::displayName).toList());
        assertEquals(Category.POPULAR, Category.MISC.next());
    }
}
