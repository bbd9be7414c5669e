/*
 * Owns the single current CarrySession and routes every change through clientThread.dispatch.
 * Public methods check their arguments on the caller's thread, then dispatch a task that copies
 * the orders in queue order, edits the copy and hands it to publish. publish swaps in a new
 * session and notifies subscribers only when the multi-carry flag or the order list differs,
 * stamping updatedAt from the clock. Reads through snapshot need no dispatch, because the volatile
 * field is only ever reassigned as a whole. When multi-carry is off, activateOrder,
 * setMultiCarryEnabled and restore pause surplus ACTIVE orders so that one stays active.
 */
package no.beldetra.skylume.carry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.function.UnaryOperator;

import no.beldetra.skylume.state.ClientThreadExecutor;
import no.beldetra.skylume.state.StateSubscription;

public final class CarrySessionService {
    private final ClientThreadExecutor clientThread;
    private final LongSupplier clock;
    /**
     * A copy-on-write list lets subscribe and unsubscribe run from any thread while
     * notifyListeners iterates a stable snapshot. A listener may therefore unsubscribe during its
     * own callback.
     */
    private final CopyOnWriteArrayList<Consumer<CarrySession>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that snapshot() on another thread sees the session most recently stored by a
     * dispatched task.
     */
    private volatile CarrySession session;

    public CarrySessionService(ClientThreadExecutor clientThread) {
        this(clientThread, System::currentTimeMillis);
    }

    /**
     * Every timestamp comes from this supplier, so a fixed or stepping LongSupplier makes
     * createdAt and updatedAt predictable.
     */
    public CarrySessionService(ClientThreadExecutor clientThread, LongSupplier clock) {
        this.clientThread = Objects.requireNonNull(clientThread);
        this.clock = Objects.requireNonNull(clock);
        this.session = CarrySession.empty(clock.getAsLong());
    }

    public CarrySession snapshot() {
        return session;
    }

    /**
     * With emitCurrent, the current session is delivered synchronously on the calling thread
     * rather than through dispatch. Registering the same listener twice makes it fire twice per
     * change, and each returned subscription removes one registration.
     */
    public StateSubscription subscribe(Consumer<CarrySession> listener, boolean emitCurrent) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
        if (emitCurrent) {
            listener.accept(session);
        }
        return () -> listeners.remove(listener);
    }

    /**
     * The id is generated up front and returned right away, before the dispatched task adds the
     * order, so an immediate snapshot() may not contain it yet. The new order takes position
     * orders.size(), the end of the queue: with three orders already queued, it gets position 3.
     */
    public UUID createOrder(
            CarryCustomer customer,
            SlayerType slayerType,
            SlayerTier slayerTier,
            int orderedCarries,
            long pricePerBoss,
            Long fixedTotalPrice,
            String note
    ) {
        UUID id = UUID.randomUUID();
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            orders.add(CarryOrder.create(
                    id, customer, slayerType, slayerTier, orderedCarries,
                    pricePerBoss, fixedTotalPrice, orders.size(), note, now
            ));
            publish(orders, this.session.multiCarryEnabled(), now);
        });
        return id;
    }

    /**
     * All single-order edits run through mutateOrder. An unknown id, or an editor that returns an
     * equal order, publishes nothing.
     */
    public void updateOrder(UUID orderId, UnaryOperator<CarryOrder> editor) {
        Objects.requireNonNull(editor);
        clientThread.dispatch(() -> mutateOrder(orderId, editor));
    }

    public void replaceOrder(CarryOrder replacement) {
        Objects.requireNonNull(replacement);
        updateOrder(replacement.orderId(), ignored -> replacement);
    }

    public void deleteOrder(UUID orderId) {
        clientThread.dispatch(() -> {
            List<CarryOrder> orders = sortedMutable();
            // An unknown id returns without publishing. Otherwise the remaining orders are
            // renumbered from 0, so deleting position 1 of positions 0, 1, 2 moves the last order
            // to 1.
            if (!orders.removeIf(order -> order.orderId().equals(orderId))) {
                return;
            }
            publish(reindex(orders, clock.getAsLong()), session.multiCarryEnabled(), clock.getAsLong());
        });
    }

    /**
     * With multi-carry off, every other ACTIVE order becomes PAUSED. The target order itself
     * becomes ACTIVE from any non-terminal state.
     */
    public void activateOrder(UUID orderId) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            for (int index = 0; index < orders.size(); index++) {
                CarryOrder order = orders.get(index);
                if (order.orderId().equals(orderId)) {
                    if (order.status() == CarryStatus.COMPLETED
                            || order.status() == CarryStatus.CANCELLED
                            || order.status() == CarryStatus.REFUNDED) {
                        // Returning here discards the working copy, so a terminal target also
                        // leaves the orders paused earlier in this loop unchanged.
                        return;
                    }
                    orders.set(index, order.withStatus(CarryStatus.ACTIVE, now));
                } else if (!session.multiCarryEnabled() && order.status() == CarryStatus.ACTIVE) {
                    orders.set(index, order.withStatus(CarryStatus.PAUSED, now));
                }
            }
            publish(orders, session.multiCarryEnabled(), now);
        });
    }

    public void pauseOrder(UUID orderId) {
        setStatus(orderId, CarryStatus.PAUSED);
    }

    public void cancelOrder(UUID orderId) {
        setStatus(orderId, CarryStatus.CANCELLED);
    }

    public void finishOrder(UUID orderId) {
        setStatus(orderId, CarryStatus.COMPLETED);
    }

    /**
     * The status is set directly through withStatus, with neither the terminal-state check nor the
     * single-active check that activateOrder applies.
     */
    public void setStatus(UUID orderId, CarryStatus status) {
        updateOrder(orderId, order -> order.withStatus(status, clock.getAsLong()));
    }

    public void recordPayment(UUID orderId, long receivedPayment) {
        recordPayment(orderId, receivedPayment, PaymentLedgerType.MANUAL_PAYMENT, "", "");
    }

    public void recordTradePayment(UUID orderId, long receivedPayment, String tradeFingerprint) {
        recordPayment(orderId, receivedPayment, PaymentLedgerType.TRADE_PAYMENT,
                "Confirmed completed player trade", tradeFingerprint);
    }

    private void recordPayment(
            UUID orderId,
            long receivedPayment,
            PaymentLedgerType type,
            String note,
            String tradeFingerprint
    ) {
        // This check runs before dispatch, so its exception reaches the caller. An overflow from
        // addExact inside the editor is thrown inside the dispatched task instead.
        if (receivedPayment < 0L) {
            throw new IllegalArgumentException("receivedPayment cannot be negative");
        }
        // Payments accumulate: recording 5,000 on an order already at 20,000 passes 25,000 as the
        // new received total, and the refunded total carries over unchanged.
        updateOrder(orderId, order -> order.withPayment(
                Math.addExact(order.receivedPayment(), receivedPayment), order.refundedPayment(),
                clock.getAsLong(), type, note, tradeFingerprint));
    }

    public void recordRefund(UUID orderId, long refundedPayment) {
        if (refundedPayment < 0L) {
            throw new IllegalArgumentException("refundedPayment cannot be negative");
        }
        // Refunds accumulate the same way: 10,000 refunded on top of 15,000 passes 25,000, and the
        // received total is kept.
        updateOrder(orderId, order -> order.withPayment(
                order.receivedPayment(), Math.addExact(order.refundedPayment(), refundedPayment),
                clock.getAsLong(), PaymentLedgerType.MANUAL_REFUND, "Manual refund", ""));
    }

    /**
     * This call is not additive. It sets the refunded total equal to the received total, so an
     * order with 300,000 received and 50,000 already refunded ends at 300,000 refunded, not
     * 350,000.
     */
    public void refundOrder(UUID orderId) {
        updateOrder(orderId, order -> order.withPayment(order.receivedPayment(),
                order.receivedPayment(), clock.getAsLong(), PaymentLedgerType.FULL_REFUND, "Full refund", ""));
    }

    public void editOrder(
            UUID orderId,
            CarryCustomer customer,
            SlayerType slayerType,
            SlayerTier slayerTier,
            int orderedCarries,
            long pricePerBoss,
            Long fixedTotalPrice,
            long receivedPayment,
            String note,
            String assignedCarrier
    ) {
        // receivedPayment here is an absolute figure handed to withDetails, unlike recordPayment,
        // which adds to the stored amount.
        updateOrder(orderId, order -> order.withDetails(
                customer, slayerType, slayerTier, orderedCarries, pricePerBoss,
                fixedTotalPrice, receivedPayment, note, assignedCarrier, clock.getAsLong()
        ));
    }

    public void assignCarrier(UUID orderId, String carrier) {
        updateOrder(orderId, order -> order.withAssignedCarrier(carrier, clock.getAsLong()));
    }

    public void updateNote(UUID orderId, String note) {
        updateOrder(orderId, order -> order.withNote(note, clock.getAsLong()));
    }

    /**
     * The order moves among the others, clamped to 0..size after removal, and all positions are
     * then renumbered. With four orders, a request for 10 places it last at index 3, and a request
     * for -2 places it first.
     */
    public void reorder(UUID orderId, int requestedPosition) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            CarryOrder target = null;
            for (CarryOrder order : orders) {
                if (order.orderId().equals(orderId)) {
                    target = order;
                    break;
                }
            }
            if (target == null) {
                return;
            }
            orders.remove(target);
            int position = Math.max(0, Math.min(requestedPosition, orders.size()));
            orders.add(position, target);
            publish(reindex(orders, now), session.multiCarryEnabled(), now);
        });
    }

    public void setMultiCarryEnabled(boolean enabled) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            // Turning multi-carry off keeps the first ACTIVE order in queue order and pauses the
            // rest. Turning it on changes no order; publish still runs, because the flag itself
            // differs.
            if (!enabled) {
                boolean keptActive = false;
                for (int index = 0; index < orders.size(); index++) {
                    CarryOrder order = orders.get(index);
                    if (order.status() == CarryStatus.ACTIVE) {
                        if (!keptActive) {
                            keptActive = true;
                        } else {
                            orders.set(index, order.withStatus(CarryStatus.PAUSED, now));
                        }
                    }
                }
            }
            publish(orders, enabled, now);
        });
    }

    public void setPaused(boolean paused) {
        clientThread.dispatch(() -> {
            // Pausing is session-wide and bypasses publish, so it needs its own equality check. It
            // leaves order statuses alone, and completeActive ignores detections while the session
            // is paused.
            if (session.paused() == paused) {
                return;
            }
            long now = clock.getAsLong();
            session = new CarrySession(session.sessionId(), session.multiCarryEnabled(),
                    paused, session.orders(), session.createdAt(), now);
            notifyListeners();
        });
    }

    public void completeActive(DetectionEvidence evidence) {
        clientThread.dispatch(() -> {
            if (session.paused()) {
                return;
            }
            // The first ACTIVE order in queue order is taken, so under multi-carry only the head
            // active order is credited. The credit is applied through completeOrder's own
            // dispatched task.
            Optional<CarryOrder> active = session.queuedOrders().stream()
                    .filter(order -> order.status() == CarryStatus.ACTIVE)
                    .findFirst();
            active.ifPresent(order -> completeOrder(order.orderId(), evidence));
        });
    }

    public void completeOrder(UUID orderId, DetectionEvidence evidence) {
        // evidence must be non-null here, because its confidence is read before anything is
        // dispatched.
        completeOrder(orderId, List.of(evidence), evidence.confidence());
    }

    public void completeOrder(UUID orderId, List<DetectionEvidence> evidence,
                              DetectionConfidence confidence) {
        // A null list becomes empty and a null confidence becomes UNKNOWN. The evidence is copied
        // before dispatch, so later changes to the caller's list do not reach the completion.
        List<DetectionEvidence> safeEvidence = List.copyOf(evidence == null ? List.of() : evidence);
        DetectionConfidence safeConfidence = Objects.requireNonNullElse(confidence, DetectionConfidence.UNKNOWN);
        clientThread.dispatch(() -> mutateOrder(orderId, order -> {
            // An order with no carries remaining returns itself. mutateOrder then sees an equal
            // order and publishes nothing.
            if (order.remainingCarries() == 0) {
                return order;
            }
            long now = clock.getAsLong();
            CarryCompletion completion = new CarryCompletion(
                    order.orderId(), order.customer().playerName(), order.slayerType(), order.slayerTier(),
                    now, safeConfidence, safeEvidence
            );
            return order.addCompletion(completion, now);
        }));
    }

    public void removeCompletion(UUID orderId) {
        updateOrder(orderId, order -> order.removeLastCompletion(clock.getAsLong()));
    }

    /**
     * Only each order's last completion is compared. Because the comparison is strict, a tie on
     * completedAt goes to the first such order in stored order.
     */
    public void undoLastCompletion() {
        clientThread.dispatch(() -> {
            CarryOrder latestOrder = null;
            long latestAt = Long.MIN_VALUE;
            for (CarryOrder order : session.orders()) {
                if (order.completions().isEmpty()) {
                    continue;
                }
                long completedAt = order.completions().getLast().completedAt();
                if (completedAt > latestAt) {
                    latestAt = completedAt;
                    latestOrder = order;
                }
            }
            if (latestOrder != null) {
                // The order is removed by id through mutateOrder, which works from a fresh copy of
                // the current session.
                mutateOrder(latestOrder.orderId(), order -> order.removeLastCompletion(clock.getAsLong()));
            }
        });
    }

    public void markCustomerOnline(String playerName, boolean online) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            boolean changed = false;
            for (int index = 0; index < orders.size(); index++) {
                CarryOrder order = orders.get(index);
                // Both names pass through CarryCustomer.normalize, so every order for that player
                // changes, not just the first. Orders already at the requested presence are
                // skipped, and nothing is published unless at least one order changed.
                if (order.customer().normalizedName().equals(CarryCustomer.normalize(playerName))
                        && order.customer().online() != online) {
                    CarryOrder replacement = order.withCustomerPresence(online, now);
                    if (!replacement.equals(order)) {
                        orders.set(index, replacement);
                        changed = true;
                    }
                }
            }
            if (changed) {
                publish(orders, session.multiCarryEnabled(), now);
            }
        });
    }

    public void onDisconnect() {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            List<CarryOrder> orders = sortedMutable();
            boolean changed = false;
            for (int index = 0; index < orders.size(); index++) {
                CarryOrder order = orders.get(index);
                // Only ACTIVE orders are marked offline. changed is set even when the replacement
                // equals the original, but publish drops an unchanged list anyway.
                if (order.status() == CarryStatus.ACTIVE) {
                    orders.set(index, order.withCustomerPresence(false, now));
                    changed = true;
                }
            }
            if (changed) {
                publish(orders, session.multiCarryEnabled(), now);
            }
        });
    }

    /**
     * A null argument restores an empty session. Orders are taken in queue order, surplus ACTIVE
     * orders are paused when multi-carry is off, and positions are renumbered, so restored
     * positions 2, 5, 9 become 0, 1, 2. The session is stored and listeners are notified even if
     * nothing differs, because publish is bypassed. The id, paused flag and createdAt are kept,
     * and updatedAt becomes now.
     */
    public void restore(CarrySession restored) {
        clientThread.dispatch(() -> {
            long now = clock.getAsLong();
            CarrySession safe = restored == null ? CarrySession.empty(now) : restored;
            List<CarryOrder> orders = new ArrayList<>(safe.queuedOrders());
            if (!safe.multiCarryEnabled()) {
                boolean activeFound = false;
                for (int index = 0; index < orders.size(); index++) {
                    CarryOrder order = orders.get(index);
                    if (order.status() == CarryStatus.ACTIVE) {
                        if (!activeFound) {
                            activeFound = true;
                        } else {
                            orders.set(index, order.withStatus(CarryStatus.PAUSED, now));
                        }
                    }
                }
            }
            this.session = new CarrySession(
                    safe.sessionId(), safe.multiCarryEnabled(), safe.paused(),
                    reindex(orders, now), safe.createdAt(), now);
            notifyListeners();
        });
    }

    /**
     * Runs inside dispatched tasks. An editor that returns null, or an order with a different id,
     * throws inside the task. An unknown id or an equal result publishes nothing.
     */
    private void mutateOrder(UUID orderId, UnaryOperator<CarryOrder> editor) {
        long now = clock.getAsLong();
        List<CarryOrder> orders = sortedMutable();
        for (int index = 0; index < orders.size(); index++) {
            CarryOrder order = orders.get(index);
            if (!order.orderId().equals(orderId)) {
                continue;
            }
            CarryOrder replacement = Objects.requireNonNull(editor.apply(order), "editor returned null");
            if (!replacement.orderId().equals(orderId)) {
                throw new IllegalArgumentException("order ID cannot change");
            }
            if (replacement.equals(order)) {
                return;
            }
            orders.set(index, replacement);
            publish(orders, session.multiCarryEnabled(), now);
            return;
        }
    }

    /**
     * Each task gets its own ArrayList in queue order, so edits never touch the list held by the
     * published session.
     */
    private List<CarryOrder> sortedMutable() {
        ArrayList<CarryOrder> orders = new ArrayList<>(session.orders());
        orders.sort(Comparator.comparingInt(CarryOrder::queuePosition)
                .thenComparingLong(CarryOrder::createdAt));
        return orders;
    }

    /**
     * Rewrites queuePosition to match the list index, keeping orders already in place as the same
     * objects so publish's equality check can skip unchanged lists. Positions 0, 2, 7 become 0, 1,
     * 2, and only the second and third orders are replaced.
     */
    private static List<CarryOrder> reindex(List<CarryOrder> orders, long now) {
        ArrayList<CarryOrder> normalized = new ArrayList<>(orders.size());
        for (int index = 0; index < orders.size(); index++) {
            CarryOrder order = orders.get(index);
            normalized.add(order.queuePosition() == index
                    ? order
                    : order.withQueuePosition(index, now));
        }
        return normalized;
    }

    /**
     * Keeps sessionId, paused and createdAt, and sets updatedAt to now. The early return means a
     * no-op edit, such as setting a status an order already has, notifies nobody.
     */
    private void publish(List<CarryOrder> orders, boolean multiCarryEnabled, long now) {
        List<CarryOrder> immutableOrders = List.copyOf(orders);
        if (this.session.multiCarryEnabled() == multiCarryEnabled
                && this.session.orders().equals(immutableOrders)) {
            return;
        }
        CarrySession next = new CarrySession(session.sessionId(), multiCarryEnabled,
                session.paused(), immutableOrders,
                session.createdAt(), now);
        this.session = next;
        notifyListeners();
    }

    /**
     * Each listener runs on the current thread, in registration order, with the session just
     * stored. An exception from one listener stops the remaining listeners and propagates out of
     * the task.
     */
    private void notifyListeners() {
        for (Consumer<CarrySession> listener : listeners) {
            listener.accept(session);
        }
    }
}
