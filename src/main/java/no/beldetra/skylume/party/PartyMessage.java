package no.beldetra.skylume.party;

import java.util.List;

/**
 * One typed party event from PartyMessageParser. player is the subject of the event: the new
 * leader of a transfer, or the invitee of an invite. secondaryPlayer is the old leader or the
 * inviter, and may be null. rank, classLevel and secondaryPlayer are null when the line names none.
 */
public record PartyMessage(
        PartyMessageType type,
        PartyPlayer player,
        PartyPlayer secondaryPlayer,
        PartyRank rank,
        DungeonClass dungeonClass,
        Integer classLevel,
        List<PartyPlayer> players,
        boolean online,
        String rawMessage) {
    public PartyMessage {
        // List.copyOf throws on a null list or a null entry, so events with no players need
        // List.of().
        players = List.copyOf(players);
    }

    /** An event that names no player: no players, class UNKNOWN, online. */
    public static PartyMessage simple(PartyMessageType type, String rawMessage) {
        // online is true and every player field is null or empty.
        return new PartyMessage(type, null, null, null, DungeonClass.UNKNOWN, null, List.of(), true, rawMessage);
    }
}
