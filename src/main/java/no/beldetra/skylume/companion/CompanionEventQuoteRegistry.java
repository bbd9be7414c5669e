/*
 * Keeps a fixed table of reaction quotes, each tying one game event type to a line of text, a
 * reference source, a subject label and an emotion, and hands that table out through all(). Every
 * entry is built by q, which forwards to the record constructor, so a blank id or text or a
 * missing trigger throws when the class is first initialized. Several entries share a trigger, so
 * a lookup by event type can match more than one quote.
 */
package no.beldetra.skylume.companion;

import java.util.List;

/** Reaction quotes for the game events the companion responds to. */
public final class CompanionEventQuoteRegistry {
    /**
     * Source values shared by several quotes; each record stores them as given, and nothing in
     * this class reads them.
     */
    private static final String COINS = "https://wiki.hypixel.net/Coins";
    private static final String DROPS = "https://wiki.hypixel.net/Loot";
    private static final String LEVELS = "https://wiki.hypixel.net/Skills";
    private static final String DEATH = "https://wiki.hypixel.net/Death";
    private static final String LIMBO = "https://support.hypixel.net/hc/en-us/articles/360019495360";

    /**
     * List.of gives an unmodifiable list in declaration order and rejects null elements.
     */
    private static final List<CompanionEventQuote> QUOTES = List.of(
            q("event_drop_01", "That one sparkled differently!", CompanionGameEvent.Type.RARE_DROP, DROPS, "Rare drops", CompanionState.EXCITED),
            q("event_drop_02", "Rare find! I saw it first.", CompanionGameEvent.Type.RARE_DROP, DROPS, "Rare drops", CompanionState.EXCITED),
            q("event_drop_03", "Keep that. Definitely keep that.", CompanionGameEvent.Type.RARE_DROP, DROPS, "Rare drops", CompanionState.HAPPY),

            q("event_progress_01", "Another level. Nicely done!", CompanionGameEvent.Type.PROGRESSION, LEVELS, "Skill levels", CompanionState.HAPPY),
            q("event_progress_02", "You are getting stronger.", CompanionGameEvent.Type.PROGRESSION, LEVELS, "SkyBlock levels", CompanionState.HAPPY),
            q("event_success_01", "Objective complete. Clean work!", CompanionGameEvent.Type.MAJOR_SUCCESS, LEVELS, "SkyBlock progression", CompanionState.EXCITED),

            q("event_money_01", "The purse just got heavier.", CompanionGameEvent.Type.COINS_GAINED, COINS, "Purse", CompanionState.HAPPY),
            q("event_money_02", "That is a lot of shiny coins!", CompanionGameEvent.Type.COINS_MAJOR, COINS, "Purse", CompanionState.EXCITED),

            q("event_death_01", "I will wait right here.", CompanionGameEvent.Type.DEATH, DEATH, "Player death", CompanionState.MOURNING),
            q("event_death_02", "Please come back soon.", CompanionGameEvent.Type.DEATH, DEATH, "Player death", CompanionState.MOURNING),
            q("event_wake_01", "Oh! You are back.", CompanionGameEvent.Type.WAKE, LIMBO, "AFK return", CompanionState.HAPPY),
            q("event_wake_02", "Good stretch. Ready again.", CompanionGameEvent.Type.WAKE, LIMBO, "AFK return", CompanionState.HAPPY));

    private CompanionEventQuoteRegistry() {
    }

    /**
     * Returns the same list on every call; adding or removing through it throws
     * UnsupportedOperationException.
     */
    public static List<CompanionEventQuote> all() {
        return QUOTES;
    }

    /**
     * Passes subject through as the record's sourceSubject.
     */
    private static CompanionEventQuote q(
            String id, String text, CompanionGameEvent.Type trigger, String source,
            String subject, CompanionState emotion) {
        return new CompanionEventQuote(id, text, trigger, source, subject, emotion);
    }
}
