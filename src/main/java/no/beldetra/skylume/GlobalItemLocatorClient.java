/*
 * Builds item-location snapshots for the player inventory, the Personal Vault, wardrobe pages and
 * vanilla-titled chests, barrels and shulker boxes, and hands them to StorageIndex. initialize
 * hooks screen init to either request a storage capture or cache a ContainerContext for the
 * screen. tick runs each client tick: it records the container under the crosshair, snapshots the
 * player inventory, then observes the open container. All state is static and shared: per-screen
 * contexts, per-container pending reads, the last player snapshot and the recently targeted block,
 * all wiped by resetTransient. A container read is committed only after two identical consecutive
 * reads, and unchanged contents are resent only after REOBSERVE_MILLIS.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;

import no.beldetra.skylume.accessories.SkyBlockItemIdentity;
import no.beldetra.skylume.storage.locator.ItemLocationType;
import no.beldetra.skylume.storage.locator.ObservationConfidence;
import no.beldetra.skylume.storage.locator.ObservationSource;
import no.beldetra.skylume.storage.locator.ObservedContainerSnapshot;
import no.beldetra.skylume.storage.locator.ObservedItem;
import no.beldetra.skylume.storage.locator.SkyBlockIsland;
import no.beldetra.skylume.storage.locator.WorldContainerIdentity;

/** Records item locations seen in the player inventory, Personal Vault, wardrobe and opened world containers. */
public final class GlobalItemLocatorClient {
    /**
     * Takes the first number after "page" or "(", ignoring case, so "Wardrobe (2/3)" yields 2 and
     * "Personal Vault Page 3" yields 3.
     */
    private static final Pattern PAGE_NUMBER = Pattern.compile("(?:page|\\()\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Identical contents are sent to StorageIndex again only after 60 seconds have passed since
     * the last commit.
     */
    private static final long REOBSERVE_MILLIS = 60_000L;
    /**
     * The crosshair target is only recorded while no screen is open, so a container looked at up
     * to 2.5 s before its screen appeared still counts as the opened block.
     */
    private static final long CONTAINER_TARGET_GRACE_MILLIS = 2_500L;
    /**
     * Weak keys let closed screens be dropped without explicit removal; computeIfAbsent stores
     * nothing for a null result, so non-container screens are re-detected on every tick.
     */
    private static final Map<Screen, ContainerContext> CONTEXTS = new WeakHashMap<>();
    /**
     * Keyed by containerId and only emptied by resetTransient, so a container's committed contents
     * and commit time survive closing and reopening it.
     */
    private static final Map<String, PendingObservation> PENDING = new LinkedHashMap<>();
    /**
     * Last committed player-inventory snapshot, compared in capturePlayerInventory to skip
     * unchanged resends.
     */
    private static List<ObservedItem> lastPlayerItems = List.of();
    private static String lastPlayerProfile = "";
    private static long lastPlayerSeen;
    /**
     * Last container block seen under the crosshair with no screen open; recentContainerTargetSeen
     * is its timestamp in milliseconds.
     */
    private static BlockPos recentContainerTarget;
    private static long recentContainerTargetSeen;

    private GlobalItemLocatorClient() {
    }

    public static void initialize() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Storage pages are handled entirely by StorageIndex and never get a ContainerContext
            // here.
            if (StorageIndex.activePageKey(screen) != null) {
                StorageIndex.requestCapture();
                return;
            }
            ContainerContext context = detect(client, screen);
            if (context != null) CONTEXTS.put(screen, context);
        });
    }

    /**
     * The SkyBlock sidebar check gates everything after target tracking; each early exit clears
     * the active observed container so StorageIndex never keeps a stale one.
     */
    public static void tick(Minecraft client) {
        rememberTargetedContainer(client);
        if (!WaypointZoneResolver.hasSkyBlockSidebar(client)) {
            StorageIndex.setActiveObservedContainer("");
            return;
        }
        capturePlayerInventory(client);
        Screen screen = client.screen;
        if (screen == null) {
            StorageIndex.setActiveObservedContainer("");
            return;
        }
        String storagePage = StorageIndex.activePageKey(screen);
        if (storagePage != null) {
            StorageIndex.setActiveObservedContainer("storage:" + storagePage);
            return;
        }
        // Falls back to detecting now when the init hook did not store a context for this screen.
        ContainerContext context = CONTEXTS.computeIfAbsent(screen, value -> detect(client, value));
        // Container snapshots need a confirmed profile, while the player inventory above only
        // needs a non-blank profile key.
        if (context != null && StorageIndex.hasConfirmedProfile()) {
            StorageIndex.setActiveObservedContainer(context.containerId());
            observeContainer(client, screen, context);
            return;
        }
        StorageIndex.setActiveObservedContainer("");
    }

    public static void resetTransient() {
        CONTEXTS.clear();
        PENDING.clear();
        lastPlayerItems = List.of();
        lastPlayerProfile = "";
        lastPlayerSeen = 0L;
        recentContainerTarget = null;
        recentContainerTargetSeen = 0L;
        StorageIndex.setActiveObservedContainer("");
    }

    private static void observeContainer(Minecraft client, Screen screen, ContainerContext context) {
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)
                || !(containerScreen.getMenu() instanceof ChestMenu menu)) return;
        // ChestMenu appends the player's inventory slots after the chest rows, so rows × 9 keeps
        // only the chest part: a 6-row menu gives 54 out of 90 slots.
        int contentEnd = Math.min(menu.getRowCount() * 9, menu.getItems().size());
        if (contentEnd <= 0) return;
        // The slot window is clipped by the context as well, e.g. the Personal Vault reads slots
        // 0–44 only.
        List<ObservedItem> items = items(menu.getItems(), context.firstSlot(),
                Math.min(contentEnd, context.lastSlotExclusive()), context.skyBlockItemsOnly());
        PendingObservation previous = PENDING.get(context.containerId());
        // A read equal to the previous pending one bumps the counter: first tick 1, second
        // identical tick 2, which is the first tick allowed to commit.
        int stableTicks = previous != null && previous.items.equals(items) ? previous.stableTicks + 1 : 1;
        long now = System.currentTimeMillis();
        // The last committed contents and time are carried into every new pending entry so the
        // resend check below still sees them.
        List<ObservedItem> committedItems = previous == null ? List.of() : previous.committedItems;
        long committedAt = previous == null ? 0L : previous.committedAt;
        PENDING.put(context.containerId(), new PendingObservation(items, stableTicks, committedItems, committedAt));
        if (stableTicks < 2) return;
        // After stabilising, identical contents committed less than a minute ago are not sent
        // again.
        if (items.equals(committedItems) && now - committedAt < REOBSERVE_MILLIS) return;
        StorageIndex.replaceObservedContainer(new ObservedContainerSnapshot(
                StorageIndex.activeProfileKey(), context.containerId(), context.type(), context.displayName(),
                context.page(), context.dimension(), context.zone(), context.x(), context.y(), context.z(),
                now, ObservationSource.LIVE_CONTAINER, context.confidence(), items));
        // Marks this read as committed at now, keeping the stable count so the next identical tick
        // goes straight to the resend check.
        PENDING.put(context.containerId(), new PendingObservation(items, stableTicks, items, now));
    }

    /**
     * Unlike containers, the inventory needs no two-tick stability: any change, or a profile
     * switch, commits at once.
     */
    private static void capturePlayerInventory(Minecraft client) {
        String profileKey = StorageIndex.activeProfileKey();
        if (profileKey.isBlank() || client.player == null) return;
        List<ObservedItem> items = new ArrayList<>();
        Inventory inventory = client.player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ObservedItem item = item(inventory.getItem(slot), slot);
            if (item != null) items.add(item);
        }
        items = List.copyOf(items);
        long now = System.currentTimeMillis();
        if (profileKey.equals(lastPlayerProfile) && items.equals(lastPlayerItems)
                && now - lastPlayerSeen < REOBSERVE_MILLIS) return;
        lastPlayerProfile = profileKey;
        lastPlayerItems = items;
        lastPlayerSeen = now;
        // The inventory snapshot has fixed id "player_inventory", page -1 and no coordinates;
        // dimension and zone are empty when no level is loaded.
        StorageIndex.replaceObservedContainer(new ObservedContainerSnapshot(profileKey, "player_inventory",
                ItemLocationType.PLAYER_INVENTORY, "Player Inventory", -1,
                client.level == null ? "" : client.level.dimension().identifier().toString(),
                client.level == null ? "" : WaypointZoneResolver.resolve(client), null, null, null,
                now, ObservationSource.PLAYER_INVENTORY, ObservationConfidence.HIGH, items));
    }

    /**
     * Reads slots from first (clamped to 0) up to end; the caller keeps end within the stack list.
     * With skyBlockItemsOnly, stacks without a SkyBlock id are dropped.
     */
    private static List<ObservedItem> items(List<ItemStack> stacks, int first, int end, boolean skyBlockItemsOnly) {
        List<ObservedItem> items = new ArrayList<>();
        for (int slot = Math.max(0, first); slot < end; slot++) {
            ItemStack stack = stacks.get(slot);
            if (skyBlockItemsOnly && SkyBlockItemIdentity.id(stack).isBlank()) continue;
            ObservedItem item = item(stack, slot);
            if (item != null) items.add(item);
        }
        return List.copyOf(items);
    }

    /**
     * Returns null for empty stacks and for items that ObservedItem.valid rejects, so callers just
     * skip nulls.
     */
    private static ObservedItem item(ItemStack stack, int slot) {
        if (stack == null || stack.isEmpty()) return null;
        ObservedItem item = new ObservedItem(SkyBlockItemIdentity.id(stack),
                BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getHoverName().getString(), "",
                SkyBlockItemIdentity.uuid(stack), stack.getCount(), slot);
        return item.valid() ? item : null;
    }

    /**
     * Checks the Personal Vault title first, then the wardrobe, then a world container; storage
     * screens and non-chest menus are rejected outright.
     */
    private static ContainerContext detect(Minecraft client, Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?> containerScreen)
                || !(containerScreen.getMenu() instanceof ChestMenu menu)) return null;
        if (StorageIndex.isStorageScreen(screen)) return null;
        // Whitespace runs are collapsed so titles with odd spacing still match the lowercase
        // checks.
        String title = screen.getTitle().getString().replaceAll("\\s+", " ").strip();
        String normalizedTitle = title.toLowerCase(Locale.ROOT);
        int contentEnd = menu.getRowCount() * 9;
        // The vault context has no position and its id ignores the page, so every vault page
        // overwrites the same snapshot.
        if (normalizedTitle.contains("personal vault")) {
            return new ContainerContext("personal_vault", ItemLocationType.PERSONAL_VAULT, "Personal Vault",
                    page(title), "", "", null, null, null, ObservationConfidence.HIGH, 0,
                    Math.min(45, contentEnd), true);
        }
        if (normalizedTitle.contains("wardrobe")) {
            int page = page(title);
            // A wardrobe without a page number becomes "wardrobe:1" with the plain "Wardrobe"
            // name; its page field stays -1.
            return new ContainerContext("wardrobe:" + Math.max(1, page), ItemLocationType.WARDROBE,
                    page > 0 ? "Wardrobe — Page " + page : "Wardrobe", page, "", "", null, null, null,
                    ObservationConfidence.HIGH, 0, contentEnd, true);
        }
        if (client.level == null || client.player == null) return null;
        BlockPos hitPos = targetedContainer(client);
        if (hitPos == null) return null;
        BlockState state = client.level.getBlockState(hitPos);
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        String path = blockId.substring(blockId.indexOf(':') + 1);
        // Both the block and the title must be vanilla, so renamed or custom GUIs opened from such
        // a block are ignored.
        if (!(path.equals("chest") || path.equals("trapped_chest") || path.equals("barrel")
                || path.endsWith("shulker_box"))) return null;
        boolean matchingVanillaTitle = normalizedTitle.equals("chest") || normalizedTitle.equals("large chest")
                || normalizedTitle.equals("barrel") || normalizedTitle.contains("shulker box");
        if (!matchingVanillaTitle) return null;
        // Double chests are normalised to one half so both halves map to one container id.
        BlockPos pos = stableContainerPos(client, hitPos, state);
        String dimension = client.level.dimension().identifier().toString();
        String zone = WaypointZoneResolver.resolve(client);
        SkyBlockIsland island = SkyBlockIsland.fromZone(zone);
        // Containers on unrecognised islands are not tracked at all.
        if (island == SkyBlockIsland.UNKNOWN) return null;
        boolean knownIsland = island.reliableForNavigation();
        // Only private-island containers get HIGH confidence; other islands are tracked with LOW.
        boolean reliableOwnership = island == SkyBlockIsland.PRIVATE_ISLAND;
        String kind = path.contains("barrel") ? "Barrel" : path.contains("shulker") ? "Shulker Box" : "Chest";
        // For example "Chest at 10, 64, -3", prefixed with the island name when the island is
        // reliable for navigation.
        String display = (knownIsland ? island.displayName() + " " : "") + kind + " at "
                + pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
        String id = new WorldContainerIdentity(island, dimension, pos.getX(), pos.getY(), pos.getZ(), blockId).containerId();
        return new ContainerContext(id, ItemLocationType.ISLAND_CONTAINER, display, -1, dimension, zone,
                pos.getX(), pos.getY(), pos.getZ(),
                reliableOwnership ? ObservationConfidence.HIGH : ObservationConfidence.LOW,
                0, contentEnd, false);
    }

    /**
     * Records the crosshair block only with no screen open and within 8 blocks (squared distance
     * 64).
     */
    private static void rememberTargetedContainer(Minecraft client) {
        if (client == null || client.level == null || client.player == null || client.screen != null
                || !(client.hitResult instanceof BlockHitResult hit)) return;
        BlockPos position = hit.getBlockPos();
        if (client.player.distanceToSqr(position.getCenter()) > 64
                || !isSupportedContainer(client.level.getBlockState(position))) return;
        recentContainerTarget = position.immutable();
        recentContainerTargetSeen = System.currentTimeMillis();
    }

    /**
     * Prefers the live crosshair hit, then the remembered target if it is within the grace period,
     * still within 8 blocks and still a supported block.
     */
    private static BlockPos targetedContainer(Minecraft client) {
        if (client.hitResult instanceof BlockHitResult hit) {
            BlockPos position = hit.getBlockPos();
            if (client.player.distanceToSqr(position.getCenter()) <= 64
                    && isSupportedContainer(client.level.getBlockState(position))) return position;
        }
        if (recentContainerTarget != null
                && System.currentTimeMillis() - recentContainerTargetSeen <= CONTAINER_TARGET_GRACE_MILLIS
                && client.player.distanceToSqr(recentContainerTarget.getCenter()) <= 64
                && isSupportedContainer(client.level.getBlockState(recentContainerTarget))) return recentContainerTarget;
        return null;
    }

    /**
     * Compares the path after the namespace; the "shulker_box" suffix matches every coloured
     * variant such as "red_shulker_box".
     */
    private static boolean isSupportedContainer(BlockState state) {
        String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        String path = blockId.substring(blockId.indexOf(':') + 1);
        return path.equals("chest") || path.equals("trapped_chest") || path.equals("barrel")
                || path.endsWith("shulker_box");
    }

    /**
     * For a double chest, returns the half that sorts lower by x, then y, then z: halves at
     * (5,64,3) and (5,64,4) both give (5,64,3). A missing or mismatched neighbour keeps the given
     * position.
     */
    private static BlockPos stableContainerPos(Minecraft client, BlockPos position, BlockState state) {
        if (!(state.getBlock() instanceof ChestBlock) || !state.hasProperty(ChestBlock.TYPE)
                || state.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return position;
        Direction connectedDirection = ChestBlock.getConnectedDirection(state);
        BlockPos neighborPos = position.relative(connectedDirection);
        BlockState neighbor = client.level.getBlockState(neighborPos);
        if (neighbor.getBlock() != state.getBlock() || !neighbor.hasProperty(ChestBlock.TYPE)
                || neighbor.getValue(ChestBlock.TYPE) == ChestType.SINGLE) return position;
        return compare(neighborPos, position) < 0 ? neighborPos : position;
    }

    private static int compare(BlockPos first, BlockPos second) {
        int x = Integer.compare(first.getX(), second.getX());
        if (x != 0) return x;
        int y = Integer.compare(first.getY(), second.getY());
        return y != 0 ? y : Integer.compare(first.getZ(), second.getZ());
    }

    /**
     * Returns -1 when no number is found or it overflows an int.
     */
    private static int page(String title) {
        Matcher matcher = PAGE_NUMBER.matcher(title);
        if (!matcher.find()) return -1;
        try { return Integer.parseInt(matcher.group(1)); }
        catch (NumberFormatException exception) { return -1; }
    }

    /**
     * x, y and z are null for the vault and wardrobe; slots from firstSlot to lastSlotExclusive
     * are read from the chest part of the menu.
     */
    private record ContainerContext(String containerId, ItemLocationType type, String displayName, int page,
            String dimension, String zone, Integer x, Integer y, Integer z, ObservationConfidence confidence,
            int firstSlot, int lastSlotExclusive, boolean skyBlockItemsOnly) {
    }

    /**
     * items and stableTicks describe the latest read; committedItems and committedAt describe the
     * last snapshot sent to StorageIndex.
     */
    private record PendingObservation(List<ObservedItem> items, int stableTicks,
            List<ObservedItem> committedItems, long committedAt) {
    }
}
