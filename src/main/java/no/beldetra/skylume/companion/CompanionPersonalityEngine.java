package no.beldetra.skylume.companion;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.random.RandomGenerator;

/**
 * Decides when the companion speaks and what it says. Ordinary lines come from the quote and
 * fun-fact registries at speech opportunities; event lines come from the event quote registry;
 * low-health lines come from the LOW_HEALTH quotes. Only one line shows at a time.
 */
public final class CompanionPersonalityEngine {
    /** Time between ordinary speech opportunities, scaled by the setting's cooldown multiplier. */
    private static final long OPPORTUNITY_MILLIS = 45_000L;
    /** Time before the same game event may speak again. */
    private static final long EVENT_COOLDOWN_MILLIS = 20_000L;
    /** Time between low-health lines, scaled by the setting's cooldown multiplier. */
    private static final long LOW_HEALTH_COOLDOWN_MILLIS = 60_000L;
    private static final double LOW_HEALTH = 0.35;
    private static final Outcome NONE = new Outcome(null, null);

    private final RandomGenerator random;
    private final Map<String, Long> spokenAt = new HashMap<>();
    private final Set<String> spokenThisSession = new HashSet<>();
    private final Map<CompanionGameEvent.Type, Long> eventSpokenAt = new EnumMap<>(CompanionGameEvent.Type.class);
    private CompanionSpeech active;
    private long nextOpportunityAt;
    private long nextLowHealthAt;

    /** reaction is the animation to play as the line starts; either part may be null. */
    public record Outcome(CompanionReaction reaction, CompanionSpeech speech) {
    }

    public CompanionPersonalityEngine(RandomGenerator random, long nowMillis) {
        this.random = Objects.requireNonNull(random, "random");
        reset(nowMillis);
    }

    /** Forgets the line on show, every cooldown and the once-per-session lines. */
    public void reset(long nowMillis) {
        active = null;
        spokenAt.clear();
        spokenThisSession.clear();
        eventSpokenAt.clear();
        nextOpportunityAt = nowMillis + OPPORTUNITY_MILLIS;
        nextLowHealthAt = nowMillis;
    }

    /** The line on show, or null once it has ended. */
    public CompanionSpeech activeSpeech(long nowMillis) {
        return active != null && active.visibleAt(nowMillis) ? active : null;
    }

    /**
     * Nothing is said with speech OFF, outside SkyBlock or while a line shows. Below 35% health
     * (with no screen or alert in the way) a low-health line is said at most once per cooldown.
     * Otherwise, at each opportunity, unless the context suppresses ordinary speech, the
     * setting's chance decides whether a line is picked: one for the current location or for
     * anywhere, not on its cooldown and not already said if it is once per session, weighted by
     * weight times rarity.
     */
    public Outcome update(CompanionGameContext context, CompanionSpeechSetting setting, long nowMillis) {
        if (setting == CompanionSpeechSetting.OFF || !context.inSkyBlock() || activeSpeech(nowMillis) != null) return NONE;
        if (context.healthPercent() < LOW_HEALTH && !context.screenOpen() && !context.highPriorityAlertVisible()) {
            if (nowMillis < nextLowHealthAt) return NONE;
            CompanionQuote quote = pick(candidates(CompanionTrigger.LOW_HEALTH, setting, nowMillis));
            if (quote == null) return NONE;
            nextLowHealthAt = nowMillis + Math.round(LOW_HEALTH_COOLDOWN_MILLIS * setting.cooldownMultiplier());
            return speak(quote, CompanionSpeechPriority.CRITICAL_HEALTH, nowMillis);
        }
        if (nowMillis < nextOpportunityAt) return NONE;
        nextOpportunityAt = nowMillis + Math.round(OPPORTUNITY_MILLIS * setting.cooldownMultiplier());
        if (context.suppressOrdinarySpeech() || random.nextDouble() >= setting.opportunityChance()) return NONE;
        List<CompanionQuote> candidates = candidates(CompanionTrigger.ANYWHERE, setting, nowMillis);
        if (context.locationTrigger() != CompanionTrigger.UNKNOWN) {
            candidates.addAll(candidates(context.locationTrigger(), setting, nowMillis));
        }
        CompanionQuote quote = pick(candidates);
        if (quote == null) return NONE;
        return speak(quote, quote.trigger() == CompanionTrigger.ANYWHERE
                ? CompanionSpeechPriority.IDLE_LORE : CompanionSpeechPriority.LOCATION_LORE, nowMillis);
    }

    /**
     * A game event may bring one of its event lines, with the setting's event chance, at most
     * once per 20 seconds per event. Death and rare drops outrank ordinary lines and replace a
     * line on show of lower priority; other events speak only when nothing is showing.
     */
    public Outcome reactToEvent(CompanionGameEvent event, CompanionSpeechSetting setting, long nowMillis) {
        List<CompanionEventQuote> quotes = new ArrayList<>();
        for (CompanionEventQuote quote : CompanionEventQuoteRegistry.all()) if (quote.trigger() == event.type()) quotes.add(quote);
        Long last = eventSpokenAt.get(event.type());
        if (quotes.isEmpty() || last != null && nowMillis - last < EVENT_COOLDOWN_MILLIS) return NONE;
        CompanionSpeechPriority priority = switch (event.type()) {
            case DEATH -> CompanionSpeechPriority.IMPORTANT_REACTION;
            case RARE_DROP, COINS_MAJOR, PROGRESSION, MAJOR_SUCCESS -> CompanionSpeechPriority.RARE_DROP;
            default -> CompanionSpeechPriority.IDLE_LORE;
        };
        CompanionSpeech showing = activeSpeech(nowMillis);
        if (showing != null && showing.priority().compareTo(priority) >= 0) return NONE;
        if (random.nextDouble() >= setting.eventMultiplier()) return NONE;
        CompanionEventQuote quote = quotes.get(random.nextInt(quotes.size()));
        eventSpokenAt.put(event.type(), nowMillis);
        active = CompanionSpeech.create(quote.id(), quote.text(), quote.emotion(), priority, nowMillis);
        return new Outcome(null, active);
    }

    private List<CompanionQuote> candidates(CompanionTrigger trigger, CompanionSpeechSetting setting, long nowMillis) {
        List<CompanionQuote> result = new ArrayList<>();
        List<CompanionQuote> all = new ArrayList<>(CompanionQuoteRegistry.all());
        all.addAll(CompanionFunFactRegistry.all());
        for (CompanionQuote quote : all) {
            if (quote.trigger() != trigger || quote.oncePerSession() && spokenThisSession.contains(quote.id())) continue;
            Long last = spokenAt.get(quote.id());
            if (last != null && nowMillis - last < Math.round(quote.minimumCooldownMillis() * setting.cooldownMultiplier())) continue;
            result.add(quote);
        }
        return result;
    }

    /** Weighted draw by weight times rarity multiplier; null when there is nothing to draw. */
    private CompanionQuote pick(List<CompanionQuote> quotes) {
        double total = 0;
        for (CompanionQuote quote : quotes) total += quote.weight() * quote.rarity().multiplier();
        if (total <= 0) return null;
        double roll = random.nextDouble() * total;
        for (CompanionQuote quote : quotes) {
            roll -= quote.weight() * quote.rarity().multiplier();
            if (roll < 0) return quote;
        }
        return quotes.getLast();
    }

    private Outcome speak(CompanionQuote quote, CompanionSpeechPriority priority, long nowMillis) {
        spokenAt.put(quote.id(), nowMillis);
        if (quote.oncePerSession()) spokenThisSession.add(quote.id());
        active = CompanionSpeech.create(quote.id(), quote.text(), quote.emotion(), priority, nowMillis);
        return new Outcome(reactionFor(quote.emotion()), active);
    }

    /** The reaction that opens a line with this emotion; emotions without one give null. */
    private static CompanionReaction reactionFor(CompanionState emotion) {
        return switch (emotion) {
            case HAPPY -> CompanionReaction.HAPPY;
            case EXCITED -> CompanionReaction.EXCITED;
            case CURIOUS -> CompanionReaction.CURIOUS;
            case SLEEPY -> CompanionReaction.SLEEPY;
            case CONFUSED -> CompanionReaction.CONFUSED;
            case ALERT -> CompanionReaction.ALERT;
            default -> null;
        };
    }
}
