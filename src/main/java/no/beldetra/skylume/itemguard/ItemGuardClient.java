/*
 * Connects Item Guard to the client. It reads an identity from each item's custom data and keeps
 * per-account locks in an ItemGuardStore. It marks locked items in tooltips and slots, and turns
 * the guard key or mouse binding into lock toggles. Click, drop and close hooks ask isLocked.
 * Container clicks are first condensed into an ItemGuardPolicy.Click, whose reason decides the
 * block. Until initialize sets store, isLocked is always false and toggle and blockClick do
 * nothing.
 */
package no.beldetra.skylume.itemguard;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.IdentityHashMap;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.lwjgl.glfw.GLFW;

import no.beldetra.skylume.DungeonClientService;
import no.beldetra.skylume.SkyLumeClient;
import no.beldetra.skylume.SkyLumeConfigFiles;
import no.beldetra.skylume.SkyLumeSettings;
import no.beldetra.skylume.mixin.AbstractContainerScreenAccessor;

public final class ItemGuardClient {
    /**
     * Caches identities per CustomData instance, compared by reference, so stacks sharing one
     * component object skip reparsing.
     */
    private static final IdentityHashMap<CustomData, GuardIdentity> IDENTITIES = new IdentityHashMap<>();
    private static ItemGuardStore store;
    /**
     * Profile ID of the signed-in user, set in initialize; every store lookup is keyed by it.
     */
    private static String account = "";
    /**
     * Time in milliseconds of the last blocked-action overlay, used to allow at most one per three
     * seconds.
     */
    private static long lastBlocked;
    private static boolean recoveryNotice;
    /**
     * Action of the latest key event passed to handleKey. handleContainerKey receives no action,
     * so it reads this value, which is only as current as the last handleKey call.
     */
    private static int keyAction = GLFW.GLFW_PRESS;

    private ItemGuardClient() {}

    public static void initialize() {
        account = Minecraft.getInstance().getUser().getProfileId().toString();
        store = new ItemGuardStore(SkyLumeConfigFiles.file("item-guard.json", "skylume-item-guard.json"));
        recoveryNotice = store.recovered();

        Identifier header = Identifier.fromNamespaceAndPath("skylume", "item_guard_header");
        Identifier details = Identifier.fromNamespaceAndPath("skylume", "item_guard_details");
        // header is ordered before the price-capture and default phases, and details after market
        // prices and the default phase. The Locked line therefore goes in early and the unlock
        // hint lands below lines that other listeners add.
        ItemTooltipCallback.EVENT.addPhaseOrdering(
                header,
                Identifier.fromNamespaceAndPath("skylume", "capture_price_position")
        );
        ItemTooltipCallback.EVENT.addPhaseOrdering(header, Event.DEFAULT_PHASE);
        ItemTooltipCallback.EVENT.addPhaseOrdering(
                Identifier.fromNamespaceAndPath("skylume", "market_prices"), details);
        ItemTooltipCallback.EVENT.addPhaseOrdering(Event.DEFAULT_PHASE, details);

        ItemTooltipCallback.EVENT.register(header, (stack, context, flags, lines) -> {
            if (!isLocked(stack)) return;
            // Index min(1, size) puts the line right after the item name, or at 0 when the list is
            // empty.
            lines.add(Math.min(1, lines.size()), Component.literal("✦ Locked").withStyle(ChatFormatting.GOLD));
        });

        ItemTooltipCallback.EVENT.register(details, (stack, context, flags, lines) -> {
            if (!isLocked(stack) || !Minecraft.getInstance().hasShiftDown()) return;
            lines.add(Component.literal("Item Guard · " + keyName() + " to unlock")
                    .withStyle(ChatFormatting.GRAY));
            if (identity(stack).itemType()) {
                lines.add(Component.literal("All copies of this item type are protected.")
                        .withStyle(ChatFormatting.GRAY));
            }
        });

        // In container screens the key or a mouse binding toggles the hovered item, a closing key
        // is refused while blockClose holds, and locked slots get their star.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof AbstractContainerScreen<?> container)) return;
            // Each listener returns whether the input may continue. A true from handleContainerKey
            // or handleMouse consumes the input, and so does a closing key while blockClose is
            // true.
            ScreenKeyboardEvents.allowKeyPress(screen).register((current, key) -> !handleContainerKey(key)
                    && !((key.key() == GLFW.GLFW_KEY_ESCAPE || client.options.keyInventory.matches(key))
                    && blockClose()));
            ScreenMouseEvents.allowMouseClick(screen).register((current, click) -> !handleMouse(click));
            ScreenEvents.afterExtract(screen).register((current, graphics, mouseX, mouseY, partialTick) -> {
                // Slot coordinates are relative to the container's left and top offsets, so these
                // are added to get screen positions.
                AbstractContainerScreenAccessor origin = (AbstractContainerScreenAccessor) container;
                for (Slot slot : container.getMenu().slots) {
                    drawStar(graphics, slot.getItem(), origin.skylume$getLeftPos() + slot.x,
                            origin.skylume$getTopPos() + slot.y);
                }
            });
        });
    }

    /**
     * Reads id from the ExtraAttributes compound, or from the root tag when that is empty. The
     * UUID is taken from uuid, then item_uuid, then a root uuid. Results are cached per CustomData
     * instance.
     */
    public static GuardIdentity identity(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return GuardIdentity.NONE;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) return GuardIdentity.NONE;
        GuardIdentity cached = IDENTITIES.get(data);
        if (cached != null) return cached;

        CompoundTag root = data.copyTag();
        CompoundTag attributes = root.getCompoundOrEmpty("ExtraAttributes");
        if (attributes.isEmpty()) attributes = root;
        String id = attributes.getStringOr("id", root.getStringOr("id", ""));
        String uuid = attributes.getStringOr("uuid", attributes.getStringOr("item_uuid",
                root.getStringOr("uuid", "")));
        // Pets keep their UUID in a JSON string under petInfo; its uuid member is used only when
        // no tag UUID was found.
        if (uuid.isBlank()) {
            String pet = attributes.getStringOr("petInfo", "");
            if (!pet.isBlank()) {
                try {
                    JsonObject json = JsonParser.parseString(pet).getAsJsonObject();
                    if (json.has("uuid")) uuid = json.get("uuid").getAsString();
                } catch (RuntimeException ignored) {
                    // Malformed pet data falls back to the broader type identity.
                }
            }
        }

        // For these items GuardIdentity.of ignores the UUID. For example, a HUNTING_TOOLKIT with a
        // uuid still gets key type:HUNTING_TOOLKIT.
        boolean changesUuid = id.equals("HUNTING_TOOLKIT") || attributes.contains("tool_kit");
        GuardIdentity result = GuardIdentity.of(id, uuid, changesUuid);
        // The cache is emptied wholesale rather than evicting single entries, so it never exceeds
        // 2048 entries.
        if (IDENTITIES.size() >= 2048) IDENTITIES.clear();
        IDENTITIES.put(data, result);
        return result;
    }

    /**
     * The store.empty check comes before store.locked, so when this account has no locks, no
     * identity is computed.
     */
    public static boolean isLocked(ItemStack stack) {
        return store != null && SkyLumeSettings.get().itemGuardEnabled
                && !store.empty(account) && store.locked(account, identity(stack));
    }

    public static int lockCount() { return store == null ? 0 : store.count(account); }
    public static String keyName() {
        return SkyLumeClient.ITEM_GUARD_KEY.getTranslatedKeyMessage().getString();
    }

    /**
     * Refuses with a chat message when the feature is off or the item has no identity. Otherwise
     * store.toggle returns the new state, and the overlay reports it with the item's display name.
     */
    public static void toggle(ItemStack stack) {
        if (store == null) return;
        if (!SkyLumeSettings.get().itemGuardEnabled) {
            message("Enable Item Guard in Inventory settings first.");
            return;
        }
        GuardIdentity identity = identity(stack);
        if (!identity.available()) {
            message("This item has no SkyBlock item identity to lock.");
            return;
        }
        try {
            boolean locked = store.toggle(account, identity);
            SkyLumeClient.showOverlay(Minecraft.getInstance(), Component.literal(
                    (locked ? "✦ Locked: " : "Unlocked: ")
                            + stack.getHoverName().getString()
                            + (identity.itemType() ? " · All copies of this item type." : "")));
        } catch (IOException | RuntimeException error) {
            // Store failures, checked or runtime, are logged and reported in chat instead of
            // escaping the key or tick handler.
            SkyLumeClient.LOGGER.error("Could not persist Item Guard change", error);
            message("Could not save Item Guard. The previous lock state is unchanged.");
        }
    }

    public static boolean handleKey(int action, KeyEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Stored before any check, so even keys this method ignores update what handleContainerKey
        // sees.
        keyAction = action;
        if (mc.player == null || !SkyLumeClient.ITEM_GUARD_KEY.matches(event) || textFocused(mc.screen)) {
            return false;
        }
        // Open screens are not handled here; without a screen only the press toggles.
        if (mc.screen != null) return false;
        // With no screen open, toggleHovered falls through to the main-hand item. Repeats and
        // releases still return true, so they are consumed without toggling.
        if (action == GLFW.GLFW_PRESS) toggleHovered();
        return true;
    }

    /**
     * Consumes every event of the guard key, including repeats and releases, but toggles only when
     * the last recorded action was a press.
     */
    public static boolean handleContainerKey(KeyEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null
                || !SkyLumeClient.ITEM_GUARD_KEY.matches(event)
                || textFocused(mc.screen)) {
            return false;
        }
        if (keyAction == GLFW.GLFW_PRESS) toggleHovered();
        return true;
    }

    /**
     * Mouse clicks have no action check, so each matching click toggles once.
     */
    public static boolean handleMouse(MouseButtonEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !SkyLumeClient.ITEM_GUARD_KEY.matchesMouse(event)
                || textFocused(mc.screen)) return false;
        toggleHovered();
        return true;
    }

    /**
     * Shows the recovery notice once, when a player first exists. It then drains all queued key
     * clicks: those arriving with no screen open toggle the main-hand item, and the rest are
     * discarded.
     */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (recoveryNotice && mc.player != null) {
            recoveryNotice = false;
            message("Item Guard recovered its saved data. Check your item stars before selling.");
        }
        while (SkyLumeClient.ITEM_GUARD_KEY.consumeClick()) {
            if (mc.screen == null && mc.player != null) toggle(mc.player.getMainHandItem());
        }
    }

    /**
     * A stack on the cursor takes priority over the hovered slot. Otherwise the slot under the
     * scaled mouse position is toggled only if it belongs to the player's inventory or the title
     * is personal storage. Other slots get a chat hint.
     */
    private static void toggleHovered() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof AbstractContainerScreen<?> screen) {
            if (!screen.getMenu().getCarried().isEmpty()) {
                toggle(screen.getMenu().getCarried());
                return;
            }
            double x = mc.mouseHandler.getScaledXPos(mc.getWindow());
            double y = mc.mouseHandler.getScaledYPos(mc.getWindow());
            Slot slot = ((AbstractContainerScreenAccessor) screen).skylume$findHoveredSlot(x, y);
            if (slot == null) return;
            boolean own = slot.container == mc.player.getInventory()
                    || GuardMenuRules.personalStorage(screen.getTitle().getString());
            if (own) toggle(slot.getItem());
            else message("Hover your own inventory item to lock or unlock it.");
            return;
        }
        toggle(mc.player.getMainHandItem());
    }

    /**
     * Walks the widget tree recursively, so a focused EditBox nested in any child container
     * counts. Typing in it then never triggers the guard key.
     */
    private static boolean textFocused(GuiEventListener listener) {
        if (listener instanceof EditBox box && box.isFocused()) return true;
        return listener instanceof ContainerEventHandler container
                && container.children().stream().anyMatch(ItemGuardClient::textFocused);
    }

    public static boolean blockDrop(ItemStack stack) {
        if (!isLocked(stack)) return false;
        blocked("drop");
        return true;
    }

    /** Blocks closing while a locked cursor stack would not fit back into the inventory. */
    public static boolean blockClose() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !isLocked(player.containerMenu.getCarried())) return false;
        ItemStack carried = player.containerMenu.getCarried();
        // Counts the carried amount down by the free room in the 36 main inventory slots. An empty
        // slot takes a full max stack, and a matching stack takes its missing count. For example,
        // carrying 10 with one matching stack at 60 of 64 and no empty slot leaves 6, so closing
        // is blocked.
        int remaining = carried.getCount();
        for (int i = 0; i < 36; i++) {
            ItemStack slot = player.getInventory().getItem(i);
            if (slot.isEmpty()) remaining -= carried.getMaxStackSize();
            else if (ItemStack.isSameItemSameComponents(slot, carried)) {
                remaining -= Math.max(0, slot.getMaxStackSize() - slot.getCount());
            }
            if (remaining <= 0) return false;
        }
        blocked("closing: inventory is full — make room for the locked item first");
        return true;
    }

    /**
     * Returns true to cancel a container click. Only the local player's current menu is checked,
     * and nothing is blocked while this account has no locks. In a chest that is not personal
     * storage, the container's own slots are scanned for NPC sell or buyback buttons and a "⇦ your
     * stuff" marker, which set the NPC and trade flags.
     */
    public static boolean blockClick(int containerId, int slotId, int button,
            ContainerInput input, Player player) {
        if (store == null || store.empty(account) || !SkyLumeSettings.get().itemGuardEnabled
                || player != Minecraft.getInstance().player) return false;
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != containerId) return false;
        // Negative or out-of-range slot IDs leave slot null, which maps to the OUTSIDE target.
        Slot slot = slotId >= 0 && slotId < menu.slots.size() ? menu.getSlot(slotId) : null;
        Screen screen = Minecraft.getInstance().screen;
        String title = screen == null ? "" : screen.getTitle().getString();
        boolean chest = menu instanceof ChestMenu;
        boolean npc = false;
        boolean trade = false;
        boolean inventoryLocked = false;
        boolean offerLocked = false;
        if (chest && !GuardMenuRules.personalStorage(title)) {
            for (Slot candidate : menu.slots) {
                if (candidate.container == player.getInventory()) continue;
                ItemStack item = candidate.getItem();
                String name = item.getHoverName().getString();
                npc |= GuardMenuRules.npcControl(name, lore(item));
                trade |= GuardMenuRules.plain(name).equals("⇦ your stuff");
            }
        }
        ItemGuardPolicy.Context context = chest
                ? GuardMenuRules.context(title, npc, trade)
                : ItemGuardPolicy.Context.ORDINARY;
        // A plain "chest" title is normally storage, but while a dungeon run is active it becomes
        // a dungeon chest.
        if (chest && GuardMenuRules.plain(title).equals("chest")
                && DungeonClientService.state().active()) {
            context = ItemGuardPolicy.Context.DUNGEON_CHEST;
        }
        String name = slot == null ? "" : slot.getItem().getHoverName().getString();
        boolean own = slot != null && slot.container == player.getInventory();
        boolean sellAll = chest && !own && GuardMenuRules.sellAll(name,
                slot == null ? "" : lore(slot.getItem()));
        boolean confirm = chest && !own && GuardMenuRules.confirmation(context, name);
        // Lock flags are gathered only for sell-all or confirm buttons, since the policy reads
        // them only together with those flags. In a trade, only the left four columns count as
        // offered.
        if (sellAll || confirm) {
            for (Slot candidate : menu.slots) {
                if (!isLocked(candidate.getItem())) continue;
                if (candidate.container == player.getInventory()) {
                    inventoryLocked = true;
                } else if (context != ItemGuardPolicy.Context.TRADE
                        || candidate.getContainerSlot() % 9 < 4) {
                    // In a trade, only the left four columns count as the offered side.
                    offerLocked = true;
                }
            }
        }
        boolean cursor = isLocked(menu.getCarried());
        // Buttons 0–8 are hotbar keys and 40 is the offhand. These match player inventory indices,
        // so the lock of the item being swapped in is read there.
        boolean swap = input == ContainerInput.SWAP
                && (button >= 0 && button < 9 || button == 40)
                && isLocked(player.getInventory().getItem(button));
        // A container slot holding an item with no identity is treated as a control button. An
        // empty slot, or one whose item has an identity, is an OFFER slot.
        ItemGuardPolicy.Target target = slot == null ? ItemGuardPolicy.Target.OUTSIDE
                : own ? ItemGuardPolicy.Target.PLAYER
                : !identity(slot.getItem()).available() && !slot.getItem().isEmpty()
                ? ItemGuardPolicy.Target.CONTROL : ItemGuardPolicy.Target.OFFER;
        String reason = ItemGuardPolicy.blockedReason(new ItemGuardPolicy.Click(context, target,
                ItemGuardPolicy.Input.valueOf(input.name()), slot != null && isLocked(slot.getItem()),
                cursor, swap, inventoryLocked, offerLocked, sellAll, confirm));
        if (reason.isEmpty()) return false;
        blocked(reason);
        return true;
    }

    /**
     * Appends a newline after every lore line, giving one string for the phrase checks in
     * GuardMenuRules.
     */
    private static String lore(ItemStack item) {
        ItemLore lore = item.get(DataComponents.LORE);
        if (lore == null) return "";
        StringBuilder text = new StringBuilder();
        for (Component line : lore.lines()) text.append(line.getString()).append('\n');
        return text.toString();
    }

    /**
     * Shows the overlay only when both feedback settings are on and at least 3000 ms have passed.
     * Suppressed calls do not reset the timer.
     */
    private static void blocked(String action) {
        if (!SkyLumeSettings.get().itemGuardBlockedFeedback || !SkyLumeSettings.get().showLocalFeedback) return;
        long now = System.currentTimeMillis();
        if (now - lastBlocked < 3000) return;
        lastBlocked = now;
        SkyLumeClient.showOverlay(Minecraft.getInstance(), Component.literal(
                "✦ Item Guard stopped " + action + ". " + keyName() + " unlocks the item."));
    }

    private static void message(String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.gui.getChat().addClientSystemMessage(
                    Component.literal("SkyLume · " + text).withStyle(ChatFormatting.GOLD));
        }
    }

    /**
     * Draws nothing unless the star setting is on and the stack is locked. All fills are offset
     * one pixel in from the slot's top-left corner.
     */
    public static void drawStar(GuiGraphicsExtractor graphics, ItemStack stack, int x, int y) {
        if (!SkyLumeSettings.get().itemGuardStar || !isLocked(stack)) return;
        // A dark backing, the gold star shape and a bright centre pixel.
        int left = x + 1;
        int top = y + 1;
        graphics.fill(left + 2, top + 1, left + 5, top + 6, 0xB0000000);
        graphics.fill(left + 1, top + 2, left + 6, top + 5, 0xB0000000);
        graphics.fill(left + 2, top, left + 3, top + 5, 0xFFFFD56B);
        graphics.fill(left, top + 2, left + 5, top + 3, 0xFFFFD56B);
        graphics.fill(left + 1, top + 1, left + 4, top + 4, 0xFFFFD56B);
        graphics.fill(left + 2, top + 2, left + 3, top + 3, 0xFFFFFFDD);
    }
}
