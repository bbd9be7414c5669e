/*
 * Watches the client world for the boss of the current carry order and feeds
 * CarryDetectionService. On each tick it throttles two scans: sidebar scoreboard lines every 250
 * ms and rendered entities every 100 ms. The entity scan picks one boss candidate and remembers it
 * as a snapshot. Comparing later scans with that snapshot produces spawn, health, distance,
 * removal and death signals. Tracking state is cleared when the active order changes, the world
 * changes or the client disconnects.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.Scoreboard;

import no.beldetra.skylume.carry.CarryDetectionService;
import no.beldetra.skylume.carry.CarryDetectionSignal;
import no.beldetra.skylume.carry.CarryDetectionSignalType;
import no.beldetra.skylume.carry.CarryOrder;
import no.beldetra.skylume.carry.SlayerTier;
import no.beldetra.skylume.carry.SlayerType;

final class SlayerCarryClientObserver {
    private static final long ENTITY_SCAN_INTERVAL_MS = 100L;
    private static final long SCOREBOARD_SCAN_INTERVAL_MS = 250L;
    /**
     * Captures a 3–16 character name before a straight or curly "'s", so "Steve's Revenant" yields
     * "Steve", lowercased later by parseOwner.
     */
    private static final Pattern POSSESSIVE_OWNER = Pattern.compile("(?i)\\b([A-Za-z0-9_]{3,16})['’]s\\b");

    private final CarryDetectionService detection;
    /**
     * Wall-clock deadlines in ms; 0 makes the next tick scan at once.
     */
    private long nextEntityScanAt;
    private long nextScoreboardScanAt;
    private UUID activeOrderId;
    private BossSnapshot trackedBoss;
    /**
     * Set once BOSS_DIED is sent for the tracked boss so death is reported a single time.
     */
    private boolean deathReported;

    SlayerCarryClientObserver(CarryDetectionService detection) {
        this.detection = detection;
    }

    /**
     * Debug and order sync run before the throttles, on every tick. Only the first active order
     * from the session snapshot is observed.
     */
    void tick(Minecraft client) {
        detection.setDebugEnabled(SkyLumeSettings.get().carryDetectionDebug);
        detection.syncActiveOrder();
        CarryOrder active = CarryTracker.sessionService().snapshot().activeOrders().stream().findFirst().orElse(null);
        UUID nextOrder = active == null ? null : active.orderId();
        // A different order id, including a change to or from none, drops the tracked boss so
        // signals never carry over between orders.
        if (!Objects.equals(nextOrder, activeOrderId)) {
            activeOrderId = nextOrder;
            trackedBoss = null;
            deathReported = false;
        }
        if (active == null || client.level == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The scoreboard check comes before the entity throttle's early return, so scoreboard
        // updates keep their own 250 ms pace.
        if (now >= nextScoreboardScanAt) {
            nextScoreboardScanAt = now + SCOREBOARD_SCAN_INTERVAL_MS;
            detection.onScoreboardLines(scoreboardLines(client.level));
        }
        if (now < nextEntityScanAt) {
            return;
        }
        nextEntityScanAt = now + ENTITY_SCAN_INTERVAL_MS;
        scanEntities(client.level, active, now);
    }

    void onWorldChanged() {
        activeOrderId = null;
        trackedBoss = null;
        deathReported = false;
        nextEntityScanAt = 0L;
        nextScoreboardScanAt = 0L;
        detection.onWorldChanged();
    }

    void onDisconnect() {
        activeOrderId = null;
        trackedBoss = null;
        deathReported = false;
        nextEntityScanAt = 0L;
        nextScoreboardScanAt = 0L;
        detection.onDisconnect();
    }

    /**
     * Builds a candidate for every rendered entity whose display text parses to a known slayer
     * type. Type, tier and owner all come from that text.
     */
    private void scanEntities(ClientLevel level, CarryOrder active, long now) {
        List<BossCandidate> candidates = new ArrayList<>();
        AbstractClientPlayer customer = findCustomer(level, active.customer().playerName());
        for (Entity entity : level.entitiesForRendering()) {
            String display = entityDisplay(entity);
            SlayerType type = CarryDetectionService.parseSlayerType(display);
            if (type == SlayerType.UNKNOWN) {
                continue;
            }
            SlayerTier tier = CarryDetectionService.parseTier(display);
            String owner = parseOwner(display);
            // Health and customer distance stay null when the entity is not living or the customer
            // is not loaded in this level.
            Double health = entity instanceof LivingEntity living ? (double) living.getHealth() : null;
            Double distance = customer == null ? null : Math.sqrt(entity.distanceToSqr(customer));
            boolean armorStand = entity.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("armorstand");
            candidates.add(new BossCandidate(entity, entity.getUUID().toString(), type, tier, owner, health, distance,
                    armorStand, display));
        }
        BossCandidate candidate = null;
        // A tracked boss is matched only by its UUID string. If it is gone, BOSS_REMOVED is sent
        // and the scan ends, so a replacement is chosen on the next entity scan.
        if (trackedBoss != null) {
            candidate = candidates.stream()
                    .filter(value -> value.fingerprint.equals(trackedBoss.fingerprint))
                    .findFirst()
                    .orElse(null);
            if (candidate == null) {
                detection.onSignal(signal(CarryDetectionSignalType.BOSS_REMOVED, now, trackedBoss.fingerprint,
                        trackedBoss.slayerType, trackedBoss.slayerTier, trackedBoss.owner, trackedBoss.health,
                        trackedBoss.customerDistance, "Entity removed"));
                trackedBoss = null;
                deathReported = false;
                return;
            }
        }
        if (candidate == null) {
            // Only candidates of the order's slayer type pass, so the first comparator key is
            // always 0. Ranking then prefers an owner equal to the customer's normalized name,
            // then no owner, then others. Non-armor-stand entities come next, then the one nearest
            // the customer, with unknown distance last.
            candidate = candidates.stream()
                    .filter(value -> value.slayerType == active.slayerType())
                    .min(Comparator.comparingInt((BossCandidate value) ->
                            value.slayerType == active.slayerType() ? 0 : 1)
                            .thenComparingInt(value -> value.owner.equals(active.customer().normalizedName()) ? 0 : value.owner.isBlank() ? 1 : 2)
                            .thenComparingInt(value -> value.armorStand ? 1 : 0)
                            .thenComparingDouble(value -> value.customerDistance == null ? Double.MAX_VALUE : value.customerDistance))
                    .orElse(null);
        }
        if (candidate == null) {
            return;
        }

        // A newly chosen boss sends BOSS_SPAWNED and then BOSS_ENTITY_SEEN with the same data.
        if (trackedBoss == null) {
            trackedBoss = BossSnapshot.from(candidate);
            detection.onSignal(signal(CarryDetectionSignalType.BOSS_SPAWNED, now, candidate.fingerprint,
                    candidate.slayerType, candidate.slayerTier, candidate.owner, candidate.health,
                    candidate.customerDistance, candidate.display));
            detection.onSignal(signal(CarryDetectionSignalType.BOSS_ENTITY_SEEN, now, candidate.fingerprint,
                    candidate.slayerType, candidate.slayerTier, candidate.owner, candidate.health,
                    candidate.customerDistance, candidate.display));
        } else {
            // Health changes under 0.5 are ignored and the snapshot keeps the last reported value,
            // so small drops add up. From 100 to 99.6 sends nothing; a later 99.4 differs by 0.6
            // and is sent.
            boolean healthChanged = candidate.health != null && (trackedBoss.health == null
                    || Math.abs(candidate.health - trackedBoss.health) >= 0.5);
            if (healthChanged) {
                detection.onSignal(signal(CarryDetectionSignalType.BOSS_HEALTH_CHANGED, now, candidate.fingerprint,
                        candidate.slayerType, candidate.slayerTier, candidate.owner, candidate.health,
                        candidate.customerDistance, candidate.display));
            }
            // Distance uses the same scheme with a 2-block threshold against the last reported
            // distance.
            boolean distanceChanged = candidate.customerDistance != null && (trackedBoss.customerDistance == null
                    || Math.abs(candidate.customerDistance - trackedBoss.customerDistance) >= 2.0);
            if (distanceChanged) {
                detection.onSignal(signal(CarryDetectionSignalType.CUSTOMER_DISTANCE, now, candidate.fingerprint,
                        candidate.slayerType, candidate.slayerTier, candidate.owner, candidate.health,
                        candidate.customerDistance, candidate.display));
            }
            trackedBoss = new BossSnapshot(candidate.fingerprint, candidate.slayerType, candidate.slayerTier,
                    candidate.owner, healthChanged ? candidate.health : trackedBoss.health,
                    distanceChanged ? candidate.customerDistance : trackedBoss.customerDistance);
        }

        // The boss counts as dead when health is at most 0 or the living entity reports dying.
        // BOSS_DIED always carries health 0.
        boolean dead = candidate.health != null && candidate.health <= 0
                || candidate.entity instanceof LivingEntity living && living.isDeadOrDying();
        if (dead && !deathReported) {
            deathReported = true;
            detection.onSignal(signal(CarryDetectionSignalType.BOSS_DIED, now, candidate.fingerprint,
                    candidate.slayerType, candidate.slayerTier, candidate.owner, 0d, candidate.customerDistance,
                    candidate.display));
        }
    }

    private static CarryDetectionSignal signal(CarryDetectionSignalType type, long now, String fingerprint,
                                               SlayerType slayerType, SlayerTier slayerTier, String owner,
                                               Double health, Double distance, String message) {
        return new CarryDetectionSignal(type, now, fingerprint, slayerType, slayerTier, owner,
                health, distance, message);
    }

    /**
     * Returns the sidebar title followed by one line per visible score entry, as owner plus any
     * display text. The list is empty when no sidebar objective is shown.
     */
    private static List<String> scoreboardLines(ClientLevel level) {
        Scoreboard scoreboard = level.getScoreboard();
        Objective objective = scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return List.of();
        }
        ArrayList<String> lines = new ArrayList<>();
        lines.add(objective.getDisplayName().getString());
        for (PlayerScoreEntry entry : scoreboard.listPlayerScores(objective)) {
            if (entry.isHidden()) {
                continue;
            }
            String owner = entry.ownerName().getString();
            String display = entry.display() == null ? "" : entry.display().getString();
            lines.add(display.isBlank() ? owner : owner + " " + display);
        }
        return List.copyOf(lines);
    }

    /**
     * Appends the custom name after " | " only when it is non-blank and differs from the display
     * name, so parsing sees both texts.
     */
    private static String entityDisplay(Entity entity) {
        String display = entity.getDisplayName().getString();
        String custom = entity.getCustomName() == null ? "" : entity.getCustomName().getString();
        return custom.isBlank() || custom.equals(display) ? display : display + " | " + custom;
    }

    /**
     * Returns the first possessive name in lowercase, or "" when none matches; a blank owner ranks
     * between the customer and other owners.
     */
    private static String parseOwner(String display) {
        Matcher matcher = POSSESSIVE_OWNER.matcher(display == null ? "" : display);
        return matcher.find() ? matcher.group(1).toLowerCase(Locale.ROOT) : "";
    }

    /**
     * Matches names case-insensitively among players in the level; null if the customer is not
     * present.
     */
    private static AbstractClientPlayer findCustomer(ClientLevel level, String customerName) {
        for (AbstractClientPlayer player : level.players()) {
            if (player.getName().getString().equalsIgnoreCase(customerName)) {
                return player;
            }
        }
        return null;
    }

    /**
     * One entity's parsed data from a single scan; fingerprint is the entity UUID as a string.
     */
    private record BossCandidate(Entity entity, String fingerprint, SlayerType slayerType, SlayerTier slayerTier,
                                 String owner, Double health, Double customerDistance, boolean armorStand,
                                 String display) {
    }

    /**
     * Last reported state of the tracked boss; health and distance update only when a change
     * signal is sent.
     */
    private record BossSnapshot(String fingerprint, SlayerType slayerType, SlayerTier slayerTier, String owner,
                                Double health, Double customerDistance) {
        private static BossSnapshot from(BossCandidate candidate) {
            return new BossSnapshot(candidate.fingerprint, candidate.slayerType, candidate.slayerTier,
                    candidate.owner, candidate.health, candidate.customerDistance);
        }
    }
}
