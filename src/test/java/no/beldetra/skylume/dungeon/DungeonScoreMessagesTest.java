/*
 * Checks that rendering trims the template and fills its placeholders, shows a question mark for a
 * null count, and returns an empty string for a blank or null template.
 */
package no.beldetra.skylume.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The score-sharing templates DungeonScoreMessages fills. */
class DungeonScoreMessagesTest {

    @Test
    void unknownCountsShowAQuestionMarkAndABlankTemplateGivesNothingToSend() {
        assertEquals("48 secrets · ? deaths", DungeonScoreMessages.render(" {secrets} secrets · {deaths} deaths ", 300, 301, "F7", 48, null, 304));
        assertEquals("", DungeonScoreMessages.render("   ", 270, 271, "F7", 1, 0, 60));
        assertEquals("", DungeonScoreMessages.render(null, 270, 271, "F7", 1, 0, 60));
    }
}
