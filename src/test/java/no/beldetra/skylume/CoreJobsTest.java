/*
 * Plays the mod's core features end to end through the console host. These are the config screen
 * and its search, HUD widgets and their editors, local feedback, the calculator, tooltip
 * scrolling, ping and TPS tracking, location updates, cursor retention, the developer sandbox,
 * coordinate copying, sprint toggling and key mappings. Every test starts with no screen,
 * collapsed settings groups and a freshly joined server. Tests mix Launcher.play actions with
 * direct calls on the mod's static trackers. They check the host's output lines, the shared
 * SkyLumeSettings or settings.json.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import com.mojang.blaze3d.platform.InputConstants;

import host.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundPingPacket;
import net.minecraft.network.protocol.ping.ServerboundPingRequestPacket;
import net.minecraft.util.Util;

import no.beldetra.skylume.mixin.ClientCommonPacketObservationMixin;
import no.beldetra.skylume.network.NetworkStatusColours;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The core jobs, played through the console host as a player would. */
class CoreJobsTest {
    @BeforeEach
    void freshConnection() {
        // Closing any open screen first lets keys and clicks reach the game rather than a leftover
        // screen.
        Minecraft.getInstance().setScreen(null);
        // Every settings group starts collapsed, whatever an earlier class or run left in settings.json.
        SkyLumeSettings.get().configAccordions.clear();
        // Leave and join give each test a new connection, so sent-packet counts and network
        // readings start over.
        Launcher.play("leave", "join");
    }

    @Test
    void configScreenOpensFromEveryEntryAndSavesAChangedOption() throws IOException {
        // Every entry, including the unknown subcommand "/sl xyz" and the Mod Menu hook, must
        // reach the config screen. The screen is cleared before each entry so it opens afresh.
        for (String line : List.of("/sl", "/skylume", "/sl config", "/sl xyz", "modmenu")) {
            Minecraft.getInstance().setScreen(null);
            Launcher.play(line);
            assertInstanceOf(SkyLumeConfigScreen.class, Minecraft.getInstance().screen, line);
        }
        boolean before = SkyLumeSettings.get().showTpsWidget;
        // HUD and then Widgets expand the groups down to the TPS toggle, and clicking the toggle
        // flips the option.
        click("HUD");
        click("Widgets");
        click("TPS: ");
        Launcher.play("tick");
        click("Save Changes");
        // Save must change both the live setting and the JSON file.
        assertEquals(!before, SkyLumeSettings.get().showTpsWidget);
        assertTrue(Files.readString(settingsFile()).contains("\"showTpsWidget\": " + !before));
    }

    @Test
    void searchFiltersOptionsAndFocusesTheBestTab() {
        // The magnifier sits at the top right of the category panel.
        List<String> screen = Launcher.play("/sl", "click 550,55", "type ping", "screen");
        // Category rows are TreeButtons with a match count in brackets. HUD comes first because
        // Ping lives there.
        List<String> tree = screen.stream().filter(line -> line.contains(" TreeButton ")).toList();
        assertTrue(tree.get(0).contains("\"HUD ("), tree.toString());
        assertTrue(screen.stream().anyMatch(line -> line.contains("\"Ping: ")));
        // Sprint status does not match "ping", so it is filtered out.
        assertTrue(screen.stream().noneMatch(line -> line.contains("\"Sprint status: ")));
    }

    @Test
    void hudShowsEnabledWidgetsAndTheToggleKeyHidesThem() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.showWidgetHud = true;
        settings.showSprintWidget = settings.showPingWidget = settings.showTpsWidget = true;
        settings.showClockWidget = settings.showCoordinatesWidget = settings.showCookieWidget = true;
        // pos places the player. The XYZ widget shows 12.5 as 13 and -3.5 as -4. Ping reads N/A
        // because no pong has arrived, and TPS starts at 20.
        List<String> hud = Launcher.play("pos 12.5 70 -3.5", "hud");
        for (String widget : List.of("Sprint: ", "Ping: N/A", "TPS: 20", "XYZ: 13 / 70 / -4", "Cookie: ")) {
            assertTrue(hud.stream().anyMatch(line -> line.contains(widget)), widget + " in " + hud);
        }
        List<String> hidden = Launcher.play("key toggle_hud", "tick 4", "hud");
        // The toggle key hides every widget and posts a notice. Pressing it again brings them
        // back.
        assertTrue(hidden.contains("[hud] SkyLume → HUD widgets hidden"), hidden.toString());
        assertTrue(hidden.stream().noneMatch(line -> line.contains("Sprint: ")));
        List<String> shown = Launcher.play("key toggle_hud", "tick 4", "hud");
        assertTrue(shown.contains("[hud] SkyLume → HUD widgets shown") && shown.stream().anyMatch(line -> line.contains("Sprint: ")));
    }

    @Test
    void hudEditorSelectsDragsAndScalesAWidget() throws IOException {
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.showWidgetHud = settings.showTpsWidget = true;
        // Away from the dungeon panels the editor always previews at the top left.
        settings.tpsLayout = new SkyLumeSettings.WidgetLayout(300, 200, 1.0F);
        // The TPS layout's corner is 300,200, so a click 5 px inside at 305,205 selects it.
        List<String> selected = Launcher.play("/sl gui", "click 305,205", "screen");
        assertTrue(selected.stream().anyMatch(line -> line.endsWith(" Selected: TPS")), selected.toString());
        // The drag moves the widget by +100,-100 towards 400,100, and one scroll notch up enlarges
        // it.
        Launcher.play("drag 305,205 405,105", "scroll 1");
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().tpsLayout;
        // Loose bounds around the expected 400,100.
        assertTrue(layout.x > 380 && layout.y < 120, layout.x + "," + layout.y);
        assertTrue(layout.scale > 1.0F);
        // The editor writes the new position to settings.json without a separate Save.
        assertTrue(Files.readString(settingsFile()).contains("\"x\": " + layout.x));
    }

    @Test
    void feedbackNoticeCountsRepeatsAndItsEditorMovesAndScalesTheSample() {
        SkyLumeSettings.get().showLocalFeedback = true;
        // Two presses before the HUD read merge into one notice with a "×2" count instead of two
        // lines.
        assertTrue(Launcher.play("key clear_storage_index", "key clear_storage_index", "tick 4", "hud")
                .contains("[hud] SkyLume → Storage index cleared  ×2"));
        SkyLumeSettings.get().localFeedbackLayout = new SkyLumeSettings.WidgetLayout(-1, -1, 1.0F);
        Launcher.play("/sl");
        click("QoL");
        click("Local feedback");
        click("Move local feedback");
        assertInstanceOf(LocalFeedbackPositionEditorScreen.class, Minecraft.getInstance().screen);
        // The sample sits centred, 96 px above the bottom of the 640x360 screen.
        Launcher.play("drag 320,274 320,124", "scroll 1");
        SkyLumeSettings.WidgetLayout layout = SkyLumeSettings.get().localFeedbackLayout;
        // The drag moves the sample up 150 px from y 274, so its stored y ends below 140. One
        // scroll notch raises the scale from 1.0 to 1.05.
        assertTrue(layout.y >= 0 && layout.y < 140, "y " + layout.y);
        assertEquals(1.05F, layout.scale, 0.001F);
    }

    @Test
    void calculatorEvaluatesAndReportsBadInput() {
        // Multiplication binds first, so 2+3*4 is 2+12 = 14.
        assertTrue(Launcher.play("/sl calc", "type 2+3*4", "press enter", "screen").stream()
                .anyMatch(line -> line.endsWith(" = 14")));
        // A comma works as a decimal point, so (1,5+1)*2 is 2.5*2 = 5.
        assertTrue(Launcher.play("/sl calculator", "type (1,5+1)*2", "press enter", "screen").stream()
                .anyMatch(line -> line.endsWith(" = 5")));
        // A trailing operator cannot be parsed, so the screen shows the error line instead of a
        // result.
        assertTrue(Launcher.play("/sl calc", "type 2+", "press enter", "screen").stream()
                .anyMatch(line -> line.endsWith(" Cannot calculate that expression")));
    }

    @Test
    void wheelShiftWheelAndKeysMoveALongTooltipAndResetRestoresIt() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.tooltipMovementEnabled = settings.tooltipHorizontalMovement = true;
        settings.tooltipMoveOnlyWhenClipped = true;
        settings.tooltipSmoothMovement = false;
        // Speed 12 makes one wheel notch move 12 px. Moving only when clipped leaves short
        // tooltips still.
        settings.tooltipMovementSpeed = 12;
        Launcher.play("container Chest 3 0=diamond");
        List<ClientTooltipComponent> lines = new ArrayList<>();
        // Fifty lines of over a hundred characters each make a tooltip too tall and too wide for
        // the screen, so it can move on both axes.
        IntStream.range(0, 50).forEach(index -> lines.add(ClientTooltipComponent.create(
                Component.literal("line " + index + " " + "wide text ".repeat(11)).getVisualOrderText())));
        assertEquals(new ScrollableTooltipState.Offset(0, 0), drawTooltip(lines));
        // The wheel reaches the tooltip through the screen's scroll event, as in the game.
        Launcher.play("scroll -2");
        // Two notches down give a y offset of -24, 12 px each.
        assertEquals(new ScrollableTooltipState.Offset(0, -24), drawTooltip(lines));
        Launcher.play("scroll -1 shift");
        // Shift turns the wheel sideways, so one notch gives x -12.
        assertEquals(new ScrollableTooltipState.Offset(-12, -24), drawTooltip(lines));
        Launcher.play("key tooltip_move_down");
        // The move-down key steps 6 px, taking y from -24 to -18.
        assertEquals(new ScrollableTooltipState.Offset(-12, -18), drawTooltip(lines));
        Launcher.play("key tooltip_reset");
        // Reset clears both axes back to 0,0.
        assertEquals(new ScrollableTooltipState.Offset(0, 0), drawTooltip(lines));
        // A short tooltip fits, so the wheel is left to the screen.
        List<ClientTooltipComponent> shortLines = List.of(ClientTooltipComponent.create(Component.literal("Rune").getVisualOrderText()));
        // The short tooltip is drawn before the scroll, so the scroll is judged against it rather
        // than the long one.
        drawTooltip(shortLines);
        Launcher.play("scroll -2");
        assertEquals(new ScrollableTooltipState.Offset(0, 0), drawTooltip(shortLines));
    }

    @Test
    void pingRequestsGoOutEveryTwentyOneTicksAndPongAndTickPacketsFillTheWidgets() throws ReflectiveOperationException {
        SkyLumeSettings.get().showPingWidget = true;
        // Three requests go out in 43 ticks, one every 21 ticks.
        Launcher.play("tick 43");
        assertEquals(3, Minecraft.getInstance().getConnection().sentPackets().stream()
                .filter(ServerboundPingRequestPacket.class::isInstance).count());
        // With no pong yet, ping reads N/A.
        assertEquals("N/A", NetworkStatsTracker.pingText());
        // What the packet mixin passes on for a pong 60 ms after its request; the ping mixin's
        // handler (not woven) gets ten server ticks a second.
        NetworkStatsTracker.observePingResponse(Util.getMillis() - 60, Util.getMillis());
        // The handler is found by reflection and made accessible so the test can call it on the
        // mixin class directly.
        Method serverTick = ClientCommonPacketObservationMixin.class.getDeclaredMethod("skylume$serverTick",
                ClientboundPingPacket.class, CallbackInfo.class);
        serverTick.setAccessible(true);
        for (int tick = 0; tick < 12; tick++) {
            // Each call takes an empty anonymous subclass as the receiver and a fresh
            // CallbackInfo. Two client ticks per call give 12 server ticks in 24 client ticks, ten
            // a second against twenty, so TPS must read below 20.
            serverTick.invoke(new ClientCommonPacketObservationMixin() {
            }, new ClientboundPingPacket(tick), new CallbackInfo("handlePing", false));
            Launcher.play("tick 2");
        }
        assertEquals("60 ms", NetworkStatsTracker.pingText());
        // A 60 ms ping gets the good colour.
        assertEquals(NetworkStatusColours.GOOD, NetworkStatsTracker.pingColour());
        assertTrue(Integer.parseInt(NetworkStatsTracker.tpsText()) < 20, NetworkStatsTracker.tpsText());
        assertNotEquals(NetworkStatusColours.GOOD, NetworkStatsTracker.tpsColour());
        // Leaving and one tick reset both readings to N/A.
        Launcher.play("leave", "tick");
        assertEquals("N/A", NetworkStatsTracker.pingText());
        assertEquals("N/A", NetworkStatsTracker.tpsText());
    }

    @Test
    void hypixelLocationUpdateSetsTheIslandAndLeavingClearsIt() {
        // A SKYBLOCK update marks the player as in SkyBlock, with the island "hub".
        Launcher.play("location mini1A SKYBLOCK hub hub");
        assertTrue(SkyBlockLocationClient.inSkyBlock());
        assertEquals("hub", SkyBlockLocationClient.island());
        // A BEDWARS update keeps the player on Hypixel but takes them out of SkyBlock.
        Launcher.play("location lobby3 BEDWARS lobby");
        assertTrue(SkyBlockLocationClient.inHypixel() && !SkyBlockLocationClient.inSkyBlock());
        Launcher.play("location mini1A SKYBLOCK hub hub", "leave");
        // Leaving clears both flags, even from SkyBlock.
        assertTrue(!SkyBlockLocationClient.inSkyBlock() && !SkyBlockLocationClient.inHypixel());
    }

    @Test
    void menuCursorComesBackWhenTheNextMenuOpensWithinTheTimeout() throws InterruptedException {
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.rememberMenuCursorPosition = true;
        settings.cursorRestoreTimeoutMillis = 100;
        // The mouse mixin reports the grab as a menu closes and the release as the next opens.
        CursorPositionRetention.beforeMouseGrab(300, 200);
        CursorPositionRetention.afterMouseGrab(960, 540);
        // The release comes within the 100 ms timeout, so the cursor goes back to the recorded x
        // 300 instead of the centre 960.
        assertEquals(300, CursorPositionRetention.afterMouseRelease(960, 540).x());
        CursorPositionRetention.beforeMouseGrab(300, 200);
        CursorPositionRetention.afterMouseGrab(960, 540);
        // After 150 ms the 100 ms timeout has passed, so no position is returned.
        Thread.sleep(150);
        assertNull(CursorPositionRetention.afterMouseRelease(960, 540));
    }

    @Test
    void developerSandboxLoadsMockStateIntoThePartyScreenAndRestoresIt() {
        Launcher.play("/sl");
        click("Developer");
        click("Local test sandbox");
        click("Open Developer Test Sandbox");
        click("Load Full Demo");
        // Load Full Demo fills the mock state, which the sandbox reports as five party members.
        assertTrue(screenText().stream().anyMatch(line -> line.contains("SANDBOX ACTIVE  |  Party members: 5")));
        click("Open Party Manager");
        // The party screen reads the mock state, so a demo member is listed.
        assertTrue(screenText().stream().anyMatch(line -> line.endsWith(" LumeMage")));
        Launcher.play("close");
        click("Restore Real State");
        // Restore Real State drops the mock data, and the count returns to zero.
        assertTrue(screenText().stream().anyMatch(line -> line.contains("Sandbox inactive  |  Party members: 0")));
    }

    @Test
    void copyCoordinatesPutsTheBlockPositionOnTheClipboardAndInChat() {
        // Copying floors to the block position, so 12.7 becomes 12 and -29.8 becomes -30.
        assertEquals(List.of("[clipboard] X: 12, Y: 64, Z: -30", "[chat] SkyLume → Copied coordinates: X: 12, Y: 64, Z: -30"),
                Launcher.play("pos 12.7 64 -29.8", "key copy_coordinates"));
    }

    @Test
    void sprintToggleWorksInSingleplayerAndIsBlockedWithItsMessageInMultiplayer() {
        // V is bound only for this test and unbound in finally. resetMapping rebuilds the key
        // lookup after each change.
        SkyLumeClient.TOGGLE_SPRINT_KEY.setKey(InputConstants.getKey("key.keyboard.v"));
        KeyMapping.resetMapping();
        SkyLumeSettings.get().sprintToggled = false;
        try {
            Launcher.play("leave", "join singleplayer");
            assertTrue(Launcher.play("press v", "tick 4", "hud").contains("[hud] SkyLume → Toggle sprint on"));
            assertTrue(Minecraft.getInstance().player.isSprinting());
            Launcher.play("leave", "join");
            assertTrue(Launcher.play("press v", "tick 4", "hud")
                    .contains("[hud] SkyLume → Toggle sprint is only available in singleplayer"));
            // In multiplayer the toggle is refused and the stored sprint state stays false.
            assertFalse(SkyLumeSettings.get().sprintToggled);
        } finally {
            SkyLumeClient.TOGGLE_SPRINT_KEY.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
    }

    @Test
    void keyMappingsOpenTheirScreensAndWaitWhileOneIsOpen() {
        // Each pair holds a key mapping name and the simple class name of the screen it must open.
        for (String[] key : new String[][] {{"open_gui_editor", "GuiEditorScreen"}, {"open_party_templates", "PartyTemplatesScreen"},
                {"open_quick_access", "QuickAccessManagerScreen"}, {"open_carry_tracker", "CarryServiceScreen"},
                {"open_calculator", "CalculatorScreen"}, {"open_waypoints", "WaypointManagerScreen"},
                {"open_storage_search", "StorageOverviewScreen"}}) {
            Minecraft.getInstance().setScreen(null);
            Launcher.play("key " + key[0]);
            assertEquals(key[1], Minecraft.getInstance().screen.getClass().getSimpleName());
        }
        // With a screen open the other keys wait; the clipboard stays as it was.
        assertEquals(List.of(), Launcher.play("key copy_coordinates"));
    }

    private static ScrollableTooltipState.Offset drawTooltip(List<ClientTooltipComponent> lines) {
        // The tooltip is laid out at mouse 12,20, and the offset it would be drawn with is
        // returned.
        return ScrollableTooltipState.beforeRender(Minecraft.getInstance().font, lines, 12, 20);
    }

    /** Clicks the first listed widget whose label starts with the text. */
    private static void click(String label) {
        // Only lines with a quoted label are widgets. The first whose label starts with the text
        // is clicked by the index after '#', and no match fails with the label named.
        String line = Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] #\\d+ \\S+ \".*")
                && entry.substring(entry.indexOf('"') + 1).startsWith(label)).findFirst().orElseThrow(() ->
                new AssertionError("no widget " + label));
        Launcher.play("click " + line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#'))));
    }

    private static List<String> screenText() {
        return Launcher.play("screen").stream().filter(line -> line.startsWith("[screen] text ")).toList();
    }

    private static Path settingsFile() {
        // The file the mod writes under the Fabric config directory, read back to check that saves
        // reached disk.
        return FabricLoader.getInstance().getConfigDir().resolve("skylume/settings.json");
    }
}
