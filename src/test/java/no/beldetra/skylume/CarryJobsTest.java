/*
 * Drives the carry tracker end to end through the scripted console host. Each test feeds command
 * strings to Launcher.play and asserts on the tagged lines it returns ("[screen]", "[toast]",
 * "[clipboard]", "[hud]") or on the session service's snapshot. The @BeforeEach method resets the
 * screen, the connection, the carry session, the history and two settings, so each test starts
 * from the same state. Orders are created straight through the service at tier IV to skip the
 * form. The helpers find a widget by its label in the "screen" dump and click it by index, or
 * click at a pixel offset from a text line's coordinates.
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
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import host.Launcher;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarrySessionService;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;
import no.beldetra.skylume.dungeon.DungeonFloor;
import no.beldetra.skylume.dungeon.DungeonState;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The slayer carry jobs, played through the console host as a player would. */
class CarryJobsTest {
    /**
     * Milliseconds in a day, kept long so 100 * DAY (8,640,000,000) does not overflow int when
     * backdating the old history entry.
     */
    private static final long DAY = 86_400_000L;
    /**
     * Sidebar prefix with its lines split by " | "; each test appends the final objective line,
     * such as "Slay the boss!" or "Boss slain!".
     */
    private static final String QUEST = "sidebar SKYBLOCK | Slayer Quest | Voidgloom Seraph IV | ";

    @BeforeEach
    void freshSession() {
        // Closing any open screen first keeps the reconnect and reset from acting on a screen left
        // over from the previous test.
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join", "world");
        // Restoring an empty session stamped with the current time drops every order a previous
        // test created.
        CarryTracker.sessionService().restore(CarrySession.empty(System.currentTimeMillis()));
        CarryHistoryStore.clear();
        // 365 days keeps the 100-day-old Olga entry alive until the retention test cycles this
        // setting itself.
        SkyLumeSettings.get().carryHistoryRetentionDays = 365;
        // Pins the form's starting slayer to Eman T4, so the cycling clicks in the form test reach
        // a known service.
        SkyLumeSettings.get().carryDefaultService = "VOIDGLOOM_IV";
    }

    @Test
    void commandAndKeyOpenTheQueueGroupedWithItsHeaderFigures() {
        // Alex is agreed at 2 × 2,500,000 = 5,000,000, pays it in full and becomes active. Bobby
        // is free and waits. Cara's 1,000,000 is finished unpaid, which gives the header's
        // Outstanding figure.
        UUID alex = order("Alex", SlayerType.VOIDGLOOM, 2, 2_500_000L);
        order("Bobby", SlayerType.REVENANT, 1, 0L);
        UUID cara = order("Cara", SlayerType.SVEN, 1, 1_000_000L);
        service().recordPayment(alex, 5_000_000L);
        service().activateOrder(alex);
        service().finishOrder(cara);
        List<String> queue = Launcher.play("/sl carry", "screen");
        // Amounts print with spaces between digit groups, so 5,000,000 appears as "5 000 000".
        for (String text : List.of("ACTIVE", "WAITING", "COMPLETED", "Active customer: Alex   |   Queue: 2 customers",
                "Session revenue: 5 000 000   |   Lifetime: 5 000 000   |   Outstanding: 1 000 000")) {
            assertTrue(shows(queue, text), text + " in " + queue);
        }
        // The key binding must open the same screen type as the command.
        Launcher.play("close", "key open_carry_tracker");
        assertInstanceOf(CarryServiceScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void orderFormCreatesEditsAndRefusesATwoLetterCustomer() {
        Launcher.play("/sl carry");
        click("+ Carry");
        // Widget 7 is the customer name field; "Al" has two letters, so the next Add Carry is
        // refused and no order exists.
        Launcher.play("click 7", "type Al");
        click("Add Carry");
        assertTrue(service().snapshot().orders().isEmpty());
        assertTrue(shows(screen(), "The customer must have a valid Minecraft name."));
        // Appending "ex" turns the field into "Alex", which is accepted.
        Launcher.play("click 7", "type ex");
        // A cycling button's label names its current value, so each click is looked up under the
        // label the previous click left: Eman, then Blaze, then Rift, ending on Rev.
        click("Slayer: Eman");
        click("Slayer: Blaze");
        click("Slayer: Rift");
        click("5 carries");
        // 1,250,000 / 5 gives a Rev T4 preset of 250,000 per carry.
        assertTrue(shows(screen(), "Total: 1 250 000   Payment: Unpaid"), "Rev T4 preset price × 5");
        click("Paid in Advance");
        assertTrue(shows(screen(), "Total: 1 250 000   Payment: Paid"));
        click("Pay Afterwards");
        click("Add Carry");
        assertTrue(shows(screen(), "Rev T4   0/5") && shows(screen(), "Agreed: 1 250 000   Per carry: 250 000"));
        assertTrue(shows(screen(), "Payment: Unpaid"));
        click("Edit");
        // Widget 17 in the edit form holds the received amount; 500,000 out of 1,250,000 makes the
        // payment partial.
        Launcher.play("click 17", "type 500000");
        click("Save Changes");
        assertTrue(shows(screen(), "Received: 500 000   Refunded: 0") && shows(screen(), "Payment: Partially Paid"));
        click("Edit");
        // Free sets the agreed and per-carry prices to zero and the payment status to Free.
        click("Free");
        click("Save Changes");
        assertTrue(shows(screen(), "Agreed: 0   Per carry: 0") && shows(screen(), "Payment: Free"));
    }

    @Test
    void queueReordersActivatesPausesCompletesAndConfirmsDestructiveActions() {
        UUID alex = order("Alex", SlayerType.VOIDGLOOM, 1, 2_500_000L);
        order("Bobby", SlayerType.REVENANT, 1, 0L);
        service().recordPayment(alex, 2_500_000L);
        Launcher.play("/sl carry");
        card("Bobby");
        // Moving Bobby up once takes him from position 1 to position 0, ahead of Alex.
        click("Up");
        assertEquals(0, named("Bobby").queuePosition());
        click("Set Active");
        assertTrue(shows(screen(), "Active customer: Bobby"));
        click("Pause");
        click("Resume");
        assertTrue(shows(screen(), "Status: Active   Payment: Free"));
        click("Complete");
        assertTrue(shows(screen(), "COMPLETED"));
        card("Alex");
        // Cancel only arms a confirmation, so Alex is still READY until "Confirm cancel" is
        // clicked.
        click("Cancel");
        assertEquals("READY", named("Alex").status().name());
        click("Confirm cancel");
        click("Refund");
        click("Confirm refund");
        assertEquals("REFUNDED", named("Alex").status().name());
        click("Delete Order");
        click("Confirm delete order");
        assertEquals(List.of("Bobby"), service().snapshot().orders().stream().map(order -> order.customer().playerName()).toList());
    }

    @Test
    void manualProgressAddsRemovesAndUndoesOnTheActiveOrder() {
        UUID alex = order("Alex", SlayerType.VOIDGLOOM, 5, 0L);
        service().activateOrder(alex);
        Launcher.play("/sl carry");
        card("Alex");
        // Two +1 clicks give 2/5 and the -1 gives 1/5; "Undo +1" then reverts a +1 as well,
        // reaching 0/5.
        click("Completed +1");
        click("Completed +1");
        assertTrue(shows(screen(), "Eman T4   2/5"));
        click("Completed -1");
        assertTrue(shows(screen(), "Eman T4   1/5"));
        click("Undo +1");
        assertTrue(shows(screen(), "Eman T4   0/5"));
    }

    @Test
    void bossSidebarAndQuestChatCompleteTheActiveOrderWhileWeakerEvidenceWaitsForThePlayer() {
        service().activateOrder(order("Alex", SlayerType.VOIDGLOOM, 5, 0L));
        // Quest sidebar lines alone count as weaker evidence: they raise only a "Possible" toast
        // and leave the count at 0.
        List<String> weak = Launcher.play(QUEST + "Slay the boss!", "tick 6", QUEST + "Boss slain!", "tick 6");
        assertTrue(weak.contains("[toast] Possible Slayer Completion — Alex – open /skylume carry to confirm"), weak.toString());
        Launcher.play("/sl carry");
        // The pending completion is shown as a proposed step from 0 to 1 with LIKELY confidence;
        // it is not yet applied.
        assertTrue(shows(screen(), "Progress: 0/5 → 1") && shows(screen(), "Confidence: LIKELY"));
        click("View Details");
        assertTrue(shows(screen(), "• ACTIVE_CARRY_CUSTOMER [BOSS_SPAWNED]"));
        click("Ignore");
        assertTrue(shows(screen(), "Eman T4") && !shows(screen(), "Possible Slayer Completion"));
        // Spawns a boss whose name tag carries Alex's name, then keeps the id from the first
        // "[entity] " line; substring(9) drops that nine-character tag.
        String boss = Launcher.play("close", QUEST + "Slay the boss!", "entity zombie 5 64 5 §cAlex's Voidgloom Seraph IV §a15M§c❤",
                "tick 3").stream().filter(line -> line.startsWith("[entity] ")).findFirst().orElseThrow().substring(9);
        // A kill of the tagged boss followed by the quest-complete chat line counts the carry at
        // once, with no confirmation step.
        List<String> done = Launcher.play("kill " + boss, "tick 3", "recv §a§l  SLAYER QUEST COMPLETE!");
        assertTrue(done.contains("[toast] Slayer Carry Completed — Alex  VOIDGLOOM T4  0 → 1"), done.toString());
        assertEquals(1, named("Alex").completedCarries());
    }

    @Test
    void tradeWithTheCustomerProposesAPaymentThatIsRecordedOrIgnored() {
        order("Alex", SlayerType.VOIDGLOOM, 5, 2_500_000L);
        List<String> toast = trade();
        // A finished trade of 5,000,000 coins with a customer who has an order is only proposed as
        // a payment; "Mark as Paid" records it.
        assertTrue(toast.contains("[toast] Trade Matches a Carry — Alex · 5000000 coins · review required · open /skylume carry"),
                toast.toString());
        Launcher.play("/sl carry");
        assertTrue(shows(screen(), "Trade completed with Alex") && shows(screen(), "Received: 5 000 000   Sent: 0"));
        click("Mark as Paid");
        assertEquals(5_000_000L, named("Alex").receivedPayment());
        Launcher.play("close");
        trade();
        Launcher.play("/sl carry");
        // Ignoring the second proposal clears it and leaves the received total at the first
        // 5,000,000.
        click("Ignore");
        assertTrue(CarryTracker.pendingTradeProposal().isEmpty());
        assertEquals(5_000_000L, named("Alex").receivedPayment());
    }

    @Test
    void historyListsFinishedOrdersWithFiltersSortsExportDeletionAndRetention() throws IOException {
        // Olga's backdated entry: Sven III, 3 of 3 carries, net income 900.
        oldHistoryEntry("\"slayerType\":\"SVEN\",\"slayerTier\":\"III\",\"completedCarries\":3,\"orderedCarries\":3,\"netIncome\":900,");
        UUID alex = order("Alex", SlayerType.VOIDGLOOM, 1, 2_500_000L);
        service().recordPayment(alex, 2_500_000L);
        service().finishOrder(alex);
        service().finishOrder(order("Bobby", SlayerType.REVENANT, 2, 1_000L));
        Launcher.play("/sl carry");
        click("History");
        // Olga finished 100 days ago, so she sorts last in the default order.
        assertEquals("Olga", historyRows().getLast());
        // Widget 0 is the search field; "o" matches Bobby and Olga but not Alex.
        Launcher.play("click 0", "type o");
        assertEquals(List.of("Bobby", "Olga"), historyRows());
        Launcher.play("press backspace");
        // Filter and sort buttons behave like the form's cycle buttons: the clicked label is the
        // value before the click, and the assertion checks the next value.
        click("Slayer: All");
        assertEquals(List.of("Bobby"), historyRows());
        click("Slayer: Rev");
        click("Slayer: Tara");
        assertEquals(List.of("Olga"), historyRows());
        for (String label : List.of("Slayer: Sven", "Slayer: Eman", "Slayer: Blaze", "Slayer: Rift", "Date: All", "Payment: All")) click(label);
        assertEquals(List.of("Alex"), historyRows());
        click("Payment: Paid");
        assertEquals(List.of("Bobby"), historyRows());
        for (String label : List.of("Payment: Unpaid", "Date: 7 days", "Date: 30 days")) click(label);
        assertEquals(List.of("Alex", "Bobby"), historyRows().stream().sorted().toList());
        click("Date: 90 days");
        click("Sort: Newest");
        assertEquals("Olga", historyRows().getFirst());
        click("Sort: Oldest");
        assertEquals(List.of("Alex", "Bobby", "Olga"), historyRows());
        click("Sort: Customer");
        // Alex, Olga, Bobby follows the incomes 2,500,000, 900 and 0 from largest down.
        assertEquals(List.of("Alex", "Olga", "Bobby"), historyRows());
        click("Sort: Revenue");
        assertEquals("Olga", historyRows().getFirst());
        click("Export Visible");
        String export = Launcher.play("clipboard").getFirst();
        // Export totals: 3 orders, 3 carries (all Olga's), income 2,500,000 + 900 = 2,500,900, and
        // outstanding 2,000 from Bobby's unpaid 2 × 1,000.
        assertTrue(export.startsWith("[clipboard] SkyLume Carry History\nOrders: 3 | Carries: 3 | Income: 2500900 | Refunded: 0"
                + " | Outstanding: 2000\n"), export);
        // The row at 30,100 is Olga's, as the remaining Alex and Bobby show after the deletion.
        Launcher.play("click 30,100");
        click("Delete Selected");
        click("Confirm Delete Selected");
        assertEquals(List.of("Alex", "Bobby"), historyRows().stream().sorted().toList());
        click("Delete All History");
        click("Confirm Delete All");
        assertTrue(CarryHistoryStore.entries().isEmpty());

        oldHistoryEntry("");
        Launcher.play("/sl carry");
        click("Party Manager");
        click("Settings");
        // Each retention click advances the setting; the 100-day entry survives the first step and
        // is pruned on the next.
        click("Carry history kept: 365 days");
        assertEquals(1, CarryHistoryStore.entries().size());
        click("Carry history kept: forever");
        assertTrue(CarryHistoryStore.entries().isEmpty());
    }

    /** A history file from an earlier session holds Olga's order, finished 100 days ago; the store reads it as at startup. */
    private static void oldHistoryEntry(String fields) throws IOException {
        // The fields text is spliced in just before endedAt, so a non-empty argument must end with
        // a comma to keep the JSON valid.
        Files.writeString(configFile("carry-history.json"), "{\"entries\":[{\"customerName\":\"Olga\"," + fields
                + "\"endedAt\":" + (System.currentTimeMillis() - 100 * DAY) + "}]}");
        CarryHistoryStore.load();
    }

    @Test
    void pricePresetIsChosenSavedResetAndPrefillsTheForm() {
        Launcher.play("/sl carry");
        click("Prices");
        click("Service: Eman T4  ▾");
        // Picks an entry in the open service dropdown by position; the label check confirms it is
        // Revenant T3.
        Launcher.play("click 100,150");
        assertTrue(shows(screen(), "Service: Revenant T3  ▾"));
        // The price field accepts grouped digits, so "3,000,000" is stored as 3,000,000.
        Launcher.play("click 1", "press ctrl+a", "type 3,000,000");
        click("Save Price");
        assertEquals(3_000_000L, SkyLumeSettings.carryPricePreset(SlayerType.REVENANT, SlayerTier.III));
        click("Done");
        click("+ Carry");
        assertTrue(shows(screen(), "Total: 3 000 000   Payment: Unpaid"));
        click("Cancel");
        click("Prices");
        click("Reset Starter Price");
        // Resetting restores the starter price of 75,000 for Revenant T3.
        assertEquals(75_000L, SkyLumeSettings.carryPricePreset(SlayerType.REVENANT, SlayerTier.III));
    }

    @Test
    void chatQuickActionsActOnlyOnClick() {
        order("Alex", SlayerType.VOIDGLOOM, 5, 2_500_000L);
        List<String> actions = Launcher.play("/sl chat-actions Alex", "screen");
        assertTrue(shows(actions, "Customer: Alex"));
        click("Copy Player Name");
        assertEquals(List.of("[clipboard] Alex"), Launcher.play("clipboard"));
        click("Completed +1");
        // The payment field reads "25m" as 25,000,000.
        Launcher.play("click 4", "type 25m");
        click("Record Payment");
        assertEquals(1, named("Alex").completedCarries());
        assertEquals(25_000_000L, named("Alex").receivedPayment());
        click("Copy Status Message");
        // The status text is filled from the order: 1 of 5 done, 5 − 1 = 4 remaining.
        assertEquals(List.of("[clipboard] You have completed 1 of 5 Voidgloom T4 carries. 4 remaining."), Launcher.play("clipboard"));
        click("Reply Templates");
        assertInstanceOf(CarryReplyTemplatesScreen.class, Minecraft.getInstance().screen);
        click("Done");
        click("Open Carry Card");
        assertTrue(shows(screen(), "Carry Card") && shows(screen(), "Eman T4   1/5"));
        Launcher.play("/sl chat-actions Alex");
        List<String> whisper = click("Whisper");
        assertTrue(screen().getFirst().startsWith("[screen] ChatScreen") && screen().contains("[screen] #0 EditBox \"/w Alex \" at 4,348 636x12"));
        assertTrue(whisper.stream().noneMatch(line -> line.startsWith("[to server]")), whisper.toString());
    }

    @Test
    void replyTemplatesAreEditedSavedResetCopiedAndInserted() {
        // Widget 8 is a template field; select-all plus backspace empties it before the new text
        // is typed.
        Launcher.play("/sl replies", "click 8", "press ctrl+a", "press backspace", "type Thanks, {completed} done!");
        click("Save");
        Launcher.play("close", "/sl replies");
        assertTrue(shows(screen(), "Thanks, {completed} done!"));
        click("Copy");
        // Copy fills {completed} from the data available, which gives 0 here.
        assertEquals(List.of("[clipboard] Thanks, 0 done!"), Launcher.play("clipboard"));
        click("Reset");
        assertTrue(shows(screen(), "Payment received for {service}. Thank you!"));
        List<String> inserted = click("Insert into Chat");
        // Insert fills {service} with empty text and only places the message in the chat box;
        // nothing is sent.
        assertTrue(screen().contains("[screen] #0 EditBox \"Payment received for . Thank you!\" at 4,348 636x12"));
        assertTrue(inserted.stream().noneMatch(line -> line.startsWith("[to server]")));
    }

    @Test
    void ordersAndHistorySurviveARestartAndGoOfflineOnDisconnect() throws IOException {
        UUID alex = order("Alex", SlayerType.VOIDGLOOM, 2, 2_500_000L);
        service().activateOrder(alex);
        service().finishOrder(order("Bobby", SlayerType.REVENANT, 1, 0L));
        // Leaving writes both files; the active order is saved as CUSTOMER_OFFLINE.
        Launcher.play("leave");
        String carries = Files.readString(configFile("carries.json"));
        String history = Files.readString(configFile("carry-history.json"));
        assertTrue(carries.contains("\"status\": \"CUSTOMER_OFFLINE\"") && history.contains("Bobby"), carries);
        // Wipes the in-memory state and writes back the captured files, so only CarryTracker.load
        // can bring Alex and Bobby back.
        service().restore(CarrySession.empty(0L));
        CarryHistoryStore.clear();
        Files.writeString(configFile("carries.json"), carries);
        Files.writeString(configFile("carry-history.json"), history);
        CarryTracker.load();
        Launcher.play("join", "world", "/sl carry");
        assertTrue(shows(screen(), "Alex   Eman T4") && shows(screen(), "Customer Offline"), screen().toString());
        click("History");
        assertEquals(List.of("Bobby"), historyRows());
    }

    @Test
    void finishedDungeonRunCompletesTheArmedDungeonCarry() {
        int before = CarryTracker.total(CarryTracker.Service.DUNGEON_F7);
        CarryTracker.arm(CarryTracker.Service.DUNGEON_F7, "Alex, Bobby");
        // An F6 run does not match the armed F7 service, so Alex stays an active customer.
        CarryTracker.onDungeonCompleted(run(DungeonFloor.F6));
        assertTrue(CarryTracker.isActiveCustomer("Alex"));
        CarryTracker.onDungeonCompleted(run(DungeonFloor.F7));
        assertFalse(CarryTracker.isActiveCustomer("Alex"));
        // The two customers armed together add 2 to the F7 total.
        assertEquals(before + 2, CarryTracker.total(CarryTracker.Service.DUNGEON_F7));
        assertTrue(Launcher.play("tick", "hud").contains("[hud] SkyLume → Carry completed: Dungeon F7"));
    }

    private static DungeonState run(DungeonFloor floor) {
        // Builds a completed run of the given floor with a fresh id and every other map and
        // reference empty or null.
        return new DungeonState(UUID.randomUUID(), floor, DungeonState.Phase.COMPLETE, true, 0L, 300, false, null, null,
                null, null, Map.of(), null, null, null, Map.of(), null, null, null, Map.of());
    }

    /** The customer trades 5M coins: the trade window opens, closes, and the server reports the trade. */
    private static List<String> trade() {
        // The container title names Alex as the trade partner; the two chat lines then report the
        // completed trade and the 5M coins.
        return Launcher.play("container You          Alex 6", "tick 3", "close", "recv §6Trade completed with §bAlex§6!",
                "recv §a + §65M coins");
    }

    private static CarrySessionService service() {
        return CarryTracker.sessionService();
    }

    private static UUID order(String name, SlayerType type, int count, long pricePerBoss) {
        // Every helper order is tier IV, and pricePerBoss is the price of one carry.
        return service().createOrder(CarryCustomer.create(name, System.currentTimeMillis()), type, SlayerTier.IV, count,
                pricePerBoss, null, "");
    }

    private static CarryOrder named(String name) {
        return service().snapshot().orders().stream().filter(order -> order.customer().playerName().equals(name))
                .findFirst().orElseThrow();
    }

    private static Path configFile(String name) {
        return FabricLoader.getInstance().getConfigDir().resolve("skylume/" + name);
    }

    private static List<String> screen() {
        return Launcher.play("screen");
    }

    private static boolean shows(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.startsWith("[screen] text ") && line.contains(text));
    }

    /** Clicks the widget `screen` lists with this label, then lets a tick pass as the game does between clicks. */
    private static List<String> click(String label) {
        // Widget lines read "[screen] #<index> <Type> \"<label>\"…". Pattern.quote makes labels
        // such as "+ Carry" or ones containing "▾" match literally.
        String widget = screen().stream().filter(line -> line.matches("\\[screen] #\\d+ \\w+ \"" + Pattern.quote(label) + "\".*"))
                .findFirst().orElseThrow(() -> new AssertionError("no widget \"" + label + "\" in " + screen()));
        // split(" ")[1] is "#<index>"; substring(1) removes the '#' to leave the index the click
        // command takes.
        return Launcher.play("click " + widget.split(" ")[1].substring(1), "tick");
    }

    /** Clicks the queue card of this customer. */
    private static void card(String name) {
        // The name is not quoted, so this only suits plain letter names like those used here.
        String line = screen().stream().filter(value -> value.matches("\\[screen] text \\d+,\\d+ " + name + "   .*"))
                .findFirst().orElseThrow();
        String[] at = line.split(" ")[2].split(",");
        // The text's "x,y" is token 2; clicking 4 right and 10 down from it lands inside that
        // customer's card.
        Launcher.play("click " + (Integer.parseInt(at[0]) + 4) + "," + (Integer.parseInt(at[1]) + 10), "tick");
    }

    /** The customers of the history rows shown, top to bottom. */
    private static List<String> historyRows() {
        // Row lines look like "[screen] text 23,<y> <name>  <slayer> T<n>"; token 3 is the
        // customer name.
        return screen().stream().filter(line -> line.matches("\\[screen] text 23,\\d+ \\w+  \\S+ T\\d"))
                .map(line -> line.split(" ")[3]).toList();
    }
}
