/*
 * Bootstraps the client side of the mod and acts as its central hub. Key mappings are registered
 * as static fields when the class loads, and onInitializeClient loads settings and stored data,
 * starts the feature services, and wires them to Fabric events for screens, incoming chat,
 * connection and level changes, HUD drawing and the end of each client tick. The tick handler runs
 * per-tick service work, then turns consumed key presses into screens, toggles, waypoint actions
 * or configured commands. Commands under /skylume and /sl reach the same helpers both through a
 * Brigadier tree and through a text fallback on outgoing commands. Results are reported through
 * showOverlay or showChat.
 */
package no.beldetra.skylume;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Comparator;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import no.beldetra.skylume.accessories.AccessoryPlannerOverlay;
import no.beldetra.skylume.chat.ChatQolClientService;
import no.beldetra.skylume.chat.search.ChatSearchModule;
import no.beldetra.skylume.commands.CommandKeyDefinition;
import no.beldetra.skylume.commands.SkyBlockCommands;
import no.beldetra.skylume.itemguard.ItemGuardClient;
import no.beldetra.skylume.profile.ProfileCoachClientService;
import no.beldetra.skylume.profile.SkyBlockProfileContextClient;
import no.beldetra.skylume.server.ServerPolicy;
import no.beldetra.skylume.waypoints.Waypoint;
import no.beldetra.skylume.waypoints.WaypointCommandParser;
import no.beldetra.skylume.waypoints.WaypointPosition;
import no.beldetra.skylume.waypoints.WaypointSource;
import no.beldetra.skylume.waypoints.WaypointType;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SkyLumeClient implements ClientModInitializer {
    public static final String MOD_ID = "skylume";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Declared before every key field because static initializers run in textual order and
     * registerKey reads this category; if it were moved below them, the mappings would be built
     * with a null category.
     */
    private static final KeyMapping.Category KEY_CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath(MOD_ID, "keybinds"));
    /**
     * Only this key and the two storage paging keys have a default binding; the others start
     * unbound through InputConstants.UNKNOWN and must be bound in the controls screen.
     */
    public static final KeyMapping OPEN_STORAGE_SEARCH_KEY = registerKey("open_storage_search", GLFW.GLFW_KEY_O);
    public static final KeyMapping TOGGLE_HUD_KEY = registerKey("toggle_hud", GLFW.GLFW_KEY_H);
    public static final KeyMapping TOGGLE_SPRINT_KEY = registerKey("toggle_sprint", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_GUI_EDITOR_KEY = registerKey("open_gui_editor", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping COPY_COORDINATES_KEY = registerKey("copy_coordinates", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping CLEAR_STORAGE_INDEX_KEY = registerKey("clear_storage_index", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_PARTY_TEMPLATES_KEY = registerKey("open_party_templates", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_QUICK_ACCESS_KEY = registerKey("open_quick_access", InputConstants.UNKNOWN.getValue());
    /**
     * Fixes how many numbered command slots exist, so a CommandKeyDefinition's keySlot can only
     * fire if it is in 0 to 11.
     */
    private static final int COMMAND_KEY_CAPACITY = 12;
    /**
     * Holds the twelve slot mappings in slot order, so an index into this array is the same number
     * compared against CommandKeyDefinition.keySlot in sendConfiguredCommand.
     */
    private static final KeyMapping[] COMMAND_KEYS = registerCommandKeys();
    public static final KeyMapping STORAGE_PREVIOUS_PAGE_KEY = registerKey("storage_previous_page", GLFW.GLFW_KEY_PAGE_UP);
    public static final KeyMapping STORAGE_NEXT_PAGE_KEY = registerKey("storage_next_page", GLFW.GLFW_KEY_PAGE_DOWN);
    public static final KeyMapping OPEN_CARRY_TRACKER_KEY = registerKey("open_carry_tracker", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_CALCULATOR_KEY = registerKey("open_calculator", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping TOOLTIP_MOVE_UP_KEY = registerKey("tooltip_move_up", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping TOOLTIP_MOVE_DOWN_KEY = registerKey("tooltip_move_down", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping TOOLTIP_MOVE_LEFT_KEY = registerKey("tooltip_move_left", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping TOOLTIP_MOVE_RIGHT_KEY = registerKey("tooltip_move_right", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping TOOLTIP_RESET_KEY = registerKey("tooltip_reset", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_CHAT_SEARCH_KEY = registerKey("open_chat_search", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping OPEN_WAYPOINTS_KEY = registerKey("open_waypoints", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping ADD_WAYPOINT_HERE_KEY = registerKey("add_waypoint_here", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping ADD_WAYPOINT_CROSSHAIR_KEY = registerKey("add_waypoint_crosshair", InputConstants.UNKNOWN.getValue());
    public static final KeyMapping SHARE_NEAREST_WAYPOINT_KEY = registerKey("share_nearest_waypoint", InputConstants.UNKNOWN.getValue());
    /** Locks or unlocks the hovered or held item for Item Guard. */
    public static final KeyMapping ITEM_GUARD_KEY = registerKey("item_guard", InputConstants.UNKNOWN.getValue());

    @Override
    public void onInitializeClient() {
        // Settings load first because later steps read them, such as the party class setup passed
        // to the roster on the next lines.
        SkyLumeSettings.load();
        SkyBlockLocationClient.initialize();
        WaypointClientService.initialize();
        WaypointRenderer.initialize();
        StorageIndex.load();
        CarryTracker.load();
        PartyRoster.stateService().setClassSetup(SkyLumeSettings.partyClassSetup());
        PartyManagerMarkers.initialize();
        PartyHud.initialize();
        DungeonClientService.initialize();
        StorageOverlay.register();
        QuickAccessOverlay.register();
        GlobalItemLocatorClient.initialize();
        ItemGuardClient.initialize();
        AccessoryPlannerOverlay.register();
        EnchantmentColorsClient.initialize();
        ProfileCoachClientService.initialize();
        SkyBlockProfileContextClient.initialize();
        SkyBlockCommands.initialize();
        // Runs for every screen once it is initialised, so each new screen instance gets its own
        // scroll and draw listeners.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Returning false from allowMouseScroll cancels the screen's own scrolling, so
            // whenever ScrollableTooltipState reports it used the wheel, the screen underneath
            // does not also scroll; holding either Shift key is passed along as a modifier.
            ScreenMouseEvents.allowMouseScroll(screen).register((currentScreen, mouseX, mouseY, horizontalAmount, verticalAmount) -> {
                boolean shiftDown = InputConstants.isKeyDown(client.getWindow(), InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(client.getWindow(), InputConstants.KEY_RSHIFT);
                return !ScrollableTooltipState.scroll(horizontalAmount, verticalAmount, shiftDown);
            });
            // The scroll hook above is still attached to these screens; only the feedback overlay
            // drawing is skipped for chat and the feedback position editor.
            if (screen instanceof ChatScreen || screen instanceof LocalFeedbackPositionEditorScreen) {
                return;
            }
            ScreenEvents.afterExtract(screen).register((currentScreen, graphics, mouseX, mouseY, partialTick) ->
                    LocalFeedbackOverlay.extractOnScreen(graphics));
        });
        registerCommands();
        registerCommandFallback();
        // Both decorators are registered on MODIFY_GAME, so each incoming game message can be
        // rewritten by the party and waypoint decorators before it is shown.
        ClientReceiveMessageEvents.MODIFY_GAME.register(PartyChatClientService::decorate);
        ClientReceiveMessageEvents.MODIFY_GAME.register(WaypointChatDecorator::decorate);
        ChatQolClientService.initialize();
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Action-bar text is no chat line; system chat reaches these listeners only here.
            if (overlay) return;
            PartyCommandsClientService.observeLifecycleMessage(message);
            PartyRoster.onServerMessage(message);
            CarryTracker.onServerMessage(message);
            PestRepellentClient.observe(message, overlay);
            ProfileCoachClientService.observe(message);
        });
        // Player chat arrives through this separate event, so the roster and carry tracker are fed
        // here as well as from system messages above.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, parameters, receptionTimestamp) -> {
            PartyRoster.onServerMessage(message);
            CarryTracker.onServerMessage(message);
        });

        // Clears per-session state in every service so nothing from the previous server carries
        // into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            DeveloperTestSandbox.restoreOriginalState();
            PartyRoster.onDisconnect();
            CarryTracker.onDisconnect();
            ChatQolClientService.resetTransient();
            NetworkStatsTracker.reset();
            PartyCommandsClientService.resetTransient();
            CursorPositionRetention.clear();
            LocalFeedbackOverlay.clear();
            WaypointClientService.onDisconnect();
            SkyBlockLocationClient.disconnect();
            DungeonClientService.disconnect();
            GlobalItemLocatorClient.resetTransient();
            SkyBlockCommands.disconnect();
            ProfileCoachClientService.onDisconnect();
            SkyBlockProfileContextClient.onDisconnect();
        });
        // Joining a server where the movement toggle is not allowed switches a saved sprint toggle
        // off and persists that, so the flag cannot stay on from singleplayer.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            NetworkStatsTracker.reset();
            if (!isLocalMovementAllowed(client) && SkyLumeSettings.get().sprintToggled) {
                SkyLumeSettings.get().sprintToggled = false;
                SkyLumeSettings.save();
            }
        });
        // Fires on each world or server switch within one connection; this resets transient state
        // but, unlike disconnect, leaves location, commands and profile coach state in place.
        ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.register((client, level) -> {
            PartyRoster.onServerSwitch();
            CarryTracker.onWorldChanged();
            ChatQolClientService.resetTransient();
            NetworkStatsTracker.reset();
            PartyCommandsClientService.resetTransient();
            CursorPositionRetention.clear();
            WaypointClientService.onWorldChanged();
            DungeonClientService.worldChanged();
            GlobalItemLocatorClient.resetTransient();
            SkyBlockProfileContextClient.onWorldChanged();
        });

        // The widget HUD is drawn just before vanilla chat, and the feedback overlay right after
        // the action-bar message, so it lies above it.
        HudElementRegistry.attachElementBefore(VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(MOD_ID, "qol_widgets"), HudWidgets::extract);
        HudElementRegistry.attachElementAfter(VanillaHudElements.OVERLAY_MESSAGE,
                Identifier.fromNamespaceAndPath(MOD_ID, "local_feedback"), LocalFeedbackOverlay::extract);

        // Services tick first regardless of any open screen, then key handling follows; everything
        // after the open-screen check runs only in the world view.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            WaypointClientService.tick(client);
            NetworkStatsTracker.tick(client);
            CommandAliasService.tick(client);
            PartyRoster.tick(client);
            CarryTracker.tick(client);
            DungeonClientService.tick(client);
            ChatQolClientService.tick(client);
            PartyHud.tick();
            // Storage and player data are captured from whatever screen is open on each tick,
            // which includes container screens.
            StorageIndex.capture(client.screen);
            PlayerDataCache.capture(client.screen);
            GlobalItemLocatorClient.tick(client);
            ItemGuardClient.tick();
            SkyBlockProfileContextClient.tick(client);
            PestRepellentClient.tick(client);

            // Converts the movement speed setting into a per-tick step, at least 1: a speed of 7
            // gives 3, and a speed of 1 gives 0, which is raised to 1.
            int tooltipKeyStep = Math.max(1, SkyLumeSettings.get().tooltipMovementSpeed / 2);
            // Movement keys use isDown, so holding a key moves the tooltip on every tick; reset
            // uses consumeClick and fires once per press.
            if (TOOLTIP_MOVE_UP_KEY.isDown()) {
                ScrollableTooltipState.moveVertical(-tooltipKeyStep);
            }
            if (TOOLTIP_MOVE_DOWN_KEY.isDown()) {
                ScrollableTooltipState.moveVertical(tooltipKeyStep);
            }
            if (TOOLTIP_MOVE_LEFT_KEY.isDown()) {
                ScrollableTooltipState.moveHorizontal(-tooltipKeyStep);
            }
            if (TOOLTIP_MOVE_RIGHT_KEY.isDown()) {
                ScrollableTooltipState.moveHorizontal(tooltipKeyStep);
            }
            while (TOOLTIP_RESET_KEY.consumeClick()) {
                ScrollableTooltipState.resetPosition();
            }

            // Inside a screen that supports the overlay the key toggles it; with no screen open it
            // opens the overview instead, and any other screen ignores the press.
            while (OPEN_STORAGE_SEARCH_KEY.consumeClick()) {
                if (StorageOverlay.isAvailableOn(client.screen)) {
                    StorageOverlay.toggle(client.screen);
                } else if (client.screen == null) {
                    client.setScreen(new StorageOverviewScreen(null));
                }
            }
            // Paging is handed the current screen, which may be null, and runs even while a screen
            // is open.
            while (STORAGE_PREVIOUS_PAGE_KEY.consumeClick()) {
                StorageOverlay.previousPage(client.screen);
            }
            while (STORAGE_NEXT_PAGE_KEY.consumeClick()) {
                StorageOverlay.nextPage(client.screen);
            }

            // From here on, key clicks are consumed only when no screen is open; while a screen is
            // open they are left unconsumed by this handler.
            if (client.screen != null) {
                return;
            }

            while (TOGGLE_HUD_KEY.consumeClick()) {
                toggleHud();
                // The message is chosen after toggling, so it reports the new state.
                showOverlay(client, Component.translatable(isHudVisible()
                        ? "skylume.message.widgets_enabled"
                        : "skylume.message.widgets_disabled"));
            }

            while (TOGGLE_SPRINT_KEY.consumeClick()) {
                toggleSprint(client);
            }

            while (OPEN_GUI_EDITOR_KEY.consumeClick()) {
                client.setScreen(new GuiEditorScreen(null));
            }

            while (COPY_COORDINATES_KEY.consumeClick()) {
                copyCoordinates(client);
            }

            while (CLEAR_STORAGE_INDEX_KEY.consumeClick()) {
                StorageIndex.clear();
                showOverlay(client, Component.translatable("skylume.message.storage_cleared"));
            }

            while (OPEN_PARTY_TEMPLATES_KEY.consumeClick()) {
                client.setScreen(new PartyTemplatesScreen(null));
            }

            while (OPEN_QUICK_ACCESS_KEY.consumeClick()) {
                client.setScreen(new QuickAccessManagerScreen(null));
            }

            while (OPEN_CARRY_TRACKER_KEY.consumeClick()) {
                client.setScreen(new CarryServiceScreen(null));
            }

            while (OPEN_CALCULATOR_KEY.consumeClick()) {
                client.setScreen(new CalculatorScreen(null));
            }

            // The press is consumed even when chat search is disabled, so it does nothing instead
            // of staying queued.
            while (OPEN_CHAT_SEARCH_KEY.consumeClick()) {
                if (SkyLumeSettings.get().chatSearchEnabled) {
                    ChatSearchModule.open(null);
                }
            }

            while (OPEN_WAYPOINTS_KEY.consumeClick()) {
                client.setScreen(new WaypointManagerScreen(null));
            }
            while (ADD_WAYPOINT_HERE_KEY.consumeClick()) {
                addWaypointHere(client, "Waypoint");
            }
            while (ADD_WAYPOINT_CROSSHAIR_KEY.consumeClick()) {
                addWaypointAtCrosshair(client);
            }
            while (SHARE_NEAREST_WAYPOINT_KEY.consumeClick()) {
                shareNearestWaypoint(client);
            }

            // Each slot is drained separately, so pressing slot 3 twice in one tick sends its
            // command twice.
            for (int slot = 0; slot < COMMAND_KEYS.length; slot++) {
                while (COMMAND_KEYS[slot].consumeClick()) {
                    sendConfiguredCommand(client, slot);
                }
            }
        });

        LOGGER.info("SkyLume initialized (local storage index and configurable QoL widgets)");
    }

    /**
     * Reads the stored flag directly, so the HUD state persists across restarts through
     * SkyLumeSettings.
     */
    public static boolean isHudVisible() {
        return SkyLumeSettings.get().showWidgetHud;
    }

    public static void toggleHud() {
        SkyLumeSettings.get().showWidgetHud = !SkyLumeSettings.get().showWidgetHud;
        SkyLumeSettings.save();
    }

    /**
     * When local movement is not allowed, the stored flag is only ever turned off, and it is saved
     * only if it was on; otherwise the flag flips, is saved, and is applied to the player at once
     * when one exists.
     */
    public static void toggleSprint(Minecraft client) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        if (!isLocalMovementAllowed(client)) {
            if (settings.sprintToggled) {
                settings.sprintToggled = false;
                SkyLumeSettings.save();
            }
            showOverlay(client, Component.translatable("skylume.message.sprint_blocked_multiplayer"));
            return;
        }
        settings.sprintToggled = !settings.sprintToggled;
        SkyLumeSettings.save();
        if (client.player != null) {
            client.player.setSprinting(settings.sprintToggled);
        }
        showOverlay(client, Component.translatable(settings.sprintToggled
                ? "skylume.message.sprint_enabled"
                : "skylume.message.sprint_disabled"));
    }

    /**
     * A null client counts as not allowed; otherwise ServerPolicy decides from whether an
     * integrated singleplayer server is running.
     */
    public static boolean isLocalMovementAllowed(Minecraft client) {
        return client != null && ServerPolicy.allowsMovementToggle(client.hasSingleplayerServer());
    }

    /**
     * Uses the integer block position, so a player at 12.7, 64.0, -29.3 copies "X: 12, Y: 64, Z:
     * -30"; the copied text is also echoed to chat.
     */
    public static void copyCoordinates(Minecraft client) {
        if (client.player == null) {
            return;
        }
        BlockPos position = client.player.blockPosition();
        String coordinates = String.format("X: %d, Y: %d, Z: %d", position.getX(), position.getY(), position.getZ());
        client.keyboardHandler.setClipboard(coordinates);
        showChat(client, Component.translatable("skylume.message.coordinates_copied", coordinates));
    }

    public static void copyPartyTemplate(Minecraft client, String template) {
        client.keyboardHandler.setClipboard(template);
        showOverlay(client, Component.translatable("skylume.message.template_copied", template));
    }

    /**
     * The current screen becomes the config screen's parent, so closing it returns to where the
     * player was.
     */
    public static void openConfig() {
        Minecraft client = Minecraft.getInstance();
        client.setScreen(SkyLumeConfigScreenFactory.create(client.screen));
    }

    /**
     * Each mapping gets the translation key "key.skylume.<name>", a keyboard binding type and the
     * shared category, and is registered with Fabric at once during class loading.
     */
    private static KeyMapping registerKey(String name, int defaultKey) {
        return KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.skylume." + name,
                InputConstants.Type.KEYSYM,
                defaultKey,
                KEY_CATEGORY));
    }

    /**
     * Slot names are numbered from 1 for display, so array index 0 becomes "command_slot_1"; all
     * slots start unbound.
     */
    private static KeyMapping[] registerCommandKeys() {
        KeyMapping[] mappings = new KeyMapping[COMMAND_KEY_CAPACITY];
        for (int slot = 0; slot < mappings.length; slot++) {
            mappings[slot] = registerKey("command_slot_" + (slot + 1), InputConstants.UNKNOWN.getValue());
        }
        return mappings;
    }

    public static int commandKeyCapacity() { return COMMAND_KEY_CAPACITY; }

    /**
     * Clamps the slot into the array bounds instead of throwing: -1 gives slot 0 and 20 gives slot
     * 11.
     */
    public static KeyMapping commandKeyMapping(int slot) {
        return COMMAND_KEYS[Math.max(0, Math.min(COMMAND_KEYS.length - 1, slot))];
    }

    /**
     * Returns the display name of whatever key is bound to the slot, as the controls screen shows
     * it.
     */
    public static String commandKeyLabel(int slot) {
        return commandKeyMapping(slot).getTranslatedKeyMessage().getString();
    }

    public static void openControls(Screen parent) {
        Minecraft client = Minecraft.getInstance();
        client.setScreen(new KeyBindsScreen(parent, client.options));
    }

    /**
     * Without a connection nothing is sent. The first enabled definition whose keySlot matches
     * wins, so duplicate bindings beyond the first are ignored.
     */
    private static void sendConfiguredCommand(Minecraft client, int slot) {
        if (client.getConnection() == null) {
            return;
        }
        CommandKeyDefinition command = null;
        for (CommandKeyDefinition candidate : SkyLumeSettings.get().commandKeys) {
            if (candidate != null && candidate.enabled && candidate.keySlot == slot) {
                command = candidate;
                break;
            }
        }
        if (command == null) {
            return;
        }
        // Line breaks become spaces and the ends are trimmed, so a stored "/warp hub\n" becomes
        // "/warp hub" and is sent as the command "warp hub"; text without a leading slash goes out
        // as chat.
        String text = command.command.replace('\n', ' ').replace('\r', ' ').trim();
        if (text.isEmpty()) {
            return;
        }
        if (text.startsWith("/")) {
            client.getConnection().sendCommand(text.substring(1));
        } else {
            client.getConnection().sendChat(text);
        }
        showOverlay(client, Component.translatable("skylume.message.command_sent_named", command.name));
    }

    private static void registerCommands() {
        // The same tree is registered under both roots, so every subcommand below works with
        // either /skylume or /sl.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(commandTree("skylume"));
            dispatcher.register(commandTree("sl"));
        });
    }

    /**
     * Each executes returns 1, Brigadier's count of successful runs; the bare root and "config"
     * both open the config screen.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> commandTree(String rootCommand) {
        return ClientCommands.literal(rootCommand)
                .executes(context -> {
                    openConfig();
                    return 1;
                })
                .then(ClientCommands.literal("config")
                        .executes(context -> {
                            openConfig();
                            return 1;
                        }))
                .then(ClientCommands.literal("gui")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new GuiEditorScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("commands")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CommandKeysScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("aliases")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CommandAliasesScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("quick-access")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new QuickAccessManagerScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("storage")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new StorageOverviewScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("party")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new PartyTemplatesScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("carry")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CarryServiceScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("replies")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CarryReplyTemplatesScreen(null, "", null));
                            return 1;
                        }))
                .then(ClientCommands.literal("chat-search")
                        .executes(context -> {
                            if (SkyLumeSettings.get().chatSearchEnabled) {
                                ChatSearchModule.open(null);
                            } else {
                                showOverlay(Minecraft.getInstance(), Component.translatable("skylume.chat.module_disabled"));
                            }
                            return 1;
                        }))
                .then(ClientCommands.literal("chat-actions")
                        .then(ClientCommands.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    String player = StringArgumentType.getString(context, "player");
                                    Minecraft client = Minecraft.getInstance();
                                    client.setScreen(new CarryChatContextScreen(client.screen, player));
                                    return 1;
                                })))
                .then(ClientCommands.literal("w")
                        .executes(context -> {
                            Minecraft client = Minecraft.getInstance();
                            client.setScreen(new WaypointManagerScreen(client.screen));
                            return 1;
                        })
                        .then(ClientCommands.literal("here")
                                .executes(context -> {
                                    addWaypointHere(Minecraft.getInstance(), "Waypoint");
                                    return 1;
                                })
                                .then(ClientCommands.argument("name", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            addWaypointHere(Minecraft.getInstance(), StringArgumentType.getString(context, "name"));
                                            return 1;
                                        })))
                        .then(ClientCommands.literal("clear")
                                .executes(context -> {
                                    // Passes true to clear, which the message pairs with an undo
                                    // being available.
                                    WaypointClientService.service().clear(true);
                                    showOverlay(Minecraft.getInstance(), Component.literal("SkyLume -> Cleared local waypoints (Undo is available)."));
                                    return 1;
                                }))
                        .then(ClientCommands.literal("shared")
                                .then(ClientCommands.argument("waypoint", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            addSharedWaypointFromText(Minecraft.getInstance(),
                                                    StringArgumentType.getString(context, "waypoint"));
                                            return 1;
                                        })))
                        .then(ClientCommands.argument("x", DoubleArgumentType.doubleArg())
                                .then(ClientCommands.argument("y", DoubleArgumentType.doubleArg())
                                        .then(ClientCommands.argument("z", DoubleArgumentType.doubleArg())
                                                .executes(context -> {
                                                    addWaypointFromCoordinates(Minecraft.getInstance(),
                                                            DoubleArgumentType.getDouble(context, "x"),
                                                            DoubleArgumentType.getDouble(context, "y"),
                                                            DoubleArgumentType.getDouble(context, "z"),
                                                            "");
                                                    return 1;
                                                })
                                                .then(ClientCommands.argument("options", StringArgumentType.greedyString())
                                                        .executes(context -> {
                                                            addWaypointFromCoordinates(Minecraft.getInstance(),
                                                                    DoubleArgumentType.getDouble(context, "x"),
                                                                    DoubleArgumentType.getDouble(context, "y"),
                                                                    DoubleArgumentType.getDouble(context, "z"),
                                                                    StringArgumentType.getString(context, "options"));
                                                            return 1;
                                                        })))))
                        .then(ClientCommands.argument("waypoint", StringArgumentType.greedyString())
                                .executes(context -> {
                                    addWaypointFromText(Minecraft.getInstance(), StringArgumentType.getString(context, "waypoint"));
                                    return 1;
                                })))
                .then(ClientCommands.literal("calculator")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CalculatorScreen(null));
                            return 1;
                        }))
                .then(ClientCommands.literal("calc")
                        .executes(context -> {
                            Minecraft.getInstance().setScreen(new CalculatorScreen(null));
                            return 1;
                        }))
                .then(SkyBlockCommands.tree());
    }

    /**
     * Returning false from ALLOW_COMMAND stops the command from being sent; /skylume and /sl are
     * always kept local, and any command the alias service reports as handled is blocked too.
     */
    private static void registerCommandFallback() {
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            if (handleSkylumeCommand(command)) {
                return false;
            }
            return !CommandAliasService.handleOutgoing(command);
        });
    }

    // Catches /skylume and /sl locally so they never reach the server, even without the registered tree.
    private static boolean handleSkylumeCommand(String rawCommand) {
        String trimmed = rawCommand.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        // Splits into at most two parts, the root and everything after it, and matches the root
        // without regard to case.
        String[] parts = trimmed.split("\\s+", 2);
        if (!parts[0].equalsIgnoreCase("skylume") && !parts[0].equalsIgnoreCase("sl")) {
            return false;
        }
        // Matching uses the lowercased copy, while arguments are cut from the raw text so player
        // and waypoint names keep their case.
        String subcommandRaw = parts.length == 2 ? parts[1].trim() : "";
        String subcommand = subcommandRaw.toLowerCase(Locale.ROOT);
        // The action is queued on the client with execute instead of run inside the send event,
        // and the method returns true before it runs.
        Minecraft.getInstance().execute(() -> {
            if (subcommand.equals("w")) {
                Minecraft client = Minecraft.getInstance();
                client.setScreen(new WaypointManagerScreen(client.screen));
                return;
            }
            // Handles any text after "w ", such as "w here Farm", by passing "here Farm" to the
            // waypoint fallback.
            if (subcommand.startsWith("w ")) {
                handleWaypointFallback(Minecraft.getInstance(), subcommandRaw.substring(2).trim());
                return;
            }
            // Only the first word after the prefix is used as the player; "chat-actions" with no
            // name falls through to the default case.
            if (subcommand.startsWith("chat-actions ")) {
                String player = subcommandRaw.substring("chat-actions ".length()).trim().split("\\s+")[0];
                Minecraft client = Minecraft.getInstance();
                client.setScreen(new CarryChatContextScreen(client.screen, player));
                return;
            }
            // The raw text after "sb" is passed on: "sb" gives an empty string and "sb stats"
            // gives " stats" with its leading space.
            if (subcommand.equals("sb") || subcommand.startsWith("sb ")) {
                SkyBlockCommands.handleFallback(subcommandRaw.substring(2));
                return;
            }
            switch (subcommand) {
                case "config" -> openConfig();
                case "gui" -> Minecraft.getInstance().setScreen(new GuiEditorScreen(null));
                case "commands" -> Minecraft.getInstance().setScreen(new CommandKeysScreen(null));
                case "aliases" -> Minecraft.getInstance().setScreen(new CommandAliasesScreen(null));
                case "quick-access", "quickaccess" -> Minecraft.getInstance().setScreen(new QuickAccessManagerScreen(null));
                case "storage" -> Minecraft.getInstance().setScreen(new StorageOverviewScreen(null));
                case "party" -> Minecraft.getInstance().setScreen(new PartyTemplatesScreen(null));
                case "carry" -> Minecraft.getInstance().setScreen(new CarryServiceScreen(null));
                case "replies" -> Minecraft.getInstance().setScreen(new CarryReplyTemplatesScreen(null, "", null));
                case "chat-search", "chatsearch" -> {
                    if (SkyLumeSettings.get().chatSearchEnabled) {
                        ChatSearchModule.open(null);
                    } else {
                        showOverlay(Minecraft.getInstance(), Component.translatable("skylume.chat.module_disabled"));
                    }
                }
                case "calculator", "calc" -> Minecraft.getInstance().setScreen(new CalculatorScreen(null));
                // Any subcommand not listed here, including an empty one, opens the config screen.
                default -> openConfig();
            }
        });
        return true;
    }

    /**
     * Checks run in order: an exact "clear", an exact "here", a "here " prefix with a name, a
     * "shared " prefix, and otherwise the whole value is read as waypoint text; the prefix checks
     * ignore case, so "HERE Farm perm" becomes addWaypointHere("Farm perm").
     */
    private static void handleWaypointFallback(Minecraft client, String value) {
        if (value.equalsIgnoreCase("clear")) {
            WaypointClientService.service().clear(true);
            showOverlay(client, Component.literal("SkyLume -> Cleared local waypoints (Undo is available)."));
            return;
        }
        if (value.equalsIgnoreCase("here")) {
            addWaypointHere(client, "Waypoint");
            return;
        }
        if (value.regionMatches(true, 0, "here ", 0, 5)) {
            addWaypointHere(client, value.substring(5));
            return;
        }
        if (value.regionMatches(true, 0, "shared ", 0, 7)) {
            addSharedWaypointFromText(client, value.substring(7));
            return;
        }
        addWaypointFromText(client, value);
    }

    private static void addSharedWaypointFromText(Minecraft client, String input) {
        WaypointCommandParser.parseCommand(input).ifPresentOrElse(parsed -> {
            // A parsed name of "Waypoint" is treated as no sender, giving "Shared waypoint"; any
            // other name becomes the sender, as in "Shared by Alex".
            String sender = "Waypoint".equals(parsed.name()) ? "" : parsed.name();
            String name = sender.isBlank() ? "Shared waypoint" : "Shared by " + sender;
            // The party TTL is stored in seconds and converted to milliseconds, so 120 seconds
            // gives 120000.
            long ttl = SkyLumeSettings.get().waypointPartyTtlSeconds * 1000L;
            // The fingerprint combines the lowercased sender and the compact position, so the same
            // sender sharing the same spot yields the same key for addShared.
            String fingerprint = "chat:" + sender.toLowerCase(Locale.ROOT) + ":" + parsed.position().compact();
            WaypointClientService.service().addShared(name, parsed.position(), WaypointType.PARTY,
                    WaypointSource.CHAT, sender, WaypointClientService.zoneKey(), ttl, fingerprint,
                    waypoint -> applyManualAppearance(waypoint, WaypointType.PARTY));
            showOverlay(client, Component.literal("SkyLume -> Added a temporary shared waypoint."));
        }, () -> showOverlay(client, Component.literal("SkyLume -> Could not read those shared coordinates.")));
    }

    /**
     * Parsing failure shows the usage text instead; a parsed perm flag selects a permanent
     * waypoint, anything else a temporary one.
     */
    private static void addWaypointFromText(Minecraft client, String input) {
        WaypointCommandParser.parseCommand(input).ifPresentOrElse(parsed -> {
            WaypointType type = parsed.permanent() ? WaypointType.PERMANENT : WaypointType.TEMPORARY;
            Waypoint waypoint = createManualWaypoint(parsed.name(), parsed.position(), type);
            WaypointClientService.service().add(waypoint);
            showOverlay(client, Component.literal("SkyLume -> Added " + waypoint.name
                    + " as a " + (type == WaypointType.PERMANENT ? "permanent" : "temporary")
                    + " waypoint at " + waypoint.position().compact()));
        }, () -> showOverlay(client, Component.literal(
                "SkyLume -> Use /sl w <x> <y> <z> [name] [perm], /sl w here [name] [perm], or /sl w clear.")));
    }

    /**
     * Rebuilds the input as text so coordinates and options go through the same parser as typed
     * waypoints; for example 10, 64, -5 and "Base perm" become "10.0 64.0 -5.0 Base perm".
     */
    private static void addWaypointFromCoordinates(Minecraft client, double x, double y, double z, String options) {
        String suffix = options == null || options.isBlank() ? "" : (" " + options.trim());
        addWaypointFromText(client, x + " " + y + " " + z + suffix);
    }

    /**
     * Only the name and perm flag are parsed from the input; the position is the player's exact
     * coordinates, not the block position.
     */
    private static void addWaypointHere(Minecraft client, String input) {
        if (client.player == null) {
            showOverlay(client, Component.literal("SkyLume -> Join a world before adding a waypoint."));
            return;
        }
        WaypointCommandParser.ParsedOptions options = WaypointCommandParser.parseOptions(input);
        WaypointType type = options.permanent() ? WaypointType.PERMANENT : WaypointType.TEMPORARY;
        Waypoint waypoint = createManualWaypoint(options.name(), new WaypointPosition(
                client.player.getX(), client.player.getY(), client.player.getZ()), type);
        WaypointClientService.service().add(waypoint);
        showOverlay(client, Component.literal("SkyLume -> Added " + waypoint.name
                + " here as a " + (type == WaypointType.PERMANENT ? "permanent" : "temporary") + " waypoint."));
    }

    /**
     * Without a player or hit result this falls back to a default waypoint at the player;
     * otherwise it always makes a temporary waypoint at the hit location.
     */
    private static void addWaypointAtCrosshair(Minecraft client) {
        if (client.player == null || client.hitResult == null) {
            addWaypointHere(client, "Waypoint");
            return;
        }
        var location = client.hitResult.getLocation();
        Waypoint waypoint = createManualWaypoint("Crosshair waypoint", new WaypointPosition(
                location.x, location.y, location.z), WaypointType.TEMPORARY);
        WaypointClientService.service().add(waypoint);
        showOverlay(client, Component.literal("SkyLume -> Added waypoint at the crosshair."));
    }

    /**
     * Every manual waypoint is tagged with the current zone; non-permanent ones also expire after
     * the temporary TTL and on zone change, so a TTL of 300 seconds sets expiresAt 300000 ms after
     * creation. The normalized waypoint is what is returned.
     */
    private static Waypoint createManualWaypoint(String name, WaypointPosition position, WaypointType type) {
        long now = System.currentTimeMillis();
        Waypoint waypoint = Waypoint.create(name, position, type, now);
        waypoint.source = WaypointSource.MANUAL;
        waypoint.zoneKey = WaypointClientService.zoneKey();
        if (type != WaypointType.PERMANENT) {
            waypoint.expiresAt = now + SkyLumeSettings.get().waypointTemporaryTtlSeconds * 1000L;
            waypoint.expireOnZoneChange = true;
        }
        applyManualAppearance(waypoint, type);
        return waypoint.normalize();
    }

    /**
     * The colour follows the type from settings, while beacon, tracer, through-walls drawing and
     * reached radius come from the global defaults for every type.
     */
    private static void applyManualAppearance(Waypoint waypoint, WaypointType type) {
        SkyLumeSettings settings = SkyLumeSettings.get();
        waypoint.color = switch (type) {
            case PERMANENT -> settings.waypointPermanentColor;
            case TEMPORARY -> settings.waypointTemporaryColor;
            case PARTY -> settings.waypointPartyColor;
            case EVENT -> settings.waypointEventColor;
        };
        waypoint.beacon = settings.waypointBeaconByDefault;
        waypoint.tracer = settings.waypointTracerByDefault;
        waypoint.throughWalls = settings.waypointThroughWalls;
        waypoint.reachedRadius = settings.waypointReachedRadius;
    }

    /**
     * Only visible waypoints count; the one with the smallest squared distance to the player is
     * shared, and squared distance gives the same order as true distance.
     */
    private static void shareNearestWaypoint(Minecraft client) {
        if (client.player == null || client.getConnection() == null) {
            return;
        }
        Waypoint nearest = WaypointClientService.service().snapshot().waypoints().stream()
                .filter(value -> value.visible)
                .min(Comparator.comparingDouble(value -> value.position().distanceSquared(
                        new WaypointPosition(client.player.getX(), client.player.getY(), client.player.getZ()))))
                .orElse(null);
        if (nearest == null) {
            showOverlay(client, Component.literal("SkyLume -> No visible waypoint to share."));
            return;
        }
        shareWaypoint(client, nearest);
    }

    /**
     * The cooldown setting is in seconds and is checked under the "party" key before anything is
     * sent.
     */
    public static void shareWaypoint(Minecraft client, Waypoint waypoint) {
        if (client == null || client.getConnection() == null || waypoint == null) {
            return;
        }
        long cooldown = SkyLumeSettings.get().waypointShareCooldownSeconds * 1000L;
        if (!WaypointClientService.service().mayShare("party", cooldown)) {
            showOverlay(client, Component.literal("SkyLume -> Waypoint sharing is on cooldown."));
            return;
        }
        // Sent as the "pc" command with the waypoint's coordinates and name, for example "pc
        // SkyLume waypoint: x: 12, y: 64, z: -30.5 - Farm".
        client.getConnection().sendCommand("pc SkyLume waypoint: x: " + formatCoordinate(waypoint.x)
                + ", y: " + formatCoordinate(waypoint.y) + ", z: " + formatCoordinate(waypoint.z) + " - " + waypoint.name);
        showOverlay(client, Component.literal("SkyLume -> Shared " + waypoint.name + " with the party."));
    }

    /**
     * Whole values print without decimals, so 12.0 gives "12"; others print one decimal with
     * Locale.ROOT so the separator is always a dot, so 12.34 gives "12.3".
     */
    private static String formatCoordinate(double value) {
        return Math.rint(value) == value ? Long.toString(Math.round(value))
                : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Null client or message is ignored. The overlay is given message.copy() rather than the
     * caller's instance, and when called off the client thread the show call is queued with
     * execute.
     */
    public static void showOverlay(Minecraft client, Component message) {
        if (client == null || message == null) {
            return;
        }
        Component snapshot = message.copy();
        if (client.isSameThread()) {
            LocalFeedbackOverlay.show(snapshot);
        } else {
            client.execute(() -> LocalFeedbackOverlay.show(snapshot));
        }
    }

    /**
     * Prints only when a player exists; the message follows an aqua "SkyLume →" prefix in the
     * local chat.
     */
    public static void showChat(Minecraft client, Component message) {
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal("SkyLume → ")
                    .withStyle(ChatFormatting.AQUA)
                    .append(message));
        }
    }
}
