/*
 * Ranks a party member can hold, each with a symbol string, empty for MEMBER.
 */
package no.beldetra.skylume.party;

public enum PartyRank {
    LEADER("L"),
    MODERATOR("M"),
    MEMBER("");

    private final String symbol;

    PartyRank(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return symbol;
    }
}
