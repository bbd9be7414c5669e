/*
 * Defines a fixed set of chat reply templates, each with an id, an English default text and an
 * older Norwegian default. render takes a user's custom text, or the default when that text is
 * blank, and fills {name} placeholders with figures from a carry order. migrateLegacyDefault
 * replaces a stored text with the English default only when it equals the old Norwegian text
 * exactly.
 */
package no.beldetra.skylume.carry;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CarryReplyTemplate {
    PAYMENT_RECEIVED("betaling_mottatt", "Payment received for {service}. Thank you!",
            "Betaling mottatt for {service}. Takk!"),
    CARRY_STARTS("carry_starter", "Your {service} carry is starting now.",
            "Din {service}-carry starter nå."),
    BOSS_COMPLETED("boss_fullfort", "Boss completed: {completed}/{ordered}.",
            "Boss fullført: {completed}/{ordered}."),
    REMAINING_COUNT("antall_gjenstar", "{remaining} {service} carries remaining.",
            "{remaining} carries gjenstår av {service}."),
    PACKAGE_COMPLETED("pakken_fullfort", "Your package is complete: {completed}/{ordered} {service} carries.",
            "Pakken din er fullført: {completed}/{ordered} {service}-carries."),
    START_NEXT_QUEST("start_neste_quest", "Start your next Slayer quest when you are ready.",
            "Start neste Slayer quest når du er klar."),
    REJOIN_PARTY("join_party_igjen", "Please rejoin the party when you are ready.",
            "Vennligst join party igjen når du er klar."),
    REFUND_RECORDED("refundering_registrert", "A refund of {refunded} coins has been recorded.",
            "Refundering på {refunded} coins er registrert.");

    /**
     * Identifier kept separate from the display text, so it stays the same when the text is
     * customised.
     */
    private final String id;
    private final String defaultText;
    private final String legacyNorwegianDefault;

    CarryReplyTemplate(String id, String defaultText, String legacyNorwegianDefault) {
        this.id = id;
        this.defaultText = defaultText;
        this.legacyNorwegianDefault = legacyNorwegianDefault;
    }

    public String id() {
        return id;
    }

    public String defaultText() {
        return defaultText;
    }

    /**
     * Only an exact match is migrated, so any edited text, even one differing only in whitespace,
     * is kept.
     */
    public String migrateLegacyDefault(String storedText) {
        return legacyNorwegianDefault.equals(storedText) ? defaultText : storedText;
    }

    /**
     * Substitution is literal, and a placeholder with no entry, such as {foo}, stays in the
     * output. Example: BOSS_COMPLETED with no custom text and 2 of 5 carries done renders "Boss
     * completed: 2/5."
     */
    public String render(String customText, CarryOrder order) {
        String text = customText == null || customText.isBlank() ? defaultText : customText;
        Map<String, String> values = placeholders(order);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return text;
    }

    /**
     * A null order gives empty strings for customer and service and "0" for every number, so
     * templates still render. The customer, payment and outstanding keys appear in no default text
     * but can be used in custom text. Map.copyOf returns an unmodifiable map that does not keep
     * the insertion order.
     */
    public static Map<String, String> placeholders(CarryOrder order) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("customer", order == null ? "" : order.customer().displayName());
        values.put("service", order == null ? "" : CarryStatusMessage.service(order));
        values.put("completed", order == null ? "0" : Integer.toString(order.completedCarries()));
        values.put("ordered", order == null ? "0" : Integer.toString(order.orderedCarries()));
        values.put("remaining", order == null ? "0" : Integer.toString(order.remainingCarries()));
        values.put("payment", order == null ? "0" : Long.toString(order.receivedPayment()));
        values.put("outstanding", order == null ? "0" : Long.toString(order.outstandingAmount()));
        values.put("refunded", order == null ? "0" : Long.toString(order.refundedPayment()));
        return Map.copyOf(values);
    }
}
