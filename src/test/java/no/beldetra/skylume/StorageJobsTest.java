/*
 * Plays the storage features through the console host. It covers indexing of ender chest and
 * backpack pages and their saved file, the storage menu overlay with its cards, search and page
 * editing, the overview and preview screens, page keys and scrolling, clearing the index, the
 * locator's per-profile records and the Item Guard key. Each test begins with no screen, a fresh
 * connection, an empty StorageIndex and the overlay on. Results are read from the host's text
 * output, from storage.json or from the draw calls that frame collects, and the helpers turn drawn
 * label positions into click points.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import host.Launcher;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import no.beldetra.skylume.itemguard.ItemGuardClient;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The storage jobs, played through the console host as a player would. */
class StorageJobsTest {
    @BeforeEach
    void freshConnection() {
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
        StorageIndex.clear();
        // The storage key test turns the overlay off, so it is switched back on here for every
        // test.
        SkyLumeSettings.get().storageOverlayEnabled = true;
    }

    @Test
    void openedPagesAreSavedAndComeBackAfterARestart() throws IOException {
        // Each container line is followed by a tick, which the test relies on before the opened
        // page shows up in the saved file read next.
        Launcher.play("container Ender Chest (1/9) 6 9=3xdiamond:Enchanted Diamond", "tick",
                "container Large Backpack (Slot #3) 6 12=gold_ingot:Lucky Coin", "tick");
        String saved = Files.readString(storageFile());
        // The saved text is written back after clearing, so load reads the pages as they were
        // saved whatever clear did to the file; this plays the part of a restart.
        StorageIndex.clear();
        Files.writeString(storageFile(), saved);
        StorageIndex.load();
        assertEquals("ender_chest_1", StorageIndex.pagesMatching("enchanted").get(0).key);
        StorageIndex.StoragePage backpack = StorageIndex.pagesMatching("lucky coin").get(0);
        // The backpack title comes back as the label "Backpack #3", and its item from container
        // slot 12 is stored as slot 3.
        assertEquals("Backpack #3", backpack.label);
        assertEquals(3, backpack.items.get(0).slot);
        // visualStack rebuilds the stack from stored data, so the custom name surviving shows the
        // stack data round-trips through the file.
        assertEquals("Lucky Coin", StorageIndex.visualStack(backpack, backpack.items.get(0)).getHoverName().getString());
    }

    @Test
    void storageMenuShowsCardsSearchesClicksTheOverviewSlotAndEscapeStepsBack() {
        Launcher.play("container Ender Chest (1/9) 6 9=3xdiamond:Enchanted Diamond", "tick",
                "container Storage 6 9=ender_chest:Ender Chest");
        // "click 0" focuses the search field before typing; the filtered cards should show page 1,
        // which holds the diamond, and hide page 2.
        List<String> searched = Launcher.play("click 0", "type diamond", "screen");
        assertTrue(shows(searched, "Ender Chest #1") && !shows(searched, "Ender Chest #2"), searched.toString());
        Launcher.play("click " + below(searched, "Ender Chest #1"));
        MultiPlayerGameMode gameMode = Minecraft.getInstance().gameMode;
        // Clicking the card must send a pickup click with button 0 on slot 9 of the open
        // container, the overview slot for that page, and it must be the last click the game mode
        // recorded.
        assertEquals(new MultiPlayerGameMode.Click(Minecraft.getInstance().player.containerMenu.containerId, 9, 0,
                ContainerInput.PICKUP), gameMode.clicks().get(gameMode.clicks().size() - 1));
        // Escape first clears the search, then leaves page editing, then closes.
        assertTrue(shows(Launcher.play("press escape", "screen"), "Ender Chest #2"));
        // "click 1" enters page editing, where a button reads Back to overlay.
        assertTrue(shows(Launcher.play("click 1", "screen"), "Back to overlay"));
        assertTrue(shows(Launcher.play("press escape", "screen"), "Edit pages"));
        // The last escape leaves no screen at all.
        assertEquals(List.of("[screen] none"), Launcher.play("press escape", "screen"));
    }

    @Test
    void storageKeyTogglesTheOverlayOnStorageScreensAndOpensTheOverviewWithout() {
        // On a storage screen the key flips the overlay setting instead of opening anything.
        Launcher.play("container Storage 6", "key open_storage_search");
        assertFalse(SkyLumeSettings.get().storageOverlayEnabled);
        // The second press turns it back on; after closing, the same key opens the overview
        // screen.
        Launcher.play("key open_storage_search", "close", "key open_storage_search");
        assertTrue(SkyLumeSettings.get().storageOverlayEnabled);
        assertInstanceOf(StorageOverviewScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void overviewCommandSearchesIndexedPagesAndPreviewsOneReadOnly() {
        Launcher.play("container Ender Chest (1/9) 6 9=3xdiamond:Enchanted Diamond", "tick",
                "container Ender Chest (2/9) 6 9=iron_sword:Aspect of the End", "tick", "close");
        // /sl storage opens the overview, and typing filters it to the page holding the sword.
        List<String> found = Launcher.play("/sl storage", "type sword", "screen");
        assertTrue(shows(found, "Ender Chest #2") && !shows(found, "Ender Chest #1"), found.toString());
        List<String> preview = Launcher.play("click " + below(found, "Ender Chest #2"), "screen");
        // Clicking a card opens a preview titled with the page label and marked read-only.
        assertTrue(preview.contains("[screen] StoragePagePreviewScreen \"Ender Chest #2\""), preview.toString());
        assertTrue(shows(preview, "Read-only preview"));
    }

    @Test
    void pageKeysAndTheWheelScrollTheCardGrid() {
        Launcher.play("container Storage 6");
        // settled is used after each move so text positions are read once the eased scroll has
        // stopped.
        assertTrue(shows(settled(), "Ender Chest #1"));
        Launcher.play("key storage_next_page");
        List<String> next = settled();
        // One next-page press should take page 1 out of view and bring page 4 in.
        assertTrue(!shows(next, "Ender Chest #1") && shows(next, "Ender Chest #4"), next.toString());
        Launcher.play("key storage_previous_page");
        assertTrue(shows(settled(), "Ender Chest #1"));
        // The click at 45,35 comes before the wheel, and -20 scrolls far enough down for Backpack
        // #18 to be in view.
        Launcher.play("click 45,35", "scroll -20");
        List<String> bottom = settled();
        assertTrue(shows(bottom, "Backpack #18"), bottom.toString());
        // The last backpack page is only reached by its command.
        assertTrue(Launcher.play("click " + below(bottom, "Backpack #18")).contains("[to server] /backpack 18"));
        // A page opened while the grid shows its last row is brought into view.
        List<String> opened = Launcher.play("container Ender Chest (2/9) 6", "screen");
        assertTrue(shows(opened, "Ender Chest #2") && !shows(opened, "Backpack #18"), opened.toString());
    }

    @Test
    void clearKeyEmptiesTheIndexWithItsNotice() throws IOException {
        // One indexed page gives the key something to clear.
        Launcher.play("container Ender Chest (1/9) 6 9=diamond", "tick", "close");
        assertEquals(1, StorageIndex.pageCount());
        List<String> hud = Launcher.play("key clear_storage_index", "hud");
        assertTrue(hud.contains("[hud] SkyLume → Storage index cleared"), hud.toString());
        assertEquals(0, StorageIndex.pageCount());
        // The clear must reach storage.json too, not only the in-memory index.
        assertFalse(Files.readString(storageFile()).contains("ender_chest_1"));
    }

    @Test
    void locatorRecordsInventoryVaultAndPrivateIslandChestForTheProfile() throws IOException {
        Minecraft client = Minecraft.getInstance();
        // Slot 0 of the player inventory gets an item with an id and uuid, so the inventory record
        // has something to hold.
        client.player.getInventory().setItem(0, skyBlockItem("HYPERION", "0123456789abcdef0123456789abcdef"));
        // The sidebar and chat lines give the locator an island location and a profile; the ticks
        // let it take them in before the vault opens.
        Launcher.play("sidebar SKYBLOCK|⏣ Your Island|Purse: 10", "recv You are playing on profile: Apple", "tick 2",
                "container Personal Vault 6");
        // The vault item goes into slot 10 only once the container is open; the ticks that follow
        // are when the locator is expected to record it.
        client.player.containerMenu.getSlot(10).set(skyBlockItem("JUJU_SHORTBOW", ""));
        Launcher.play("tick 3", "close", "pos 2 64 2");
        BlockPos chest = new BlockPos(2, 64, 0);
        // A real chest block is placed and looked at while its container opens; the chest record's
        // key checked below is built from world, dimension, position and block.
        client.level.setBlock(chest, BuiltInRegistries.BLOCK.getValue(Identifier.withDefaultNamespace("chest")).defaultBlockState());
        Launcher.play("look 2 64 0", "container Chest 3 4=5xdiamond:Gem", "tick 3", "close", "look");

        // Records are grouped under observed in storage.json by the active profile key, which must
        // not be blank.
        String profile = StorageIndex.activeProfileKey();
        assertFalse(profile.isBlank());
        JsonObject observed = JsonParser.parseString(Files.readString(storageFile())).getAsJsonObject()
                .getAsJsonObject("observed").getAsJsonObject(profile);
        assertTrue(observed.get("player_inventory").toString().contains("HYPERION"));
        assertTrue(observed.get("personal_vault").toString().contains("JUJU_SHORTBOW"));
        JsonObject chestSnapshot = observed.getAsJsonObject("world:private_island|minecraft:overworld|2,64,0|minecraft:chest");
        // A chest the player was looking at is recorded with HIGH confidence, and its five
        // diamonds are stored with quantity 5.
        assertEquals("HIGH", chestSnapshot.get("confidence").getAsString());
        assertTrue(chestSnapshot.get("items").toString().contains("\"quantity\":5"), chestSnapshot.toString());
    }

    @Test
    void itemGuardKeyLocksAndUnlocksWithNoticeStarAndTooltip() throws IOException {
        Minecraft client = Minecraft.getInstance();
        ItemStack sword = skyBlockItem("HYPERION", "0123456789abcdef0123456789abcdef");
        client.player.getInventory().setItem(client.player.getInventory().getSelectedSlot(), sword);
        SkyLumeSettings.get().itemGuardEnabled = false;
        // With the feature off, the key only replies in chat, pointing to the setting.
        assertTrue(Launcher.play("key item_guard").contains("[chat] SkyLume · Enable Item Guard in Inventory settings first."));
        SkyLumeSettings.get().itemGuardEnabled = true;
        try {
            // The locked item is the one in the selected hotbar slot, named by its custom name
            // HYPERION, and the lock is saved by its uuid in item-guard.json.
            assertTrue(Launcher.play("key item_guard", "hud").contains("[hud] SkyLume → ✦ Locked: HYPERION"));
            assertTrue(Files.readString(FabricLoader.getInstance().getConfigDir().resolve("skylume/item-guard.json"))
                    .contains("uuid:0123456789abcdef0123456789abcdef"));
            Launcher.play("container Chest 3 0=iron_sword:Spare");
            client.player.containerMenu.getSlot(0).set(sword);
            // The locked sword placed in a chest slot shows the lock in its tooltip and makes the
            // frame draw a fill of the given colour.
            assertTrue(Launcher.play("tooltip 0").contains("[tooltip] ✦ Locked"));
            assertTrue(frame().stream().anyMatch(drawn -> drawn.kind().equals("fill") && drawn.color() == 0xFFFFD56B));
            // In a menu the key works on the stack held on the cursor.
            SkyLumeClient.ITEM_GUARD_KEY.setKey(InputConstants.getKey("key.keyboard.l"));
            // resetMapping rebuilds the key lookup, so the new binding takes effect for the press
            // below; the finally block does the same after unbinding.
            KeyMapping.resetMapping();
            client.player.containerMenu.setCarried(sword);
            Launcher.play("press l");
            // Pressing with the sword on the cursor toggles it, so the already locked sword ends
            // up unlocked.
            assertFalse(ItemGuardClient.isLocked(sword));
        } finally {
            SkyLumeClient.ITEM_GUARD_KEY.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
            // The lock is written to item-guard.json, so it is toggled off here if still set,
            // keeping it out of later tests.
            if (ItemGuardClient.isLocked(sword)) ItemGuardClient.toggle(sword);
            SkyLumeSettings.get().itemGuardEnabled = false;
        }
    }

    private static Path storageFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("skylume/storage.json");
    }

    private static boolean shows(List<String> lines, String text) {
        // Only drawn text lines count, so widget lines carrying the same words do not.
        return lines.stream().anyMatch(line -> line.startsWith("[screen] text ") && line.contains(text));
    }

    /** A point on the card whose label is drawn with this text, below the label. */
    private static String below(List<String> lines, String label) {
        String line = lines.stream().filter(value -> value.startsWith("[screen] text ") && value.endsWith(" " + label))
                .findFirst().orElseThrow();
        // Text lines read "[screen] text x,y label", so the third field is the position; a label
        // drawn at 20,40 gives the click point 24,70, on the card below its label.
        String[] at = line.split(" ")[2].split(",");
        return (Integer.parseInt(at[0]) + 4) + "," + (Integer.parseInt(at[1]) + 30);
    }

    /** The screen once the grid's eased scrolling has come to rest. */
    private static List<String> settled() {
        // Forty drawn frames are taken as enough for the eased scroll to finish before the screen
        // is read.
        for (int frame = 0; frame < 40; frame++) frame();
        return Launcher.play("screen");
    }

    /** One frame of the open screen, as the host draws it, with everything it drew. */
    private static List<GuiGraphicsExtractor.Drawn> frame() {
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The screen events run before and after the screen's own draw, so overlays hooked on
        // either side are captured too; mouse 0,0 and partial tick 1.0 are passed throughout.
        ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, graphics, 0, 0, 1.0F);
        screen.extractRenderStateWithTooltipAndSubtitles(graphics, 0, 0, 1.0F);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, 0, 0, 1.0F);
        return graphics.drawn();
    }

    private static ItemStack skyBlockItem(String id, String uuid) {
        // An iron sword carries the id and optional uuid under ExtraAttributes in custom data, and
        // its custom name is the id, which is why notices name HYPERION.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace("iron_sword")));
        CompoundTag attributes = new CompoundTag();
        attributes.putString("id", id);
        // An empty uuid leaves the key out entirely.
        if (!uuid.isEmpty()) attributes.putString("uuid", uuid);
        CompoundTag root = new CompoundTag();
        root.put("ExtraAttributes", attributes);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(id));
        return stack;
    }
}
