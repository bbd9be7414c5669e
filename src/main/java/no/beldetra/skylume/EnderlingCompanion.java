/*
 * Bridges live game state to the companion's animator and personality engine through static,
 * shared state. tick runs on each client tick and advances the animator. Once every 20 calls it
 * also rereads the sidebar zone, profile and purse. On every tick with a player it turns health
 * into mood events and handles AFK sleep and wake. It then feeds a CompanionGameContext to
 * PERSONALITY, whose reaction and speech are passed to ANIMATOR. Every game event goes through
 * dispatchEvent, which asks the animator first. reset restores every field and tracker to its
 * starting state.
 */
package no.beldetra.skylume;

import java.util.Locale;
import java.util.random.RandomGenerator;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

import no.beldetra.skylume.companion.CompanionActivityTracker;
import no.beldetra.skylume.companion.CompanionAnimationLevel;
import no.beldetra.skylume.companion.CompanionAnimator;
import no.beldetra.skylume.companion.CompanionGameContext;
import no.beldetra.skylume.companion.CompanionGameEvent;
import no.beldetra.skylume.companion.CompanionLocationResolver;
import no.beldetra.skylume.companion.CompanionMood;
import no.beldetra.skylume.companion.CompanionMoodResolver;
import no.beldetra.skylume.companion.CompanionPersonalityEngine;
import no.beldetra.skylume.companion.CompanionPositiveEventParser;
import no.beldetra.skylume.companion.CompanionPurseTracker;
import no.beldetra.skylume.companion.CompanionReaction;
import no.beldetra.skylume.companion.CompanionSpeech;
import no.beldetra.skylume.companion.CompanionSpeechSetting;
import no.beldetra.skylume.companion.CompanionTrigger;
import no.beldetra.skylume.companion.CompanionVisibility;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;

public final class EnderlingCompanion {
    /**
     * Both the animator and the personality engine are seeded with the current time.
     */
    private static final CompanionAnimator ANIMATOR = new CompanionAnimator(RandomGenerator.getDefault(), System.currentTimeMillis());
    private static final CompanionPersonalityEngine PERSONALITY = new CompanionPersonalityEngine(RandomGenerator.getDefault(), System.currentTimeMillis());
    private static final CompanionActivityTracker ACTIVITY = new CompanionActivityTracker(System.currentTimeMillis());
    private static final CompanionMoodResolver MOODS = new CompanionMoodResolver();
    private static final CompanionPurseTracker PURSE = new CompanionPurseTracker();
    private static boolean inSkyBlock;
    private static int detectionTicks;
    private static String currentZone = "";
    private static String currentProfileKey = "";
    private static CompanionTrigger currentTrigger = CompanionTrigger.UNKNOWN;
    /**
     * NaN marks "no previous sample", so the first reading after the player appears counts as zero
     * loss.
     */
    private static double previousHealthPercent = Double.NaN;
    /**
     * The last health mood sent as an event, compared each tick so an event fires only on a
     * change.
     */
    private static CompanionMood appliedHealthMood = CompanionMood.NORMAL;
    private static long lastDamageAt;
    private static boolean afkApplied;
    /**
     * The previous tick's setting, kept to detect the moment context reactions are switched off.
     */
    private static boolean contextReactionsPreviouslyEnabled = true;
    private static boolean initialized;

    private EnderlingCompanion() {}

    public static void initialize() {
        // Guards against registering the reload listener twice.
        if (initialized) return;
        initialized = true;
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                Identifier.fromNamespaceAndPath("skylume", "enderling_personality_atlas"),
                new SimpleReloadListener<Void>() {
                    // No background work is needed, so prepare yields nothing and apply
                    // revalidates the enderling texture on each client resource reload.
                    @Override protected Void prepare(PreparableReloadListener.SharedState store) { return null; }
                    @Override protected void apply(Void prepared, PreparableReloadListener.SharedState store) {
                        EnderlingRenderer.validateTexture(store.resourceManager());
                    }
                });
        SkyLumeClient.LOGGER.info("Enderling Living Reactions V3 initialized");
    }

    public static void tick(Minecraft client) {
        long now = System.currentTimeMillis();
        CompanionAnimationLevel level = animationLevel();
        // The animator advances even with no player, so animations keep running outside a world.
        ANIMATOR.update(now, level);
        // Clearing the sample means health on rejoining is not mistaken for damage.
        if (client.player == null) { previousHealthPercent = Double.NaN; return; }
        boolean contextEnabled = contextReactionsEnabled();
        // When context reactions are switched off, moods they caused are ended. RESPAWN clears
        // mourning and HEALTH_NORMAL clears scared or worried, so the companion is not left stuck
        // in them.
        if (contextReactionsPreviouslyEnabled && !contextEnabled) {
            if (ANIMATOR.mood() == CompanionMood.MOURNING) ANIMATOR.signal(new CompanionGameEvent(CompanionGameEvent.Type.RESPAWN), now, level);
            else if (ANIMATOR.mood() == CompanionMood.SCARED || ANIMATOR.mood() == CompanionMood.WORRIED)
                ANIMATOR.signal(new CompanionGameEvent(CompanionGameEvent.Type.HEALTH_NORMAL), now, level);
            MOODS.reset();
            appliedHealthMood = CompanionMood.NORMAL;
        }
        contextReactionsPreviouslyEnabled = contextEnabled;
        // Zone, profile and purse are polled only once every 20 ticks.
        if (++detectionTicks >= 20) {
            detectionTicks = 0;
            String nextZone = WaypointZoneResolver.sidebarLocation(client);
            String nextProfileKey = SkyBlockProfileContextClient.current().storageKey();
            CompanionTrigger nextTrigger = CompanionLocationResolver.resolve(nextZone);
            CompanionTrigger previousTrigger = currentTrigger;
            // A zone or profile change resets the purse baseline, so a balance difference between
            // contexts is not reported as a gain or loss.
            if (!nextZone.equals(currentZone) || !nextProfileKey.equals(currentProfileKey)) {
                currentZone = nextZone;
                currentProfileKey = nextProfileKey;
                PURSE.resetForContext(now);
            }
            // Counts as SkyBlock if the sidebar yields a zone or shows a SkyBlock sidebar.
            inSkyBlock = !currentZone.isBlank() || WaypointZoneResolver.hasSkyBlockSidebar(client);
            currentTrigger = nextTrigger;
            // A location event fires only for a known trigger that differs from the previous
            // poll's.
            if (contextEnabled && inSkyBlock && nextTrigger != CompanionTrigger.UNKNOWN && nextTrigger != previousTrigger)
                dispatchEvent(CompanionGameEvent.locationChange(nextTrigger));
            if (contextEnabled && inSkyBlock) {
                // While a screen whose title contains BANK is open, observe receives false as its
                // second argument.
                boolean bankScreen = client.screen != null && client.screen.getTitle().getString().toUpperCase(Locale.ROOT).contains("BANK");
                PURSE.observe(WaypointZoneResolver.sidebarPurse(client), !bankScreen, now).ifPresent(EnderlingCompanion::dispatchEvent);
            } else PURSE.resetForContext(now);
        }
        // A floor of 1 on max health prevents division by zero, and the fraction is clamped to
        // 0..1. Example: 15/20 gives 0.75; after a previous 0.9, the loss is 0.15.
        double max = Math.max(1.0, client.player.getMaxHealth());
        double health = Math.max(0.0, Math.min(1.0, client.player.getHealth() / max));
        double loss = Double.isFinite(previousHealthPercent) ? Math.max(0.0, previousHealthPercent - health) : 0.0;
        previousHealthPercent = health;
        // A loss above 1% of max health counts as damage and starts the 8-second combat window
        // used below.
        if (loss > 0.01) lastDamageAt = now;
        if (contextEnabled && inSkyBlock) {
            CompanionMoodResolver.Update mood = MOODS.update(health, loss,
                    client.player.isDeadOrDying() || client.player.getHealth() <= 0f);
            if (mood.enteredDeath()) dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.DEATH));
            else if (mood.respawned()) dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.RESPAWN));
            // Health moods are sent only when this tick had no death or respawn. appliedHealthMood
            // is updated every tick regardless, so a change that coincided with death is not sent
            // later.
            if (!mood.enteredDeath() && !mood.respawned() && mood.mood() != appliedHealthMood) {
                CompanionGameEvent.Type type = switch (mood.mood()) {
                    case SCARED -> CompanionGameEvent.Type.HEALTH_SCARED;
                    case WORRIED -> CompanionGameEvent.Type.HEALTH_WORRIED;
                    default -> CompanionGameEvent.Type.HEALTH_NORMAL;
                };
                dispatchEvent(new CompanionGameEvent(type));
            }
            appliedHealthMood = mood.mood();
            // A flinch is sent independently of the mood events above.
            if (mood.flinch()) dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.FLINCH));
        }
        boolean afk = SkyLumeSettings.get().enderlingAfkSleep && ACTIVITY.isAfk(now);
        // afkApplied records whether the animator accepted AFK; a rejected AFK is retried on the
        // next tick.
        if (afk && !afkApplied) afkApplied = dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.AFK));
        else if (!afk && afkApplied) { dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.WAKE)); afkApplied = false; }
        // Combat means damage was taken within the last 8000 ms.
        boolean combat = now - lastDamageAt < 8_000L;
        CompanionGameContext context = new CompanionGameContext(inSkyBlock, combat, health,
                loss, currentZone, currentZone, currentTrigger, client.screen != null,
                LocalFeedbackOverlay.hasActiveNotice() || ChatPopupOverlay.hasActiveNotice());
        CompanionPersonalityEngine.Outcome outcome = PERSONALITY.update(context, speechSetting(), now);
        if (outcome.reaction() != null) ANIMATOR.react(outcome.reaction(), now, level);
        // Speech holds the animator in the speech's emotion until its end time.
        if (outcome.speech() != null) ANIMATOR.holdSpeech(outcome.speech().emotion(),
                outcome.speech().endsAtMillis(), now, level);
    }

    /**
     * Any input wakes the companion if AFK was applied or the animator is sleeping for another
     * reason. Otherwise, if the tracker reports activity resumed, the AFK flag is just cleared.
     */
    public static void recordInput() {
        long now = System.currentTimeMillis();
        boolean resumed = ACTIVITY.recordInput(now);
        if (afkApplied || ANIMATOR.mood() == CompanionMood.SLEEPING) {
            dispatchEvent(new CompanionGameEvent(CompanionGameEvent.Type.WAKE));
            afkApplied = false;
        } else if (resumed) afkApplied = false;
    }

    public static void confirmServerAfk() { ACTIVITY.confirmServerAfk(); }

    public static void observeServerMessage(Component message) {
        if (message == null) return;
        // Strips section-sign formatting codes before the exact Limbo match. AFK is confirmed even
        // when context reactions are off; only parsed positive events depend on that setting.
        String plain = message.getString().replaceAll("§.", "").strip();
        if (plain.equals("You were spawned in Limbo")) ACTIVITY.confirmServerAfk();
        if (!contextReactionsEnabled()) return;
        CompanionPositiveEventParser.parse(plain).ifPresent(EnderlingCompanion::dispatchEvent);
    }

    public static boolean signal(CompanionGameEvent event) { return dispatchEvent(event); }

    /**
     * RESPAWN reaches the personality engine even when the animator rejects it, so its speech can
     * still start.
     */
    private static boolean dispatchEvent(CompanionGameEvent event) {
        long now = System.currentTimeMillis();
        CompanionAnimationLevel level = animationLevel();
        boolean accepted = ANIMATOR.signal(event, now, level);
        if (accepted || event.type() == CompanionGameEvent.Type.RESPAWN) {
            CompanionPersonalityEngine.Outcome outcome = PERSONALITY.reactToEvent(event, speechSetting(), now);
            if (outcome.speech() != null) ANIMATOR.holdSpeech(outcome.speech().emotion(),
                    outcome.speech().endsAtMillis(), now, level);
        }
        return accepted;
    }

    public static boolean shouldRenderHud(Minecraft client) {
        // HUD and on-screen rendering are split by whether a screen is open, so at most one of
        // them draws each frame.
        return baseVisible(client) && client.screen == null;
    }

    public static boolean shouldRenderOnScreen(Minecraft client) {
        return baseVisible(client) && client.screen != null;
    }

    private static boolean baseVisible(Minecraft client) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        // The configured visibility rule gets the final say, using SkyBlock state and whether a
        // screen is open.
        return settings.enderlingEnabled && settings.showWidgetHud && client.player != null
                && !client.options.hideGui && visibility().isVisible(inSkyBlock, client.screen != null);
    }

    public static boolean react(CompanionReaction reaction) {
        return ANIMATOR.react(reaction, System.currentTimeMillis(), animationLevel());
    }

    public static void reset() {
        long now = System.currentTimeMillis();
        inSkyBlock = false; detectionTicks = 0; currentZone = ""; currentProfileKey = ""; currentTrigger = CompanionTrigger.UNKNOWN;
        previousHealthPercent = Double.NaN; appliedHealthMood = CompanionMood.NORMAL; lastDamageAt = 0L; afkApplied = false;
        // Taking the current setting as the previous value stops the next tick from firing a
        // switched-off transition.
        contextReactionsPreviouslyEnabled = contextReactionsEnabled();
        ACTIVITY.reset(now); MOODS.reset(); PURSE.resetForContext(now); ANIMATOR.reset(now); PERSONALITY.reset(now);
    }

    static CompanionSpeech activeSpeech(long now) { return PERSONALITY.activeSpeech(now); }
    static CompanionAnimator animator() { return ANIMATOR; }
    static CompanionAnimationLevel animationLevel() {
        return CompanionAnimationLevel.fromConfig(SkyLumeSettings.get().enderlingAnimations);
    }
    static CompanionSpeechSetting speechSetting() {
        return CompanionSpeechSetting.fromConfig(SkyLumeSettings.get().enderlingSpeech);
    }
    private static CompanionVisibility visibility() {
        return CompanionVisibility.fromConfig(SkyLumeSettings.get().enderlingVisibility);
    }
    private static boolean contextReactionsEnabled() { return SkyLumeSettings.get().enderlingContextReactions; }
    static CompanionTrigger triggerFor(String zone) { return CompanionLocationResolver.resolve(zone); }
}
