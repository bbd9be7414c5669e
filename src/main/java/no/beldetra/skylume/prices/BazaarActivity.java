package no.beldetra.skylume.prices;

/**
 * Order-book activity of one bazaar product, from its quick status: units and orders waiting on
 * each side and units moved in the last seven days. A count the feed did not report is null.
 */
public record BazaarActivity(Long buyVolume, Long buyOrders, Long buyMovingWeek,
                             Long sellVolume, Long sellOrders, Long sellMovingWeek) {
}
