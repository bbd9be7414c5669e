/*
 * Drives navigation from an item-locator search hit to the storage container where the item was
 * seen. It asks an ItemLocatorNavigation state machine to request, clear or re-evaluate a target.
 * Each state the machine returns carries a revision, and handle() acts on a revision only once.
 * When the state becomes ACTIVE, handle() shows a temporary beacon waypoint, and it dismisses the
 * previous waypoint on every new revision. tick() feeds the machine the confirmed profile and
 * current island every frame. It treats the waypoint disappearing from the waypoint service as
 * arrival, and drops the target when the block at its coordinates is no longer a chest, barrel or
 * shulker box.
 */
package no.beldetra.skylume;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

import no.beldetra.skylume.profile.SkyBlockProfileContext;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;
import no.beldetra.skylume.profile.SkyBlockProfileState;
import no.beldetra.skylume.storage.locator.GlobalItemIndex;
import no.beldetra.skylume.storage.locator.ItemLocationType;
import no.beldetra.skylume.storage.locator.ItemLocatorNavigation;
import no.beldetra.skylume.storage.locator.ItemLocatorTarget;
import no.beldetra.skylume.storage.locator.ObservationConfidence;
import no.beldetra.skylume.storage.locator.SkyBlockIsland;
import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointSource;
import no.beldetra.skylume.waypoints.WaypointType;

public final class ItemLocatorNavigationService {
    private static final ItemLocatorNavigation NAVIGATION = new ItemLocatorNavigation();
    /**
     * Id of the session waypoint created for the active target. An empty string means none is
     * shown.
     */
    private static String waypointId = "";
    /**
     * Time in milliseconds of the last activate(). validatePhysicalTarget waits 2 seconds after
     * this before checking the block.
     */
    private static long activatedAt;
    /**
     * Revision of the last state processed by handle(). A state whose revision equals this value
     * is ignored.
     */
    private static long handledRevision = -1L;
    private ItemLocatorNavigationService() {
    }
    public static void initialize() {
    }
    public static ItemLocatorNavigation.State state() {
        return NAVIGATION.state();
    }
    public static boolean canNavigate(GlobalItemIndex.LocationHit hit) {
        // A hit is navigable only if it is an island container with coordinates, observed with
        // HIGH confidence, on an island whose zone is marked reliable for navigation.
        return hit != null && hit.locationType() == ItemLocationType.ISLAND_CONTAINER
                && hit.hasCoordinates() && hit.confidence() == ObservationConfidence.HIGH
                && SkyBlockIsland.fromZone(hit.zone()).reliableForNavigation();
    }
    public static boolean navigate(GlobalItemIndex.SearchResult item, GlobalItemIndex.LocationHit hit) {
        if (item == null || !canNavigate(hit))
            return false;
        String profileKey = StorageIndex.activeProfileKey();
        // A target cannot be keyed without an active profile, so nothing is requested.
        if (profileKey.isBlank())
            return false;
        ItemLocatorTarget target = new ItemLocatorTarget(profileKey, item.displayName(),
                containerKind(hit.displayName()), hit.containerId(), SkyBlockIsland.fromZone(hit.zone()),
                hit.dimension(), hit.x(), hit.y(), hit.z());
        ItemLocatorNavigation.State next = NAVIGATION.request(target, profileKey, compatibleIsland(target));
        // userInitiated is true here, so a PENDING result still shows the "travel to" overlay.
        handle(next, true);
        SkyLumeClient.LOGGER.info("Locator navigation requested: item={}, island={}, container={}",
                target.itemName(), target.island(), target.containerId());
        // Reports success for both PENDING and ACTIVE, and failure only when the machine ended
        // with status NONE.
        return next.status() != ItemLocatorNavigation.Status.NONE;
    }
    public static void cancel() {
        handle(NAVIGATION.clear(), false);
    }
    public static void tick(Minecraft client) {
        SkyBlockProfileContext profile = SkyBlockProfileContextClient.current();
        // While the profile is changing or resolving, a held target is left untouched, so the
        // in-between context is never reported to the machine.
        if ((profile.state() == SkyBlockProfileState.CHANGING_PROFILE
                || profile.state() == SkyBlockProfileState.RESOLVING) && NAVIGATION.state().target() != null)
            return;
        boolean usable = profile.confirmed();
        ItemLocatorNavigation.State before = NAVIGATION.state();
        // A target saved under the legacy storage key is moved to the new key. Without this,
        // contextChanged would see it as belonging to another profile.
        if (before.target() != null && profile.confirmed()
                && before.target().profileKey().equals(profile.legacyStorageKey())
                && !profile.storageKey().equals(profile.legacyStorageKey()))
            before = NAVIGATION.rekeyProfile(profile.legacyStorageKey(), profile.storageKey());
        ItemLocatorNavigation.State next = NAVIGATION.contextChanged(profile.storageKey(),
                compatibleIsland(before.target()), usable);
        if (next.revision() != handledRevision)
            handle(next, false);
        if (next.status() == ItemLocatorNavigation.Status.ACTIVE && next.target() != null) {
            // A remembered waypoint that is no longer in the service snapshot is treated as the
            // target being reached. waypointId is cleared first, so handle() does not try to
            // dismiss it.
            if (!waypointId.isBlank()
                    && WaypointClientService.service().snapshot().waypoints().stream()
                    .noneMatch(value -> value.id.equals(waypointId))) {
                waypointId = "";
                handle(NAVIGATION.clear(), false);
                SkyLumeClient.showOverlay(client, Component.literal("Locator target reached."));
                return;
            }
            validatePhysicalTarget(client, next.target());
        }
    }
    public static void onWorldChanged() {
        waypointId = "";
        // The new state is marked handled without calling handle(), so no dismiss call or overlay
        // happens. waypointId has already been forgotten.
        ItemLocatorNavigation.State next = NAVIGATION.worldChanged();
        handledRevision = next.revision();
    }
    public static void onDisconnect() {
        waypointId = "";
        handledRevision = NAVIGATION.clear().revision();
    }
    private static void handle(ItemLocatorNavigation.State state, boolean userInitiated) {
        if (state.revision() == handledRevision)
            return;
        handledRevision = state.revision();
        // Any previous waypoint is dismissed on every new revision, before a new one may be
        // created, so at most one locator waypoint is tracked.
        removeWaypoint();
        Minecraft client = Minecraft.getInstance();
        if (state.status() == ItemLocatorNavigation.Status.ACTIVE && state.target() != null) {
            activate(state.target());
            SkyLumeClient.showOverlay(client, Component.literal("Navigating to "
                    + state.target().itemName() + "."));
        } else if (state.status() == ItemLocatorNavigation.Status.PENDING
                && state.target() != null && userInitiated) {
            SkyLumeClient.showOverlay(client, Component.literal("Navigation ready — travel to "
                    + state.target().island().displayName() + " to continue."));
        }
    }
    private static void activate(ItemLocatorTarget target) {
        long now = System.currentTimeMillis();
        Waypoint waypoint = Waypoint.create(target.itemName() + " • " + target.containerName(),
                new WaypointPosition(target.x() + 0.5, target.y() + 0.5, target.z() + 0.5),
                WaypointType.TEMPORARY, now);
        waypoint.source = WaypointSource.LOCATOR;
        waypoint.zoneKey = WaypointClientService.zoneKey();
        waypoint.expiresAt = now + 30 * 60_000L;
        waypoint.expireOnZoneChange = true;
        waypoint.color = 0xFF39D9FF;
        waypoint.beacon = true;
        waypoint.tracer = true;
        waypoint.throughWalls = true;
        waypoint.reachedRadius = Math.max(3.0, SkyLumeSettings.get().waypointReachedRadius);
        // The fingerprint is keyed by container id, not by item, so waypoints for the same
        // container share one fingerprint.
        waypoint.fingerprint = "locator:" + target.containerId();
        waypointId = waypoint.id;
        activatedAt = now;
        WaypointClientService.service().addSession(waypoint);
        SkyLumeClient.LOGGER.info("Activated locator waypoint for {} on {}",
                target.itemName(), target.island());
    }
    private static void removeWaypoint() {
        if (waypointId.isBlank())
            return;
        WaypointClientService.service().dismissSession(waypointId);
        waypointId = "";
    }
    private static void validatePhysicalTarget(Minecraft client, ItemLocatorTarget target) {
        // The check is skipped without a world or player, and for the first 2 seconds after
        // activation.
        if (client.level == null || client.player == null
                || System.currentTimeMillis() - activatedAt < 2_000L)
            return;
        BlockPos position = new BlockPos(target.x(), target.y(), target.z());
        // 4096 is 64 squared, so only targets within 64 blocks whose position is loaded are
        // checked.
        if (client.player.distanceToSqr(position.getCenter()) > 4096.0D || !client.level.isLoaded(position))
            return;
        String blockId = BuiltInRegistries.BLOCK.getKey(client.level.getBlockState(position).getBlock())
                .toString();
        // Drops the namespace. For example, "minecraft:red_shulker_box" becomes "red_shulker_box",
        // which endsWith matches, so every coloured shulker box counts. With no colon, indexOf
        // gives -1 and the whole id is kept.
        String path = blockId.substring(blockId.indexOf(':') + 1);
        if (path.equals("chest") || path.equals("trapped_chest") || path.equals("barrel")
                || path.endsWith("shulker_box"))
            return;
        // Any other block means the container is gone. The index entry is removed before the
        // target is cleared.
        StorageIndex.removeObservedContainer(target.containerId());
        handle(NAVIGATION.clear(), false);
        SkyLumeClient.showOverlay(client, Component.literal("That observed container is no longer there."));
        SkyLumeClient.LOGGER.info("Cancelled invalid locator target {}", target.containerId());
    }
    private static SkyBlockIsland currentIsland() {
        return SkyBlockIsland.fromZone(WaypointZoneResolver.resolve(Minecraft.getInstance()));
    }

    private static SkyBlockIsland compatibleIsland(ItemLocatorTarget target) {
        SkyBlockIsland island = currentIsland();
        // The current island counts only if the target's recorded dimension matches the player's.
        // Otherwise UNKNOWN is returned, so a same-named zone in another dimension does not
        // activate navigation.
        if (target == null || target.dimension().isBlank())
            return island;
        Minecraft client = Minecraft.getInstance();
        String dimension = client.level == null ? "" : client.level.dimension().identifier().toString();
        return target.dimension().equals(dimension) ? island : SkyBlockIsland.UNKNOWN;
    }
    private static String containerKind(String displayName) {
        String value = displayName == null ? "" : displayName.toLowerCase(Locale.ROOT);
        if (value.contains("barrel"))
            return "Barrel";
        if (value.contains("shulker"))
            return "Shulker Box";
        return "Chest";
    }
}
