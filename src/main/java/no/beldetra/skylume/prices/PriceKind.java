package no.beldetra.skylume.prices;

/** The kinds of market price SkyLume quotes for an item. */
public enum PriceKind {
    /** What buying instantly from the bazaar costs per unit. */
    BAZAAR_BUY_ESTIMATE,
    /** What selling instantly to the bazaar pays per unit. */
    BAZAAR_SELL_ESTIMATE,
    /** The cheapest Buy It Now auction currently listed. */
    LOWEST_BIN,
    /** The lowest BIN averaged over the last day. */
    AVERAGE_BIN_1D,
    /** The lowest BIN averaged over the last three days. */
    AVERAGE_BIN_3D,
    /** The lowest BIN averaged over the last seven days. */
    AVERAGE_BIN_7D
}
