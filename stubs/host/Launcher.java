// Stand-in host: the console launcher doing the host's part (Fabric Loader starting the mod, Minecraft delivering input, server messages, ticks and frames).
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import org.lwjgl.glfw.GLFW;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.api.utils.Dimension;
import dev.isxander.yacl3.gui.OptionListWidget;
import dev.isxander.yacl3.gui.controllers.ControllerWidget;

import net.azureaaron.hmapi.events.HypixelPacketEvents;
import net.azureaaron.hmapi.network.packet.v1.s2c.HelloS2CPacket;
import net.azureaaron.hmapi.network.packet.v1.s2c.LocationUpdateS2CPacket;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLevelEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ClientSuggestionProvider;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringDecomposer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the mod as Fabric would ({@link #start()}), then turns each console line into one thing
 * the player or the server does ({@link #run(String)}); the lines are listed in README.md
 * ("Start"). What the player would see comes out through {@link HostLog} as tagged lines.
 */
public final class Launcher {
    private static boolean started;
    private static LocalApiServer apiServer;
    private static int containerId;

    private Launcher() {
    }

    public static void main(String[] args) throws IOException {
        start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && run(line); line = input.readLine()) {
        }
        if (apiServer != null) apiServer.close();
    }

    /**
     * Once: starts the local web-API stand-in when {@code host.apiDir} is set, creates the
     * fabric.mod.json client entrypoints and initialises them, lists the key mappings they
     * registered and builds the client command tree.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        try {
            apiServer = LocalApiServer.startFromProperties();
        } catch (IOException exception) {
            HostLog.emit("host", "local API server not started: " + exception);
        }
        Minecraft client = Minecraft.getInstance();
        // Only the client entrypoints run here. Fabric Loader runs every main entrypoint before
        // them, so an initializer declared only as main is never started.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        client.options.refreshKeyMappings();
        // The client command tree is built once here, before any join. In the game, Fabric builds
        // it again when the server sends its command tree.
        ClientCommands.rebuildActiveDispatcher(null);
    }

    /**
     * For tests: starts the mod if needed, runs the lines in order and returns the tagged lines
     * they produced (see {@link HostLog}).
     */
    public static List<String> play(String... lines) {
        start();
        HostLog.drain();
        for (String line : lines) run(line);
        return HostLog.drain();
    }

    /** Runs one console line; false after {@code quit}. A failing line is reported, not thrown. */
    public static boolean run(String line) {
        String[] words = line.strip().split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        Minecraft client = Minecraft.getInstance();
        if (words[0].isEmpty() || words[0].startsWith("#")) return true;
        try {
            if (words[0].startsWith("/")) {
                connection(client).sendCommand(line.strip().substring(1));
                return true;
            }
            if (List.of("click", "drag", "type", "press", "scroll").contains(words[0])) frame(client);
            switch (words[0]) {
                case "say" -> connection(client).sendChat(arg);
                case "recv", "actionbar" -> connection(client).handleSystemChat(
                        new ClientboundSystemChatPacket(styled(arg), words[0].equals("actionbar")));
                case "sidebar" -> {
                    List<String> rows = split(arg);
                    client.level.getScoreboard().setSidebar(Component.literal(rows.get(0)), rows.subList(1, rows.size()));
                }
                case "tab" -> {
                    List<PlayerInfo> entries = new ArrayList<>();
                    for (String entry : split(arg)) {
                        String name = String.format("!%02d", entries.size());
                        entries.add(new PlayerInfo(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name),
                                Component.literal(entry)));
                    }
                    connection(client).setTabList(entries);
                }
                case "location" -> {
                    String[] at = arg.split("\\s+");
                    HypixelPacketEvents.LOCATION_UPDATE.invoker().onPacketReceived(new LocationUpdateS2CPacket(at[0],
                            part(at, 1), Optional.empty(), part(at, 2), part(at, 3)));
                }
                case "join" -> {
                    client.connect(arg.equals("singleplayer") ? null : new ServerData("Hypixel", "mc.hypixel.net"));
                    // JOIN gets a null packet sender here, where Fabric passes a real one, so a
                    // listener must not send through it.
                    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.getConnection(), null, client);
                    if (client.getCurrentServer() != null) {
                        // Every join to a server gets the Mod API hello at once, whether or not a
                        // real server would send one. A singleplayer join gets none.
                        HypixelPacketEvents.HELLO.invoker().onPacketReceived(new HelloS2CPacket("PRODUCTION"));
                    }
                }
                case "leave" -> {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection(client), client);
                    client.disconnect();
                }
                case "world" -> {
                    connection(client);
                    // A fresh level replaces the old one and only the player is added back, so
                    // entities added before this line are not in the new level.
                    client.level = new ClientLevel(Level.OVERWORLD);
                    client.level.addEntity(client.player);
                    ClientLevelEvents.AFTER_CLIENT_LEVEL_CHANGE.invoker().afterLevelChange(client, client.level);
                }
                case "entity" -> {
                    String[] at = arg.split("\\s+", 5);
                    String name = at.length > 4 ? at[4] : "";
                    connection(client);
                    Entity entity = switch (at[0]) {
                        case "armor_stand" -> new ArmorStand();
                        case "zombie" -> new Zombie();
                        case "bat" -> new Bat();
                        case "item" -> new ItemEntity(item(name.isEmpty() ? "stone" : name));
                        case "player" -> new AbstractClientPlayer(client.level,
                                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name));
                        default -> throw new IllegalArgumentException("unknown entity type " + at[0]);
                    };
                    entity.setPos(Double.parseDouble(at[1]), Double.parseDouble(at[2]), Double.parseDouble(at[3]));
                    if (!name.isEmpty() && !List.of("item", "player").contains(at[0])) entity.setCustomName(styled(name));
                    client.level.addEntity(entity);
                    HostLog.emit("entity", String.valueOf(entity.getId()));
                }
                case "kill" -> connection(client).handleEntityEvent(new ClientboundEntityEventPacket(Integer.parseInt(arg), (byte) 3));
                case "unentity" -> connection(client).handleRemoveEntities(new ClientboundRemoveEntitiesPacket(Integer.parseInt(arg)));
                case "inv" -> {
                    connection(client);
                    for (String slot : arg.split("\\s+(?=\\d+=)")) {
                        String[] at = slot.split("=", 2);
                        // Slots are written straight into the inventory. A real server changes
                        // them with packets.
                        client.player.getInventory().setItem(Integer.parseInt(at[0]), item(at[1].strip()));
                    }
                }
                case "pos" -> {
                    double[] xyz = Arrays.stream(arg.split("\\s+")).mapToDouble(Double::parseDouble).toArray();
                    connection(client);
                    client.player.setPos(xyz[0], xyz[1], xyz[2]);
                }
                case "look" -> {
                    double[] xyz = Arrays.stream(arg.split("\\s+")).filter(word -> !word.isEmpty()).mapToDouble(Double::parseDouble).toArray();
                    // hitResult stays as set until the next look line, while the game recomputes
                    // it from the camera each frame. Here no block has to exist at the point, and
                    // the face is always UP.
                    client.hitResult = xyz.length == 0 ? null
                            : new BlockHitResult(new Vec3(xyz[0], xyz[1], xyz[2]), Direction.UP, BlockPos.containing(xyz[0], xyz[1], xyz[2]));
                }
                case "suggest" -> suggest(client, arg);
                case "tick" -> tick(client, arg.isEmpty() ? 1 : Integer.parseInt(arg));
                case "key" -> {
                    KeyMapping mapping = KeyMapping.byName("key.skylume." + arg);
                    if (mapping == null) throw new IllegalArgumentException("no key mapping key.skylume." + arg);
                    mapping.setDown(true);
                    mapping.press();
                    tick(client, 1);
                    mapping.setDown(false);
                }
                case "screen" -> printScreen(client);
                case "click" -> click(client, arg);
                case "drag" -> {
                    String[] points = arg.split("\\s+");
                    double scale = client.getWindow().getGuiScale();
                    MouseButtonInfo left = new MouseButtonInfo(0, 0);
                    client.mouseHandler.onMove(client.getWindow().handle(), point(points[0], 0) * scale, point(points[0], 1) * scale);
                    client.mouseHandler.onButton(client.getWindow().handle(), left, GLFW.GLFW_PRESS);
                    client.mouseHandler.onMove(client.getWindow().handle(), point(points[1], 0) * scale, point(points[1], 1) * scale);
                    client.mouseHandler.onButton(client.getWindow().handle(), left, GLFW.GLFW_RELEASE);
                }
                // Typed characters go straight to the screen's charTyped with no modifiers, not
                // through the keyboard handler as in the game. No key press or release is sent
                // with them.
                case "type" -> arg.codePoints().forEach(c -> screen(client).charTyped(new CharacterEvent(c, 0)));
                case "press" -> press(client, arg);
                case "scroll" -> {
                    String[] amount = arg.split("\\s+");
                    boolean shift = amount.length > 1 && amount[1].equals("shift");
                    InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, shift);
                    client.mouseHandler.onScroll(client.getWindow().handle(), 0, Double.parseDouble(amount[0]));
                    InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
                }
                // onClose is called directly, skipping the shouldCloseOnEsc check that Escape goes
                // through in the game's Screen.
                case "close" -> screen(client).onClose();
                case "hud" -> {
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                    for (HudElementRegistry.Layer layer : HudElementRegistry.layers()) {
                        if (layer.element() != null && !client.options.hideGui) layer.element().extract(graphics, client.getDeltaTracker());
                    }
                    graphics.drawnText().forEach(drawn -> HostLog.emit("hud", drawn.text()));
                }
                case "container" -> container(client, arg);
                case "tooltip" -> {
                    if (!(client.screen instanceof AbstractContainerScreen<?> container)) throw new IllegalStateException("no container open");
                    ItemStack stack = container.getMenu().getSlot(Integer.parseInt(arg)).getItem();
                    Screen.getTooltipFromItem(client, stack).forEach(text -> HostLog.emit("tooltip", text.getString()));
                }
                case "modmenu" -> {
                    for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                        Screen screen = api.getModConfigScreenFactory().create(client.screen);
                        // Every modmenu entrypoint's screen is opened in turn, so with several
                        // entrypoints the last one stays open. Mod Menu opens only the screen of
                        // the mod chosen in its list.
                        if (screen != null) client.setScreen(screen);
                    }
                }
                case "level" -> level(client);
                case "clipboard" -> HostLog.emit("clipboard", client.keyboardHandler.getClipboard());
                case "quit" -> {
                    return false;
                }
                default -> HostLog.emit("host", "unknown line: " + line.strip());
            }
        } catch (RuntimeException exception) {
            HostLog.emit("host", "failed: " + exception);
        }
        return true;
    }

    /**
     * What Tab offers for the text in the chat box (with its slash): the completions of the client
     * dispatcher and of the server's command tree, each once, in the game's order (ignoring case).
     */
    private static void suggest(Minecraft client, String text) {
        if (!text.startsWith("/")) throw new IllegalArgumentException("suggest takes a command, with its slash");
        List<Suggestion> found = new ArrayList<>(ClientCommands.getActiveDispatcher()
                .getCompletionSuggestions(text.substring(1), new FabricClientCommandSource() {
                }).join().getList());
        found.addAll(connection(client).getCommands().getCompletionSuggestions(text.substring(1), new ClientSuggestionProvider()).join().getList());
        found.stream().map(Suggestion::getText).distinct().sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(suggestion -> HostLog.emit("suggest", suggestion));
    }

    /**
     * N client ticks: queued tasks, the open screen's tick, the inventory key (opens the player's
     * inventory when no screen is open), then END_CLIENT_TICK. Like the game's,
     * each tick lasts 50 ms, so what the mod times with the clock (fades, timeouts) moves on.
     */
    private static void tick(Minecraft client, int count) {
        // Only part of a game tick runs. There is no START_CLIENT_TICK and no level or entity
        // ticking, only queued tasks, the screen tick, the inventory key and END_CLIENT_TICK.
        for (int tick = 0; tick < count; tick++) {
            long end = System.nanoTime() + 50_000_000L;
            client.runTasks();
            if (client.screen != null) client.screen.tick();
            while (client.screen == null && client.player != null && client.options.keyInventory.consumeClick()) {
                client.setScreen(new InventoryScreen(client.player));
            }
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            for (long wait = end - System.nanoTime(); wait > 0; wait = end - System.nanoTime()) LockSupport.parkNanos(wait);
        }
    }

    /**
     * One level frame seen from the player's eyes (1.62 above the feet): COLLECT_SUBMITS runs on a
     * recording frame, and every submitted line (camera-relative, ARGB, width) and name tag is
     * printed as {@code [level]}.
     */
    private static void level(Minecraft client) {
        if (client.player == null || client.level == null) throw new IllegalStateException("no world (use join)");
        CameraRenderState camera = new CameraRenderState();
        camera.pos = new Vec3(client.player.getX(), client.player.getY() + 1.62, client.player.getZ());
        LevelRenderContext.Recording frame = new LevelRenderContext.Recording(camera);
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(frame);
        for (LevelRenderContext.Recording.Line line : frame.lines) {
            HostLog.emit("level", String.format(java.util.Locale.ROOT, "line %.1f,%.1f,%.1f -> %.1f,%.1f,%.1f #%08X w%.1f",
                    line.from().x, line.from().y, line.from().z, line.to().x, line.to().y, line.to().z, line.color(), line.width()));
        }
        for (LevelRenderContext.Recording.NameTag tag : frame.nameTags) {
            HostLog.emit("level", String.format(java.util.Locale.ROOT, "tag \"%s\" at %.1f,%.1f,%.1f%s", tag.text(),
                    tag.position().x, tag.position().y, tag.position().z, tag.seeThrough() ? " through walls" : ""));
        }
    }

    /** Prints the open screen: class and title, its widgets by index, and the text of one frame. */
    private static void printScreen(Minecraft client) {
        Screen screen = client.screen;
        if (screen == null) {
            HostLog.emit("screen", "none");
            return;
        }
        GuiGraphicsExtractor graphics = frame(client);
        HostLog.emit("screen", kind(screen) + " \"" + screen.getTitle().getString() + "\"");
        List<Target> targets = targets(screen);
        for (int index = 0; index < targets.size(); index++) {
            Target target = targets.get(index);
            HostLog.emit("screen", "#" + index + " " + target.kind() + " \"" + target.label() + "\" at " + target.x() + ","
                    + target.y() + " " + target.width() + "x" + target.height() + (target.active() ? "" : " inactive"));
        }
        graphics.drawnText().forEach(drawn -> HostLog.emit("screen", "text " + drawn.x() + "," + drawn.y() + " " + drawn.text()));
    }

    /**
     * Draws one frame of the open screen at the mouse position, as the game does between inputs
     * (widgets lay themselves out while drawn); null without a screen.
     */
    private static GuiGraphicsExtractor frame(Minecraft client) {
        Screen screen = client.screen;
        if (screen == null) return null;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        int mouseX = (int) client.mouseHandler.getScaledXPos(client.getWindow());
        int mouseY = (int) client.mouseHandler.getScaledYPos(client.getWindow());
        ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, graphics, mouseX, mouseY, 1.0F);
        screen.extractRenderStateWithTooltipAndSubtitles(graphics, mouseX, mouseY, 1.0F);
        ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, mouseX, mouseY, 1.0F);
        return graphics;
    }

    /**
     * The visible widgets of the screen, depth first through nested containers and the config
     * screen's option list (its rows in view and their controls).
     */
    private static List<Target> targets(Object parent) {
        List<?> children = parent instanceof ContainerEventHandler container ? container.children()
                : parent instanceof OptionListWidget list ? list.children().stream().filter(entry -> entry.isViewable()
                        && entry.getY() >= list.getY() && entry.getY() < list.getY() + list.getHeight()).toList()
                : parent instanceof OptionListWidget.Entry entry ? entry.children() : List.of();
        List<Target> found = new ArrayList<>();
        for (Object child : List.copyOf(children)) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                found.add(new Target(kind(widget), label(widget), widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.active));
            } else if (child instanceof ControllerWidget<?> controller) {
                Dimension<Integer> area = controller.getDimension();
                found.add(new Target(kind(controller), controller.hostLabel(), area.x(), area.y(), area.width(), area.height(),
                        controller.isAvailable()));
            }
            found.addAll(targets(child));
        }
        return found;
    }

    /** A field's value, else the widget's message, else the title it narrates. */
    private static String label(AbstractWidget widget) {
        if (widget instanceof EditBox box) return box.getValue();
        StringBuilder label = new StringBuilder(widget.getMessage().getString());
        if (label.isEmpty()) {
            widget.updateNarration((type, contents) -> {
                if (type == NarratedElementType.TITLE && label.isEmpty()) label.append(contents.getString());
            });
        }
        return label.toString();
    }

    /** One widget as the screen line lists it. */
    private record Target(String kind, String label, int x, int y, int width, int height, boolean active) {
    }

    /** Clicks widget N (or the GUI point X,Y) with the left or right button. */
    private static void click(Minecraft client, String arg) {
        String[] words = arg.split("\\s+");
        double x;
        double y;
        if (words[0].contains(",")) {
            x = point(words[0], 0);
            y = point(words[0], 1);
        } else {
            Target target = targets(screen(client)).get(Integer.parseInt(words[0]));
            x = target.x() + target.width() / 2.0;
            y = target.y() + target.height() / 2.0;
        }
        double scale = client.getWindow().getGuiScale();
        client.mouseHandler.onMove(client.getWindow().handle(), x * scale, y * scale);
        MouseButtonInfo button = new MouseButtonInfo(words.length > 1 && words[1].equals("right") ? 1 : 0, 0);
        client.mouseHandler.onButton(client.getWindow().handle(), button, GLFW.GLFW_PRESS);
        client.mouseHandler.onButton(client.getWindow().handle(), button, GLFW.GLFW_RELEASE);
    }

    /** Presses and releases a key such as enter, escape, up, a or shift+tab; without a screen a tick runs while it is held. */
    private static void press(Minecraft client, String arg) {
        String[] names = arg.toLowerCase().split("\\+");
        int modifiers = 0;
        for (int index = 0; index < names.length - 1; index++) {
            boolean shift = names[index].equals("shift");
            modifiers |= shift ? GLFW.GLFW_MOD_SHIFT : GLFW.GLFW_MOD_CONTROL;
            InputConstants.setKeyDown(shift ? GLFW.GLFW_KEY_LEFT_SHIFT : GLFW.GLFW_KEY_LEFT_CONTROL, true);
        }
        int key = InputConstants.getKey("key.keyboard." + names[names.length - 1]).getValue();
        if (key == GLFW.GLFW_KEY_UNKNOWN) throw new IllegalArgumentException("unknown key " + arg);
        KeyEvent event = new KeyEvent(key, 0, modifiers);
        boolean inGame = client.screen == null;
        InputConstants.setKeyDown(key, true);
        client.keyboardHandler.keyPress(client.getWindow().handle(), GLFW.GLFW_PRESS, event);
        if (inGame) tick(client, 1);
        InputConstants.setKeyDown(key, false);
        client.keyboardHandler.keyPress(client.getWindow().handle(), GLFW.GLFW_RELEASE, event);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL, false);
    }

    /** {@code TITLE ROWS [SLOT=ITEM …]}: the server opens a chest menu with those items (ITEM as in {@link #item}). */
    private static void container(Minecraft client, String arg) {
        String[] parts = arg.split("\\s+(?=\\d+=)");
        int cut = parts[0].lastIndexOf(' ');
        int rows = Integer.parseInt(parts[0].substring(cut + 1));
        int id = ++containerId;
        connection(client).handleOpenScreen(new ClientboundOpenScreenPacket(id, rows, Component.literal(parts[0].substring(0, Math.max(cut, 0)))));
        List<ItemStack> items = new ArrayList<>();
        client.player.containerMenu.slots.forEach(slot -> items.add(slot.getItem()));
        for (int index = 1; index < parts.length; index++) {
            String[] slot = parts[index].split("=", 2);
            items.set(Integer.parseInt(slot[0]), item(slot[1].strip()));
        }
        // The content packet carries state id 0 and an empty carried item. A real server sends its
        // current state id and the stack on the cursor.
        connection(client).handleContainerContent(new ClientboundContainerSetContentPacket(id, 0, items, ItemStack.EMPTY));
    }

    /**
     * {@code [COUNTx]item_id[@SKYBLOCK_ID[#UUID]][:Name][|lore…]}: the SkyBlock id and uuid go into
     * the custom data's ExtraAttributes, as SkyBlock's items carry them; name and lore keep § styles.
     */
    private static ItemStack item(String spec) {
        String[] lines = spec.split("\\|");
        String[] countAndItem = lines[0].matches("\\d+x.+") ? lines[0].split("x", 2) : new String[] {"1", lines[0]};
        String[] itemAndName = countAndItem[1].split(":", 2);
        String[] itemAndId = itemAndName[0].split("[@#]");
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(itemAndId[0])),
                Integer.parseInt(countAndItem[0]));
        if (itemAndId.length > 1) {
            CompoundTag attributes = new CompoundTag();
            attributes.putString("id", itemAndId[1]);
            if (itemAndId.length > 2) attributes.putString("uuid", itemAndId[2]);
            CompoundTag root = new CompoundTag();
            root.put("ExtraAttributes", attributes);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        }
        if (itemAndName.length > 1) stack.set(DataComponents.CUSTOM_NAME, styled(itemAndName[1]));
        if (lines.length > 1) {
            stack.set(DataComponents.LORE, new ItemLore(Arrays.stream(lines, 1, lines.length).map(text -> (Component) styled(text)).toList()));
        }
        return stack;
    }

    /**
     * Text with § codes as the server sends it: a component with one styled sibling per run, so
     * {@code getString()} is the plain text and the colours and formats are real styles.
     */
    static MutableComponent styled(String text) {
        MutableComponent styled = Component.empty();
        StringBuilder run = new StringBuilder();
        Style[] runStyle = {Style.EMPTY};
        StringDecomposer.iterateFormatted(text, Style.EMPTY, (index, style, codePoint) -> {
            if (!style.equals(runStyle[0]) && !run.isEmpty()) {
                styled.append(Component.literal(run.toString()).setStyle(runStyle[0]));
                run.setLength(0);
            }
            runStyle[0] = style;
            run.appendCodePoint(codePoint);
            return true;
        });
        if (!run.isEmpty()) styled.append(Component.literal(run.toString()).setStyle(runStyle[0]));
        return styled;
    }

    /** The simple class name, of the superclass for an anonymous class. */
    private static String kind(Object value) {
        Class<?> type = value.getClass();
        return (type.isAnonymousClass() ? type.getSuperclass() : type).getSimpleName();
    }

    private static Screen screen(Minecraft client) {
        if (client.screen == null) throw new IllegalStateException("no screen open");
        return client.screen;
    }

    private static ClientPacketListener connection(Minecraft client) {
        if (client.getConnection() == null) throw new IllegalStateException("not connected (use join)");
        return client.getConnection();
    }

    private static List<String> split(String arg) {
        return Arrays.stream(arg.split("\\|", -1)).map(String::strip).toList();
    }

    private static double point(String xy, int index) {
        return Double.parseDouble(xy.split(",")[index]);
    }

    private static Optional<String> part(String[] words, int index) {
        return index < words.length ? Optional.of(words[index]) : Optional.empty();
    }
}
