/*
 * Holds one owned accessory, normalizing its id and raising page to at least 1; the shorter
 * constructor sets soulbound false.
 */
package no.beldetra.skylume.accessories;

/** One accessory in the player's observed inventory. */
public record OwnedAccessory(String id, boolean recombobulated, boolean soulbound, int page, long observedAt) {
    public OwnedAccessory {
        id = AccessoryDefinition.normalizeId(id);
        page = Math.max(1, page);
    }

    public OwnedAccessory(String id, boolean recombobulated, int page, long observedAt) {
        this(id, recombobulated, false, page, observedAt);
    }
}
