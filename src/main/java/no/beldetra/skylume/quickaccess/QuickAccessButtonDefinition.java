package no.beldetra.skylume.quickaccess;

import java.util.Locale;
import java.util.UUID;

/**
 * One inventory button. x and y are offsets from the inventory's top-left corner, and scale
 * multiplies the 22 px button size.
 */
public final class QuickAccessButtonDefinition {
    public static final int MAX_NAME_LENGTH = 40;
    public static final int MAX_ICON_LENGTH = 120;
    public static final int MAX_TOOLTIP_LENGTH = 240;
    public static final int MAX_COMMAND_LENGTH = 256;
    public static final String DEFAULT_ICON = "minecraft:chest";
    /** Default layout (version 2): columns of seven buttons to the right of the 176 px inventory. */
    private static final int ROWS = 7;
    private static final int SPACING = 24;
    private static final int INVENTORY_WIDTH = 176;

    /**
     * Public mutable fields; normalize() repairs whatever values they were given.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "New button";
    public String iconId = DEFAULT_ICON;
    public String tooltip = "";
    public String command = "";
    public int x;
    public int y;
    public boolean enabled = true;
    public float scale = 1.0F;

    public QuickAccessButtonDefinition() {
    }

    /** A null or blank id gets a fresh UUID; the button starts enabled at scale 1. */
    public QuickAccessButtonDefinition(String id, String name, String iconId, String tooltip, String command,
                                       int x, int y) {
        // The other fields are stored as given, nulls included, until normalize() runs.
        this.id = id == null || id.isBlank() ? UUID.randomUUID().toString() : id;
        this.name = name;
        this.iconId = iconId;
        this.tooltip = tooltip;
        this.command = command;
        this.x = x;
        this.y = y;
    }

    /** A new, empty button placed at the default grid position for the given list index. */
    public static QuickAccessButtonDefinition createDefault(int index) {
        return new QuickAccessButtonDefinition(null, "New button", DEFAULT_ICON, "", "",
                defaultX(index), defaultY(index));
    }

    /** For example index 0 sits at (180, 0), index 6 at (180, 144) and index 7 at (204, 0). */
    public static int defaultX(int index) {
        // Integer division picks the column, and negative indexes count as 0. Index 13 gives x
        // 204.
        return INVENTORY_WIDTH + 4 + Math.max(0, index) / ROWS * SPACING;
    }

    public static int defaultY(int index) {
        // The row within the column; index 13 gives y 144.
        return Math.max(0, index) % ROWS * SPACING;
    }

    /** Strips and lower-cases an item id; a blank id becomes the chest icon. */
    public static String normalizeIconId(String value) {
        String icon = value == null ? "" : value.strip().toLowerCase(Locale.ROOT);
        if (icon.isEmpty()) {
            return DEFAULT_ICON;
        }
        // The cap of 120 applies after stripping and lower-casing.
        return icon.substring(0, Math.min(icon.length(), MAX_ICON_LENGTH));
    }

    /**
     * Repairs the fields in place: single-line, length-capped, non-null texts and a scale between
     * 0.5 and 3.
     */
    public void normalize() {
        if (id == null || id.isBlank()) {
            id = UUID.randomUUID().toString();
        }
        // A blank name becomes "Button", not the "New button" of new definitions.
        name = name == null || name.isBlank() ? "Button" : cut(singleLine(name), MAX_NAME_LENGTH);
        iconId = normalizeIconId(iconId);
        tooltip = tooltip == null ? "" : cut(singleLine(tooltip), MAX_TOOLTIP_LENGTH);
        command = command == null ? "" : cut(singleLine(command), MAX_COMMAND_LENGTH);
        // NaN or infinite scale resets to 1; otherwise it is clamped, so 5 gives 3 and 0.1 gives
        // 0.5.
        scale = Float.isFinite(scale) ? Math.max(0.5F, Math.min(3.0F, scale)) : 1.0F;
    }

    public boolean hasCommand() {
        return commandPayload() != null;
    }

    /** The command without its leading slash, ready for sendCommand, or null when there is none. */
    public String commandPayload() {
        String value = command == null ? "" : command.strip();
        // Only one slash is removed: "//warp" gives "/warp", and "/ hub" gives "hub".
        if (value.startsWith("/")) {
            value = value.substring(1).strip();
        }
        return value.isEmpty() ? null : value;
    }

    private static String singleLine(String value) {
        // Each CR or LF becomes a space, so "a\nb" gives "a b".
        return value.replace('\r', ' ').replace('\n', ' ').strip();
    }

    private static String cut(String value, int maximum) {
        return value.substring(0, Math.min(value.length(), maximum));
    }
}
