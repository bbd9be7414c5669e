/*
 * Lets the user build a 32-bit ARGB colour with a hex field, four channel sliders and six RGB
 * presets, then passes it to the apply callback on Done. The field `color` is the one shared
 * value. The hex responder parses into it and resyncs the sliders. Each slider writes its byte
 * back into it and rewrites the hex text with `updating` set, so the responder ignores that echo.
 * `valid` gates Done and swaps the preview label for a hint.
 */
package no.beldetra.skylume;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class WaypointColorScreen extends SkyLumeMenuScreen {
    private final Screen parent;
    private final IntConsumer apply;
    private int color;
    private EditBox hex;
    private boolean valid = true;
    private boolean updating;
    private final List<Channel> channels = new ArrayList<>();

    public WaypointColorScreen(Screen parent, int color, IntConsumer apply) {
        super(Component.literal("Waypoint color"));
        this.parent = parent;
        this.color = color;
        this.apply = apply;
    }


    @Override
    protected void initMenu() {
        int x = width / 2 - 110;
        // initMenu runs again on every rebuild, so the old sliders must be dropped first or the
        // responder would sync stale widgets.
        channels.clear();
        hex = new EditBox(font, x, 32, 220, 20, Component.literal("ARGB hex"));
        // Nine characters leave room for a leading '#' plus eight digits.
        hex.setMaxLength(9);
        hex.setValue(String.format("%08X", color));
        hex.setResponder(text -> {
            if (updating) return;
            try {
                String value = text.replace("#", "");
                // Every '#' is removed, then exactly eight hex digits are required, so short forms
                // such as RRGGBB are rejected.
                if (!value.matches("[0-9a-fA-F]{8}")) throw new IllegalArgumentException();
                // Parsed as a long because values with a high alpha exceed Integer.MAX_VALUE. The
                // cast keeps the low 32 bits, e.g. "FFFF5555" becomes the int -43691.
                color = (int) Long.parseLong(value, 16);
                valid = true;
                hex.setTextColor(0xFFE0E0E0);
                channels.forEach(Channel::sync);
            } catch (RuntimeException ignored) {
                valid = false;
                hex.setTextColor(0xFFFF6666);
            }
        });
        addRenderableWidget(hex);
        for (int index = 0; index < 4; index++) {
            // Rows sit at y 58, 83, 108 and 133, for alpha, red, green and blue.
            Channel channel = new Channel(x, 58 + index * 25, index);
            channels.add(channel);
            addRenderableWidget(channel);
        }
        int[] presets = {0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFFCC55, 0xFFA377FF, 0xFFFFFFFF};
        for (int index = 0; index < presets.length; index++) {
            int rgb = presets[index];
            addRenderableWidget(WaypointUi.button(x + index * 37, 160, 34, "■", "Apply RGB; keep alpha", () -> {
                // Only the RGB bytes are replaced, e.g. 0x80112233 with preset 0xFF55FF55 gives
                // 0x8055FF55.
                color = (color & 0xFF000000) | (rgb & 0x00FFFFFF);
                valid = true;
                // The rebuild reseeds the hex field and sliders from the new colour.
                rebuildWidgets();
            }));
        }
        addRenderableWidget(WaypointUi.button(x, 205, 106, "Cancel", "Keep original color", this::onClose));
        addRenderableWidget(WaypointUi.button(x + 114, 205, 106, "Done",
                "Apply AARRGGBB color", () -> {
                    if (valid) {
                        apply.accept(color);
                        onClose();
                    }
                }));
    }

    @Override
    public void extractMenuRenderState(GuiGraphicsExtractor g, int x, int y, float delta) {
        WaypointUi.frame(g, width, height, "Waypoint color", "ARGB · transparency + RGB");
        super.extractMenuRenderState(g, x, y, delta);
        int left = width / 2 - 110;
        // Twenty-two 10-pixel stripes form a checkerboard under the swatch, so translucent alpha
        // stays visible.
        for (int index = 0; index < 22; index++) {
            g.fill(left + index * 10, 185, left + (index + 1) * 10, 199,
                    index % 2 == 0 ? 0xFF888888 : 0xFF333333);
        }
        g.fill(left, 185, left + 220, 199, color);
        int[] presets = {0xFF55FF55, 0xFF55FFFF, 0xFFFF5555, 0xFFFFCC55, 0xFFA377FF, 0xFFFFFFFF};
        for (int index = 0; index < presets.length; index++) {
            // Each small swatch sits inside its 34-wide preset button, which starts at x + index *
            // 37.
            g.fill(left + index * 37 + 10, 166, left + index * 37 + 24, 174, presets[index]);
        }
        g.centeredText(font, valid ? String.format("#%08X", color) : "Use 8 hex digits: AARRGGBB",
                width / 2, 188, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Edits one byte of `color`; `shift` is 24, 16, 8 or 0 for alpha, red, green or blue.
     */
    private final class Channel extends AbstractSliderButton {
        private final int shift;
        private final String name;

        Channel(int x, int y, int channel) {
            // The slider starts at byte/255, e.g. red 0x80 gives 128/255, about 0.502.
            super(x, y, 220, 20, Component.empty(), ((color >>> (24 - channel * 8)) & 0xFF) / 255.0);
            shift = 24 - channel * 8;
            name = new String[]{"Alpha", "Red", "Green", "Blue"}[channel];
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.literal(name + ": " + Math.round(value * 255)));
        }

        void sync() {
            value = ((color >>> shift) & 0xFF) / 255.0;
            updateMessage();
        }

        @Override
        protected void applyValue() {
            // Clears the byte, then writes the rounded slider value, e.g. red at 0.5 rounds 127.5
            // to 128, i.e. 0x80 << 16.
            color = (color & ~(0xFF << shift)) | ((int) Math.round(value * 255) << shift);
            valid = true;
            // Without this flag, setValue would fire the responder and re-parse the text just
            // written.
            updating = true;
            hex.setValue(String.format("%08X", color));
            hex.setTextColor(0xFFE0E0E0);
            updating = false;
        }
    }
}
