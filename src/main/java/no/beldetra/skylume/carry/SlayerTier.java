/*
 * Roman-numeral slayer tiers with a numeric level; UNKNOWN has level 0.
 */
package no.beldetra.skylume.carry;

public enum SlayerTier {
    I(1), II(2), III(3), IV(4), V(5), UNKNOWN(0);

    private final int level;

    SlayerTier(int level) {
        this.level = level;
    }

    public int level() {
        return level;
    }
}
