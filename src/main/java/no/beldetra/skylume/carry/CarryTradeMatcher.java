/*
 * Matches an observed trade to the orders in a carry session, scoring each non-terminal order by
 * counterparty name, coin amount and active status. It returns the ranked candidates with
 * warnings, and flags the proposal as ambiguous unless one clear match remains.
 */
package no.beldetra.skylume.carry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class CarryTradeMatcher {
    public TradeMatchProposal match(TradeObservation trade, CarrySession session) {
        List<TradeMatchCandidate> candidates = new ArrayList<>();
        for (CarryOrder order : session.orders()) {
            if (terminal(order.status())) {
                continue;
            }
            boolean customer = order.customer().normalizedName().equals(trade.normalizedCounterparty());
            // Zero received coins never count as an amount match, even for an order whose total or
            // outstanding amount is zero.
            boolean amount = trade.receivedCoins() > 0 && (trade.receivedCoins() == order.outstandingAmount()
                    || trade.receivedCoins() == order.totalPrice());
            // Active status alone cannot make an order a candidate; the name or the amount must
            // match.
            if (!customer && !amount) {
                continue;
            }
            List<String> reasons = new ArrayList<>();
            // Name weighs 100, amount 50 and active status 15, so an active name-only match (115)
            // outranks an active amount-only match (65).
            int score = 0;
            if (customer) {
                score += 100;
                reasons.add("Customer name matches");
            }
            if (amount) {
                score += 50;
                reasons.add("Coin amount matches");
            }
            if (order.status() == CarryStatus.ACTIVE) {
                score += 15;
                reasons.add("Order is active");
            }
            candidates.add(new TradeMatchCandidate(order.orderId(), score, customer, amount, reasons));
        }
        // Highest score comes first, and ties fall back to the order id string so the ranking is
        // repeatable.
        candidates.sort(Comparator.comparingInt(TradeMatchCandidate::score).reversed()
                .thenComparing(candidate -> candidate.orderId().toString()));
        List<String> warnings = new ArrayList<>();
        if (trade.containsItems()) {
            warnings.add("The trade contains items");
        }
        if (candidates.size() > 1) {
            warnings.add("Multiple carry orders could match");
        }
        if (!candidates.isEmpty() && !candidates.getFirst().customerMatches()) {
            warnings.add("The player name does not match the order");
        }
        if (!candidates.isEmpty() && !candidates.getFirst().amountMatches()) {
            warnings.add("The coin amount does not match the agreed or outstanding amount");
        }
        if (trade.sentCoins() > 0) {
            warnings.add("You sent coins in the trade");
        }
        // Zero candidates or several candidates make the proposal ambiguous, and so does any
        // warning, even when only one order matched.
        boolean ambiguous = candidates.size() != 1 || !warnings.isEmpty();
        return new TradeMatchProposal(trade, candidates, ambiguous, warnings);
    }

    private static boolean terminal(CarryStatus status) {
        return status == CarryStatus.COMPLETED || status == CarryStatus.CANCELLED || status == CarryStatus.REFUNDED;
    }
}
