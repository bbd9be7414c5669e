package no.beldetra.skylume.prices;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fetches the market feeds on one background thread and publishes immutable snapshots. A feed is
 * fetched again only after its refresh interval; when a fetch fails the last good data is kept,
 * its quotes are marked stale and the failure is reported in the snapshot's error.
 */
public final class SkyLumePriceService {
    private static final Logger LOGGER = LoggerFactory.getLogger("skylume");
    private static final MarketHttpClient HTTP = new MarketHttpClient("prices");
    /**
     * A single worker runs every fetch and every access to STATES, lastRequest and itemList, so
     * none of them needs a lock. The daemon flag keeps a pending fetch from holding the JVM open
     * at exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "SkyLume market prices");
        thread.setDaemon(true);
        return thread;
    });
    /** Touched only on the worker thread. */
    private static final Map<MarketFeed, MarketFeedState> STATES = new EnumMap<>(MarketFeed.class);
    /**
     * Read and written only on the worker, like STATES.
     */
    private static Set<MarketFeed> lastRequest = Set.of();
    private static JsonArray itemList = new JsonArray();
    /**
     * Volatile so the client thread sees each snapshot the worker publishes, with no locking.
     */
    private static volatile MarketPriceSnapshot current = MarketPriceSnapshot.loadingSnapshot();

    private SkyLumePriceService() {
    }

    /**
     * Refreshes the bazaar feed when {@code bazaar} is set and the lowest-BIN feed plus the
     * average-BIN feed of {@code averageDays} (1, 3 or 7) when {@code bin} is set, together with
     * the item name list. Completes off the client thread with the resulting snapshot, which is
     * the same object as before when nothing was fetched and the same feeds were asked for.
     */
    public static CompletableFuture<MarketPriceSnapshot> refreshForCommand(boolean bazaar, boolean bin, int averageDays) {
        // Order is bazaar, lowest BIN, then average BIN. With both flags off the list is empty and
        // only the item list is refreshed.
        List<MarketFeed> feeds = new ArrayList<>();
        if (bazaar) {
            feeds.add(MarketFeed.BAZAAR);
        }
        if (bin) {
            feeds.add(MarketFeed.LOWEST_BIN);
            feeds.add(MarketFeed.averageBin(averageDays));
        }
        return CompletableFuture.supplyAsync(() -> refresh(feeds), WORKER);
    }

    /** The latest snapshot, without fetching anything. */
    public static MarketPriceSnapshot current() {
        return current;
    }

    /**
     * The raw entries of Hypixel's item list (objects with id, name, tier, category and so on),
     * fetched first when due. Completes exceptionally when the list has never loaded.
     */
    public static CompletableFuture<List<JsonObject>> itemList() {
        return CompletableFuture.supplyAsync(() -> {
            // After refreshDue the ITEMS state is never null, because a feed without a previous
            // state is always fetched and stored.
            refreshDue(MarketFeed.ITEMS, System.currentTimeMillis());
            MarketFeedState state = STATES.get(MarketFeed.ITEMS);
            // Null data means no fetch of the list has ever succeeded; the state's error holds the
            // latest failure.
            if (state.data() == null) {
                throw new IllegalStateException(state.error());
            }
            List<JsonObject> entries = new ArrayList<>();
            // Entries that are not objects are skipped. The returned list is an immutable copy.
            itemList.forEach(element -> {
                if (element instanceof JsonObject object) {
                    entries.add(object);
                }
            });
            return List.copyOf(entries);
        }, WORKER);
    }

    private static MarketPriceSnapshot refresh(List<MarketFeed> feeds) {
        long now = System.currentTimeMillis();
        // The item list is refreshed first on every call. The loop uses |= rather than ||, so
        // every due feed is still fetched after an earlier one changed.
        boolean changed = refreshDue(MarketFeed.ITEMS, now);
        for (MarketFeed feed : feeds) {
            changed |= refreshDue(feed, now);
        }
        Set<MarketFeed> requested = Set.copyOf(feeds);
        // The error text depends on which feeds were requested, so a different request set
        // rebuilds the snapshot even when nothing was fetched.
        if (changed || !requested.equals(lastRequest) || current == MarketPriceSnapshot.loadingSnapshot()) {
            lastRequest = requested;
            current = snapshot(requested);
        }
        return current;
    }

    /**
     * Fetches the feed unless its last fetch succeeded within its refresh interval. Returns
     * whether its state changed.
     */
    private static boolean refreshDue(MarketFeed feed, long now) {
        MarketFeedState previous = STATES.get(feed);
        // A failed feed keeps stale data, so it is fetched again on every call regardless of its
        // interval.
        if (previous != null && previous.data() != null && !previous.stale()
                && now - previous.fetchedAt() < feed.refreshAfterMillis()) {
            return false;
        }
        try {
            JsonObject body = HTTP.get(feed.uri()).body();
            STATES.put(feed, new MarketFeedState(feed, parse(feed, body, now), now, ""));
        } catch (Exception exception) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here.
            if (exception instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A blank message falls back to the class name, e.g. "NullPointerException".
            String reason = exception.getMessage() == null || exception.getMessage().isBlank()
                    ? exception.getClass().getSimpleName() : exception.getMessage();
            LOGGER.debug("Market feed {} could not be refreshed: {}", feed, reason);
            // The old data and fetch time are kept so prices stay visible but marked stale. With
            // no earlier state, data is null and fetchedAt is 0.
            STATES.put(feed, new MarketFeedState(feed, previous == null ? null : previous.data(),
                    previous == null ? 0L : previous.fetchedAt(), feed.label() + ": " + reason));
        }
        // A failure also counts as a change, because the error text changed.
        return true;
    }

    private static MarketFeedState.Data parse(MarketFeed feed, JsonObject body, long now) {
        // A refused request throws here; refreshDue catches it and reports the cause as the
        // reason.
        if (body.has("success") && !body.get("success").getAsBoolean()) {
            throw new IllegalStateException(body.has("cause") ? body.get("cause").getAsString() : "request refused");
        }
        // Without lastUpdated, the fetch time stands in as the data's age.
        long updatedAt = body.has("lastUpdated") ? body.get("lastUpdated").getAsLong() : now;
        return switch (feed) {
            case BAZAAR -> bazaar(body.getAsJsonObject("products"), updatedAt);
            case ITEMS -> items(body.getAsJsonArray("items"), updatedAt);
            default -> {
                // The BIN feeds are flat objects of item id to coins; other values are skipped.
                Map<String, BigDecimal> values = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                    if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isNumber()) {
                        values.put(entry.getKey(), entry.getValue().getAsBigDecimal());
                    }
                }
                yield new MarketFeedState.Data(Map.of(kind(feed), values), Map.of(), Map.of(), updatedAt);
            }
        };
    }

    /**
     * Reads each product's quick status: buyPrice is the insta-buy estimate and sellPrice the
     * insta-sell estimate (a price of 0 or less means no orders and gives no quote).
     */
    private static MarketFeedState.Data bazaar(JsonObject products, long updatedAt) {
        Map<String, BigDecimal> buy = new HashMap<>();
        Map<String, BigDecimal> sell = new HashMap<>();
        Map<String, BazaarActivity> activity = new HashMap<>();
        for (Map.Entry<String, JsonElement> product : products.entrySet()) {
            // Products that are not objects, or that lack a quick_status object, are skipped.
            if (!(product.getValue() instanceof JsonObject object) || !(object.get("quick_status") instanceof JsonObject quick)) {
                continue;
            }
            String id = product.getKey();
            BigDecimal buyPrice = number(quick, "buyPrice");
            BigDecimal sellPrice = number(quick, "sellPrice");
            if (buyPrice != null && buyPrice.signum() > 0) {
                buy.put(id, buyPrice);
            }
            if (sellPrice != null && sellPrice.signum() > 0) {
                sell.put(id, sellPrice);
            }
            // Activity is recorded even when neither price gives a quote. A missing or non-numeric
            // count is stored as null.
            activity.put(id, new BazaarActivity(count(quick, "buyVolume"), count(quick, "buyOrders"),
                    count(quick, "buyMovingWeek"), count(quick, "sellVolume"), count(quick, "sellOrders"),
                    count(quick, "sellMovingWeek")));
        }
        return new MarketFeedState.Data(Map.of(PriceKind.BAZAAR_BUY_ESTIMATE, buy, PriceKind.BAZAAR_SELL_ESTIMATE, sell),
                Map.of(), activity, updatedAt);
    }

    private static MarketFeedState.Data items(JsonArray items, long updatedAt) {
        Map<String, String> names = new HashMap<>();
        for (JsonElement element : items) {
            if (element instanceof JsonObject item && item.has("id") && item.has("name")) {
                names.put(item.get("id").getAsString(), item.get("name").getAsString());
            }
        }
        // itemList() serves this array; it is replaced only when a list parses.
        itemList = items;
        return new MarketFeedState.Data(Map.of(), names, Map.of(), updatedAt);
    }

    /**
     * Only the BIN branch of parse calls this, so any feed not named here maps to lowest BIN.
     */
    private static PriceKind kind(MarketFeed feed) {
        return switch (feed) {
            case AVERAGE_BIN_1D -> PriceKind.AVERAGE_BIN_1D;
            case AVERAGE_BIN_3D -> PriceKind.AVERAGE_BIN_3D;
            case AVERAGE_BIN_7D -> PriceKind.AVERAGE_BIN_7D;
            default -> PriceKind.LOWEST_BIN;
        };
    }

    /**
     * Merges every feed's prices into quotes per item. The error names the failed feeds among
     * those requested; the item list is left out because prices do not depend on it.
     */
    private static MarketPriceSnapshot snapshot(Set<MarketFeed> requested) {
        Map<String, Map<PriceKind, PriceQuote>> quotes = new HashMap<>();
        // Every loaded feed is merged, not only the requested ones. Prices fetched for earlier
        // requests therefore stay in the snapshot.
        for (MarketFeedState state : STATES.values()) {
            if (state.data() == null) {
                continue;
            }
            state.data().prices().forEach((kind, values) -> values.forEach((id, coins) -> quotes
                    .computeIfAbsent(id, ignored -> new EnumMap<>(PriceKind.class))
                    .put(kind, new PriceQuote(coins, state.feed(), state.data().updatedAt(), state.stale()))));
        }
        Map<String, ItemMarketPrice> prices = new HashMap<>();
        quotes.forEach((id, kinds) -> prices.put(id, new ItemMarketPrice(id, kinds)));
        // Only requested feeds that are stale add to the error. Two failures give their messages
        // joined by "; ", and none gives "".
        String error = STATES.values().stream()
                .filter(state -> requested.contains(state.feed()) && state.stale())
                .map(MarketFeedState::error)
                .collect(Collectors.joining("; "));
        // The record constructor copies STATES, so later worker updates do not reach this
        // snapshot.
        return new MarketPriceSnapshot(STATES, prices, error);
    }

    private static BigDecimal number(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Only JSON numbers count; a numeric string such as "12" gives null.
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()
                ? value.getAsBigDecimal() : null;
    }

    private static Long count(JsonObject object, String key) {
        BigDecimal value = number(object, key);
        // longValue drops any fraction: 12.9 gives 12.
        return value == null ? null : value.longValue();
    }
}
