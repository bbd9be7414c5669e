package no.beldetra.skylume.party;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The chat and tab-list lines the roster is built from, read by PartyMessageParser. */
class PartyMessageParserTest {
    private final PartyMessageParser parser = new PartyMessageParser();

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "§aYou have created a party!|PARTY_CREATED|",
            "You have joined [MVP+] Alex's party!|YOU_JOINED|Alex",
            "[VIP] Bea has joined the party.|MEMBER_JOINED|Bea",
            "[MVP+] Alex has left the party.|MEMBER_LEFT|Alex",
            "Bea has been removed from the party.|MEMBER_KICKED|Bea",
            "Kicked Bea because they were offline.|MEMBER_KICKED|Bea",
            "Bea was removed from your party because they disconnected.|MEMBER_KICKED|Bea",
            "Alex has invited you to join their party!|INCOMING_INVITE|Alex",
            "You invited Bea to the party!|OUTGOING_INVITE|Bea",
            "Alex has disbanded the party!|PARTY_ENDED|",
            "You are not currently in a party.|PARTY_ENDED|",
            "You left the party.|PARTY_ENDED|",
            "Party Members (3)|PARTY_LIST_HEADER|",
            "Party > [MVP+] Alex: hi|PARTY_CHAT|Alex",
            "The party is now public.|UNKNOWN_PARTY_MESSAGE|"})
    void eachRosterLineKindGivesItsEvent(String line, PartyMessageType type, String player) {
        PartyMessage message = parser.parse(line).orElseThrow();
        assertEquals(type, message.type());
        assertEquals(player, message.player() == null ? null : message.player().playerName());
    }

    @Test
    void transferNamesTheNewLeaderFirst() {
        PartyMessage message = parser.parse("The party was transferred to [VIP] Bea by [MVP+] Alex").orElseThrow();
        assertEquals(PartyMessageType.LEADER_TRANSFERRED, message.type());
        assertEquals("Bea", message.player().playerName());
        assertEquals("Alex", message.secondaryPlayer().playerName());
    }

    @Test
    void aDemotionToLeaderIsReadAsModerator() {
        assertEquals(PartyRank.MODERATOR, parser.parse("[VIP] Bea has been promoted to Party Moderator").orElseThrow().rank());
        assertEquals(PartyRank.MODERATOR, parser.parse("Bea has been demoted to Party Leader").orElseThrow().rank());
        assertEquals(PartyRank.MEMBER, parser.parse("Bea has been demoted to Party Member").orElseThrow().rank());
    }

    @Test
    void partyingWithAndListLinesCarryEveryPlayer() {
        PartyMessage with = parser.parse("You'll be partying with: [MVP+] Alex, [VIP] Bea, Cid").orElseThrow();
        assertEquals(List.of("Alex", "Bea", "Cid"), with.players().stream().map(PartyPlayer::playerName).toList());

        PartyMessage offline = parser.parse("Party Offline Members: Dan ● [VIP] Eve ●").orElseThrow();
        assertEquals(PartyRank.MEMBER, offline.rank());
        assertFalse(offline.online());
        assertEquals(List.of("Dan", "Eve"), offline.players().stream().map(PartyPlayer::playerName).toList());
        assertTrue(parser.parse("Party Moderators: none").orElseThrow().players().isEmpty());
    }

    @Test
    void partyFinderJoinCarriesClassAndLevel() {
        PartyMessage message = parser.parse("Party Finder > Bea joined the dungeon group! (Mage Level 40)").orElseThrow();
        assertEquals(PartyMessageType.MEMBER_JOINED, message.type());
        assertEquals(DungeonClass.MAGE, message.dungeonClass());
        assertEquals(40, message.classLevel());
    }

    @Test
    void dungeonTabRowsGiveClassLevelOrDeath() {
        assertEquals(Optional.of(new DungeonRosterEntry("Alex", DungeonClass.MAGE, 14, false)),
                parser.parseDungeonRosterEntry("[12] Alex (Mage XIV)"));
        assertEquals(Optional.of(new DungeonRosterEntry("Bea", DungeonClass.BERSERK, 42, false)),
                parser.parseDungeonRosterEntry("§a[50] [MVP+] Bea ♲ (Berserk 42)"));
        assertEquals(Optional.of(new DungeonRosterEntry("Cid", DungeonClass.UNKNOWN, null, true)),
                parser.parseDungeonRosterEntry("[7] Cid (DEAD)"));
        assertTrue(parser.parseDungeonRosterEntry("[7] Cid (EMPTY)").isEmpty());
        assertTrue(parser.parseDungeonRosterEntry("Time Elapsed: 01m 02s").isEmpty());
    }

    @Test
    void nonPartyChatGivesNothing() {
        assertTrue(parser.parse("You earned 12 coins.").isEmpty());
    }
}
