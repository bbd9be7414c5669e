package no.beldetra.skylume.partycommands;

/** The party chat commands SkyLume answers, one per switch in the Party Commands settings. */
public enum PartyCommandType {
    PARTY_TRANSFER,
    PARTY_WARP,
    ALL_INVITE,
    /**
     * Both floor types carry the floor number 1-7 in PartyChatCommand.
     */
    DUNGEON_FLOOR,
    MASTER_DUNGEON_FLOOR,
    PING,
    TPS,
    DOWNTIME,
    CLEAR_DOWNTIME
}
