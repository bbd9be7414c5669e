/*
 * Checks two StorageIndex rules directly, without the host. A title with no page number, or a page
 * past those the overview reaches, gives no page key and no command, and search needs every query
 * word. It then draws one card with StoragePageRenderer and checks from the recorded draw calls
 * that only the matching item gets the search outline while the other is dimmed. The helpers build
 * a bare screen, a page and stored items whose stacks are encoded to JSON.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.serialization.JsonOps;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Storage page titles past the overview, and the search rule as the cards draw it. */
class StorageRulesTest {
    @Test
    void unnumberedTitlesAndPagesPastTheOverviewGiveNoKeyOrCommand() {
        assertNull(StorageIndex.activePageKey(titled("Ender Chest")));
        // backpack_19 lies past Backpack #18, the last page the overview reaches by command, so no
        // command is given for it.
        assertNull(StorageIndex.navigationCommandForPage(page("backpack_19")));
    }

    @Test
    void searchNeedsEveryWordAndTheCardHighlightsOnlyMatches() {
        StorageIndex.StoredItem gem = item(0, "Enchanted Diamond", "diamond");
        StorageIndex.StoredItem sword = item(1, "Aspect of the End", "iron_sword");
        // Words match regardless of case and order; "diamond sword" fails because the gem has no
        // word matching sword.
        assertTrue(StorageIndex.itemMatches(gem, "DIAMOND ench"));
        assertFalse(StorageIndex.itemMatches(gem, "diamond sword"));
        StorageIndex.StoragePage page = page("ender_chest_2");
        page.items = List.of(gem, sword);

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        StoragePageRenderer.renderCard(graphics, page, "diamond", 0, 0, -1, -1);
        int highlight = SkyLumeTheme.storageSearchHighlight();
        // Slots sit 18 pixels apart: slot 0 gets the 18x18 highlight outline at 7,17, while slot
        // 1's cell at 25,17 gets no outline and instead a 16x16 fill one pixel inside it at 26,18.
        assertTrue(graphics.drawn().contains(new GuiGraphicsExtractor.Drawn("outline", "18x18", 7, 17, highlight)));
        assertTrue(graphics.drawn().contains(new GuiGraphicsExtractor.Drawn("fill", "16x16", 26, 18, 0xA0606060)));
        assertFalse(graphics.drawn().contains(new GuiGraphicsExtractor.Drawn("outline", "18x18", 25, 17, highlight)));
    }

    private static Screen titled(String title) {
        // Screen is abstract, so an empty anonymous subclass gives a screen with only a title.
        return new Screen(Component.literal(title)) {
        };
    }

    private static StorageIndex.StoragePage page(String key) {
        StorageIndex.StoragePage page = new StorageIndex.StoragePage();
        page.key = key;
        // The label is set to the key so the card has text to draw.
        page.label = key;
        return page;
    }

    private static StorageIndex.StoredItem item(int slot, String name, String id) {
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        StorageIndex.StoredItem item = new StorageIndex.StoredItem();
        item.slot = slot;
        item.itemId = "minecraft:" + id;
        item.displayName = name;
        item.count = 1;
        // The stack is encoded with the item codec into JSON, the form stored pages hold;
        // orElseThrow fails the test if encoding fails.
        item.stackData = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).result().orElseThrow();
        return item;
    }
}
