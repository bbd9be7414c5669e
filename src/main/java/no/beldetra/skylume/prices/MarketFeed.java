package no.beldetra.skylume.prices;

import java.net.URI;

/**
 * The public JSON feeds SkyLume reads market data from: Hypixel's bazaar and item list, and the
 * community lowest-BIN and average-BIN feeds. Each feed is fetched again once its refresh interval
 * has passed, and its quotes count as stale once they are older than its stale limit.
 */
public enum MarketFeed {
    /**
     * All times are milliseconds: 60_000 refreshes every minute and 600_000 goes stale after ten
     * minutes. The average feeds refresh every 30 minutes and go stale after 3 hours; the item
     * list refreshes every 6 hours and goes stale after 24.
     */
    BAZAAR("Hypixel Bazaar", "https://api.hypixel.net/v2/skyblock/bazaar", 60_000L, 600_000L),
    LOWEST_BIN("Lowest BIN feed", "https://moulberry.codes/lowestbin.json", 60_000L, 600_000L),
    AVERAGE_BIN_1D("1-day average BIN feed", "https://moulberry.codes/auction_averages_lbin/1day.json", 1_800_000L, 10_800_000L),
    AVERAGE_BIN_3D("3-day average BIN feed", "https://moulberry.codes/auction_averages_lbin/3day.json", 1_800_000L, 10_800_000L),
    AVERAGE_BIN_7D("7-day average BIN feed", "https://moulberry.codes/auction_averages_lbin/7day.json", 1_800_000L, 10_800_000L),
    /** Item ids and display names only; it prices nothing. */
    ITEMS("Hypixel item list", "https://api.hypixel.net/v2/resources/skyblock/items", 21_600_000L, 86_400_000L);

    private final String label;
    private final URI uri;
    private final long refreshAfterMillis;
    private final long staleAfterMillis;

    MarketFeed(String label, String uri, long refreshAfterMillis, long staleAfterMillis) {
        this.label = label;
        // URI.create throws on a malformed string, so a bad URL fails when the enum class loads.
        this.uri = URI.create(uri);
        this.refreshAfterMillis = refreshAfterMillis;
        this.staleAfterMillis = staleAfterMillis;
    }

    /** Name shown to the player as the source of a price. */
    public String label() {
        return label;
    }

    public URI uri() {
        return uri;
    }

    /** How long a successful fetch is reused before the feed is fetched again. */
    public long refreshAfterMillis() {
        return refreshAfterMillis;
    }

    /** Age after which a quote from this feed is marked stale. */
    public long staleAfterMillis() {
        return staleAfterMillis;
    }

    /** The average-BIN feed for a window of 1, 3 or 7 days; any other value gives 3 days. */
    public static MarketFeed averageBin(int days) {
        // averageBin(2) and averageBin(0) both give the 3-day feed.
        return days == 1 ? AVERAGE_BIN_1D : days == 7 ? AVERAGE_BIN_7D : AVERAGE_BIN_3D;
    }
}
