/*
 * Names four party actions: promote, demote, transfer and kick.
 */
package no.beldetra.skylume.party;

public enum PartyServerAction {
    PROMOTE,
    DEMOTE,
    TRANSFER,
    KICK
}
