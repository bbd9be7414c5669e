package no.beldetra.skylume.partycommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Party chat command words, their aliases and arguments. */
class PartyChatCommandParserTest {
    private final PartyChatCommandParser parser = new PartyChatCommandParser();

    @ParameterizedTest
    @CsvSource({
            "!pt, PARTY_TRANSFER", "!PTME, PARTY_TRANSFER", "!transfer, PARTY_TRANSFER",
            "!warp, PARTY_WARP", "!pw, PARTY_WARP", "!warpus, PARTY_WARP",
            "!allinv, ALL_INVITE", "!allinvite, ALL_INVITE",
            "!ping, PING", "!tps, TPS", "!undt, CLEAR_DOWNTIME"})
    void everyAliasNamesItsCommand(String body, PartyCommandType type) {
        assertEquals(type, parser.parse(body).orElseThrow().type());
    }

    @Test
    void floorsAndDowntimeCarryTheirArgument() {
        assertEquals(Optional.of(new PartyChatCommand(PartyCommandType.DUNGEON_FLOOR, "", 7)), parser.parse(" !F7 "));
        assertEquals(Optional.of(new PartyChatCommand(PartyCommandType.MASTER_DUNGEON_FLOOR, "", 1)), parser.parse("!m1"));
        assertEquals(Optional.of(new PartyChatCommand(PartyCommandType.DOWNTIME, "food run", 0)), parser.parse("!dt  food run"));
        assertEquals("", parser.parse("!dt").orElseThrow().argument());
    }

    @ParameterizedTest
    @ValueSource(strings = {"warp", "!f8", "!m0", "!fx", "!warping", "hello !warp", ""})
    void otherTextIsNoCommand(String body) {
        assertTrue(parser.parse(body).isEmpty());
    }

    @Test
    void joinInstanceCommandNamesTheFloor() {
        assertEquals("joininstance CATACOMBS_FLOOR_SEVEN", DungeonInstanceCommand.command(false, 7));
        assertEquals("joininstance MASTER_CATACOMBS_FLOOR_ONE", DungeonInstanceCommand.command(true, 1));
    }
}
