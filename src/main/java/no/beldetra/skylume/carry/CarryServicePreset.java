/*
 * Catalogues fixed carry offers, each pairing a display label with a slayer type, a tier and a
 * starting price, and checks each pairing while the enum is being initialised. Callers turn a
 * stored constant name into a preset with parse, look one up by type and tier with forService, and
 * get the whole table in declaration order with ordered. Both lookups fall back to VOIDGLOOM_IV
 * when nothing matches, so neither returns null.
 */
package no.beldetra.skylume.carry;

import java.util.Arrays;
import java.util.List;

public enum CarryServicePreset {
    /**
     * Declaration order is the order that ordered() returns and that forService scans. Labels are
     * free text, so the VOIDGLOOM rows show "Eman" rather than the constant name.
     */
    REVENANT_I("Revenant T1", SlayerType.REVENANT, SlayerTier.I, 10_000L),
    REVENANT_II("Revenant T2", SlayerType.REVENANT, SlayerTier.II, 25_000L),
    REVENANT_III("Revenant T3", SlayerType.REVENANT, SlayerTier.III, 75_000L),
    REVENANT_IV("Revenant T4", SlayerType.REVENANT, SlayerTier.IV, 250_000L),
    REVENANT_V("Revenant T5", SlayerType.REVENANT, SlayerTier.V, 1_000_000L),
    TARANTULA_I("Tarantula T1", SlayerType.TARANTULA, SlayerTier.I, 10_000L),
    TARANTULA_II("Tarantula T2", SlayerType.TARANTULA, SlayerTier.II, 25_000L),
    TARANTULA_III("Tarantula T3", SlayerType.TARANTULA, SlayerTier.III, 75_000L),
    TARANTULA_IV("Tarantula T4", SlayerType.TARANTULA, SlayerTier.IV, 250_000L),
    TARANTULA_V("Tarantula T5", SlayerType.TARANTULA, SlayerTier.V, 750_000L),
    SVEN_I("Sven T1", SlayerType.SVEN, SlayerTier.I, 15_000L),
    SVEN_II("Sven T2", SlayerType.SVEN, SlayerTier.II, 50_000L),
    SVEN_III("Sven T3", SlayerType.SVEN, SlayerTier.III, 150_000L),
    SVEN_IV("Sven T4", SlayerType.SVEN, SlayerTier.IV, 500_000L),
    VOIDGLOOM_I("Eman T1", SlayerType.VOIDGLOOM, SlayerTier.I, 100_000L),
    VOIDGLOOM_II("Eman T2", SlayerType.VOIDGLOOM, SlayerTier.II, 300_000L),
    VOIDGLOOM_III("Eman T3", SlayerType.VOIDGLOOM, SlayerTier.III, 1_000_000L),
    VOIDGLOOM_IV("Eman T4", SlayerType.VOIDGLOOM, SlayerTier.IV, 2_500_000L),
    INFERNO_I("Inferno T1", SlayerType.INFERNO, SlayerTier.I, 250_000L),
    INFERNO_II("Inferno T2", SlayerType.INFERNO, SlayerTier.II, 750_000L),
    INFERNO_III("Inferno T3", SlayerType.INFERNO, SlayerTier.III, 2_000_000L),
    INFERNO_IV("Inferno T4", SlayerType.INFERNO, SlayerTier.IV, 5_000_000L),
    RIFTSTALKER_I("Riftstalker T1", SlayerType.RIFTSTALKER, SlayerTier.I, 50_000L),
    RIFTSTALKER_II("Riftstalker T2", SlayerType.RIFTSTALKER, SlayerTier.II, 150_000L),
    RIFTSTALKER_III("Riftstalker T3", SlayerType.RIFTSTALKER, SlayerTier.III, 400_000L),
    RIFTSTALKER_IV("Riftstalker T4", SlayerType.RIFTSTALKER, SlayerTier.IV, 1_000_000L),
    RIFTSTALKER_V("Riftstalker T5", SlayerType.RIFTSTALKER, SlayerTier.V, 2_500_000L);

    private final String label;
    private final SlayerType slayerType;
    private final SlayerTier slayerTier;
    private final long starterPrice;

    CarryServicePreset(String label, SlayerType slayerType, SlayerTier slayerTier, long starterPrice) {
        // The check runs in the constructor, so a row whose tier its type does not support makes
        // the whole enum fail to load rather than failing later. The message uses the label, for
        // example "Sven T4 uses an unsupported Slayer tier".
        if (!slayerType.supports(slayerTier)) {
            throw new IllegalArgumentException(label + " uses an unsupported Slayer tier");
        }
        this.label = label;
        this.slayerType = slayerType;
        this.slayerTier = slayerTier;
        this.starterPrice = starterPrice;
    }

    public String label() {
        return label;
    }

    public SlayerType slayerType() {
        return slayerType;
    }

    public SlayerTier slayerTier() {
        return slayerTier;
    }

    public long starterPrice() {
        return starterPrice;
    }

    /**
     * UI lists show the label, but parse expects the constant name, so toString output such as
     * "Eman T4" does not parse back and yields the fallback preset.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * valueOf matches exact constant names case-sensitively. "VOIDGLOOM_IV" parses, but
     * "voidgloom_iv" or a label such as "Inferno T2" falls through to the fallback, just as null
     * does.
     */
    public static CarryServicePreset parse(String value) {
        if (value != null) {
            try {
                return valueOf(value);
            } catch (IllegalArgumentException ignored) {
                // Unknown names fall back to the default preset.
            }
        }
        return VOIDGLOOM_IV;
    }

    /**
     * Each type and tier pair appears in at most one row, so findFirst returns the unique match. A
     * pair with no row, such as SVEN with tier V, yields VOIDGLOOM_IV instead of an empty result.
     */
    public static CarryServicePreset forService(SlayerType type, SlayerTier tier) {
        return Arrays.stream(values())
                .filter(value -> value.slayerType == type && value.slayerTier == tier)
                .findFirst()
                .orElse(VOIDGLOOM_IV);
    }

    /**
     * List.of wraps a fresh values() array in an unmodifiable list, so callers cannot reorder or
     * change the table.
     */
    public static List<CarryServicePreset> ordered() {
        return List.of(values());
    }
}
