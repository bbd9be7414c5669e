/*
 * Plays the party features end to end through the console host: roster tracking from chat and tab
 * lines, the Party Manager screen, class composition, the party HUD, the settings screens, party
 * chat decoration and the chat commands. Setup pins every party setting these tests read and sets
 * one-of-each both in the saved setup and in the live state service. It also clears carry orders,
 * so marks from another test don't show. Helpers read state through
 * `PartyRoster.stateService().snapshot()` and read the UI through the "screen" dump and a
 * recording `GuiGraphicsExtractor`. `click` and `clickNth` run a tick after each click, so screen
 * updates show up in the returned lines.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.party.DungeonClass;
import no.beldetra.skylume.party.PartyClassSetup;
import no.beldetra.skylume.party.PartyRank;
import no.beldetra.skylume.party.PartyState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The party jobs, played through the console host as a player would. The host's player is "Player". */
class PartyJobsTest {
    /**
     * The server line that makes the host's player a party leader; most tests start from it.
     */
    private static final String CREATED = "recv You have created a party!";

    @BeforeEach
    void freshConnection() {
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The HUD is set to hide when solo, which the HUD test checks before anyone joins.
        settings.showWidgetHud = settings.showPartyHud = settings.partyHudHideWhenSolo = true;
        settings.partyHudDensity = "COMPACT";
        settings.partyHudOrientation = "VERTICAL";
        // Both confirmations are on, so Transfer and Kick in the manager need a second "Confirm"
        // click.
        settings.partyManagerConfirmKick = settings.partyManagerConfirmTransfer = true;
        settings.partyChatEnhancementsEnabled = settings.partyCommandsEnabled = false;
        settings.partyCommandTrust = "PARTY_MEMBERS";
        settings.partyChatHighlightColors.put("MENTION", "GOLD");
        // The saved setup and the live state both start at one of each, so the composition test's
        // live and saved values match from the start.
        SkyLumeSettings.savePartyClassSetup(PartyClassSetup.oneOfEach());
        PartyRoster.stateService().setClassSetup(PartyClassSetup.oneOfEach());
        // Carry labels and highlights: no armed carry and no orders left by other tests.
        CarryTracker.cancel();
        CarryTracker.sessionService().snapshot().orders().forEach(order -> CarryTracker.sessionService().deleteOrder(order.orderId()));
    }

    @Test
    void chatLinesBuildTheRosterAndEndingThePartyOrLeavingResetsIt() {
        // "You'll be partying with:" adds each listed name as a member with its rank tag stripped,
        // so "[MVP+] Bea" becomes "Bea".
        Launcher.play(CREATED, "recv [VIP] Alex has joined the party.", "recv You'll be partying with: [MVP+] Bea, Cid");
        assertEquals(Map.of("Player", PartyRank.LEADER, "Alex", PartyRank.MEMBER, "Bea", PartyRank.MEMBER, "Cid", PartyRank.MEMBER), roster());
        Launcher.play("recv Alex has left the party.", "recv Bea has been removed from the party.",
                "recv Cid has been promoted to Party Moderator");
        assertEquals(Map.of("Player", PartyRank.LEADER, "Cid", PartyRank.MODERATOR), roster());
        // After a demotion and a transfer, the player drops to MEMBER and Cid becomes LEADER.
        Launcher.play("recv Cid has been demoted to Party Member", "recv The party was transferred to Cid by Player");
        assertEquals(Map.of("Player", PartyRank.MEMBER, "Cid", PartyRank.LEADER), roster());
        // Each ending is tried on a new connection with a one-member party: a disband notice, the
        // "not in a party" reply and leaving the server. Each must empty the roster.
        for (String end : List.of("recv Cid has disbanded the party!", "recv You are not currently in a party.", "leave")) {
            Launcher.play("join", CREATED, "recv Alex has joined the party.", end);
            assertFalse(state().inParty(), end);
            assertEquals(Map.of(), roster(), end);
        }
        // Public chat only quotes party notices.
        Launcher.play("join", CREATED, "recv Alex has joined the party.", "recv [MVP+] Bob: our party was disbanded lol",
                "recv [MVP+] Bob: Alex has left the party.");
        assertEquals(Map.of("Player", PartyRank.LEADER, "Alex", PartyRank.MEMBER), roster());
    }

    @Test
    void refreshFillsTheRosterFromTheListReplyAndFailsOrRefusesByItsRules() {
        Launcher.play(CREATED, "recv Alex has joined the party.", "/sl party");
        long lastRefresh = state().lastSuccessfulRefreshAt();
        click("Refresh");
        // No reply: the refresh window (4 s) closes on the next tick and the party stays as it was.
        // The one wait also outlasts the 5 s cooldown.
        Launcher.play("tick 102");
        assertEquals(Set.of("Player", "Alex"), roster().keySet());
        assertEquals(lastRefresh, state().lastSuccessfulRefreshAt());
        assertFalse(state().refreshing());

        // The second click is accepted: the first refresh has timed out and its cooldown has
        // passed during the 102 ticks.
        assertTrue(click("Refresh").contains("[to server] /party list"));
        // The list reply sets ranks by section; offline members are added as MEMBER with `online`
        // false.
        Launcher.play("recv Party Members (4)", "recv Party Leader: [MVP+] Alex ●", "recv Party Moderators: Bea ●",
                "recv Party Members: Cid ● Player ●", "recv Party Offline Members: Dan ●");
        assertEquals(Map.of("Alex", PartyRank.LEADER, "Bea", PartyRank.MODERATOR, "Cid", PartyRank.MEMBER, "Player", PartyRank.MEMBER,
                "Dan", PartyRank.MEMBER), roster());
        assertFalse(state().member("Dan").orElseThrow().online());
        assertTrue(screenText().contains("Leader: Alex"));
        // This reply during a refresh empties the roster, ends the refresh and still counts as a
        // successful refresh.
        Launcher.play("recv You are not currently in a party.");
        assertEquals(Map.of(), roster());
        assertFalse(state().refreshing());
        assertTrue(state().lastSuccessfulRefreshAt() > lastRefresh);
        // A third click within the 5 s cooldown sends nothing and shows a countdown of 1 to 5
        // seconds instead.
        assertFalse(click("Refresh").contains("[to server] /party list"));
        assertTrue(screenText().stream().anyMatch(line -> line.matches("Refresh again in [1-5] s\\.")), screenText().toString());
    }

    @Test
    void tabClassesSetTheLiveClassInADungeonAndLeavingClearsThem() {
        // In a dungeon, the tab line sets Alex's live class and level, "Mage XIV" showing as "Mage
        // 14". Stranger is in the tab list but not the party, so the roster stays at two.
        Launcher.play("location mini1A SKYBLOCK dungeon", CREATED,
                "recv Party Finder > Alex joined the dungeon group! (Healer Level 30)",
                "tab [12] Alex (Mage XIV) | [20] Stranger (Tank XX)", "tick");
        assertTrue(hud().contains("Mage 14"), hud().toString());
        assertEquals(Set.of("Player", "Alex"), roster().keySet());
        // Outside the dungeon the live class resets to UNKNOWN. The HUD shows the Party Finder
        // class Healer with the level 14 last read from tab.
        Launcher.play("location mini1A SKYBLOCK hub", "tick");
        assertEquals(DungeonClass.UNKNOWN, state().member("Alex").orElseThrow().activeClass());
        assertTrue(hud().contains("Healer 14"), hud().toString());
    }

    @Test
    void slPartyOpensTheManagerWithCardsDetailsLeaderAndMissingClasses() {
        Launcher.play(CREATED, "recv Party Finder > Alex joined the dungeon group! (Mage Level 40)", "/sl party");
        assertInstanceOf(PartyTemplatesScreen.class, Minecraft.getInstance().screen);
        List<String> text = screenText();
        // Under one of each, Alex's Party Finder Mage leaves four classes missing; the player's
        // own class is unknown.
        assertTrue(text.containsAll(List.of("Members: 2/5", "Leader: Player", "Missing: Archer, Tank, Healer, Berserk",
                "Player", "Alex", "Planned Mage | Active -")), text.toString());
        selectCard("Alex");
        assertTrue(screenText().containsAll(List.of("Member | online", "Planned: Mage [PF]")), screenText().toString());
    }

    @Test
    void memberActionsWorkLocallyAndSendConfirmedPartyCommands() {
        Launcher.play(CREATED, "recv Alex has joined the party.", "recv Bea has joined the party.", "/sl party");
        selectCard("Alex");
        // Copy puts the member's name on the clipboard, as the host's "[clipboard]" line shows.
        assertTrue(click("Copy").contains("[clipboard] Alex"));
        click("Mark customer");
        assertTrue(hud().contains("CUSTOMER"), hud().toString());
        click("Unmark customer");
        click("Mark carrier");
        // A manual class holds against Party Finder until it is cleared.
        String finder = "recv Party Finder > Alex joined the dungeon group! (Archer Level 30)";
        // "M" sets Mage by hand; the later Party Finder Archer line does not change it until the
        // manual class is cleared.
        click("M");
        Launcher.play(finder, "tick");
        assertEquals(DungeonClass.MAGE, state().member("Alex").orElseThrow().plannedClass());
        click("Clear manual class");
        Launcher.play(finder, "tick");
        assertEquals(DungeonClass.ARCHER, state().member("Alex").orElseThrow().plannedClass());
        assertTrue(hud().contains("CARRIER") && !hud().contains("CUSTOMER"), hud().toString());

        assertTrue(click("Promote").contains("[to server] /party promote Alex"));
        // The matching server line followed by a tick makes the manager show that the change was
        // confirmed.
        Launcher.play("recv Alex has been promoted to Party Moderator", "tick");
        assertTrue(screenText().contains("The server confirmed the change."));
        assertTrue(click("Demote").contains("[to server] /party demote Alex"));
        // With transfer confirmation on, the first click only asks; "Confirm" sends the command.
        click("Transfer");
        assertTrue(screenText().contains("Click Confirm to Transfer Alex."), screenText().toString());
        assertTrue(click("Confirm").contains("[to server] /party transfer Alex"));
        selectCard("Bea");
        click("Kick");
        assertTrue(click("Confirm").contains("[to server] /party kick Bea"));
        Launcher.play("recv Bea has been removed from the party.", "tick");
        assertTrue(screenText().contains("The server confirmed the change."));
        selectCard("Alex");
        click("Whisper");
        assertInstanceOf(ChatScreen.class, Minecraft.getInstance().screen);
        // Whisper opens chat with "/w Alex " already typed into the edit box.
        assertTrue(Launcher.play("screen").stream().anyMatch(line -> line.contains(" EditBox \"/w Alex \"")));
    }

    @Test
    void compositionModesCountsAndDuplicatesAreShownSavedAndAppliedLive() throws IOException {
        Launcher.play(CREATED, "recv Party Finder > Alex joined the dungeon group! (Mage Level 40)",
                "recv Party Finder > Bea joined the dungeon group! (Mage Level 35)", "/sl party");
        // Two Party Finder Mages give a Mage count of "2/1", and MAGE is reported as duplicated.
        assertTrue(screenText().containsAll(List.of("Missing: Archer, Tank, Healer, Berserk", "2/1")), screenText().toString());
        assertEquals(Set.of(DungeonClass.MAGE), state().classComposition().duplicateClasses());
        // Index 1 picks the second "No dupes" widget; after the click no class counts as
        // duplicated.
        clickNth("No dupes", 1);
        assertEquals(Set.of(), state().classComposition().duplicateClasses());
        // Clicking the mode button moves one-of-each to No duplicates, under which two Mages leave
        // "Missing: none".
        click("Mode: One of each");
        assertTrue(screenText().containsAll(List.of("Mode: No duplicates", "Missing: none")), screenText().toString());
        click("Mode: No duplicates");
        // The "+" at index 1 raises Mage to 2 and the "-" at index 2 lowers Tank to 0, as the
        // `desired` assertion checks; the mode then reads Custom.
        clickNth("+", 1);
        clickNth("-", 2);
        assertTrue(screenText().containsAll(List.of("Mode: Custom", "Members: 3/5", "2/2", "0/0",
                "Missing: Archer, Healer, Berserk")), screenText().toString());
        PartyClassSetup live = state().classSetup();
        assertEquals(List.of(2, 0), List.of(live.desired(DungeonClass.MAGE), live.desired(DungeonClass.TANK)));
        // The live setup equals the saved one, and the file holds CUSTOM, so each change is saved
        // at once.
        assertEquals(live, SkyLumeSettings.partyClassSetup());
        assertTrue(Files.readString(settingsFile()).contains("\"partyCompositionMode\": \"CUSTOM\""));
    }

    @Test
    void partyHudShowsRowsInBothDensitiesAndLayoutsAndHidesWhenSolo() {
        // No "Party" header is drawn while the player is solo and hide-when-solo is on.
        assertTrue(hud().stream().noneMatch(text -> text.startsWith("Party ")));
        Launcher.play(CREATED, "recv Party Finder > Alex joined the dungeon group! (Mage Level 40)",
                "recv [VIP] Bea has joined the party.", "recv Bea has been promoted to Party Moderator");
        List<GuiGraphicsExtractor.Drawn> vertical = hudDrawn();
        // The compact rows show rank letters, L for the leader and M for the moderator, plus each
        // class; Bea has no class, so "Unknown".
        assertTrue(hud().containsAll(List.of("Party 3/5", "L", "M", "Player", "Alex", "Mage 40", "Bea", "Unknown")), hud().toString());
        // Vertical layout stacks rows: same x, growing y. The horizontal case below is the
        // reverse: same y, growing x.
        assertEquals(at(vertical, "Player").x(), at(vertical, "Bea").x());
        assertTrue(at(vertical, "Player").y() < at(vertical, "Bea").y());
        // The HUD reads these settings on each render, so the next `hudDrawn` shows the new
        // density and layout.
        SkyLumeSettings.get().partyHudDensity = "DETAILED";
        SkyLumeSettings.get().partyHudOrientation = "HORIZONTAL";
        List<GuiGraphicsExtractor.Drawn> horizontal = hudDrawn();
        assertTrue(hud().contains("Party Finder | online"), hud().toString());
        assertEquals(at(horizontal, "Player").y(), at(horizontal, "Bea").y());
        assertTrue(at(horizontal, "Player").x() < at(horizontal, "Bea").x());
    }

    @Test
    void partyHudAndManagerSettingsScreensSaveEachChangeAndShowIt() throws IOException {
        Launcher.play("/sl party");
        click("Settings");
        click("Confirm kick: ON");
        assertTrue(screenWidgets().contains("Confirm kick: OFF"));
        assertFalse(SkyLumeSettings.get().partyManagerConfirmKick);
        click("Party HUD settings");
        click("Density: Compact");
        click("Layout: Vertical");
        click("Party HUD: ON");
        assertTrue(screenWidgets().containsAll(List.of("Density: Detailed", "Layout: Horizontal", "Party HUD: OFF")), screenWidgets().toString());
        // Each toggle is written to settings.json straight away; the file is read without any save
        // step.
        String saved = Files.readString(settingsFile());
        assertTrue(saved.contains("\"partyHudDensity\": \"DETAILED\"") && saved.contains("\"partyHudOrientation\": \"HORIZONTAL\"")
                && saved.contains("\"showPartyHud\": false") && saved.contains("\"partyManagerConfirmKick\": false"));
    }

    @Test
    void partyChatLinesGetPrefixAndHighlightAndACustomerPrefixOpensChatActions() {
        SkyLumeSettings.get().partyChatEnhancementsEnabled = true;
        Launcher.play(CREATED, "recv Party Finder > Alex joined the dungeon group! (Mage Level 40)", "/sl party");
        // The "§" colour codes are stripped and the line gets a class prefix. Because it names the
        // host's player, the prefix takes the MENTION colour GOLD set in setup.
        assertEquals(List.of("[chat] [Mage] Party > [MVP+] Alex: hi Player"), Launcher.play("recv §9Party §8> §b[MVP§c+§b] Alex§f: hi Player"));
        assertEquals(ChatFormatting.GOLD.getColor(), prefix().getStyle().getColor());
        // The manager's carry shortcut (right-click a card) makes Alex an unpaid customer.
        selectCard("Alex", "right");
        click("Mark customer");
        click("Add Carry");
        Launcher.play("close");
        // As an unpaid customer with one carry ordered, Alex's prefix adds "Carry 0/1" and turns
        // RED.
        assertEquals(List.of("[chat] [Mage | Carry 0/1] Party > Alex: hi"), Launcher.play("recv Party > Alex: hi"));
        assertEquals(ChatFormatting.RED.getColor(), prefix().getStyle().getColor());
        ClickEvent click = prefix().getStyle().getClickEvent();
        // Clicking the prefix runs a command that opens the carry chat actions screen for that
        // player.
        assertEquals(new ClickEvent.RunCommand("/skylume chat-actions Alex"), click);
        Launcher.play(((ClickEvent.RunCommand) click).command());
        assertInstanceOf(CarryChatContextScreen.class, Minecraft.getInstance().screen);
        // The order made here is deleted so it doesn't mark Alex in later tests.
        PartyChatClientService.latestCarry("Alex").ifPresent(order -> CarryTracker.sessionService().deleteOrder(order.orderId()));
    }

    @Test
    void partyChatSettingsScreenSavesEachChangeAndShowsIt() throws IOException {
        Launcher.play("/sl party");
        click("Settings");
        click("Party chat settings");
        click("Party chat enhancements: OFF");
        // One click moves the MENTION colour away from gold; the label shows the new name with
        // underscores as spaces, compared ignoring case.
        click("Colour: gold");
        List<String> widgets = screenWidgets();
        assertTrue(widgets.contains("Party chat enhancements: ON"), widgets.toString());
        String colour = SkyLumeSettings.get().partyChatHighlightColors.get("MENTION");
        assertFalse(colour.equalsIgnoreCase("gold"));
        assertTrue(widgets.stream().anyMatch(label -> label.equalsIgnoreCase("Colour: " + colour.replace('_', ' '))), widgets.toString());
        assertTrue(Files.readString(settingsFile()).contains("\"partyChatEnhancementsEnabled\": true"));
    }

    @Test
    void partyChatCommandsFromTrustedMembersRunOnceWhileThePlayerLeads() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        settings.partyCommandsEnabled = settings.partyCommandWarpEnabled = settings.partyCommandPingEnabled = true;
        settings.partyCommandTpsEnabled = settings.partyCommandDungeonEnabled = true;
        Launcher.play(CREATED, "recv [VIP] Alex has joined the party.");
        assertTrue(Launcher.play("recv Party > [VIP] Alex: !warp").contains("[to server] /party warp"));
        // The same "!warp" again sends nothing, so each command runs once.
        assertFalse(Launcher.play("recv Party > [VIP] Alex: !warp").contains("[to server] /party warp"));
        assertTrue(Launcher.play("recv Party > Alex: !ping").contains("[to server] /party chat Current Ping: " + NetworkStatsTracker.pingText()));
        assertTrue(Launcher.play("recv Party > Alex: !tps").contains("[to server] /party chat Current TPS: " + NetworkStatsTracker.tpsText()));
        assertTrue(Launcher.play("recv Party > Alex: !f7").contains("[to server] /joininstance CATACOMBS_FLOOR_SEVEN"));
        assertTrue(Launcher.play("recv Party > Alex: !m1").contains("[to server] /joininstance MASTER_CATACOMBS_FLOOR_ONE"));
        // Under LEADER_ONLY, Alex, a member, is refused: a toast explains and the line passes on
        // as plain chat.
        settings.partyCommandTrust = "LEADER_ONLY";
        assertEquals(List.of("[toast] Party command ignored — Alex is outside the configured trust level.", "[chat] Party > Alex: !tps"),
                Launcher.play("recv Party > Alex: !tps"));
    }

    @Test
    void downtimeRequestsAreListedAtTheRunsEndAndThenCleared() {
        SkyLumeSettings.get().partyCommandsEnabled = true;
        Launcher.play(CREATED);
        assertTrue(Launcher.play("recv Party > Alex: !dt food").contains("[toast] Downtime requested — Alex: food"));
        // A repeated request from the same member raises no new toast.
        assertTrue(Launcher.play("recv Party > Alex: !dt food").stream().noneMatch(line -> line.startsWith("[toast]")));
        Launcher.play("recv Party > Bea: !dt");
        assertTrue(Launcher.play("recv Party > Bea: !undt").contains("[toast] Downtime cleared — Bea removed their downtime request."));
        // The run's "EXTRA STATS" line lists the requests left, only Alex's since Bea withdrew,
        // and then empties the list.
        assertTrue(Launcher.play("recv                              > EXTRA STATS <").contains("[toast] Players need downtime — Alex: food"));
        assertTrue(PartyCommandsClientService.downtimeRequests().isEmpty());
    }

    private static PartyState state() {
        return PartyRoster.stateService().snapshot();
    }

    private static Map<String, PartyRank> roster() {
        // Built in roster order; the `Map.of` comparisons ignore order anyway.
        Map<String, PartyRank> ranks = new LinkedHashMap<>();
        state().members().values().forEach(member -> ranks.put(member.playerName(), member.partyRank()));
        return ranks;
    }

    /** The first part of the newest chat message: the prefix the decoration adds. */
    private static Component prefix() {
        ChatComponent chat = Minecraft.getInstance().gui.getChat();
        // The newest message is first in the list; its first sibling is the decoration's prefix.
        return chat.skylume$getAllMessages().getFirst().content().getSiblings().getFirst();
    }

    private static List<GuiGraphicsExtractor.Drawn> hudDrawn() {
        // A fresh recorder for each call, so every call renders the HUD again under the current
        // settings.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudWidgets.extract(graphics, Minecraft.getInstance().getDeltaTracker());
        return graphics.drawnText();
    }

    private static List<String> hud() {
        return hudDrawn().stream().map(GuiGraphicsExtractor.Drawn::text).toList();
    }

    private static GuiGraphicsExtractor.Drawn at(List<GuiGraphicsExtractor.Drawn> drawn, String text) {
        // The first drawn entry whose text matches exactly; throws if none matches.
        return drawn.stream().filter(entry -> entry.text().equals(text)).findFirst().orElseThrow();
    }

    /** Clicks a member card of the Party Manager by the name it shows. */
    private static void selectCard(String name, String... button) {
        String line = Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] text \\d+,\\d+ " + name))
                .findFirst().orElseThrow(() -> new AssertionError("no card " + name));
        // A card dump line reads "[screen] text x,y name", so field 2 holds the text's anchor.
        String[] xy = line.split(" ")[2].split(",");
        // Clicks 40 right of and 10 below the name's anchor, adding any mouse button word.
        // Example: text at 100,50 with "right" gives "click 140,60 right".
        Launcher.play("click " + (Integer.parseInt(xy[0]) + 40) + "," + (Integer.parseInt(xy[1]) + 10) + " " + String.join(" ", button));
    }

    /** Clicks the first widget with that label, then runs a tick; returns what that showed. */
    private static List<String> click(String label) {
        return clickNth(label, 0);
    }

    private static List<String> clickNth(String label, int nth) {
        List<String> lines = Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] #\\d+ \\S+ \".*")
                && entry.substring(entry.indexOf('"') + 1, entry.lastIndexOf('"')).equals(label)).toList();
        if (lines.size() <= nth) throw new AssertionError("no widget " + label);
        String line = lines.get(nth);
        // The tick after the click lets screens update, and its output lines are returned with the
        // click's.
        return Launcher.play("click " + line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#'))), "tick");
    }

    private static List<String> screenWidgets() {
        return Launcher.play("screen").stream().filter(line -> line.matches("\\[screen] #\\d+ .*"))
                .map(line -> line.substring(line.indexOf('"') + 1, line.lastIndexOf('"'))).toList();
    }

    private static List<String> screenText() {
        return Launcher.play("screen").stream().filter(line -> line.startsWith("[screen] text "))
                .map(line -> line.substring(line.indexOf(' ', "[screen] text ".length()) + 1)).toList();
    }

    private static Path settingsFile() {
        // Settings are read from "skylume/settings.json" under Fabric's config directory.
        return FabricLoader.getInstance().getConfigDir().resolve("skylume/settings.json");
    }
}
