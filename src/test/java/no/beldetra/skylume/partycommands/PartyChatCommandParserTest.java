/*
 * Checks that the parser makes a PartyChatCommand only when the chat body's first word, in any
 * letter case, is a known command word, and gives an empty Optional for anything else.
 */
package no.beldetra.skylume.partycommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Party chat command words: case, aliases and what is no command. */
class PartyChatCommandParserTest {
    private final PartyChatCommandParser parser = new PartyChatCommandParser();

    @Test
    void theFirstWordDecidesIgnoringCase() {
        // The leading space is skipped, "!PTme" matches in spite of its capitals, and the rest of
        // the body, "now", ends up as the command's text.
        assertEquals(new PartyChatCommand(PartyCommandType.PARTY_TRANSFER, "now", 0), parser.parse(" !PTme now").orElseThrow());
    }

    @ParameterizedTest
    @ValueSource(strings = {"hello !warp", "!warping", "!f8"})
    void otherTextIsNoCommand(String body) {
        // A command word later in the text, a longer word that only starts with one, and "!f8" all
        // give no command.
        assertTrue(parser.parse(body).isEmpty());
    }
}
