package no.beldetra.skylume.accessories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.prices.MarketPriceSnapshot;
import no.beldetra.skylume.prices.SkyLumePriceService;
import no.beldetra.skylume.qol.StashMessageFilter;

/**
 * Runs the accessory planner on the client thread: recognises the Accessory Bag, takes in the
 * open bag page, and rebuilds the planner result from the catalogue, the scanned pages, market
 * prices, the planner settings and the pinned upgrades.
 */
public final class AccessoryPlannerClientService {
    /** "Accessory Bag" or "Accessory Bag (2/5)": page 2 of 5. */
    private static final Pattern BAG_TITLE = Pattern.compile("Accessory Bag(?: \\((\\d+)/(\\d+)\\))?");
    private static AccessoryPlannerResult result = new AccessoryPlannerResult(List.of(), AccessoryPlannerSummary.EMPTY);
    private static AccessoryCatalogService.Snapshot builtCatalogue;
    private static MarketPriceSnapshot builtPrices;
    private static String scannedPage = "";
    private static boolean refreshed;

    private AccessoryPlannerClientService() {
    }

    public static boolean isAccessoryBagScreen(Screen screen) {
        return screen instanceof AbstractContainerScreen<?> container && container.getMenu() instanceof ChestMenu
                && BAG_TITLE.matcher(title(screen)).matches();
    }

    /**
     * The current planner result. The first call fetches prices; each call takes in the open
     * Accessory Bag page and rebuilds when that page, the catalogue or the prices changed.
     */
    public static AccessoryPlannerResult result() {
        // Prices and the catalogue are reloaded only once per session here; later reloads go
        // through refresh().
        if (!refreshed) {
            refresh();
        }
        boolean scanned = scan(Minecraft.getInstance().screen);
        // Compared by identity: a new catalogue or price snapshot object triggers a rebuild. The
        // first snapshot() call also starts the catalogue load.
        if (scanned || builtCatalogue != AccessoryCatalogService.snapshot() || builtPrices != SkyLumePriceService.current()) {
            rebuild();
        }
        return result;
    }

    /** Rebuilds the result from the current catalogue, scanned pages, prices and settings. */
    public static void rebuild() {
        SkyLumeSettings settings = SkyLumeSettings.get();
        AccessoryCatalogService.Snapshot catalogue = AccessoryCatalogService.snapshot();
        MarketPriceSnapshot prices = SkyLumePriceService.current();
        AccessoryProfileIdentity identity = AccessoryProfileIdentity.current();
        AccessoryPlannerStore.Snapshot owned = AccessoryPlannerStore.instance().snapshot(identity);
        AccessoryPriceBook book = new AccessoryPriceBook(prices, System.currentTimeMillis());
        Map<String, AccessoryPriceQuote> salePrices = new HashMap<>();
        // Sale quotes are looked up only for owned accessories.
        owned.owned().forEach(accessory -> salePrices.put(accessory.id(), book.sale(accessory.id())));
        builtCatalogue = catalogue;
        builtPrices = prices;
        result = AccessoryPlannerService.build(catalogue.definitions(),
                AccessoryOwnership.of(owned.owned(), catalogue.definitions(), owned.partial()),
                catalogue.recipes(), book, salePrices, tab(settings.accessoryPlannerTab),
                sort(settings.accessoryPlannerSort), settings.accessoryPlannerQuery,
                settings.accessoryPlannerHighestTierOnly, settings.accessoryPlannerIncludeRecombobulation,
                AccessoryPlannerStore.instance().favorites(identity));
    }

    /** Reloads the catalogue and the bazaar and BIN prices, then rebuilds on the client thread. */
    public static void refresh() {
        refreshed = true;
        AccessoryCatalogService.load();
        // The rebuild runs whether or not the price refresh failed. It is posted to the client
        // thread because this class's state is used only there.
        SkyLumePriceService.refreshForCommand(true, true, SkyLumeSettings.get().commandLbinAverageDays)
                .whenComplete((snapshot, error) -> Minecraft.getInstance().execute(AccessoryPlannerClientService::rebuild));
    }

    /** Pins the accessory as a planned upgrade, or unpins it, for the current profile. */
    public static void toggleFavorite(String id) {
        AccessoryPlannerStore.instance().toggleFavorite(AccessoryProfileIdentity.current(), id);
        rebuild();
    }

    /**
     * Records the open bag page when its contents or the profile changed. A page whose items have
     * not arrived yet (every slot empty) is skipped so it cannot replace an earlier scan.
     */
    private static boolean scan(Screen screen) {
        if (!isAccessoryBagScreen(screen)) {
            return false;
        }
        Matcher title = BAG_TITLE.matcher(title(screen));
        // matches() must run before group() can be read. isAccessoryBagScreen already matched this
        // title, so it succeeds.
        title.matches();
        // A plain "Accessory Bag" title is page 1 of 1.
        int page = title.group(1) == null ? 1 : Integer.parseInt(title.group(1));
        int pages = title.group(2) == null ? 1 : Integer.parseInt(title.group(2));
        ChestMenu menu = (ChestMenu) ((AbstractContainerScreen<?>) screen).getMenu();
        List<OwnedAccessory> owned = new ArrayList<>();
        boolean anyItem = false;
        long now = System.currentTimeMillis();
        // Only the chest rows are read; the player inventory slots after them are left out.
        for (int slot = 0; slot < menu.getRowCount() * 9; slot++) {
            ItemStack stack = menu.getSlot(slot).getItem();
            // Any non-empty stack counts, with or without a SkyBlock id.
            anyItem |= !stack.isEmpty();
            String id = SkyBlockItemIdentity.id(stack);
            if (!id.isBlank()) {
                owned.add(new OwnedAccessory(id, SkyBlockItemIdentity.recombobulated(stack), soulbound(stack), page, now));
            }
        }
        // The signature holds the profile key, page and page count, and the ids with "+" for
        // recombobulated, e.g. "<profile>@2/5:[A, B+]". Soulbound changes alone do not cause a
        // rescan.
        String signature = AccessoryProfileIdentity.current().key() + "@" + page + "/" + pages + ":" + owned.stream()
                .map(entry -> entry.id() + (entry.recombobulated() ? "+" : "")).toList();
        // Reopening an unchanged page records nothing and does not trigger a rebuild.
        if (!anyItem || signature.equals(scannedPage)) {
            return false;
        }
        scannedPage = signature;
        AccessoryPlannerStore.instance().recordPage(AccessoryProfileIdentity.current(), page, pages, owned);
        return true;
    }

    private static boolean soulbound(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        // Soulbound is read from the lore text, so any lore line containing "Soulbound" marks the
        // item.
        return lore != null && lore.lines().stream().anyMatch(line -> line.getString().contains("Soulbound"));
    }

    private static String title(Screen screen) {
        // Formatting is cleaned and the title trimmed first, because BAG_TITLE must match the
        // whole title.
        return StashMessageFilter.clean(screen.getTitle().getString()).strip();
    }

    /** An unknown stored name falls back to RECOMMENDED. */
    private static AccessoryPlannerTab tab(String name) {
        try {
            // valueOf throws for a null or unknown name, and both cases fall back.
            return AccessoryPlannerTab.valueOf(name);
        } catch (RuntimeException ignored) {
            return AccessoryPlannerTab.RECOMMENDED;
        }
    }

    /** An unknown stored name falls back to COINS_PER_MP. */
    private static AccessorySort sort(String name) {
        try {
            return AccessorySort.valueOf(name);
        } catch (RuntimeException ignored) {
            return AccessorySort.COINS_PER_MP;
        }
    }
}
