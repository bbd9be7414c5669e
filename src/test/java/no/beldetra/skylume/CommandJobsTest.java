/*
 * Drives the mod's command keys, command aliases and Quick Access buttons end to end through the
 * console host. Each Launcher.play line is a player action, and the lines it returns ("[to
 * server]", "[hud]", "[screen]") are what the client sent or showed. Every test starts from a
 * fresh leave and join with the shared SkyLumeSettings lists emptied, so keys, aliases or buttons
 * from an earlier test cannot leak in. The click and widget helpers find a widget by the start of
 * its label in the "screen" dump and click it by the index printed after '#'. Other actions click
 * by a raw index or an x,y point.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import host.Launcher;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;

import no.beldetra.skylume.commands.CommandAliasDefinition;
import no.beldetra.skylume.commands.CommandAliasPresets;
import no.beldetra.skylume.commands.CommandKeyDefinition;
import no.beldetra.skylume.quickaccess.QuickAccessButtonDefinition;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The command-key, alias and quick-access jobs, played through the console host as a player would. */
class CommandJobsTest {
    /** The first default button spot beside the 176x166 inventory centred in the 640x360 GUI. */
    private static final String FIRST_BUTTON = "423,108";
    /**
     * The instance from SkyLumeSettings.get(); tests change its lists directly and read back what
     * the screens wrote into it.
     */
    private SkyLumeSettings settings;

    @BeforeEach
    void freshConnection() {
        // Closing any screen first keeps a screen left open by an earlier test from catching this
        // test's keys and clicks.
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
        settings = SkyLumeSettings.get();
        settings.commandKeys.clear();
        settings.commandAliases.clear();
        // Aliases and Quick Access are switched on here because a test that turned them off would
        // otherwise leave every alias and button inert.
        settings.commandAliasesEnabled = true;
        settings.quickAccessButtons.clear();
        settings.quickAccessEnabled = true;
        // The alias service is refreshed after the list is cleared, so it rebuilds from the now
        // empty list instead of keeping the previous test's aliases.
        CommandAliasService.refresh();
    }

    /** Other classes' keys and inventories stay as they were. */
    @AfterEach
    void unbindSlotOne() {
        // Slot 0 is the one bound to G in boundSlotSendsItsCommandOrChatLine. Unbinding it and
        // rebuilding the key lookup with resetMapping keeps G free in later classes.
        SkyLumeClient.commandKeyMapping(0).setKey(InputConstants.UNKNOWN);
        KeyMapping.resetMapping();
        settings.quickAccessButtons.clear();
    }

    @Test
    void commandKeyIsAddedListedCappedAndDeleted() {
        Launcher.play("/sl commands");
        click("Add command key");
        // Field 0 is the name box, and ctrl+a selects its default text so typing replaces it.
        // Field 1 is the command box.
        Launcher.play("click 0", "press ctrl+a", "type Warp hub", "click 1", "type /warp hub");
        click("Save");
        // With no keys yet, the new key takes the first slot, 0.
        assertEquals(0, settings.commandKeys.getFirst().keySlot);
        assertTrue(text().stream().anyMatch(line -> line.contains(" Warp hub — ") && line.endsWith(": /warp hub")));
        // Slots 1 to 11 bring the total to twelve. The reopened manager then greys out Add, which
        // the dump marks with a trailing " inactive".
        for (int slot = 1; slot < 12; slot++) {
            settings.commandKeys.add(new CommandKeyDefinition(null, "Key " + slot, "/warp hub", true, slot));
        }
        Launcher.play("close", "/sl commands");
        assertTrue(widget("Add command key").endsWith(" inactive"));
        // Deleting the first row drops the count to 11, and Add becomes active again without
        // reopening the screen.
        click("Delete");
        assertEquals(11, settings.commandKeys.size());
        assertFalse(widget("Add command key").endsWith(" inactive"));
    }

    @Test
    void boundSlotSendsItsCommandOrChatLine() {
        settings.commandKeys.add(new CommandKeyDefinition(null, "Warp hub", "/warp hub", true, 0));
        Launcher.play("/sl commands");
        click("Edit");
        // Clicking the "Key: " button arms key capture, and the next press, G, becomes the
        // binding.
        click("Key: ");
        Launcher.play("press g");
        click("Save");
        // G is pressed after the screen closes. The command goes out and the "Sent" notice appears
        // in the following "hud" read.
        List<String> sent = Launcher.play("close", "press g", "hud");
        assertTrue(sent.contains("[to server] /warp hub") && sent.contains("[hud] SkyLume → Sent Warp hub"), sent.toString());
        // A line without a leading slash goes out as a chat line. The key reads its definition
        // when pressed, so the edit needs no save.
        settings.commandKeys.getFirst().command = "hello all";
        assertTrue(Launcher.play("key command_slot_1").contains("[to server] hello all"));
        settings.commandKeys.getFirst().enabled = false;
        // A disabled definition keeps its binding but sends nothing.
        assertTrue(Launcher.play("key command_slot_1").stream().noneMatch(line -> line.startsWith("[to server]")));
    }

    @Test
    void aliasManagerAddsEditsTogglesDeletesAndRestoresOnlyMissingPresets() {
        Launcher.play("/sl aliases");
        click("Add alias");
        // Field 1 is the alias and field 2 the command. "/d h" holds a space, so the next Save
        // rejects it with the format hint.
        Launcher.play("click 1", "type /d h", "click 2", "press ctrl+a", "type /warp dungeon_hub");
        click("Save");
        assertTrue(shows("Use /letters_numbers and enter one server command."));
        // The alias is fixed, but the command loses its leading slash, so Save still stores
        // nothing. "/DH" later shows as "/dh", so aliases are lower-cased.
        Launcher.play("click 1", "press ctrl+a", "type /DH", "click 2", "press ctrl+a", "type warp dungeon_hub");
        click("Save");
        assertTrue(settings.commandAliases.isEmpty());
        Launcher.play("click 2", "press ctrl+a", "type /warp dungeon_hub");
        click("Save");
        // The row label joins the default name, the alias and the command, and clicking it reopens
        // the editor.
        click("New command alias — /dh → /warp dungeon_hub");
        Launcher.play("click 0", "press ctrl+a", "type Dungeon hub");
        click("Save");
        // The first "ON" label is this alias's toggle, and clicking it disables the alias.
        click("ON");
        assertEquals("Dungeon hub", settings.commandAliases.getFirst().name);
        assertFalse(settings.commandAliases.getFirst().enabled);
        // Restore adds only presets whose alias is missing. "dh" already exists, so four are added
        // and "dh" is not duplicated.
        click("Restore warp presets");
        assertEquals(List.of("dh", "gd", "dwarven", "park", "barn"), aliases());
        // Delete on the first row removes the user's "dh", which leaves the four presets.
        click("Delete");
        assertEquals(List.of("gd", "dwarven", "park", "barn"), aliases());
    }

    @Test
    void typedOrKeyedAliasSendsItsCommand() {
        settings.commandAliases.addAll(CommandAliasPresets.createDefaults());
        settings.commandAliases.add(new CommandAliasDefinition(null, "Profile", "pv", "/viewprofile {args}", true, false));
        settings.commandKeys.add(new CommandKeyDefinition(null, "Dungeon hub", "/dh", true, 0));
        // One key press and three typed lines give four server commands. The key's "/dh" expands
        // like typed input. Extra words after an alias are appended, as in "/dh now". "{args}"
        // takes the words in its place, as in "/pv Alex".
        List<String> sent = Launcher.play("key command_slot_1", "/dh", "/dh now", "/pv Alex", "tick", "hud");
        assertEquals(List.of("[to server] /warp dungeon_hub", "[to server] /warp dungeon_hub", "[to server] /warp dungeon_hub now",
                "[to server] /viewprofile Alex"), sent.stream().filter(line -> line.startsWith("[to server]")).toList());
        assertTrue(sent.contains("[hud] SkyLume → /pv → /viewprofile Alex"), sent.toString());
    }

    @Test
    void enabledAliasesJoinTheServerTreeAndARemovedOneLeavesIt() throws CommandSyntaxException {
        settings.commandAliases.addAll(CommandAliasPresets.createDefaults());
        // Index 1 of the presets is "gd", so with it disabled only "dh" and "dwarven" match "/d".
        settings.commandAliases.get(1).enabled = false;
        // The leave, join and tick come before the suggestion, so the aliases are read from the
        // freshly received server command tree.
        assertEquals(List.of("[suggest] dh", "[suggest] dwarven"), Launcher.play("leave", "join", "tick", "suggest /d"));
        CommandNode<ClientSuggestionProvider> root = Minecraft.getInstance().getConnection().getCommands().getRoot();
        // Each alias node has an "arguments" child whose type reads "two words" whole, so
        // everything after the alias stays one argument.
        ArgumentCommandNode<?, ?> arguments = (ArgumentCommandNode<?, ?>) root.getChild("dh").getChild("arguments");
        assertEquals("two words", arguments.getType().parse(new StringReader("two words")));
        Launcher.play("/sl aliases");
        // The first row is "dh". Deleting it and closing the screen removes its node and leaves
        // only "dwarven".
        click("Delete");
        assertEquals(List.of("[suggest] dwarven"), Launcher.play("close", "suggest /d"));
    }

    @Test
    void quickAccessButtonIsAddedEditedDisabledAndDeleted() {
        Launcher.play("key open_quick_access");
        click("Add");
        // Fields 0, 3 and 4 are name, tooltip and command. The command is left empty, so Save must
        // refuse.
        Launcher.play("click 0", "press ctrl+a", "type Garden", "click 3", "type Visit the garden");
        click("Save");
        assertTrue(shows("Enter a command to send."));
        Launcher.play("click 4", "type /warp garden");
        click("Save");
        // Clicking the row labelled with the button's name reopens its editor.
        click("Garden");
        Launcher.play("click 4", "press ctrl+a", "type /warp barn");
        click("Save");
        QuickAccessButtonDefinition button = settings.quickAccessButtons.getFirst();
        assertEquals(List.of("Garden", "Visit the garden", "/warp barn"), List.of(button.name, button.tooltip, button.command));
        click("ON");
        assertFalse(settings.quickAccessButtons.getFirst().enabled);
        click("Delete");
        assertTrue(settings.quickAccessButtons.isEmpty());
    }

    @Test
    void iconPickerCyclesSearchesPagesAndFillsTheEditor() {
        Launcher.play("/sl quick-access");
        click("Add");
        click("Choose icon");
        // The starting category fits 20 icons on one page. Clicking the category button cycles to
        // a list of 91.
        assertTrue(shows("Page 1 of 1 (20 icons)"));
        click("Category: Popular");
        // In a smaller window (480x270 GUI) every icon no longer fits on one page.
        Minecraft.getInstance().screen.init(480, 270);
        assertTrue(shows("Page 1 of 2 (91 icons)"));
        click("Next");
        assertTrue(shows("Page 2 of 2 (91 icons)"));
        // Field 0 is the search box. "SWORD" narrows the list to three icons and returns to page
        // 1.
        Launcher.play("click 0", "type SWORD");
        assertTrue(shows("Page 1 of 1 (3 icons)"));
        // The first cell of the grid.
        Launcher.play("click 37,99");
        // Picking a cell closes the picker and writes the icon id into an EditBox of the editor.
        assertTrue(widget("minecraft:diamond_sword").contains(" EditBox "));
    }

    @Test
    void inventoryDrawsEnabledButtonsThatSendTheirCommand() {
        settings.quickAccessButtons.add(new QuickAccessButtonDefinition(null, "Garden", "minecraft:melon_slice",
                "Visit the garden", "/warp garden", 180, 0));
        settings.quickAccessButtons.add(new QuickAccessButtonDefinition(null, "Barn", "minecraft:wheat", "", "/warp barn", 180, 24));
        // Only enabled buttons are drawn, so the frame holds the melon slice item and not the
        // wheat.
        settings.quickAccessButtons.getLast().enabled = false;
        Launcher.play("press e");
        assertEquals(List.of("minecraft:melon_slice"), frame().stream().filter(drawn -> drawn.kind().equals("item"))
                .map(GuiGraphicsExtractor.Drawn::text).toList());
        // The 176x166 panel centred in 640x360 has its corner at 232,97. Adding the stored 180,0
        // gives 412,97, which is 11 px up and left of FIRST_BUTTON.
        assertTrue(Launcher.play("click " + FIRST_BUTTON, "tick").contains("[to server] /warp garden"));
        // After the click the screen text shows the button's name, tooltip and command, and the
        // sent notice.
        assertTrue(shows("Garden") && shows("Visit the garden") && shows("/warp garden") && shows("SkyLume → Sent Garden"), text().toString());
        // Leaving closes the inventory; put back, a click there cannot send.
        Screen inventory = Minecraft.getInstance().screen;
        Launcher.play("leave");
        Minecraft.getInstance().setScreen(inventory);
        // The join after the click shows that reconnecting does not replay the refused click.
        assertTrue(Launcher.play("click " + FIRST_BUTTON, "join", "tick").stream().noneMatch(line -> line.startsWith("[to server]")));
        assertTrue(shows("SkyLume → Join a server to use Quick Access buttons."));
    }

    @Test
    void arrangeDragsAButtonAndResetsPositions() {
        settings.quickAccessButtons.add(new QuickAccessButtonDefinition(null, "Garden", "minecraft:melon_slice", "", "/warp garden", 180, 0));
        Launcher.play("/sl quick-access");
        click("Arrange");
        // The drag from 423,108 to 500,200 moves the mouse by 77,92, and the stored offset moves
        // by the same amount, from 180,0 to 257,92.
        Launcher.play("drag " + FIRST_BUTTON + " 500,200");
        QuickAccessButtonDefinition button = settings.quickAccessButtons.getFirst();
        assertEquals(List.of(257, 92), List.of(button.x, button.y));
        click("Reset positions");
        // Reset puts the button back at the default 180,0.
        assertEquals(List.of(180, 0), List.of(button.x, button.y));
    }

    private List<String> aliases() {
        return settings.commandAliases.stream().map(alias -> alias.alias).toList();
    }

    /** Clicks the first listed widget whose label starts with the text. */
    private static void click(String label) {
        String line = widget(label);
        // A widget line reads "[screen] #N Type \"label\"…", and the digits between '#' and the
        // next space are sent as a numeric click.
        Launcher.play("click " + line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#'))));
    }

    /** The first listed widget whose label starts with the text. */
    private static String widget(String label) {
        // The regex keeps only widget lines with a quoted label, so "[screen] text" lines are
        // never matched. No match fails with the label named.
        return Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] #\\d+ \\S+ \".*")
                && entry.substring(entry.indexOf('"') + 1).startsWith(label)).findFirst().orElseThrow(() ->
                new AssertionError("no widget " + label));
    }

    private static List<String> text() {
        return Launcher.play("screen").stream().filter(line -> line.startsWith("[screen] text ")).toList();
    }

    private static boolean shows(String text) {
        // Requiring a space before the text makes it match whole trailing words, not the tail of a
        // longer word.
        return text().stream().anyMatch(line -> line.endsWith(" " + text));
    }

    /** One frame of the open screen with everything it drew. */
    private static List<GuiGraphicsExtractor.Drawn> frame() {
        Screen screen = Minecraft.getInstance().screen;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The screen draws at mouse 0,0 and partial tick 1.0 into an extractor that records each
        // draw.
        screen.extractRenderStateWithTooltipAndSubtitles(graphics, 0, 0, 1.0F);
        // The Fabric after-extract event is fired by hand, so drawing added by its listeners lands
        // in the frame along with the screen's own.
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, 0, 0, 1.0F);
        return graphics.drawn();
    }
}
