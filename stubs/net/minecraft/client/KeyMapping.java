// Stand-in for Minecraft (net.minecraft): minimal host class written from SkyLume's callers.
package net.minecraft.client;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A named action bound to a key. Each press adds a click that {@link #consumeClick()} takes back;
 * {@link #isDown()} tells whether the key is held.
 */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
        if (!isUnbound()) BY_KEY.put(key, this);
    }

    /** Host hook: the mapping with this name (e.g. {@code key.skylume.toggle_hud}), or null. */
    public static KeyMapping byName(String name) {
        return ALL.get(name);
    }

    /** A press of the key: the mapping bound to it gets a click. */
    public static void click(InputConstants.Key key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    /** The key went down or up. */
    public static void set(InputConstants.Key key, boolean held) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.setDown(held);
    }

    /** Rebuilds the key lookup after bindings change. */
    public static void resetMapping() {
        BY_KEY.clear();
        for (KeyMapping mapping : ALL.values()) {
            if (!mapping.isUnbound()) BY_KEY.put(mapping.key, mapping);
        }
    }

    /** Host hook: one press of this mapping, whatever key it is bound to. */
    public void press() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public String getName() {
        return name;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean matches(KeyEvent event) {
        // Matches keysyms only. Minecraft also matches a scan-code binding when the event's key is
        // unknown.
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == event.key();
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == event.button();
    }

    /** The bound key's saved name, e.g. {@code key.keyboard.h}. */
    public String saveString() {
        return key.getName();
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    /** A group of mappings on the controls screen. */
    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));
        public static final Category INVENTORY = new Category(Identifier.withDefaultNamespace("inventory"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
