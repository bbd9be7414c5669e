/*
 * Kinds of result PartyMessageParser returns; UNKNOWN_PARTY_MESSAGE marks party-related lines
 * whose details could not be read.
 */
package no.beldetra.skylume.party;

public enum PartyMessageType {
    PARTY_CREATED,
    INCOMING_INVITE,
    OUTGOING_INVITE,
    YOU_JOINED,
    MEMBER_JOINED,
    MEMBERS_DISCOVERED,
    MEMBER_LEFT,
    MEMBER_KICKED,
    MEMBER_PRESENCE,
    LEADER_TRANSFERRED,
    RANK_CHANGED,
    PARTY_ENDED,
    PARTY_LIST_HEADER,
    PARTY_LIST_MEMBERS,
    PARTY_CHAT,
    DUNGEON_CLASS,
    UNKNOWN_PARTY_MESSAGE
}
