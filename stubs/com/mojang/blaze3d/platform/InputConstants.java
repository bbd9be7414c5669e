// Stand-in for Minecraft (com.mojang.blaze3d): minimal host class written from SkyLume's callers.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Keys and mouse buttons as bindable inputs, named like {@code key.keyboard.left.shift} or
 * {@code key.mouse.right}. Which keys are held comes from {@link #setKeyDown(int, boolean)}.
 */
public final class InputConstants {
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    private static final Map<Integer, String> KEY_NAMES = keyNames();
    private static final Set<Integer> PRESSED = new HashSet<>();
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    /** Host hook: marks a GLFW key as held or released. */
    public static synchronized void setKeyDown(int key, boolean down) {
        if (down) PRESSED.add(key);
        else PRESSED.remove(key);
    }

    public static synchronized boolean isKeyDown(Window window, int key) {
        // Ignores the window and reads only the set filled by setKeyDown, unlike Minecraft, which
        // asks GLFW for the key state on the window's handle.
        return PRESSED.contains(key);
    }

    /** Shows or hides the cursor and puts it at the position; this host has no cursor. */
    public static void grabOrReleaseMouse(Window window, int cursorMode, double x, double y) {
    }

    public static Key getKey(KeyEvent event) {
        return event.key() == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(event.scancode())
                : Type.KEYSYM.getOrCreate(event.key());
    }

    /** The key with that saved name; unknown names give a new key of that name. */
    public static Key getKey(String name) {
        for (Type type : Type.values()) {
            for (Key key : type.keys.values()) {
                if (key.name.equals(name)) return key;
            }
        }
        for (Map.Entry<Integer, String> entry : KEY_NAMES.entrySet()) {
            if (("key.keyboard." + entry.getValue()).equals(name)) return Type.KEYSYM.getOrCreate(entry.getKey());
        }
        if (name.startsWith("key.mouse.")) {
            String button = name.substring("key.mouse.".length());
            int index = switch (button) {
                case "left" -> 0;
                case "right" -> 1;
                case "middle" -> 2;
                default -> button.matches("\\d+") ? Integer.parseInt(button) - 1 : -1;
            };
            if (index >= 0) return Type.MOUSE.getOrCreate(index);
        }
        // An unknown name gives a new KEYSYM key with the unknown code here, unlike Minecraft,
        // which throws IllegalArgumentException for a name it cannot resolve.
        return new Key(name, Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN);
    }

    private static Map<Integer, String> keyNames() {
        Map<Integer, String> names = new HashMap<>();
        for (char letter = 'A'; letter <= 'Z'; letter++) names.put((int) letter, String.valueOf(letter).toLowerCase(Locale.ROOT));
        for (char digit = '0'; digit <= '9'; digit++) names.put((int) digit, String.valueOf(digit));
        for (int function = 1; function <= 25; function++) names.put(GLFW.GLFW_KEY_F1 + function - 1, "f" + function);
        for (int pad = 0; pad <= 9; pad++) names.put(GLFW.GLFW_KEY_KP_0 + pad, "keypad." + pad);
        Object[] named = {GLFW.GLFW_KEY_UNKNOWN, "unknown", GLFW.GLFW_KEY_SPACE, "space", GLFW.GLFW_KEY_APOSTROPHE,
            "apostrophe", GLFW.GLFW_KEY_COMMA, "comma", GLFW.GLFW_KEY_MINUS, "minus", GLFW.GLFW_KEY_PERIOD, "period",
            GLFW.GLFW_KEY_SLASH, "slash", GLFW.GLFW_KEY_SEMICOLON, "semicolon", GLFW.GLFW_KEY_EQUAL, "equal",
            GLFW.GLFW_KEY_LEFT_BRACKET, "left.bracket", GLFW.GLFW_KEY_BACKSLASH, "backslash",
            GLFW.GLFW_KEY_RIGHT_BRACKET, "right.bracket", GLFW.GLFW_KEY_GRAVE_ACCENT, "grave.accent",
            GLFW.GLFW_KEY_ESCAPE, "escape", GLFW.GLFW_KEY_ENTER, "enter", GLFW.GLFW_KEY_TAB, "tab",
            GLFW.GLFW_KEY_BACKSPACE, "backspace", GLFW.GLFW_KEY_INSERT, "insert", GLFW.GLFW_KEY_DELETE, "delete",
            GLFW.GLFW_KEY_RIGHT, "right", GLFW.GLFW_KEY_LEFT, "left", GLFW.GLFW_KEY_DOWN, "down", GLFW.GLFW_KEY_UP, "up",
            GLFW.GLFW_KEY_PAGE_UP, "page.up", GLFW.GLFW_KEY_PAGE_DOWN, "page.down", GLFW.GLFW_KEY_HOME, "home",
            GLFW.GLFW_KEY_END, "end", GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock", GLFW.GLFW_KEY_KP_ENTER, "keypad.enter",
            GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift", GLFW.GLFW_KEY_LEFT_CONTROL, "left.control",
            GLFW.GLFW_KEY_LEFT_ALT, "left.alt", GLFW.GLFW_KEY_LEFT_SUPER, "left.win", GLFW.GLFW_KEY_RIGHT_SHIFT,
            "right.shift", GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control", GLFW.GLFW_KEY_RIGHT_ALT, "right.alt",
            GLFW.GLFW_KEY_RIGHT_SUPER, "right.win"};
        for (int index = 0; index < named.length; index += 2) names.put((Integer) named[index], (String) named[index + 1]);
        return names;
    }

    /** Where an input comes from. */
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        /** The one key of this type with that code. */
        public synchronized Key getOrCreate(int value) {
            Key key = keys.get(value);
            if (key != null) return key;
            // Naming may first set up InputConstants, which makes UNKNOWN through this method.
            Key created = new Key(name(this, value), this, value);
            key = keys.putIfAbsent(value, created);
            return key == null ? created : key;
        }

        private static String name(Type type, int value) {
            return switch (type) {
                case KEYSYM -> "key.keyboard." + KEY_NAMES.getOrDefault(value, "unknown");
                case SCANCODE -> "scancode." + value;
                case MOUSE -> "key.mouse." + switch (value) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(value + 1);
                };
            };
        }
    }

    /** One bindable input, such as a key or a mouse button. */
    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** The key's translated name, e.g. "H" for key.keyboard.h. */
        public Component getDisplayName() {
            // Always a translatable component in this stub; in Minecraft a printable keyboard key
            // shows the key name GLFW gives it instead.
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object other) {
            return this == other || other instanceof Key key && type == key.type && value == key.value
                    && name.equals(key.name);
        }

        @Override
        public int hashCode() {
            return name.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
