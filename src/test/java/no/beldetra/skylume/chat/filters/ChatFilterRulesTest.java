/*
 * Checks that a disabled regex rule and a rule whose pattern cannot compile hide nothing, even for
 * a line that the enabled rule would hide.
 */
package no.beldetra.skylume.chat.filters;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

import no.beldetra.skylume.chat.rules.ChatMatchRule;

/** Which received lines the chat filter hides. */
class ChatFilterRulesTest {
    private final List<ChatMatchRule> rules = List.of(new ChatMatchRule(null, "Sales", "^\\[Bazaar\\] (Sold|Bought) \\d+",
            ChatMatchRule.MatchType.REGEX, true, false));

    @Test
    void disabledAndInvalidRegexRulesHideNothing() {
        // A copy is changed so the shared base rule stays enabled.
        ChatMatchRule disabled = rules.getFirst().copy();
        disabled.enabled = false;
        ChatMatchRule invalid = new ChatMatchRule(null, "Broken", "([", ChatMatchRule.MatchType.REGEX, true, false);
        // The line starts with "[Bazaar] Sold 64" to match the base pattern, and it ends with "(["
        // so the broken pattern's text also appears in it.
        assertFalse(ChatFilterRules.shouldHide("[Bazaar] Sold 64 Wheat ([", List.of(), List.of(disabled, invalid)));
    }
}
