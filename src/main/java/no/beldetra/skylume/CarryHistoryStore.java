/*
 * Keeps the finished carry orders in one static, always-immutable list that is saved as
 * pretty-printed JSON together with a set of order ids the user removed. load reads the file and
 * then drops entries past the retention period. synchronize merges a live session's orders into
 * the list, and delete and clear remove entries while recording their ids. Every change goes
 * through replace, which ignores an unchanged list, saves, and then passes the new list to each
 * subscriber. Readers take the list as is or through the query, summary, income and export
 * helpers.
 */
package no.beldetra.skylume;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import no.beldetra.skylume.carry.CarryHistoryEntry;
import no.beldetra.skylume.carry.CarryHistoryIndex;
import no.beldetra.skylume.carry.CarryHistoryQuery;
import no.beldetra.skylume.carry.CarryHistorySummary;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarrySession;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.state.StateSubscription;

public final class CarryHistoryStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = SkyLumeConfigFiles.file("carry-history.json", "oh-carry-history.json");
    /**
     * Formats in the system default zone, so exported times follow the player's local clock.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.systemDefault());
    /**
     * Copy-on-write, so notifying in replace iterates a snapshot and a listener may unsubscribe or
     * subscribe while being called without a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<Consumer<List<CarryHistoryEntry>>> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Only ever assigned List.of or List.copyOf results, so entries() can hand it out without
     * copying.
     */
    private static List<CarryHistoryEntry> entries = List.of();
    /**
     * Ids the user deleted; saved with the entries so synchronize keeps them out even while the
     * session still holds those orders. Insertion order keeps the saved list stable.
     */
    private static final LinkedHashSet<UUID> deletedOrderIds = new LinkedHashSet<>();

    private CarryHistoryStore() {
    }

    /**
     * A missing file keeps the current state. A read or parse failure logs and empties the entries
     * but leaves the deleted ids as they were. purgeExpired runs in every case.
     */
    public static void load() {
        if (Files.exists(FILE)) {
            try {
                Data data = GSON.fromJson(Files.readString(FILE), Data.class);
                // List.copyOf rejects null elements; that NullPointerException lands in the catch
                // below and leaves the history empty.
                entries = data == null || data.entries == null ? List.of() : List.copyOf(data.entries);
                deletedOrderIds.clear();
                if (data != null && data.deletedOrderIds != null) deletedOrderIds.addAll(data.deletedOrderIds);
            } catch (IOException | RuntimeException exception) {
                SkyLumeClient.LOGGER.warn("Could not read SkyLume carry history", exception);
                entries = List.of();
            }
        }
        // Goes through replace, so the file is rewritten only if something actually expired.
        purgeExpired();
    }

    public static List<CarryHistoryEntry> entries() {
        return entries;
    }

    public static List<CarryHistoryEntry> query(CarryHistoryQuery query) {
        return CarryHistoryIndex.query(entries, query);
    }

    public static CarryHistorySummary summary(CarryHistoryQuery query) {
        return CarryHistoryIndex.summarize(query(query));
    }

    /**
     * With emitCurrent the listener is called at once on the caller's thread. The returned
     * subscription removes one registration of that listener.
     */
    public static StateSubscription subscribe(Consumer<List<CarryHistoryEntry>> listener, boolean emitCurrent) {
        LISTENERS.add(listener);
        if (emitCurrent) listener.accept(entries);
        return () -> LISTENERS.remove(listener);
    }

    /**
     * Starts from the stored entries keyed by order id. Each session order then either gets a
     * fresh snapshot (terminal status) or is dropped (deleted, or not terminal). Stored orders
     * absent from the session are kept. Example: stored A completed, session has A in progress and
     * B completed, so the result holds only B.
     */
    public static void synchronize(CarrySession session) {
        LinkedHashMap<UUID, CarryHistoryEntry> byOrder = new LinkedHashMap<>();
        for (CarryHistoryEntry entry : entries) byOrder.put(entry.orderId(), entry);
        for (CarryOrder order : session.orders()) {
            if (deletedOrderIds.contains(order.orderId())) {
                byOrder.remove(order.orderId());
            } else if (terminal(order.status())) {
                // An existing key keeps its place in the LinkedHashMap, so updated orders keep
                // their position and new ones are appended.
                byOrder.put(order.orderId(), CarryHistoryEntry.from(session, order));
            } else {
                byOrder.remove(order.orderId());
            }
        }
        replace(CarryHistoryIndex.retain(List.copyOf(byOrder.values()),
                SkyLumeSettings.get().carryHistoryRetentionDays, System.currentTimeMillis()));
    }

    /**
     * The id is recorded before replace so the save includes it. If the order is not in the list,
     * replace sees no change and the id is written only by a later save.
     */
    public static void delete(UUID orderId) {
        deletedOrderIds.add(orderId);
        replace(entries.stream().filter(entry -> !entry.orderId().equals(orderId)).toList());
    }

    public static void clear() {
        // Records every current id so a later synchronize cannot bring these orders back.
        for (CarryHistoryEntry entry : entries) deletedOrderIds.add(entry.orderId());
        replace(List.of());
    }

    public static void purgeExpired() {
        replace(CarryHistoryIndex.retain(entries, SkyLumeSettings.get().carryHistoryRetentionDays,
                System.currentTimeMillis()));
    }

    /**
     * History amounts come first and live session orders overwrite them by id, so an order is
     * counted once with its live value. Example: history A=100, B=50 and session A=120, C=30 give
     * 300. Math.addExact throws ArithmeticException on long overflow.
     */
    public static long incomeTotal(CarrySession current) {
        Map<UUID, Long> amounts = new LinkedHashMap<>();
        for (CarryHistoryEntry entry : entries) amounts.put(entry.orderId(), entry.netIncome());
        for (CarryOrder order : current.orders()) amounts.put(order.orderId(), order.netReceivedPayment());
        long total = 0;
        for (long amount : amounts.values()) total = Math.addExact(total, amount);
        return total;
    }

    public static String exportReadable(List<CarryHistoryEntry> selected) {
        // A null selection exports as an empty list: a header with the summary and no entry lines.
        List<CarryHistoryEntry> safe = selected == null ? List.of() : selected;
        CarryHistorySummary summary = CarryHistoryIndex.summarize(safe);
        StringBuilder text = new StringBuilder("SkyLume Carry History\n");
        text.append("Orders: ").append(summary.orders())
                .append(" | Carries: ").append(summary.completedCarries())
                .append(" | Income: ").append(summary.netIncome())
                .append(" | Refunded: ").append(summary.refunded())
                .append(" | Outstanding: ").append(summary.outstanding()).append('\n');
        for (CarryHistoryEntry entry : safe) {
            text.append('\n').append(DATE.format(Instant.ofEpochMilli(entry.endedAt())))
                    .append(" | ").append(entry.customerName())
                    .append(" | ").append(entry.slayerType()).append(" T").append(entry.slayerTier().level())
                    .append(" | ").append(entry.completedCarries()).append('/').append(entry.orderedCarries())
                    .append(" | price ").append(entry.agreedTotalPrice())
                    .append(" | paid ").append(entry.receivedPayment())
                    .append(" | refunded ").append(entry.refundedPayment())
                    .append(" | ").append(entry.paymentStatus());
            if (!entry.note().isBlank()) text.append(" | ").append(entry.note());
        }
        return text.toString();
    }

    private static void replace(List<CarryHistoryEntry> replacement) {
        List<CarryHistoryEntry> safe = List.copyOf(replacement == null ? List.of() : replacement);
        // An equal list means no save and no notification, so repeated synchronize calls with
        // nothing new cost no disk writes.
        if (safe.equals(entries)) return;
        // Assigned before save because save serializes this field.
        entries = safe;
        save();
        for (Consumer<List<CarryHistoryEntry>> listener : LISTENERS) listener.accept(entries);
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(new Data(new ArrayList<>(entries), new ArrayList<>(deletedOrderIds))));
        } catch (IOException exception) {
            SkyLumeClient.LOGGER.warn("Could not save SkyLume carry history", exception);
        }
    }

    /**
     * COMPLETED, CANCELLED and REFUNDED count as finished; only these are kept in history.
     */
    private static boolean terminal(CarryStatus status) {
        return status == CarryStatus.COMPLETED || status == CarryStatus.CANCELLED || status == CarryStatus.REFUNDED;
    }

    /**
     * JSON shape of the file; load treats either field being absent as empty.
     */
    private record Data(List<CarryHistoryEntry> entries, List<UUID> deletedOrderIds) {
    }
}
