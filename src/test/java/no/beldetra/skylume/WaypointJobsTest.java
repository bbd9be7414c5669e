/*
 * Plays the waypoint features through the console host. It covers the manager screen with its
 * filter, row actions, undo and history; adding by command and by the here and crosshair keys;
 * shared waypoints from chat and the party share cooldown; the edit and groups screens; the world
 * frame; expiry, reach and survival across leaving; and clipboard import and export. Each test
 * starts with no screen, a fresh connection with the player at 0 70 0, and no waypoints or groups
 * in WaypointClientService. Results are read from the service's snapshot or from the host's screen
 * lines, and click presses a widget by finding its label in those lines.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.ClickEvent;

import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointGroup;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointSource;
import no.beldetra.skylume.waypoints.WaypointStore;
import no.beldetra.skylume.waypoints.WaypointType;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The waypoint jobs, played through the console host as a player would. */
class WaypointJobsTest {
    /**
     * Height of the first row in the manager list; clicking at 100 across and this height selects
     * the first waypoint.
     */
    private static final int FIRST_ROW = 100;

    @BeforeEach
    void freshConnection() {
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join", "pos 0 70 0");
        // clear(true) and deleting every group remove what earlier tests left in the shared
        // service.
        WaypointClientService.service().clear(true);
        WaypointClientService.service().snapshot().groups().forEach(group -> WaypointClientService.service().deleteGroup(group.id));
    }

    @Test
    void managerOpensAndActsOnTheSelectedRow() {
        // Alpha is temporary and Beta permanent; the key only has to open the manager.
        Launcher.play("/sl w 100 64 100 Alpha", "/sl w 200 64 200 Beta perm", "key open_waypoints");
        assertInstanceOf(WaypointManagerScreen.class, Minecraft.getInstance().screen);
        Launcher.play("close", "/sl w", "click 0", "type bet");
        // "click 0" focuses the search field, and "bet" keeps only Beta.
        assertTrue(text().stream().anyMatch(line -> line.endsWith(" Beta")) && text().stream().noneMatch(line -> line.endsWith(" Alpha")));
        Launcher.play("close", "/sl w");
        click("Filter: ALL");
        // One press steps the filter from ALL to VISIBLE.
        assertTrue(text().stream().anyMatch(line -> line.endsWith("Filter: VISIBLE")));
        // Selecting the first row picks Alpha, which the row buttons then act on.
        Launcher.play("click 100," + FIRST_ROW);
        click("Hide / show");
        assertFalse(named("Alpha").visible);
        click("Permanent");
        assertEquals(WaypointType.PERMANENT, named("Alpha").type);
        click("Delete");
        assertTrue(names().equals(List.of("Beta")));
        click("Undo");
        // Undo puts Alpha back after Beta, not in its old place.
        assertEquals(List.of("Beta", "Alpha"), names());
        click("History");
        assertTrue(text().stream().anyMatch(line -> line.contains("Deleted — Alpha")));
    }

    @Test
    void hereAddsAtThePlayerWithTheSettingsLook() {
        // The command makes a permanent Home at the player's 5 70 5; the key adds a temporary one
        // named Waypoint there as well.
        Launcher.play("pos 5 70 5", "/sl w here Home perm", "key add_waypoint_here");
        SkyLumeSettings settings = SkyLumeSettings.get();
        Waypoint home = named("Home");
        assertEquals(new WaypointPosition(5, 70, 5), home.position());
        assertEquals(WaypointType.PERMANENT, home.type);
        assertEquals(settings.waypointPermanentColor, home.color);
        // Colour, beacon and reached radius come from the settings for the waypoint's type.
        assertEquals(settings.waypointBeaconByDefault, home.beacon);
        assertEquals(settings.waypointReachedRadius, home.reachedRadius);
        Waypoint temporary = named("Waypoint");
        assertEquals(WaypointType.TEMPORARY, temporary.type);
        assertEquals(settings.waypointTemporaryColor, temporary.color);
        // A temporary waypoint from the key expires at a future time and also on a zone change.
        assertTrue(temporary.expiresAt > System.currentTimeMillis() && temporary.expireOnZoneChange);
    }

    @Test
    void coordinatesAddAWaypointAndNonsenseShowsTheUsage() {
        Launcher.play("/sl w 12 64 -30 Mine");
        assertEquals(new WaypointPosition(12, 64, -30), named("Mine").position());
        assertEquals(WaypointType.TEMPORARY, named("Mine").type);
        // The usage notice appears in the HUD after two ticks, and no waypoint is added.
        List<String> hud = Launcher.play("/sl w nonsense", "tick 2", "hud");
        assertTrue(hud.stream().anyMatch(line -> line.contains("Use /sl w <x> <y> <z> [name] [perm]")), hud.toString());
        assertEquals(List.of("Mine"), names());
    }

    @Test
    void crosshairKeyAddsAtTheHitOrAtThePlayer() {
        // Looking at 12 70 -5 places the first waypoint at the hit; after "look" clears the target
        // and the player moves, the same key falls back to the player's position and the name
        // Waypoint.
        Launcher.play("pos 0 64 0", "look 12 70 -5", "key add_waypoint_crosshair", "look", "pos 60 70 60", "key add_waypoint_crosshair");
        assertEquals(new WaypointPosition(12, 70, -5), named("Crosshair waypoint").position());
        assertEquals(WaypointType.TEMPORARY, named("Crosshair waypoint").type);
        assertEquals(new WaypointPosition(60, 70, 60), named("Waypoint").position());
    }

    @Test
    void clearRemovesEverythingAndTheManagerUndoBringsItBack() {
        Launcher.play("/sl w 100 64 100 One", "/sl w 200 64 200 Two perm", "/sl w clear");
        assertTrue(names().isEmpty());
        Launcher.play("/sl w");
        click("Undo");
        // One undo brings back both waypoints the clear removed, in their old order.
        assertEquals(List.of("One", "Two"), names());
    }

    @Test
    void sharedCommandAddsOnePartyWaypointPerShare() {
        // The same share played twice must add only one waypoint.
        List<String> hud = Launcher.play("/sl w shared 10 70 10 Alex", "/sl w shared 10 70 10 Alex", "tick", "hud");
        assertTrue(hud.stream().anyMatch(line -> line.contains("Added a temporary shared waypoint.")), hud.toString());
        assertEquals(List.of("Shared by Alex"), names());
        Waypoint shared = named("Shared by Alex");
        assertEquals(WaypointType.PARTY, shared.type);
        assertEquals(WaypointSource.CHAT, shared.source);
        assertEquals("Alex", shared.senderName);
        assertTrue(shared.expireOnZoneChange);
        // A party waypoint lives waypointPartyTtlSeconds from creation, counted in milliseconds,
        // so a setting of 60 gives 60000.
        assertEquals(SkyLumeSettings.get().waypointPartyTtlSeconds * 1000L, shared.expiresAt - shared.createdAt);
    }

    @Test
    void shareSendsToThePartyOnceInsideTheCooldown() {
        Launcher.play("pos 5 70 5", "/sl w 5 70 5 Near perm", "/sl w");
        Launcher.play("click 100," + FIRST_ROW);
        // Share in the manager sends first, which starts the cooldown.
        click("Share");
        List<String> sent = Launcher.play("close", "key share_nearest_waypoint", "tick", "hud");
        // A key press inside the cooldown sends nothing to the server and shows the cooldown
        // notice instead.
        assertTrue(sent.stream().noneMatch(line -> line.startsWith("[to server]")), sent.toString());
        assertTrue(sent.stream().anyMatch(line -> line.contains("Waypoint sharing is on cooldown.")), sent.toString());
        // After reconnecting, the key sends the nearest waypoint as a /pc line with its
        // coordinates and name.
        List<String> again = Launcher.play("leave", "join", "key share_nearest_waypoint");
        assertTrue(again.contains("[to server] /pc SkyLume waypoint: x: 5, y: 70, z: 5 - Near"), again.toString());
    }

    @Test
    void chatCoordinatesClickAddsTheSharedWaypoint() {
        Launcher.play("recv §9Party §8> §b[MVP+] Alex§f: SkyLume waypoint: x: 1, y: 2, z: 3 - Home");
        ChatComponent chat = Minecraft.getInstance().gui.getChat();
        // The decorator puts a click event on the received line; the command carries only the
        // sender name, without formatting codes or rank.
        ClickEvent click = chat.skylume$getAllMessages().getFirst().content().getStyle().getClickEvent();
        assertEquals(new ClickEvent.RunCommand("/sl w shared 1 2 3 Alex"), click);
        // In the chat search screen, clicking at 10,315 hits that message and runs its command,
        // which adds the waypoint.
        Launcher.play("/sl chat-search", "click 10,315");
        assertEquals(new WaypointPosition(1, 2, 3), named("Shared by Alex").position());
    }

    @Test
    void editScreenSavesEveryChangedField() {
        String group = WaypointClientService.service().createGroup("Mines", false);
        Launcher.play("/sl w 100 64 100 Old", "/sl w", "click 100," + FIRST_ROW);
        click("Edit");
        assertInstanceOf(WaypointEditScreen.class, Minecraft.getInstance().screen);
        // Field 0 is the name and field 1 the x coordinate; select-all and backspace empty each
        // one before typing.
        Launcher.play("click 0", "press ctrl+a", "press backspace", "type New", "click 1", "press ctrl+a", "press backspace", "type 150");
        // Each press moves its value one step: the type on from Temporary, beacon and tracer on,
        // walls off, and the group from None to Mines.
        click("Type: Temporary");
        click("Beacon: OFF");
        click("Tracer: OFF");
        click("Walls: ON");
        click("Group: None");
        click("Colour: ");
        click("Save");
        assertInstanceOf(WaypointManagerScreen.class, Minecraft.getInstance().screen);
        Waypoint saved = named("New");
        assertEquals(new WaypointPosition(150, 64, 100), saved.position());
        assertEquals(WaypointType.PARTY, saved.type);
        assertTrue(saved.beacon && saved.tracer && !saved.throughWalls);
        // Mines is the only group, so one group press selects it.
        assertEquals(group, saved.groupId);
        // The type change took the party colour, and the first colour press moved to the next preset.
        assertEquals(0xFFFFAA00, saved.color);
    }

    @Test
    void groupsScreenAddsRenamesHidesAndDeletes() {
        Launcher.play("/sl w");
        click("Groups / routes");
        assertInstanceOf(WaypointGroupsScreen.class, Minecraft.getInstance().screen);
        // Field 0 takes each name before its button: Mines as a group, Loop as a route, then
        // Circuit renames the selected entry.
        Launcher.play("click 0", "type Mines");
        click("Add group");
        Launcher.play("click 0", "type Loop");
        click("Add route");
        Launcher.play("click 0", "type Circuit");
        click("Rename selected");
        click("Hide / show");
        List<WaypointGroup> groups = WaypointClientService.service().snapshot().groups();
        assertEquals(List.of("Mines", "Circuit"), groups.stream().map(value -> value.name).toList());
        // The rename and hide applied to Loop, the entry added last, so it ends as the hidden
        // route Circuit.
        assertTrue(groups.get(1).route && !groups.get(1).visible && !groups.get(0).route);
        click("Delete selected");
        // Delete removes that same selected entry.
        assertEquals(List.of("Mines"), WaypointClientService.service().snapshot().groups().stream().map(value -> value.name).toList());
    }

    @Test
    void levelFrameDrawsNearVisibleWaypointsOnly() {
        Launcher.play("/sl w 10 70 0 Near", "/sl w 2000 70 0 Far", "/sl w -10 70 0 Grouped");
        // Near gets beacon and tracer, Far lies 2000 blocks out, and Grouped sits in a hidden
        // group.
        WaypointClientService.service().update(named("Near").id, value -> value.beacon = value.tracer = true);
        String hidden = WaypointClientService.service().createGroup("Hidden", false);
        WaypointClientService.service().assignToGroup(named("Grouped").id, hidden, 0);
        WaypointClientService.service().updateGroup(hidden, value -> value.visible = false);

        List<String> frame = Launcher.play("level");

        // Positions are relative to the player at the origin, so Near at x 10 is drawn at x 10.0;
        // the first line is the upright beacon, the second the tracer from the player.
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("[level] line 10.0,-1.6,0.0 -> 10.0,190.4,0.0")), frame.toString());
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("[level] line 0.0,0.0,0.0 -> 10.0,-1.1,0.0")), frame.toString());
        assertTrue(frame.stream().anyMatch(line -> line.startsWith("[level] tag \"Near  10m\"")), frame.toString());
        // Nothing of Far or Grouped appears, including any coordinate at x -10.0.
        assertTrue(frame.stream().noneMatch(line -> line.contains("Far") || line.contains("Grouped") || line.contains("-10.0,")), frame.toString());
    }

    @Test
    void tickExpiresAndRemovesReachedLeaveDropsTemporaryAndPermanentSurvivesARestart() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        int ttl = settings.waypointTemporaryTtlSeconds;
        // The one-second TTL applies only while Brief is created; finally restores it for the
        // waypoints that follow.
        settings.waypointTemporaryTtlSeconds = 1;
        try {
            Launcher.play("/sl w 300 70 300 Brief");
        } finally {
            settings.waypointTemporaryTtlSeconds = ttl;
        }
        Launcher.play("/sl w 0 70 0 Spot", "/sl w 400 70 400 Keep perm", "/sl w 500 70 500 Later");
        // Spot sits at the player's position; its creation time is moved back 5000 ms before the
        // ticks.
        WaypointClientService.service().update(named("Spot").id, value -> value.createdAt -= 5_000L);
        // After 25 ticks Brief should have expired and Spot been reached, each leaving a history
        // entry.
        Launcher.play("tick 25");
        assertEquals(List.of("Keep", "Later"), names());
        List<String> history = WaypointClientService.service().snapshot().history().stream()
                .map(entry -> entry.action() + " " + (entry.waypoint() == null ? "" : entry.waypoint().name)).toList();
        assertTrue(history.contains("Expired Brief") && history.contains("Reached Spot"), history.toString());

        // Leaving drops the remaining temporary waypoint, Later, but keeps the permanent Keep.
        Launcher.play("leave");
        assertEquals(List.of("Keep"), names());
        // Restoring an empty store and initializing again reloads from what was saved, which still
        // holds Keep.
        WaypointClientService.service().restore(new WaypointStore());
        WaypointClientService.initialize();
        assertEquals(List.of("Keep"), names());
    }

    @Test
    void managerImportAndExportUseTheClipboard() {
        Launcher.play("/sl w 100 64 100 One", "/sl w 200 64 200 Two perm", "/sl w");
        click("Export");
        String clipboard = Minecraft.getInstance().keyboardHandler.getClipboard();
        // Export writes a header line and one line per waypoint, so two waypoints give three
        // lines.
        assertTrue(clipboard.startsWith("SKYLUME-WAYPOINTS-1\n") && clipboard.lines().count() == 3, clipboard);
        WaypointClientService.service().clear(true);
        // Import reads back the clipboard exported above after the store was cleared, keeping
        // order and type.
        click("Import");
        assertEquals(List.of("One", "Two"), names());
        assertEquals(WaypointType.PERMANENT, named("Two").type);
        Minecraft.getInstance().keyboardHandler.setClipboard("not waypoints");
        click("Import");
        // Text that is not an export adds nothing and shows a notice.
        assertTrue(text().stream().anyMatch(line -> line.endsWith("No valid waypoints found on the clipboard")));
    }

    private static Waypoint named(String name) {
        return WaypointClientService.service().snapshot().waypoints().stream().filter(value -> value.name.equals(name))
                .findFirst().orElseThrow(() -> new AssertionError("no waypoint " + name + " in " + names()));
    }

    private static List<String> names() {
        return WaypointClientService.service().snapshot().waypoints().stream().map(value -> value.name).toList();
    }

    /** Clicks the first listed widget whose label starts with the text. */
    private static void click(String label) {
        // Widget lines read like [screen] #3 Button "Delete"; the label is the text after the
        // first quote, matched by how it starts.
        String line = Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] #\\d+ \\S+ \".*")
                && entry.substring(entry.indexOf('"') + 1).startsWith(label)).findFirst().orElseThrow(() ->
                new AssertionError("no widget " + label));
        // The number between '#' and the next space is the widget index, so that line becomes
        // "click 3".
        Launcher.play("click " + line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#'))));
    }

    private static List<String> text() {
        // Only drawn text lines are kept, not widget lines.
        return Launcher.play("screen").stream().filter(line -> line.startsWith("[screen] text ")).toList();
    }
}
