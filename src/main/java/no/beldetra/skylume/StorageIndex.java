/*
 * Keeps a saved index of the items on SkyBlock ender chest and backpack pages and answers searches
 * over it. capture turns an open chest page's title into a page key, skips the first row and
 * filler items, and records each remaining stack's id, name, count and encoded form in IndexData.
 * save writes that data to FILE as pretty-printed JSON, and load reads it back together with the
 * item locator's observed containers for each profile. The query methods sort pages by their slot
 * on the storage overview, and visualStack decodes stored stacks for drawing and caches them.
 * clear resets all of this static state and writes the emptied data out.
 */
package no.beldetra.skylume;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

import no.beldetra.skylume.profile.SkyBlockProfileContextClient;
import no.beldetra.skylume.storage.StorageLiveRefreshPolicy;
import no.beldetra.skylume.storage.StoragePageKey;
import no.beldetra.skylume.storage.locator.GlobalItemIndex;
import no.beldetra.skylume.storage.locator.ObservedContainerSnapshot;
import no.beldetra.skylume.storage.locator.ObservedSnapshotCodec;

/**
 * Indexes the contents of ender chest and backpack pages as they are opened, keeps them in
 * storage.json, and serves search and overview queries over them. It also keeps the item
 * locator's observed containers per profile in the same file. All state is static and
 * process-wide.
 */
public final class StorageIndex {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Gson also writes the observed-container map into this file, so page data and locator data
     * are always saved together.
     */
    private static final Path FILE = SkyLumeConfigFiles.file("storage.json", "oh-skyblock-storage.json");
    /**
     * Group 1 is the page number of a title such as "Ender Chest (3/9)", which becomes key
     * ender_chest_3. An optional symbol and space may come before the bracket.
     */
    private static final Pattern ENDER_CHEST = Pattern.compile("^Ender Chest (?:\\p{So} )?\\((\\d+)/\\d+\\)$");
    /**
     * Any text may come before "Backpack", so prefixed backpack titles also match. Group 1 is the
     * slot number that becomes the backpack_N key.
     */
    private static final Pattern BACKPACK = Pattern.compile("^.*Backpack (?:\\p{So} )?\\(Slot #(\\d+)\\)$");

    /**
     * Replaced as a whole by load and clear. The page map keeps insertion order, and the query
     * sorts fall back on that order when two pages have the same rank.
     */
    private static IndexData data = new IndexData();
    /**
     * Maps each page key to copies of its item stacks by slot, for drawing. capture fills it from
     * the live menu, and visualStack fills it lazily from the stored JSON.
     */
    private static final Map<String, Map<Integer, ItemStack>> visualStacks = new LinkedHashMap<>();
    /**
     * Holds the last live snapshot that capture accepted for each page key.
     * StorageLiveRefreshPolicy compares the next snapshot against it.
     */
    private static final Map<String, List<LiveSlot>> liveSnapshots = new LinkedHashMap<>();
    /**
     * Set by requestCapture and cleared by the very next capture call, whether or not that call
     * goes on to index the page.
     */
    private static boolean captureRequested;
    /** The item locator's observed containers, for every profile in the file. */
    private static GlobalItemIndex observedIndex = new GlobalItemIndex();
    /**
     * Id of the observed container open now, "" for none: the live container a locator search
     * reports as CURRENT.
     */
    private static String activeObservedContainer = "";

    private StorageIndex() {
    }

    /**
     * A missing file leaves the empty default data in place. A read or parse error is logged, and
     * the data held in memory is kept.
     */
    public static void load() {
        if (!Files.exists(FILE)) {
            return;
        }
        try {
            IndexData loaded = GSON.fromJson(Files.readString(FILE), IndexData.class);
            // A parsed file without a pages map is ignored, so data is never replaced by an object
            // that has no pages.
            if (loaded != null && loaded.pages != null) {
                data = loaded;
                // Each profile's containers are decoded on their own; bad entries are skipped.
                observedIndex = new GlobalItemIndex();
                for (Map.Entry<String, JsonElement> profile : data.observed.entrySet()) {
                    observedIndex.replaceProfile(profile.getKey(), ObservedSnapshotCodec.decode(
                            profile.getKey(), profile.getValue(), GSON).containers().values());
                }
            }
        } catch (IOException | RuntimeException exception) {
            SkyLumeClient.LOGGER.warn("Could not read SkyLume storage index", exception);
        }
    }

    /**
     * Ignores screens that are not chest menus and titles that parsePage does not know. The policy
     * check comes first, so an unchanged page costs only a snapshot comparison. The save at the
     * end runs only when the stored items or the label really differ.
     */
    public static void capture(Screen screen) {
        if (!(screen instanceof AbstractContainerScreen<?>)
                || !(((AbstractContainerScreen<?>) screen).getMenu() instanceof ChestMenu menu)) {
            return;
        }
        PageIdentity identity = parsePage(screen.getTitle().getString());
        if (identity == null) {
            return;
        }

        // Menu items include the player inventory after the chest rows, so the chest part is
        // capped at rows × 9. For example, a 6-row chest gives 54, and content slots 9–53 are
        // stored as slots 0–44.
        int contentEnd = Math.min(menu.getRowCount() * 9, menu.getItems().size());
        List<LiveSlot> currentSnapshot = liveSnapshot(menu, contentEnd);
        List<LiveSlot> previousSnapshot = liveSnapshots.get(identity.key());
        // The flag is read and cleared before the policy check, so one request covers exactly one
        // capture attempt.
        boolean explicitlyRequested = captureRequested;
        captureRequested = false;
        if (!StorageLiveRefreshPolicy.shouldRefresh(
                previousSnapshot,
                currentSnapshot,
                visualStacks.containsKey(identity.key()),
                explicitlyRequested
        )) {
            return;
        }
        // The snapshot is recorded only when a refresh goes ahead. A rejected snapshot is never
        // used as the baseline for the next comparison.
        liveSnapshots.put(identity.key(), currentSnapshot);

        List<StoredItem> items = new ArrayList<>();
        for (int slot = 9; slot < contentEnd; slot++) {
            ItemStack stack = menu.getItems().get(slot);
            if (stack.isEmpty() || isSkyblockPlaceholder(stack)) {
                continue;
            }
            items.add(new StoredItem(
                    slot - 9,
                    BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                    stack.getHoverName().getString(),
                    stack.getCount(),
                    serializeStack(stack)
            ));
        }

        StoragePage previous = data.pages.get(identity.key());
        // Uses StoredItem.equals, which includes the encoded stack JSON, so a change in components
        // alone counts as a change.
        boolean unchanged = previous != null
                && previous.items.equals(items)
                && previous.label.equals(identity.label());
        // Nothing changed and visuals already exist, so there is nothing to rebuild and nothing to
        // write.
        if (unchanged && visualStacks.containsKey(identity.key())) {
            return;
        }
        // Copies are kept, so later changes to the live menu's stacks do not alter what is drawn
        // for the stored page.
        Map<Integer, ItemStack> pageVisuals = new LinkedHashMap<>();
        for (int slot = 9; slot < contentEnd; slot++) {
            ItemStack stack = menu.getItems().get(slot);
            if (!stack.isEmpty() && !isSkyblockPlaceholder(stack)) {
                pageVisuals.put(slot - 9, stack.copy());
            }
        }
        visualStacks.put(identity.key(), pageVisuals);
        // When the content is unchanged but the visuals were missing, only the visuals are
        // rebuilt. The timestamp and the file stay as they were.
        if (unchanged) {
            return;
        }
        data.pages.put(identity.key(), new StoragePage(identity.key(), identity.label(), items, System.currentTimeMillis()));
        save();
    }

    public static void requestCapture() {
        captureRequested = true;
    }

    /**
     * A full content packet for the open storage page requests a capture, so the page is read
     * again once its items have arrived. Single-slot updates are left to the per-tick comparison.
     */
    public static void onContainerUpdate(int containerId, boolean fullContent) {
        Screen screen = Minecraft.getInstance().screen;
        // The container id must match, so packets for another container that arrive while this
        // screen is open are ignored.
        if (fullContent && screen instanceof AbstractContainerScreen<?> containerScreen
                && containerScreen.getMenu().containerId == containerId && activePageKey(screen) != null) {
            requestCapture();
        }
    }

    /** The profile context's storage key, "" while no SkyBlock profile is confirmed. */
    public static String activeProfileKey() {
        return SkyBlockProfileContextClient.current().storageKey();
    }

    /** True once the profile context has confirmed the SkyBlock profile being played. */
    public static boolean hasConfirmedProfile() {
        return SkyBlockProfileContextClient.current().confirmed();
    }

    /** Marks the observed container open now; null or "" means none is open. */
    public static void setActiveObservedContainer(String containerId) {
        activeObservedContainer = containerId == null ? "" : containerId;
    }

    /**
     * Stores the snapshot under its profile and container id and saves the file. An invalid
     * snapshot, or one equal to the stored one, changes nothing and writes nothing.
     */
    public static void replaceObservedContainer(ObservedContainerSnapshot snapshot) {
        if (observedIndex.replace(snapshot)) {
            saveObserved(snapshot.profileId());
        }
    }

    /** Forgets a container of the active profile, for example one that is no longer there. */
    public static void removeObservedContainer(String containerId) {
        String profile = activeProfileKey();
        if (observedIndex.remove(profile, containerId)) {
            saveObserved(profile);
        }
    }

    /**
     * A stored item matches when every whitespace-separated word occurs in its lowercased
     * "displayName itemId". For example, "ender pearl" matches "Ender Pearl
     * minecraft:ender_pearl". Pages with no matching items are left out, and a blank query gives
     * an empty list.
     */
    public static List<StorageSearchResult> search(String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isBlank()) {
            return List.of();
        }
        String[] words = normalizedQuery.split("\\s+");
        List<StorageSearchResult> results = new ArrayList<>();
        for (StoragePage page : data.pages.values()) {
            List<StoredItem> matches = new ArrayList<>();
            for (StoredItem item : page.items) {
                String searchable = (item.displayName + " " + item.itemId).toLowerCase(Locale.ROOT);
                boolean isMatch = true;
                for (String word : words) {
                    if (!searchable.contains(word)) {
                        isMatch = false;
                        break;
                    }
                }
                if (isMatch) {
                    matches.add(item);
                }
            }
            if (!matches.isEmpty()) {
                results.add(new StorageSearchResult(page, matches));
            }
        }
        // Sorts by overview slot, so ender chests come before backpacks. Keys without a known slot
        // go last, and ties keep their map order because List.sort is stable.
        results.sort(Comparator.comparingInt(result -> pageOrder(result.page)));
        return results;
    }

    public static int pageCount() {
        return data.pages.size();
    }

    /**
     * Unlike search, a blank query here returns every stored page. Otherwise a page is kept when
     * any one of its items matches through itemMatches.
     */
    public static List<StoragePage> pagesMatching(String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        List<StoragePage> pages = new ArrayList<>();
        for (StoragePage page : data.pages.values()) {
            if (normalizedQuery.isBlank() || pageContains(page, normalizedQuery)) {
                pages.add(page);
            }
        }
        pages.sort(Comparator.comparingInt(StorageIndex::pageOrder));
        return pages;
    }

    /**
     * With a blank query, lists every ender chest and backpack page in order,
     * using placeholders for pages that have not been indexed yet.
     */
    public static List<StoragePage> overlayPagesMatching(String query) {
        if (!query.trim().isBlank()) {
            return pagesMatching(query);
        }
        List<StoragePage> pages = new ArrayList<>();
        // This lists 9 ender chest pages and then 18 backpack pages, 27 entries in all, whether or
        // not they have been indexed.
        for (int page = 1; page <= 9; page++) {
            pages.add(pageOrPlaceholder("ender_chest_" + page));
        }
        for (int page = 1; page <= 18; page++) {
            pages.add(pageOrPlaceholder("backpack_" + page));
        }
        return pages;
    }

    /**
     * Placeholders from pageOrPlaceholder have keys that are not in data.pages, so they report
     * false here.
     */
    public static boolean isIndexed(StoragePage page) {
        return page != null && page.key != null && data.pages.containsKey(page.key);
    }

    /**
     * Returns null for a null screen or a title that is not an ender chest or backpack page.
     */
    public static String activePageKey(Screen screen) {
        PageIdentity identity = screen == null ? null : parsePage(screen.getTitle().getString());
        return identity == null ? null : identity.key();
    }

    public static boolean itemMatches(StoredItem item, String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isBlank()) {
            return true;
        }
        String searchable = (item.displayName + " " + item.itemId).toLowerCase(Locale.ROOT);
        for (String word : normalizedQuery.split("\\s+")) {
            if (!searchable.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same word rule as itemMatches, but on a live stack. The registry key is turned into
     * text through string concatenation.
     */
    public static boolean stackMatches(ItemStack stack, String query) {
        String normalizedQuery = query.trim().toLowerCase(Locale.ROOT);
        if (normalizedQuery.isBlank()) {
            return true;
        }
        String searchable = (stack.getHoverName().getString() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()))
                .toLowerCase(Locale.ROOT);
        for (String word : normalizedQuery.split("\\s+")) {
            if (!searchable.contains(word)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isStorageMenu(Screen screen) {
        // A container screen titled "Storage", compared without regard to case, counts as the
        // storage menu.
        return screen instanceof AbstractContainerScreen<?>
                && screen.getTitle().getString().equalsIgnoreCase("Storage");
    }

    public static boolean isStorageScreen(Screen screen) {
        return isStorageMenu(screen) || activePageKey(screen) != null;
    }

    /**
     * Maps a page to its slot in the storage overview menu: ender_chest_1 to 9 go to 9–17 and
     * backpack_1 to 18 go to 27–44. For example, backpack_3 gives 29. Anything else gives -1.
     */
    public static int overviewSlotForPage(StoragePage page) {
        if (page == null || page.key == null) {
            return -1;
        }
        if (page.key.startsWith("ender_chest_")) {
            int number = parsePageNumber(page.key, "ender_chest_");
            return number >= 1 && number <= 9 ? 9 + number - 1 : -1;
        }
        if (page.key.startsWith("backpack_")) {
            int number = parsePageNumber(page.key, "backpack_");
            return number >= 1 && number <= 18 ? 27 + number - 1 : -1;
        }
        return -1;
    }

    /**
     * Reverses overviewSlotForPage into a command without a leading slash. For example, slot 12
     * gives "enderchest 4" and slot 29 gives "backpack 3". Slots outside those ranges give null.
     */
    public static String navigationCommandForPage(StoragePage page) {
        int overviewSlot = overviewSlotForPage(page);
        if (overviewSlot >= 9 && overviewSlot < 18) {
            return "enderchest " + (overviewSlot - 9 + 1);
        }
        if (overviewSlot >= 27 && overviewSlot < 45) {
            return "backpack " + (overviewSlot - 27 + 1);
        }
        return null;
    }

    public static void clear() {
        data = new IndexData();
        observedIndex = new GlobalItemIndex();
        visualStacks.clear();
        liveSnapshots.clear();
        captureRequested = false;
        // Saving right away also empties the file, including every profile's observed containers.
        save();
    }

    /**
     * Prefers the cached stack for the slot. Otherwise it decodes stackData and caches the result
     * only when it is not empty, so an empty decode is tried again on the next call.
     */
    public static ItemStack visualStack(StoragePage page, StoredItem item) {
        Map<Integer, ItemStack> pageStacks = visualStacks.computeIfAbsent(page.key, ignored -> new LinkedHashMap<>());
        ItemStack stack = pageStacks.get(item.slot);
        if (stack != null) {
            return stack;
        }
        stack = deserializeStack(item.stackData);
        if (!stack.isEmpty()) {
            pageStacks.put(item.slot, stack);
        }
        return stack;
    }

    private static JsonElement serializeStack(ItemStack stack) {
        // Gives null when encoding fails. deserializeStack turns that null back into
        // ItemStack.EMPTY.
        return ItemStack.CODEC.encodeStart(itemOps(), stack).result().orElse(null);
    }

    private static ItemStack deserializeStack(JsonElement data) {
        if (data == null || data.isJsonNull()) {
            return ItemStack.EMPTY;
        }
        return ItemStack.CODEC.parse(itemOps(), data).result().orElse(ItemStack.EMPTY);
    }

    /**
     * With a server connection, registry-aware ops are used so that components which refer to
     * registry entries can be encoded and decoded. Without one, plain JsonOps is used.
     */
    private static DynamicOps<JsonElement> itemOps() {
        Minecraft client = Minecraft.getInstance();
        if (client.getConnection() == null) {
            return JsonOps.INSTANCE;
        }
        return RegistryOps.create(JsonOps.INSTANCE, client.getConnection().registryAccess());
    }

    /**
     * Returns the storage key and a display label, or null. The ender chest pattern is tried
     * first.
     */
    private static PageIdentity parsePage(String title) {
        Matcher enderChest = ENDER_CHEST.matcher(title);
        if (enderChest.matches()) {
            String page = enderChest.group(1);
            return new PageIdentity("ender_chest_" + page, "Ender Chest #" + page);
        }
        Matcher backpack = BACKPACK.matcher(title);
        if (backpack.matches()) {
            String page = backpack.group(1);
            return new PageIdentity("backpack_" + page, "Backpack #" + page);
        }
        return null;
    }

    private static boolean pageContains(StoragePage page, String normalizedQuery) {
        for (StoredItem item : page.items) {
            if (itemMatches(item, normalizedQuery)) {
                return true;
            }
        }
        return false;
    }

    /**
     * These four item ids count as filler and are left out of the stored items, the live snapshots
     * and the visuals alike.
     */
    private static boolean isSkyblockPlaceholder(ItemStack stack) {
        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return itemId.equals("minecraft:black_stained_glass_pane")
                || itemId.equals("minecraft:red_stained_glass_pane")
                || itemId.equals("minecraft:brown_stained_glass_pane")
                || itemId.equals("minecraft:gray_dye");
    }

    /**
     * Compares by slot, id, count and a hash of the components instead of full encoding, which
     * keeps the per-capture check cheap. The list is immutable, so the stored baseline cannot
     * change afterwards.
     */
    private static List<LiveSlot> liveSnapshot(ChestMenu menu, int contentEnd) {
        List<LiveSlot> snapshot = new ArrayList<>();
        for (int slot = 9; slot < contentEnd; slot++) {
            ItemStack stack = menu.getItems().get(slot);
            if (!stack.isEmpty() && !isSkyblockPlaceholder(stack)) {
                snapshot.add(new LiveSlot(
                        slot - 9,
                        BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(),
                        stack.getCount(),
                        stack.getComponents().hashCode()
                ));
            }
        }
        return List.copyOf(snapshot);
    }

    private static int parsePageNumber(String key, String prefix) {
        // A key without the prefix gives -1 instead of cutting a shorter key out of range.
        return StoragePageKey.pageNumber(key, prefix);
    }

    /**
     * A placeholder has no items and an updatedAt of 0. It is not added to data.pages.
     */
    private static StoragePage pageOrPlaceholder(String key) {
        StoragePage indexed = data.pages.get(key);
        return indexed == null ? new StoragePage(key, defaultLabel(key), List.of(), 0) : indexed;
    }

    private static String defaultLabel(String key) {
        int ender = parsePageNumber(key, "ender_chest_");
        if (ender > 0) {
            return "Ender Chest #" + ender;
        }
        int backpack = parsePageNumber(key, "backpack_");
        // A key that fits neither prefix uses the key itself as its label.
        return backpack > 0 ? "Backpack #" + backpack : key;
    }

    private static int pageOrder(StoragePage page) {
        int slot = overviewSlotForPage(page);
        // Pages without an overview slot sort after all known pages.
        return slot >= 0 ? slot : Integer.MAX_VALUE;
    }

    /** Writes the profile's observed containers into the file data, keyed by container id. */
    private static void saveObserved(String profile) {
        // Rebuilds the profile's whole entry from observedIndex, so removed containers disappear
        // from the file too.
        Map<String, ObservedContainerSnapshot> containers = new LinkedHashMap<>();
        for (ObservedContainerSnapshot snapshot : observedIndex.snapshots(profile)) {
            containers.put(snapshot.containerId(), snapshot);
        }
        data.observed.put(profile, GSON.toJsonTree(containers));
        save();
    }

    private static void save() {
        try {
            // Creates the config directory on first use. A write failure is logged, and the data
            // in memory stays as it is.
            java.nio.file.Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(data));
        } catch (IOException exception) {
            SkyLumeClient.LOGGER.warn("Could not save SkyLume storage index", exception);
        }
    }

    /**
     * Gson reads and writes this class as the root object of the file.
     */
    private static final class IndexData {
        private Map<String, StoragePage> pages = new LinkedHashMap<>();
        /** Profile key to an object of observed container snapshots by container id. */
        private Map<String, JsonElement> observed = new LinkedHashMap<>();
    }

    private record PageIdentity(String key, String label) {
    }

    /**
     * Holds the cheap fingerprint of one content slot that capture uses to decide whether to index
     * the page again.
     */
    private record LiveSlot(int slot, String itemId, int count, int componentsHash) {
    }

    /**
     * Public fields and the no-argument constructor let Gson read and write pages. The private
     * constructor copies the item list, so the caller's list is not shared.
     */
    public static final class StoragePage {
        public String key;
        public String label;
        public List<StoredItem> items = new ArrayList<>();
        public long updatedAt;

        public StoragePage() {
        }

        private StoragePage(String key, String label, List<StoredItem> items, long updatedAt) {
            this.key = key;
            this.label = label;
            this.items = new ArrayList<>(items);
            this.updatedAt = updatedAt;
        }
    }

    public static final class StoredItem {
        /**
         * The default of -1 stands for a slot that the JSON did not set.
         */
        public int slot = -1;
        public String itemId;
        public String displayName;
        public int count;
        public JsonElement stackData;

        public StoredItem() {
        }

        private StoredItem(int slot, String itemId, String displayName, int count, JsonElement stackData) {
            this.slot = slot;
            this.itemId = itemId;
            this.displayName = displayName;
            this.count = count;
            // A deep copy keeps the stored JSON apart from the encoder's tree.
            this.stackData = stackData == null ? null : stackData.deepCopy();
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof StoredItem other) {
                return slot == other.slot
                        && count == other.count
                        && itemId.equals(other.itemId)
                        && displayName.equals(other.displayName)
                        && Objects.equals(stackData, other.stackData);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(slot, itemId, displayName, count, stackData);
        }
    }

    public static final class StorageSearchResult {
        public final StoragePage page;
        public final List<StoredItem> matches;

        private StorageSearchResult(StoragePage page, List<StoredItem> matches) {
            this.page = page;
            this.matches = List.copyOf(matches);
        }

        /**
         * Lists at most two matches and then the count of the rest. For example, five matches give
         * "A ×1, B ×64 +3".
         */
        public String summary() {
            StringBuilder summary = new StringBuilder();
            for (int index = 0; index < matches.size() && index < 2; index++) {
                if (index > 0) {
                    summary.append(", ");
                }
                StoredItem item = matches.get(index);
                summary.append(item.displayName).append(" ×").append(item.count);
            }
            if (matches.size() > 2) {
                summary.append(" +").append(matches.size() - 2);
            }
            return summary.toString();
        }
    }
}
