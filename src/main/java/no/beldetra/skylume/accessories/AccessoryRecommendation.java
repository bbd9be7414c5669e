/*
 * Carries one ranked recommendation and derives its coins-per-magical-power score from the path's
 * net cost.
 */
package no.beldetra.skylume.accessories;

/** A ranked upgrade, recombobulate or missing accessory recommendation. */
public record AccessoryRecommendation(AccessoryDefinition target, OwnedAccessory ownedTier, AccessoryUpgradePath path,
                                      int currentMagicalPower, int targetMagicalPower, int gainedMagicalPower,
                                      long coinsPerMagicalPower, Kind kind, boolean favorite) {
    public enum Kind { MISSING, UPGRADE, RECOMBOBULATE }

    public AccessoryRecommendation {
        gainedMagicalPower = Math.max(0, gainedMagicalPower);
        // Any passed-in value is replaced: a net cost of 1000 over 3 MP gives 333 by integer
        // division, and no gain or an unknown price gives Long.MAX_VALUE.
        coinsPerMagicalPower = gainedMagicalPower > 0 && path.priceKnown()
                ? Math.max(0L, path.netCost() / gainedMagicalPower)
                : Long.MAX_VALUE;
        kind = kind == null ? Kind.MISSING : kind;
    }
}
