package no.beldetra.skylume.party;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.CarryStatus;
import no.beldetra.skylume.carry.PaymentStatus;

/**
 * How one party chat line from a roster member is decorated: the labels of its prefix, the
 * highlight that colours it, and whether the speaker is a carry customer (whose prefix gets the
 * quick-action click).
 */
public record PartyChatPresentation(List<String> labels, PartyChatHighlight highlight, String prefix,
                                    boolean carryCustomer) {
    public PartyChatPresentation {
        // A copy, so the labels cannot change after the presentation is built.
        labels = List.copyOf(labels);
    }

    /**
     * Labels, each behind its own switch: "Leader"/"Mod" for a ranked speaker, the planned class,
     * "Live" plus the active class, and "Carry done/ordered" for a carry customer. The prefix is
     * "[label | label] ", or empty without labels. The highlight is the first that applies, each
     * behind its own switch:
     * <ol>
     *   <li>MENTION, when someone else's message names the local player as a word, ignoring case;</li>
     *   <li>for an open order (not completed, cancelled or refunded): ACTIVE_CUSTOMER while the
     *   carry runs, UNPAID_CUSTOMER while payment is missing or partial, WAITING_CUSTOMER
     *   otherwise;</li>
     *   <li>PARTY_LEADER for the leader;</li>
     * </ol>
     * otherwise NONE.
     */
    public static PartyChatPresentation resolve(PartyMember member, Optional<CarryOrder> order, String body,
                                                String localName, PartyChatPreferences preferences) {
        List<String> labels = new ArrayList<>();
        // Any rank other than MEMBER and LEADER is labelled "Mod".
        if (preferences.showRank() && member.partyRank() != PartyRank.MEMBER) {
            labels.add(member.partyRank() == PartyRank.LEADER ? "Leader" : "Mod");
        }
        if (preferences.showPlannedClass() && member.plannedClass() != DungeonClass.UNKNOWN) {
            labels.add(className(member.plannedClass()));
        }
        if (preferences.showActiveClass() && member.activeClass() != DungeonClass.UNKNOWN) {
            labels.add("Live " + className(member.activeClass()));
        }
        if (preferences.showCarryStatus() && order.isPresent()) {
            // Completed over ordered, for example "Carry 2/5".
            labels.add("Carry " + order.get().completedCarries() + "/" + order.get().orderedCarries());
        }
        // For example "[Leader | Mage | Live Tank] ". The trailing space separates it from the
        // line.
        String prefix = labels.isEmpty() ? "" : "[" + String.join(" | ", labels) + "] ";
        // carryCustomer is true for any order, even a closed one or one whose status label is
        // switched off.
        return new PartyChatPresentation(labels, highlight(member, order, body, localName, preferences), prefix,
                order.isPresent());
    }

    private static PartyChatHighlight highlight(PartyMember member, Optional<CarryOrder> order, String body,
                                                String localName, PartyChatPreferences preferences) {
        // Mention is checked first, so it overrides customer and leader colours.
        if (preferences.highlightMentions() && mentions(member, body, localName)) return PartyChatHighlight.MENTION;
        if (order.isPresent() && open(order.get().status())) {
            CarryOrder carry = order.get();
            if (preferences.highlightActiveCustomer() && carry.status() == CarryStatus.ACTIVE) {
                return PartyChatHighlight.ACTIVE_CUSTOMER;
            }
            // An ACTIVE order reaches this check when its own switch is off.
            if (preferences.highlightUnpaidCustomer() && (carry.paymentStatus() == PaymentStatus.UNPAID
                    || carry.paymentStatus() == PaymentStatus.PARTIALLY_PAID)) {
                return PartyChatHighlight.UNPAID_CUSTOMER;
            }
            // Excluding ACTIVE keeps an active order from turning WAITING when the active switch
            // is off.
            if (preferences.highlightWaitingCustomer() && carry.status() != CarryStatus.ACTIVE) {
                return PartyChatHighlight.WAITING_CUSTOMER;
            }
        }
        if (preferences.highlightLeader() && member.partyRank() == PartyRank.LEADER) return PartyChatHighlight.PARTY_LEADER;
        return PartyChatHighlight.NONE;
    }

    private static boolean mentions(PartyMember speaker, String body, String localName) {
        // A blank name would match anywhere, so it never counts as a mention.
        if (body == null || localName == null || localName.isBlank()) return false;
        // The local player's own messages never mention themself.
        if (speaker.normalizedName().equals(PartyMember.normalizeName(localName))) return false;
        // The name is quoted so its characters match literally. The lookarounds reject touching
        // letters, digits or underscores, so "Bob" does not match "Bobby" or "_Bob".
        return Pattern.compile("(?i)(?<![A-Za-z0-9_])" + Pattern.quote(localName.trim()) + "(?![A-Za-z0-9_])")
                .matcher(body).find();
    }

    private static boolean open(CarryStatus status) {
        // Every other status, including ACTIVE, counts as open.
        return status != CarryStatus.COMPLETED && status != CarryStatus.CANCELLED && status != CarryStatus.REFUNDED;
    }

    private static String className(DungeonClass dungeonClass) {
        String name = dungeonClass.name().toLowerCase(Locale.ROOT);
        // For example "BERSERK" becomes "Berserk".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
