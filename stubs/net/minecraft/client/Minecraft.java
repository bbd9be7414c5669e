// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import org.lwjgl.glfw.GLFW;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * The client: one instance, made on first use by the thread that becomes the client thread. While
 * connected it has a connection, a level and a player; otherwise those are null.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Font font = new Font();
    public final Gui gui;
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;

    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Window window = new Window();
    private final ToastManager toastManager = new ToastManager();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final User user = new User("Player", UUID.nameUUIDFromBytes("Player".getBytes()));
    private ClientPacketListener connection;
    private ServerData currentServer;

    private Minecraft() {
        instance = this;
        gui = new Gui(this);
    }

    /**
     * This creates the client on the first call here; the game makes it once at startup, and this
     * only returns it.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    /**
     * Replaces the open screen: the old one is told it was removed (Fabric's remove event, then
     * removed()), and the new one is laid out for the window's GUI size with fresh per-screen
     * events and Fabric's AFTER_INIT after its init. Null closes the screen.
     */
    public void setScreen(Screen next) {
        // Null only closes the screen here; with no level loaded, the game opens the title screen
        // instead.
        Screen old = screen;
        if (old != null) {
            ScreenEvents.remove(old).invoker().onRemove(old);
            old.removed();
        }
        screen = next;
        if (next != null) {
            Screens.resetEvents(next);
            next.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, next, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void openChatScreen(ChatComponent.ChatMethod method) {
        setScreen(new ChatScreen("", false));
    }

    public boolean isSameThread() {
        return Thread.currentThread() == clientThread;
    }

    /** Runs the task now on the client thread, or queues it for the client thread otherwise. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tell(task);
    }

    /** Queues the task for the client thread's next {@link #runTasks()}. */
    public void tell(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /** Host hook, on the client thread: runs every queued task, oldest first. */
    public void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    /**
     * Host hook: joins a server as the signed-in user (a null server opens a singleplayer world).
     * Creates the connection, an overworld level with the local player in it at the origin, and
     * the game mode.
     */
    public void connect(ServerData server) {
        currentServer = server;
        connection = new ClientPacketListener();
        level = new ClientLevel(Level.OVERWORLD);
        player = new LocalPlayer(level, new GameProfile(user.getProfileId(), user.getName()));
        level.addEntity(player);
        gameMode = new MultiPlayerGameMode();
    }

    /** Host hook: leaves the server; the screen is closed and the world is dropped. */
    public void disconnect() {
        setScreen(null);
        connection = null;
        level = null;
        player = null;
        gameMode = null;
        hitResult = null;
        currentServer = null;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** True while in a singleplayer world (connected with no server). */
    public boolean hasSingleplayerServer() {
        return connection != null && currentServer == null;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * This tracker is fixed here; the game returns its timer, whose partial tick changes every
     * frame.
     */
    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    public boolean hasShiftDown() {
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
