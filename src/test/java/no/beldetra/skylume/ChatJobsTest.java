/*
 * Drives the chat modules through `Launcher.play`, which feeds the console host commands such as
 * recv, actionbar, click, type and screen, and returns the host's output lines. Tests then check
 * those lines, the fields of `SkyLumeSettings` and the chat component's stored messages. Setup
 * runs a leave/join, empties chat, switches every chat module off and empties every term and rule
 * list, so nothing from an earlier test carries over. The screen helpers read the "screen" dump,
 * find a widget by its label and click it by its index number.
 */
package no.beldetra.skylume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Launcher;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.chat.GuiMessage;

import no.beldetra.skylume.chat.rules.ChatMatchRule;
import no.beldetra.skylume.mixin.ChatComponentAccessor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The chat-tool jobs, played through the console host as a player would. Copying and the inline
 * search live in the chat screen mixin and are played in ChatScreenMixinTest.
 */
class ChatJobsTest {
    /**
     * The shared settings instance; tests write its fields directly before playing lines, and the
     * played lines show those values already in effect.
     */
    private SkyLumeSettings settings;

    @BeforeEach
    void freshConnection() {
        Minecraft.getInstance().setScreen(null);
        Launcher.play("leave", "join");
        // Emptying the history makes the stored-message assertions see only this test's lines.
        Minecraft.getInstance().gui.getChat().clearMessages(false);
        settings = SkyLumeSettings.get();
        // `settings` must be assigned before this call, since `modulesOff` writes through the
        // field.
        modulesOff();
        // The term lists get fresh mutable lists, while the rule lists are cleared in place.
        settings.chatFilterTerms = new ArrayList<>();
        settings.chatToastTerms = new ArrayList<>();
        settings.chatFilterRules.clear();
        settings.chatToastRules.clear();
        settings.chatHighlightRules.clear();
    }

    /** Other classes' received lines pass unchanged. */
    @AfterEach
    void modulesOff() {
        // The chained assignment sets all five module flags to false in one statement.
        settings.chatFiltersEnabled = settings.chatHighlightsEnabled = settings.chatCompactorEnabled = settings.chatToastsEnabled = settings.chatPopupsEnabled = false;
    }

    @Test
    void filterTermAndRegexRuleHideMatchingLinesOnly() {
        // Worked case: "[WATCHDOG ANNOUNCEMENT]" is hidden by the lower-case term, and "[Bazaar]
        // Sold 64" by the anchored regex. The guild line passes because it does not start with
        // "[Bazaar]". The action-bar line passes although it holds "Watchdog", so only chat lines
        // are filtered.
        settings.chatFiltersEnabled = true;
        settings.chatFilterTerms = new ArrayList<>(List.of("watchdog"));
        settings.chatFilterRules.add(new ChatMatchRule(null, "Sales", "^\\[Bazaar\\] (Sold|Bought) \\d+",
                ChatMatchRule.MatchType.REGEX, true, false));
        assertEquals(List.of("[chat] Guild > Alex: bazaar sold out", "[actionbar] Watchdog is watching"),
                Launcher.play("recv [WATCHDOG ANNOUNCEMENT] 5 banned", "recv [Bazaar] Sold 64 Wheat",
                        "recv Guild > Alex: bazaar sold out", "actionbar Watchdog is watching"));
    }

    @Test
    void ruleManagersAddEditToggleAndDeleteAndRefuseAnInvalidRegex() {
        openFromConfig("filter", "Manage filter rules");
        click("Add filter");
        // In the rule editor, widget 0 is the name field and widget 1 the pattern field, as the
        // later name and pattern assertions confirm. "([" is typed to become an invalid regex once
        // the type is switched.
        Launcher.play("click 0", "press ctrl+a", "type Sales", "click 1", "type ([");
        // One click moves the type from Text to Regex, and the list label later reads "Regex:".
        click("Type: Text");
        click("Save");
        assertTrue(shows("The regular expression is not valid."));
        Launcher.play("click 1", "press ctrl+a", "type ^\\[Bazaar\\] Sold");
        click("Save");
        // A saved rule is listed as "name — Type: pattern"; clicking the entry reopens it for
        // editing.
        click("Sales — Regex: ^\\[Bazaar\\] Sold");
        Launcher.play("click 0", "press ctrl+a", "type Bazaar sales");
        click("Save");
        // The "ON" toggle switches the rule off, which the `enabled` assertion checks.
        click("ON");
        ChatMatchRule rule = settings.chatFilterRules.getFirst();
        assertEquals(List.of("Bazaar sales", "^\\[Bazaar\\] Sold"), List.of(rule.name, rule.pattern));
        assertFalse(rule.enabled);
        click("Delete");
        assertTrue(settings.chatFilterRules.isEmpty());
        openFromConfig("toast", "Manage toast rules");
        click("Add toast rule");
        Launcher.play("click 1", "type necron");
        click("Save");
        assertEquals("necron", settings.chatToastRules.getFirst().pattern);
    }

    @Test
    void mentionAndRuleTermAreColouredAsTheHighlightManagerSets() {
        // This line arrives before highlighting is on, so it keeps no colour.
        Launcher.play("recv Guild > Steve: Player, before highlights");
        settings.chatHighlightsEnabled = true;
        openFromConfig("highlight", "Manage highlight rules");
        click("Add highlight");
        Launcher.play("click 1", "type necron");
        // One click on the colour button moves it to AQUA.
        click("Colour: ");
        click("Save");
        assertEquals("AQUA", settings.chatHighlightRules.getFirst().color);
        Launcher.play("recv Party > Bob: necron is down", "recv Guild > Steve: Player, come here", "recv Guild > Steve: hello");
        List<GuiMessage> chat = ((ChatComponentAccessor) Minecraft.getInstance().gui.getChat()).skylume$getAllMessages();
        // Stored messages run newest first: "hello" (no match), the mention in GOLD, the necron
        // rule match in AQUA, then the line received before highlights.
        assertEquals(Arrays.asList(null, ChatFormatting.GOLD.getColor(), ChatFormatting.AQUA.getColor(), null),
                chat.stream().map(line -> line.content().getStyle().getColor()).toList());
    }

    @Test
    void sameLineThreeTimesShowsOnceWithTheChosenCounter() {
        settings.chatCompactorEnabled = true;
        settings.chatCompactorPreset = "SQUARE_BRACKETS";
        // Under SQUARE_BRACKETS the three copies collapse into one line ending in "[x3]".
        Launcher.play("recv You need a Dungeon key", "recv You need a Dungeon key", "recv You need a Dungeon key");
        // The preset is read as each line arrives, so the later pair takes the "[2 repeats]" form.
        settings.chatCompactorPreset = "REPEATS_TEXT";
        Launcher.play("recv Welcome", "recv Welcome");
        assertEquals(List.of("You need a Dungeon key [x3]", "Welcome [2 repeats]"),
                ((ChatComponentAccessor) Minecraft.getInstance().gui.getChat()).skylume$getAllMessages().stream()
                        .map(line -> line.content().getString()).toList().reversed());
    }

    @Test
    void eachToastReasonShowsOnceWithinTheCooldown() {
        settings.chatToastsEnabled = true;
        settings.chatToastCooldownSeconds = 4;
        // A compacted repeat ("… [x2]") is still the same message.
        settings.chatCompactorEnabled = true;
        settings.chatToastTerms = new ArrayList<>(List.of("necron"));
        // The second identical mention falls inside the 4 s cooldown, so each of the four reasons
        // toasts exactly once.
        List<String> toasts = Launcher.play("recv Guild > Steve: Player, come here", "recv Guild > Steve: Player, come here",
                "recv From [MVP+] Steve: party?", "recv [VIP] Steve has invited you to join their party!",
                "recv Party > Bob: necron is down").stream().filter(line -> line.startsWith("[toast]")).toList();
        assertEquals(List.of("[toast] Mention — Guild > Steve: Player, come here",
                "[toast] Direct message — From [MVP+] Steve: party?",
                "[toast] Party invite — [VIP] Steve has invited you to join their party!",
                "[toast] Chat rule — Party > Bob: necron is down"), toasts);
    }

    @Test
    void aMentionShowsAPopupWhileToastsAreOff() {
        settings.chatPopupsEnabled = true;
        Launcher.play("recv Guild > Steve: Player, come here");
        assertTrue(ChatPopupOverlay.hasActiveNotice());
    }

    /** Opens a manager from its button in the config screen, found through the config search. */
    private static void openFromConfig(String search, String button) {
        // Closing any screen first lets "/sl" open the config screen on its own.
        Minecraft.getInstance().setScreen(null);
        // The magnifier sits at the top right of the category panel.
        Launcher.play("/sl", "click 550,55", "type " + search);
        click(button);
    }

    /** Clicks the first listed widget whose label starts with the text. */
    private static void click(String label) {
        // A widget dump line looks like `[screen] #3 Button "Save"`; the text after the first
        // quote must start with the label.
        String line = Launcher.play("screen").stream().filter(entry -> entry.matches("\\[screen] #\\d+ \\S+ \".*")
                && entry.substring(entry.indexOf('"') + 1).startsWith(label)).findFirst().orElseThrow(() ->
                new AssertionError("no widget " + label));
        // Takes the digits between '#' and the next space, so `#3 Button` becomes "click 3".
        Launcher.play("click " + line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#'))));
    }

    private static boolean shows(String text) {
        // Text dump lines end with a space and the shown text, so a match on the full text avoids
        // hitting a longer line's tail.
        return Launcher.play("screen").stream().anyMatch(line -> line.startsWith("[screen] text ") && line.endsWith(" " + text));
    }
}
