/*
 * Builds player-facing text from an order's completed, ordered and remaining counts, with the
 * service named from its slayer type and tier.
 */
package no.beldetra.skylume.carry;

public final class CarryStatusMessage {
    private CarryStatusMessage() {
    }

    public static String clipboardText(CarryOrder order) {
        if (order == null) {
            throw new IllegalArgumentException("order is required");
        }
        return "You have completed "
                + order.completedCarries()
                + " of "
                + order.orderedCarries()
                + " "
                + service(order)
                + " carries. "
                + order.remainingCarries()
                + " remaining.";
    }

    /**
     * Uses fixed slayer names such as "Voidgloom" rather than the preset labels. A null order
     * throws a NullPointerException here instead of clipboardText's IllegalArgumentException.
     */
    public static String service(CarryOrder order) {
        return slayerName(order.slayerType()) + " " + tierName(order.slayerTier());
    }

    private static String slayerName(SlayerType type) {
        // This switch expression has no default, so a new SlayerType constant stops it compiling
        // until a name is added.
        return switch (type) {
            case REVENANT -> "Revenant";
            case TARANTULA -> "Tarantula";
            case SVEN -> "Sven";
            case VOIDGLOOM -> "Voidgloom";
            case INFERNO -> "Inferno";
            case RIFTSTALKER -> "Riftstalker";
            case UNKNOWN -> "Unknown Slayer";
        };
    }

    private static String tierName(SlayerTier tier) {
        // UNKNOWN prints as "T?"; every other tier prints "T" followed by its level().
        return tier == SlayerTier.UNKNOWN ? "T?" : "T" + tier.level();
    }
}
