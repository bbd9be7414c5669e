/*
 * Parses single roster lines and checks the event type each yields and the player name, with the
 * rank prefix removed.
 */
package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Roster lines the party jobs do not play, read by PartyMessageParser. */
class PartyMessageParserTest {
    /**
     * Rows hold line, type and player split on |. The last row shows a chat message quoting a
     * leave line read as chat from Bob, not as Alice leaving.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "You have joined [MVP+] Alex's party!|YOU_JOINED|Alex",
            "Kicked Bea because they were offline.|MEMBER_KICKED|Bea",
            "Bea was removed from your party because they disconnected.|MEMBER_KICKED|Bea",
            "Party > [MVP+] Bob: Alice has left the party.|PARTY_CHAT|Bob"})
    void eachLineGivesItsEventAndPlayer(String line, PartyMessageType type, String player) {
        // orElseThrow makes an unrecognised line fail the test.
        PartyMessage message = new PartyMessageParser().parse(line).orElseThrow();
        assertEquals(type, message.type());
        assertEquals(player, message.player().playerName());
    }
}
