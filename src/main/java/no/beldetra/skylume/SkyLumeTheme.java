/*
 * Maps saved palette names to fixed colour palettes for each settings group and for the storage
 * search highlight. It also derives a ResolvedPalette for menus and offers ARGB helpers for alpha
 * and blending. Lookups read SkyLumeSettings on every call and keep no state of their own. The
 * cycling methods (next, nextStorageSearchHighlight) write the new name back to settings and save
 * immediately, so the change takes effect on the next lookup.
 */
package no.beldetra.skylume;

import no.beldetra.skylume.theme.WcagContrast;

public final class SkyLumeTheme {
    private SkyLumeTheme() {
    }

    public static Palette current() {
        return forGroup(Group.GUI);
    }

    public static Palette storage() {
        return forGroup(Group.STORAGE);
    }

    /**
     * A setting starting with "#" is read as hex ARGB, so "#FFF0D36E" gives 0xFFF0D36E, while a
     * six-digit value such as "#F0D36E" gives alpha 0. Unparsable hex and any other value fall
     * through to the named option lookup.
     */
    public static int storageSearchHighlight() {
        String value = SkyLumeSettings.get().storageSearchHighlight;
        if (value != null && value.startsWith("#")) {
            try {
                // parseUnsignedLong accepts values above Integer.MAX_VALUE such as FFxxxxxx, and
                // the cast keeps the low 32 bits as the ARGB int.
                return (int) Long.parseUnsignedLong(value.substring(1), 16);
            } catch (NumberFormatException ignored) {
                // Fall back to the selected named highlight.
            }
        }
        return storageSearchHighlightOption().color;
    }

    /**
     * Named highlight choices, each an opaque ARGB colour; declaration order sets the cycling
     * order of nextStorageSearchHighlight.
     */
    public enum SearchHighlight {
        GOLD(0xFFF0D36E),
        AQUA(0xFF5DD9E8),
        LIME(0xFF9CE65B),
        PINK(0xFFFF8FC9),
        VIOLET(0xFFC28CFF),
        ORANGE(0xFFFFA45B);

        public final int color;

        SearchHighlight(int color) {
            this.color = color;
        }
    }

    /**
     * valueOf is case-sensitive; a null setting, an unknown name or a "#" hex string all resolve
     * to GOLD here.
     */
    public static SearchHighlight storageSearchHighlightOption() {
        try {
            return SearchHighlight.valueOf(SkyLumeSettings.get().storageSearchHighlight);
        } catch (IllegalArgumentException | NullPointerException exception) {
            return SearchHighlight.GOLD;
        }
    }

    /**
     * Cycles by ordinal and wraps, so ORANGE goes to GOLD. A stored hex value counts as GOLD and
     * is replaced by AQUA.
     */
    public static SearchHighlight nextStorageSearchHighlight() {
        SearchHighlight current = storageSearchHighlightOption();
        SearchHighlight[] colours = SearchHighlight.values();
        SearchHighlight next = colours[(current.ordinal() + 1) % colours.length];
        SkyLumeSettings.get().storageSearchHighlight = next.name();
        SkyLumeSettings.save();
        return next;
    }

    public static Palette forGroup(Group group) {
        return fromName(group.value());
    }

    /**
     * Legacy names are mapped first, then matched exactly against Palette constants; null or
     * unknown names give MIDNIGHT.
     */
    public static Palette fromName(String name) {
        try {
            return Palette.valueOf(normalizeLegacyName(name));
        } catch (IllegalArgumentException | NullPointerException exception) {
            return Palette.MIDNIGHT;
        }
    }

    /**
     * Always built from CLASSIC; only the high-contrast setting changes the result.
     */
    public static ResolvedPalette menu() {
        return new ResolvedPalette(Palette.CLASSIC, SkyLumeSettings.get().themeHighContrast);
    }

    static boolean compactMenu() {
        return SkyLumeSettings.get().themeCompactLayout;
    }

    /**
     * Alpha is clamped to 0..255 and replaces the colour's top byte, so withAlpha(0xFFA368EF, 300)
     * keeps 0xFF and withAlpha(c, -5) gives alpha 0.
     */
    public static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Blends each ARGB channel linearly with secondWeight clamped to 0..1 and rounds per channel;
     * blend(0xFF000000, 0xFFFFFFFF, 0.5f) gives 127.5, rounded to 128, so 0xFF808080.
     */
    public static int blend(int first, int second, float secondWeight) {
        float weight = Math.max(0f, Math.min(1f, secondWeight));
        float firstWeight = 1f - weight;
        int alpha = Math.round(((first >>> 24) & 0xff) * firstWeight + ((second >>> 24) & 0xff) * weight);
        int red = Math.round(((first >>> 16) & 0xff) * firstWeight + ((second >>> 16) & 0xff) * weight);
        int green = Math.round(((first >>> 8) & 0xff) * firstWeight + ((second >>> 8) & 0xff) * weight);
        int blue = Math.round((first & 0xff) * firstWeight + (second & 0xff) * weight);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Advances by ordinal from the group's effective palette and wraps. An unknown stored name
     * counts as MIDNIGHT, so it advances to AMETHYST.
     */
    public static Palette next(Group group) {
        Palette[] palettes = Palette.values();
        Palette current = forGroup(group);
        Palette next = palettes[(current.ordinal() + 1) % palettes.length];
        group.setValue(next.name());
        SkyLumeSettings.save();
        return next;
    }

    /**
     * Each constant reads and writes its own palette-name field in SkyLumeSettings; a new constant
     * needs a case in both switches.
     */
    public enum Group {
        DASHBOARD,
        GUI,
        GAMEPLAY,
        COMMANDS,
        QUICK_ACCESS,
        STORAGE,
        DATA,
        CARRY,
        APPEARANCE;

        private String value() {
            SkyLumeSettings settings = SkyLumeSettings.get();
            return switch (this) {
                case DASHBOARD -> settings.dashboardPalette;
                case GUI -> settings.guiPalette;
                case GAMEPLAY -> settings.gameplayPalette;
                case COMMANDS -> settings.commandsPalette;
                case QUICK_ACCESS -> settings.quickAccessPalette;
                case STORAGE -> settings.storagePalette;
                case DATA -> settings.dataPalette;
                case CARRY -> settings.carryPalette;
                case APPEARANCE -> settings.appearancePalette;
            };
        }

        private void setValue(String value) {
            SkyLumeSettings settings = SkyLumeSettings.get();
            switch (this) {
                case DASHBOARD -> settings.dashboardPalette = value;
                case GUI -> settings.guiPalette = value;
                case GAMEPLAY -> settings.gameplayPalette = value;
                case COMMANDS -> settings.commandsPalette = value;
                case QUICK_ACCESS -> settings.quickAccessPalette = value;
                case STORAGE -> settings.storagePalette = value;
                case DATA -> settings.dataPalette = value;
                case CARRY -> settings.carryPalette = value;
                case APPEARANCE -> settings.appearancePalette = value;
            }
        }
    }

    /**
     * Each constant holds ARGB colours in constructor order: panel, header, accent, highlight,
     * text, muted, slot, match. GRAY is the one with a light panel and dark text.
     */
    public enum Palette {
        CLASSIC(0xE0101016, 0xFF202026, 0xFFA368EF, 0xFF55FFFF, 0xFFE0E0E0, 0xFFC0C0C0, 0xFF08080E, 0xFF55FFFF),
        MIDNIGHT(0xE0141B2A, 0xFF273B59, 0xFF8C6DDB, 0xFFF4D06F, 0xFFF4F7FF, 0xFFB8C7D9, 0xFF2E394B, 0xFF5A6D4D),
        AMETHYST(0xE020152B, 0xFF482668, 0xFFC28CFF, 0xFFFFC86A, 0xFFFFF6FF, 0xFFD8C6E8, 0xFF3A244A, 0xFF6E577A),
        SUNSET(0xE02A1920, 0xFF6A3044, 0xFFFF9A68, 0xFFFFD166, 0xFFFFF5ED, 0xFFE7C6B8, 0xFF4C2935, 0xFF815A45),
        SLATE(0xE0181D24, 0xFF334454, 0xFF8EBAE8, 0xFFF0C56B, 0xFFF6F9FC, 0xFFC2CEDA, 0xFF2C3641, 0xFF536D70),
        COBALT(0xE00F1C31, 0xFF244A76, 0xFF6EB6FF, 0xFFFFCD6B, 0xFFF4F8FF, 0xFFC0D5EE, 0xFF253C57, 0xFF496581),
        ROSE(0xE02B1624, 0xFF6A3156, 0xFFFF9ECE, 0xFFFFD17A, 0xFFFFF5FA, 0xFFECC6DB, 0xFF4B2B3E, 0xFF80546F),
        COPPER(0xE02B2118, 0xFF6D482B, 0xFFFFAA67, 0xFFFFD06A, 0xFFFFF7EE, 0xFFE8D1BA, 0xFF4B392A, 0xFF805C3D),
        GRAY(0xFFC6C6C6, 0xFF8B8B8B, 0xFF707070, 0xFFF0D36E, 0xFF202020, 0xFF555555, 0xFF8B8B8B, 0xFFE0D28C);

        public final int panel;
        public final int header;
        public final int accent;
        public final int highlight;
        public final int text;
        public final int muted;
        public final int slot;
        public final int match;

        Palette(int panel, int header, int accent, int highlight, int text, int muted, int slot, int match) {
            this.panel = panel;
            this.header = header;
            this.accent = accent;
            this.highlight = highlight;
            this.text = text;
            this.muted = muted;
            this.slot = slot;
            this.match = match;
        }
    }

    /**
     * Full set of menu colours derived from a Palette and the high-contrast flag; text and muted
     * always equal primaryText and secondaryText.
     */
    public static final class ResolvedPalette {
        public final int background;
        public final int sidebar;
        public final int surface;
        public final int elevatedSurface;
        public final int hoverSurface;
        public final int accent;
        public final int onAccent;
        public final int primaryText;
        public final int secondaryText;
        public final int controlBorder;
        public final int focusRing;
        public final int success;
        public final int warning;
        public final int error;
        public final int panel;
        public final int header;
        public final int highlight;
        public final int text;
        public final int muted;
        public final int slot;
        public final int match;

        private ResolvedPalette(Palette base, boolean highContrast) {
            // CLASSIC uses fixed values and skips every derivation below. High contrast only
            // raises primary text to white and makes secondary text match it.
            if (base == Palette.CLASSIC) {
                background = 0xFF08080E;
                sidebar = 0xFF202026;
                surface = 0xFF202026;
                elevatedSurface = 0xFF28282E;
                hoverSurface = 0xFF28282E;
                accent = 0xFFA368EF;
                onAccent = 0xFFE0E0E0;
                primaryText = highContrast ? 0xFFFFFFFF : 0xFFE0E0E0;
                secondaryText = highContrast ? primaryText : 0xFFC0C0C0;
                controlBorder = 0xFF303036;
                focusRing = 0xFF55FFFF;
                success = 0xFF5AC54F;
                warning = 0xFFF4D06F;
                error = 0xFFC42430;
                panel = 0xFF202026;
                header = 0xFF28282E;
                highlight = base.highlight;
                text = primaryText;
                muted = secondaryText;
                slot = base.slot;
                match = base.match;
                return;
            }
            // Surfaces mix panel toward slot by increasing weight (0.18 background, 0.32 sidebar
            // and surface, 0.70 hover), so hover stands out most from the panel.
            background = blend(base.panel, base.slot, 0.18f);
            sidebar = blend(base.panel, base.slot, 0.32f);
            surface = blend(base.panel, base.slot, 0.32f);
            elevatedSurface = base.header;
            hoverSurface = blend(base.panel, base.slot, 0.70f);
            accent = base.accent;
            // Keeps the panel colour as text on the accent if it reaches 4.5:1 contrast, otherwise
            // picks black or white.
            onAccent = bestTextOn(accent, base.panel);
            // High contrast is measured against surface, the colour text mostly sits on.
            primaryText = highContrast ? bestTextOn(surface, base.text) : base.text;
            secondaryText = highContrast ? primaryText : base.muted;
            // High contrast borders use the highlight colour when it contrasts enough with the
            // surface; otherwise the border is a 35% mix of header toward muted.
            controlBorder = highContrast ? bestTextOn(surface, base.highlight) : blend(base.header, base.muted, 0.35f);
            focusRing = base.highlight;
            success = 0xFF55D68B;
            warning = 0xFFF4D06F;
            error = 0xFFFF667D;
            panel = base.panel;
            header = base.header;
            highlight = base.highlight;
            text = primaryText;
            muted = secondaryText;
            slot = base.slot;
            match = base.match;
        }

        /**
         * Returns preferred when its WCAG contrast ratio against background is at least 4.5.
         * Otherwise it returns whichever of black or white contrasts more, and white wins a tie.
         */
        private static int bestTextOn(int background, int preferred) {
            int black = 0xFF000000;
            int white = 0xFFFFFFFF;
            double preferredRatio = WcagContrast.ratio(background, preferred);
            if (preferredRatio >= 4.5) {
                return preferred;
            }
            return WcagContrast.ratio(background, white) >= WcagContrast.ratio(background, black) ? white : black;
        }
    }

    /**
     * Rewrites older saved names onto current constants; unmatched names pass through unchanged
     * for fromName to resolve.
     */
    private static String normalizeLegacyName(String name) {
        if (name == null) {
            return null;
        }
        return switch (name) {
            case "SKYLUME_MIDNIGHT" -> "MIDNIGHT";
            case "ARCTIC_SLATE" -> "SLATE";
            case "DEEP_OCEAN", "INDIGO_FROST" -> "COBALT";
            case "VIOLET_NEBULA" -> "AMETHYST";
            case "EMERALD_TECH" -> "MIDNIGHT";
            case "AMBER_FORGE" -> "SUNSET";
            case "ROSE_QUARTZ" -> "ROSE";
            case "GRAPHITE_LIME" -> "SLATE";
            case "ICE_LIGHT" -> "GRAY";
            default -> name;
        };
    }
}
