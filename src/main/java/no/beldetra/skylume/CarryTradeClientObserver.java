/*
 * Turns trade screens and trade-completion chat into TradeObservation events for the listener.
 * tick reads the open screen at most every 100 ms and, when it is a trade chest, keeps a Snapshot
 * of both offers that stays usable for 10 seconds, even after the screen closes. A completion
 * message naming the snapshot's counterparty creates a pending completion. That completion is
 * emitted at once if the snapshot already holds coins; otherwise a following "+/- N coins" line
 * fills in the amount, or tick emits it after 1.2 seconds. lastSnapshot and pending are shared
 * between tick and onServerMessage, and emitPending drops repeats by fingerprint.
 */
package no.beldetra.skylume;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import no.beldetra.skylume.carry.CarryCustomer;
import no.beldetra.skylume.carry.CoinAmountParser;
import no.beldetra.skylume.carry.TradeItemSummary;
import no.beldetra.skylume.carry.TradeObservation;

/** Captures trade menus and the immediately following trade-completion summary. */
public final class CarryTradeClientObserver {
    /**
     * Group 1 is everything after "You" and at least five whitespace characters, for example the
     * counterparty label in "You       [MVP] Steve".
     */
    private static final Pattern TRADE_TITLE = Pattern.compile("^You\\s{5,}(.+)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAYER_TOKEN = Pattern.compile("[A-Za-z0-9_]{3,16}");
    /**
     * The reluctant group stops at the "!" that is followed only by trailing whitespace, so group
     * 1 is the text naming the other player.
     */
    private static final Pattern TRADE_COMPLETE = Pattern.compile("(?i).*Trade completed with\\s+(.+?)!\\s*$");
    /**
     * For "+1.5m coins", group 1 is "+" and group 2 is "1.5m"; the sign decides whether the amount
     * was received or sent.
     */
    private static final Pattern COIN_CHAT = Pattern.compile(
            "^\\s*([+-])\\s*([0-9][0-9,._]*(?:\\.[0-9]+)?\\s*[kKmMbBtT]?)\\s+coins?\\s*$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Strips a tooltip line down to digits, separators and magnitude suffix letters before the
     * line is parsed as a coin amount.
     */
    private static final Pattern NON_COIN_CHARACTERS = Pattern.compile("[^0-9.,_kKmMbBtT]");
    private static final long SNAPSHOT_TTL_MILLIS = 10_000L;
    private static final long COIN_CHAT_WAIT_MILLIS = 1_200L;
    private static final long CAPTURE_INTERVAL_MILLIS = 100L;
    private final Consumer<TradeObservation> listener;
    /**
     * Kept after the trade screen closes, because the completion chat line arrives afterwards.
     */
    private Snapshot lastSnapshot;
    private PendingCompletion pending;
    /**
     * Keeps the same completion from being reported twice.
     */
    private String lastEmittedFingerprint = "";
    private long nextCaptureAt;

    public CarryTradeClientObserver(Consumer<TradeObservation> listener) { this.listener = listener; }

    /**
     * A null capture leaves the previous snapshot in place, so only the TTL check clears it. A
     * pending completion is emitted after the wait even when its coins are still zero.
     */
    public void tick(Minecraft client) {
        long now = System.currentTimeMillis();
        if (now >= nextCaptureAt) {
            nextCaptureAt = now + CAPTURE_INTERVAL_MILLIS;
            Snapshot captured = capture(client, client.screen);
            if (captured != null) lastSnapshot = captured;
        }
        if (lastSnapshot != null && now - lastSnapshot.capturedAt > SNAPSHOT_TTL_MILLIS) lastSnapshot = null;
        if (pending != null && now - pending.completedAt >= COIN_CHAT_WAIT_MILLIS) emitPending();
    }

    public void onServerMessage(String text) {
        if (text == null || text.isBlank()) return;
        long now = System.currentTimeMillis();
        Matcher completed = TRADE_COMPLETE.matcher(text);
        if (completed.matches()) {
            String player = extractPlayerName(completed.group(1));
            Snapshot snapshot = lastSnapshot;
            // A completion with no fresh snapshot creates no pending entry, so it is never
            // reported.
            if (snapshot == null || now - snapshot.capturedAt > SNAPSHOT_TTL_MILLIS) return;
            if (!snapshot.normalizedCounterparty.equals(CarryCustomer.normalize(player))) return;
            // Replaces any earlier pending completion without emitting it, and starts from the
            // coin totals read off the screen.
            pending = new PendingCompletion(player, snapshot, now, snapshot.receivedCoins, snapshot.sentCoins);
            // If the screen already showed coins, there is no need to wait for a coin chat line.
            if (snapshot.receivedCoins > 0 || snapshot.sentCoins > 0) emitPending();
            return;
        }
        // Coin lines count only while a completion is waiting.
        if (pending == null) return;
        // Section signs and the code character after each are replaced with spaces before
        // matching so formatting codes do not prevent the match.
        Matcher coins = COIN_CHAT.matcher(text.replaceAll("\u00a7.", " ").trim());
        if (!coins.matches()) return;
        long amount;
        // An unparsable amount is ignored, and the pending entry waits for the timeout instead.
        try { amount = CoinAmountParser.parse(coins.group(2)); } catch (IllegalArgumentException exception) { return; }
        // Only the first matching coin line is applied, because emitPending clears pending.
        if ("+".equals(coins.group(1))) pending.receivedCoins = amount;
        else pending.sentCoins = amount;
        emitPending();
    }

    /**
     * lastEmittedFingerprint survives a reset, so a repeated completion is still suppressed.
     */
    public void reset() { lastSnapshot = null; pending = null; nextCaptureAt = 0; }

    /**
     * Clears pending before any check so that each completion is handled once. The UUID is
     * name-based on the fingerprint, so identical fingerprints give identical ids, and completedAt
     * separates otherwise equal trades.
     */
    private void emitPending() {
        PendingCompletion value = pending;
        pending = null;
        if (value == null) return;
        String fingerprint = value.snapshot.normalizedCounterparty + ':' + value.completedAt + ':'
                + value.receivedCoins + ':' + value.sentCoins + ':'
                + value.snapshot.receivedItems.hashCode() + ':' + value.snapshot.sentItems.hashCode();
        if (fingerprint.equals(lastEmittedFingerprint)) return;
        lastEmittedFingerprint = fingerprint;
        listener.accept(new TradeObservation(
                UUID.nameUUIDFromBytes(fingerprint.getBytes(StandardCharsets.UTF_8)), value.counterparty,
                value.snapshot.normalizedCounterparty, value.receivedCoins, value.sentCoins,
                value.snapshot.receivedItems, value.snapshot.sentItems, value.completedAt, fingerprint));
    }

    /**
     * Returns null for any screen that is not a trade chest, and the caller keeps its old
     * snapshot. At least 36 slots are required because the highest slot read is 5 + 3 + 3 * 9 =
     * 35.
     */
    private static Snapshot capture(Minecraft client, Screen screen) {
        if (client.player == null || !(screen instanceof AbstractContainerScreen<?> container)
                || !(container.getMenu() instanceof ChestMenu menu)) return null;
        if (menu.slots.size() <= 35) return null;
        Matcher title = TRADE_TITLE.matcher(screen.getTitle().getString());
        if (!title.matches()) return null;
        String counterparty = extractPlayerName(title.group(1));
        if (counterparty.isBlank()) return null;
        // Math.addExact throws ArithmeticException on overflow rather than wrapping, and the
        // exception propagates out of tick.
        long receivedCoins = 0; long sentCoins = 0;
        List<TradeItemSummary> receivedItems = new ArrayList<>();
        List<TradeItemSummary> sentItems = new ArrayList<>();
        // Own offer sits in columns 0-3, the counterparty's offer in columns 5-8.
        for (int row = 0; row < 4; row++) for (int column = 0; column < 4; column++) {
            OfferValue own = readOffer(client, menu.getSlot(column + row * 9).getItem());
            sentCoins = Math.addExact(sentCoins, own.coins);
            if (own.item != null) sentItems.add(own.item);
            OfferValue other = readOffer(client, menu.getSlot(5 + column + row * 9).getItem());
            receivedCoins = Math.addExact(receivedCoins, other.coins);
            if (other.item != null) receivedItems.add(other.item);
        }
        return new Snapshot(counterparty, CarryCustomer.normalize(counterparty), receivedCoins, sentCoins,
                List.copyOf(receivedItems), List.copyOf(sentItems), System.currentTimeMillis());
    }

    /**
     * A stack counts as coins if any tooltip line mentions "lump-sum amount". The lines are then
     * tried from the bottom up, and the first one whose stripped text parses gives the amount. If
     * none parse, the stack counts as neither coins nor an item.
     */
    private static OfferValue readOffer(Minecraft client, ItemStack stack) {
        if (stack.isEmpty()) return OfferValue.EMPTY;
        List<String> tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, client.player, TooltipFlag.NORMAL).stream()
                .map(component -> component.getString()).toList();
        boolean coins = tooltip.stream().anyMatch(line -> line.toLowerCase(Locale.ROOT).contains("lump-sum amount"));
        if (coins) {
            for (int index = tooltip.size() - 1; index >= 0; index--) {
                String candidate = NON_COIN_CHARACTERS.matcher(tooltip.get(index)).replaceAll("");
                if (candidate.isBlank()) continue;
                try { return new OfferValue(CoinAmountParser.parse(candidate), null); }
                catch (IllegalArgumentException ignored) { }
            }
            return OfferValue.EMPTY;
        }
        // Any other stack becomes an item entry holding its display name and stack size.
        return new OfferValue(0, new TradeItemSummary(stack.getHoverName().getString(), stack.getCount()));
    }

    /**
     * Returns the last 3 to 16 character word token that is not MVP, VIP or You, compared
     * case-insensitively. For example, "[MVP+] Steve" yields "Steve", and null or no token yields
     * "".
     */
    private static String extractPlayerName(String raw) {
        Matcher matcher = PLAYER_TOKEN.matcher(raw == null ? "" : raw);
        String result = "";
        while (matcher.find()) { String candidate = matcher.group(); if (!candidate.equalsIgnoreCase("MVP") && !candidate.equalsIgnoreCase("VIP") && !candidate.equalsIgnoreCase("You")) result = candidate; }
        return result;
    }

    private record Snapshot(String counterparty, String normalizedCounterparty, long receivedCoins,
            long sentCoins, List<TradeItemSummary> receivedItems, List<TradeItemSummary> sentItems, long capturedAt) { }
    /**
     * The coin fields are mutable so that a later coin chat line can overwrite the values taken
     * from the screen.
     */
    private static final class PendingCompletion {
        private final String counterparty; private final Snapshot snapshot; private final long completedAt;
        private long receivedCoins; private long sentCoins;
        private PendingCompletion(String counterparty, Snapshot snapshot, long completedAt, long received, long sent) {
            this.counterparty = counterparty; this.snapshot = snapshot; this.completedAt = completedAt;
            this.receivedCoins = received; this.sentCoins = sent;
        }
    }
    /**
     * Holds either a coin amount or an item; EMPTY holds neither.
     */
    private record OfferValue(long coins, TradeItemSummary item) { private static final OfferValue EMPTY = new OfferValue(0, null); }
}
