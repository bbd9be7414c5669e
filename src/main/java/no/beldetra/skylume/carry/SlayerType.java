/*
 * Slayer boss types, each allowing a fixed set of tiers; supports and validateTier check a given
 * tier against that set.
 */
package no.beldetra.skylume.carry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum SlayerType {
    REVENANT,
    TARANTULA,
    SVEN,
    VOIDGLOOM,
    INFERNO,
    RIFTSTALKER,
    UNKNOWN;

    public Set<SlayerTier> validTiers() {
        return switch (this) {
            case REVENANT, TARANTULA, RIFTSTALKER -> Collections.unmodifiableSet(EnumSet.of(
                    SlayerTier.I,
                    SlayerTier.II,
                    SlayerTier.III,
                    SlayerTier.IV,
                    SlayerTier.V));
            case SVEN, VOIDGLOOM, INFERNO -> Collections.unmodifiableSet(EnumSet.of(
                    SlayerTier.I,
                    SlayerTier.II,
                    SlayerTier.III,
                    SlayerTier.IV));
            case UNKNOWN -> Collections.unmodifiableSet(EnumSet.of(SlayerTier.UNKNOWN));
        };
    }

    /**
     * A null tier returns false here, so validateTier throws for it.
     */
    public boolean supports(SlayerTier tier) {
        return tier != null && validTiers().contains(tier);
    }

    public void validateTier(SlayerTier tier) {
        if (!supports(tier)) throw new IllegalArgumentException(tier + " is not a valid tier for " + this);
    }
}
